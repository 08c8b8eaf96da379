/*
 * Shows a municipality's news as swipeable tabs, one NewsFragment per feed section. The Menu
 * passed in the "api" extra supplies the title, the content endpoint and the parameter template.
 * loadPage fills that template through buildParams and sends the request, and a success hands the
 * parsed sections to setupAdapter. A failure falls back to loadSections, which reads a cached
 * response for the same parameters and builds tabs only if the pager has none yet. Pull to refresh
 * restarts at page 1 with no category, and onDestroy detaches the pager from the tabs and from its
 * adapter.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.adapter.InMunicipalityAdapter;
import mobi.ixtevan.baladiyatibase.adapter.TabFragmentAdapter;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.Menu;
import mobi.ixtevan.baladiyatibase.model.NewsFeed;
import mobi.ixtevan.baladiyatibase.model.NewsItem;
import mobi.ixtevan.baladiyatibase.model.response.NewsFeedResponse;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.fragment.NewsFragment;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFTextView;

public class InMunicipalityActivity extends BaseActivity {

    View backButton;
    /**
     * Menu from the "api" intent extra, read in initDebugTools; initData reads its municipality
     * title without a null check, while loadPage sends nothing when it is null.
     */
    private Menu api;
    InMunicipalityAdapter presenter;
    /**
     * Sections from the last parsed network or cached response; setupAdapter reverses this same
     * list in place when the language is Arabic.
     */
    ArrayList<NewsFeed> sections;
    private SwipeRefreshLayout swipeRefresh;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private FFTextView pageTitle;
    private String municipalityId;
    /**
     * Parameters of the last loadPage request; loadSections passes them back to getCachedResponse
     * to look up the stored copy of that request.
     */
    private HashMap<String, Object> params;

    public int pageIndex = 0;
    ArrayList<NewsItem> categories = new ArrayList<>();
    int categoryId = 1;
    int currentPage = 1;

    private boolean loaded = false;


    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        trackScreen("Explore Municipality");

        backButton = findViewById(ResourceIds.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(ResourceIds.id.swipeContainer);

        tabLayout = (SmartTabLayout) findViewById(ResourceIds.id.activiy_in_municipality_sections_tabs);
        viewPager = (ViewPager) findViewById(ResourceIds.id.activiy_in_municipality_viewpager);
        pageTitle = (FFTextView) findViewById(ResourceIds.id.page_title);
        pageTitle.setText(api.getMunicipality().getTitle());
        // The intent's municipality id is only logged here; the request's municipality parameter
        // comes from the stored selection in buildParams.
        municipalityId = getIntent().getStringExtra("municipality_id");
        LanguageHelper.AppUtils.logDebug(municipalityId + "" + " mun id");
        // First load uses category 0, so the request carries no category filter, and page 1.
        loadPage(0, currentPage);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh goes back to page 1 and no category; setRefreshing(false) in either
                // callback of loadPage ends the spinner.
                currentPage = 1;
                loaded = false;
                pageIndex = 0;
                loadPage(0, currentPage);

            }
        });

        findViewById(ResourceIds.id.header_bottom_seperator).setVisibility(View.GONE);

    }

    /**
     * Runs when the network load fails. getCachedResponse is given the content api and the params
     * from the last loadPage. Its result is parsed as a NewsFeedResponse. A null result or a parse
     * error leaves sections as they were.
     */
    public void loadSections() {
        String categoriesResponse = LanguageHelper.AppUtils.getCachedResponse(api.getContentApi(), params);
        if (categoriesResponse != null) {
            NewsFeedResponse feedResponse = new NewsFeedResponse();
            try {
                feedResponse.parse(categoriesResponse);
                this.sections = feedResponse.getCategories();
            } catch (Exception e) {
                // parse errors are ignored
            }
        }

        // Tabs are built only when the pager has none yet, so this path never replaces tabs
        // already shown. onDestroy nulls viewPager, so a failure arriving later stops here.
        if (sections != null && !destroyed && (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0)) {
            setupAdapter(viewPager);
        }

    }


    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return ResourceIds.layout.activity_in_municipality;
    }


    /**
     * The currentPage parameter shadows the field, so the field is not changed here. A categoryId
     * of 0 sends no category parameter.
     */
    public void loadPage(int categoryId, final int currentPage) {
        // Stored before the api check, so the field changes even when no request is sent.
        this.categoryId = categoryId;
        if (api != null) {
            params = buildParams(api.getContentApiParameters(), currentPage, categoryId);

            ApiRequest request = ApiRequests.loadContent(hostContext, api.getContentApi(), params);
            request.setListener(new ErrorHandler(InMunicipalityActivity.this) {
                @Override
                public void onSuccess(Object response, boolean fromCache) {
                    swipeRefresh.setRefreshing(false);
                    NewsFeedResponse feedResponse = (NewsFeedResponse) response;

                    // Each success rebuilds every tab from the new sections and replaces the
                    // pager's adapter, whatever tabs were shown before.
                    sections = feedResponse.getCategories();
                    setupAdapter(viewPager);
                }

                @Override
                public void onFailure() {
                    swipeRefresh.setRefreshing(false);
                    // Falls back to the cached copy of the same request, which builds tabs only
                    // when none are shown.
                    loadSections();
                }
            });
            request.send();

        }
    }

    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);
        if (getIntent().getSerializableExtra("api") != null) {
            api = (Menu) getIntent().getSerializableExtra("api");
        }
    }


    private void setupAdapter(final ViewPager viewPager) {
        if (destroyed) return;
        // A new adapter and new fragments are made on every call, so tabs from an earlier call are
        // not reused.
        final TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager());
        // Arabic reverses the tab order: with sections A B C D the tabs read D C B A, and
        // fragment_number counts 0 to 3 in that reversed order.
        if (LanguageHelper.getLanguage().equals("ar")) {
            Collections.reverse(sections);
        }
        int i = 0;
        for (NewsFeed section : sections) {
            NewsFragment fragment = new NewsFragment();
            Bundle args = new Bundle();
            args.putSerializable(NewsFragment.categoryKey, section);
            // Each fragment gets its section, the Menu under "base_object_form", its tab index and
            // whether the section has more items.
            args.putSerializable("base_object_form", api);
            args.putSerializable("fragment_number", i);
            args.putSerializable(NewsFragment.hasMoreKey, section.hasMore());
            fragment.setArguments(args);
            adapter.addFragment(fragment, section.getTitle());
            i++;
        }
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);

        // right-to-left layouts start on the last tab
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (LanguageHelper.getLanguage().equals("ar")) {
                    viewPager.setCurrentItem(sections.size() - 1, false);
                }
            }
        });
    }

    // Replaces the placeholder values of the content api parameters with their runtime values
    private HashMap<String, Object> buildParams(HashMap<String, Object> contentApiParams, int currentPage, int categoryId) {
        // Template values are compared as text: "<municipality_id>" becomes the stored selected
        // municipality, "<category_id>" becomes the category or is left out when it is 0,
        // "<current_page>" becomes the page, and any other value is copied unchanged. For example
        // {m:"<municipality_id>", c:"<category_id>", p:"<current_page>", lang:"en"} with category
        // 0 and page 2 gives {m: stored id, p: 2, lang: "en"}. A null template gives an empty map.
        HashMap<String, Object> params = new HashMap<>();
        if (contentApiParams != null) {
            Set<String> keys = contentApiParams.keySet();
            for (String key : keys) {
                String value = contentApiParams.get(key).toString();
                if (value.equals("<municipality_id>")) {

                    String municipalityId = LanguageHelper.PreferenceStore.getSelectedMunicipality(hostContext);
                    params.put(key, municipalityId);

                } else if (value.equals("<category_id>")) {
                    if (categoryId != 0) {
                        params.put(key, categoryId);
                    }
                } else if (value.equals("<current_page>")) {
                    params.put(key, currentPage);
                } else {
                    params.put(key, contentApiParams.get(key));
                }
            }
        }


        // Logs every final parameter for debugging; the map itself is not changed.
        for (String key : params.keySet()) {
            LanguageHelper.AppUtils.logDebug(key.toString() + " " + params.get(key).toString());
        }


        return params;
    }


    /**
     * When enabled is true, pull to refresh is enabled; when false, it is disabled.
     */
    public void setRefreshEnabled(boolean enabled) {
        swipeRefresh.setEnabled(enabled);
    }


    @Override
    protected void onDestroy() {
        // Unhooks the tabs from the pager and the pager from its adapter before dropping the
        // references, then lets the base class finish.
        tabLayout.setViewPager(null);
        tabLayout = null;
        viewPager.setAdapter(null);
        viewPager = null;
        presenter = null;
        super.onDestroy();
    }


}
