/*
 * Shows a municipality's news: a banner carousel in a collapsing header above a tabbed pager with
 * one NewsFragment per feed category, plus pull-to-refresh and an "updated since" label. initData
 * wires the views and calls loadNews, which fills the request parameters from the menu's template
 * and sends the content request. On success it stores the categories in feeds, schedules the
 * banners and rebuilds the tabs, then restarts the label timer. On error it reads a cached
 * response keyed by the same params field. The collapsed flag set by onOffsetChanged is read by
 * showHeader and hideHeader, and a single handler carries the banner and timer runnables until
 * onDestroy clears it.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.adapter.NewsHeaderPagerAdapter;
import mobi.ixtevan.baladiyatibase.adapter.TabFragmentAdapter;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.Menu;
import mobi.ixtevan.baladiyatibase.model.NewsFeed;
import mobi.ixtevan.baladiyatibase.model.NewsItem;
import mobi.ixtevan.baladiyatibase.model.response.NewsFeedResponse;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.fragment.NewsFragment;
import mobi.ixtevan.baladiyatibase.utils.AutoScroller;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFTextView;

/**
 * Listens to app bar offsets so pull-to-refresh and the header separator follow whether the bar is
 * fully expanded.
 */
public class NewsActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {
    View backButton;
    RelativeLayout updateStatusLayout;
    Menu menu;
    FFTextView updatedSince;
    protected LinearLayout newsHeader;
    protected CollapsingToolbarLayout collapsingToolbar;
    protected Toolbar toolbar;
    protected RelativeLayout viewPagerParent;
    protected View headerBottomSeparator;
    private ViewPager headerPager;
    private SwipeRefreshLayout swipeContainer;
    private NewsHeaderPagerAdapter headerAdapter;
    private AutoScroller autoScroller;
    private ViewPager sectionsViewPager;
    private SmartTabLayout sectionsTabs;
    private AppBarLayout appBarLayout;
    private FFTextView pageTitle;
    private HashMap<String, Object> params;
    /**
     * True whenever the app bar offset is nonzero; showHeader and hideHeader pass its negation to
     * setExpanded so a header change keeps the bar's current expansion.
     */
    private boolean collapsed;
    /**
     * Starts empty, so the first setupViewPager call builds a pager with no tabs; each successful
     * load replaces the whole list.
     */
    ArrayList<NewsFeed> feeds = new ArrayList<>();
    /**
     * Queues both the delayed banner setup and the repeating timer, so clearing it in onDestroy
     * stops both.
     */
    Handler handler = new Handler();
    /**
     * Held so startUpdateTimer can remove the previous runnable before posting a new one.
     */
    private Runnable updateTimer;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        trackScreen("News");
        // The menu passed as the "api" extra supplies the page title, the content API and the
        // parameter template; later code dereferences it.
        menu = (Menu) getIntent().getSerializableExtra("api");
        backButton = findViewById(R.id.back);
        updateStatusLayout = (RelativeLayout) findViewById(R.id.update_status);
        sectionsTabs = (SmartTabLayout) findViewById(R.id.activity_news_sections_tabs);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.htab_collapse_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.htab_appbar);
        newsHeader = (LinearLayout) findViewById(R.id.linearLayout_newsHeader);
        viewPagerParent = (RelativeLayout) findViewById(R.id.relativeLayout_viewPagerParent);
        toolbar = (Toolbar) findViewById(R.id.htab_toolbar);
        headerBottomSeparator = findViewById(R.id.header_bottom_seperator);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pageTitle = (FFTextView) findViewById(R.id.page_title);
        pageTitle.setText(menu.getMunicipality().getTitle());

        headerPager = (ViewPager) findViewById(R.id.header_pager);
        sectionsViewPager = (ViewPager) findViewById(R.id.activity_news_sections_viewpager);
        updatedSince = (FFTextView) findViewById(R.id.updated_since);
        // In Arabic the label is aligned to the left.
        if(LanguageHelper.getLanguage().equals("ar"))
            updatedSince.setGravity(Gravity.LEFT);
        // Feeds are still empty here, so this attaches an empty adapter; the tabs are filled when
        // loadNews succeeds or the cache fallback runs.
        setupViewPager(sectionsViewPager);


        // Category 0 leaves the category parameter out (see buildNewsParams), so this asks for
        // page 1 of all categories.
        loadNews(0, 1);

        // A pull reloads the same first page; both listener callbacks in loadNews stop the
        // spinner.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNews(0, 1);
            }
        });


    }

    /**
     * Builds a new adapter on each call, one tab per feed with its title, and passes each fragment
     * its feed, the menu, its position and whether more pages exist.
     */
    private void setupViewPager(final ViewPager viewPager) {
        // Does nothing while the inherited destroyed flag is set, since a load callback can still
        // call this after the activity ends.
        if (!destroyed) {
            TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager());


            // Reverses the shared list in place for right-to-left tab order; each call reverses it
            // again, so the order depends on how many times the same list passes through here.
            if(LanguageHelper.getLanguage().equals("ar")){
                Collections.reverse(feeds);
            }
            int count = 0;
            for (NewsFeed feed : feeds) {
                Fragment fragment = new NewsFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(NewsFragment.categoryKey, feed);
                bundle.putSerializable("base_object_form", menu);
                // The number is the tab position after any reversal.
                bundle.putSerializable("fragment_number", count);
                bundle.putSerializable(NewsFragment.hasMoreKey, feed.hasMore());
                fragment.setArguments(bundle);
                adapter.addFragment(fragment, feed.getTitle());
                count++;
            }
            adapter.notifyDataSetChanged();
            viewPager.setAdapter(adapter);
            sectionsTabs.setViewPager(viewPager);

            // Posted so it runs after the tabs are bound to the pager; in Arabic it selects the
            // last tab, which holds the first feed of the response. Example: feeds A,B,C become
            // C,B,A and item 2 (A) is shown.
            sectionsTabs.post(new Runnable() {
                @Override
                public void run() {
                    if(LanguageHelper.getLanguage().equals("ar")){
                        viewPager.setCurrentItem(feeds.size()-1, false);
                    }
                }
            });

        }
    }

    /**
     * Error fallback: looks up the cached response for the content API with the params of the last
     * loadNews call.
     */
    private void loadCachedNews(){
        String json = LanguageHelper.AppUtils.getCachedResponse(menu.getContentApi(), params);
        if(json != null){
            NewsFeedResponse response = new NewsFeedResponse();
            try {
                response.parse(json);
                // If parsing throws, feeds keep their earlier value and no banners are shown.
                feeds = response.getCategories();
                showBanners(0, response.getBanners());
            } catch (Exception e){

            }
        }
        // Rebuilds the tabs only when the pager has none, so cached data never replaces tabs
        // already shown from a live load.
        if(feeds != null && (sectionsViewPager.getAdapter() == null || sectionsViewPager.getAdapter().getCount() == 0)){
            setupViewPager(sectionsViewPager);
        }
    }

    public void loadNews(int categoryId, int pageNumber) {
        // Kept in the field because loadCachedNews uses the same map as the cache key.
        params = buildNewsParams(menu.getContentApiParameters(), pageNumber, categoryId);
        if (menu != null) {
            ApiRequest newsRequest = ApiRequests.loadContent(hostContext, menu.getContentApi(), params);
            newsRequest.setListener(new ErrorHandler(this) {
                @Override
                public void onSuccess(Object response, boolean fromCache) {
                    NewsActivity.this.swipeContainer.setRefreshing(false);
                    NewsFeedResponse feedResponse = (NewsFeedResponse)response;
                    // An empty category list leaves the current tabs and banners in place; the
                    // timer still restarts below.
                    if (feedResponse.getCategories().size() > 0) {
                        NewsActivity.this.feeds = feedResponse.getCategories();
                        showBanners(0, feedResponse.getBanners());
                        NewsActivity.this.setupViewPager(sectionsViewPager);
                    }
                    // Runs on every success, including results with fromCache true, so the label
                    // counts from this delivery.
                    startUpdateTimer();
                }

                @Override
                public void onError() {
                    NewsActivity.this.swipeContainer.setRefreshing(false);
                    loadCachedNews();
                }
            });
            newsRequest.send();
        }
    }


    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_news;
    }


    /**
     * Sets the label now and then again every 60000 ms (one minute). startTime is taken when the
     * runnable is created, so the label counts from this call. The timer of an earlier call is
     * removed first, and onDestroy removes the pending runnable.
     */
    public void startUpdateTimer(){
        handler.removeCallbacks(updateTimer);
        updateTimer = new Runnable() {
            long startTime = System.currentTimeMillis();

            @Override
            public void run() {
                String createdAt = LanguageHelper.AppUtils.timeAgoShort(startTime+"", NewsActivity.this);
                updatedSince.setText(String.format(getString(R.string.updated_since), createdAt));

                handler.postDelayed(this, 60000);
            }
        };
        handler.post(updateTimer);
    }




    /**
     * Replaces the carousel 300 ms later on the shared handler, so onDestroy drops a pending call;
     * pageNumber is not read.
     */
    public void showBanners(final int pageNumber, final ArrayList<NewsItem> banners) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // stop last auto scroller
                if(autoScroller != null){
                    // The old scroller is stopped before a new one takes the pager, so only one
                    // scroller advances it.
                    autoScroller.stop();
                }


                headerAdapter = new NewsHeaderPagerAdapter(getApplicationContext(), banners, headerPager);
                headerPager.setAdapter(headerAdapter);

                CirclePageIndicator indicator = (CirclePageIndicator) NewsActivity.this.findViewById(R.id.pager_indicator);
                indicator.setViewPager(headerPager);

                // The indicator became the pager's page listener in setViewPager, so the
                // scroller's listener is handed to the indicator to still get page changes.
                autoScroller = new AutoScroller(headerPager, 5);
                indicator.setOnPageChangeListener(autoScroller.getPageListener());

                // In right-to-left layouts the list is reversed and the pager starts on its last
                // item, which is the first banner of the response.
                if(LanguageHelper.isRtl()){
                    Collections.reverse(banners);
                    headerPager.setCurrentItem(banners.size()-1);
                }

                startAutoScroll();

                // show header
                if(banners != null && !banners.isEmpty()){
                    showHeader();
                } else {
                    hideHeader();
                }

            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable and message of this handler, covering the
        // banner setup and the repeating timer.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The carousel stops while the screen is paused; onResume starts it again.
        if(autoScroller != null)
            autoScroller.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Offset callbacks drive the refresh gesture and the separator through onOffsetChanged.
        appBarLayout.addOnOffsetChangedListener(this);
        if(autoScroller != null)
            autoScroller.start();
    }

    public void startAutoScroll(){
        if(autoScroller != null) {
            autoScroller.start();
        }
    }

    /**
     * Fills the menu's parameter template: values equal to the three placeholders are replaced by
     * the selected municipality, the category or the page, and others are copied as they are.
     * Example: {mid:"<municipality_id>", cat:"<category_id>", page:"<current_page>", lang:"en"}
     * with category 0 and page 1 gives {mid:<selected>, page:1, lang:"en"}.
     */
    private HashMap<String, Object> buildNewsParams(HashMap<String, Object> requiredParams, int pageNumber, int categoryId) {
        HashMap<String, Object> newsParams = new HashMap<>();
        if(requiredParams != null) {
            for(String paramName : requiredParams.keySet()){
                // Each template value is turned into a string for the comparison, so values must
                // be non-null.
                String value = requiredParams.get(paramName).toString();
                if(value.equals("<municipality_id>")){
                    newsParams.put(paramName, LanguageHelper.PreferenceStore.getSelectedMunicipality(hostContext));
                }else if(value.equals("<category_id>")){
                    // Category 0 means no category, so the key is left out entirely rather than
                    // sent as 0.
                    if(categoryId != 0)
                        newsParams.put(paramName, categoryId);
                }else if(value.equals("<current_page>")){
                    newsParams.put(paramName, pageNumber);
                }else {
                    // Non-placeholder values keep their original objects, not their string form.
                    newsParams.put(paramName, requiredParams.get(paramName));
                }
            }
        }

        for(String paramName : newsParams.keySet()){
            String v = paramName.toString();
            String value = newsParams.get(paramName).toString();
        }
        return newsParams;
    }

    /**
     * Posted to the app bar so the toolbar and status row heights are read after layout.
     */
    protected void hideHeader() {
        appBarLayout.post(new Runnable() {
            @Override
            public void run() {
                appBarLayout.setExpanded(!collapsed, true);
                viewPagerParent.setVisibility(View.GONE);

                CoordinatorLayout.LayoutParams layoutParams =
                        (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                // The bar shrinks to the toolbar plus the update status row, and the header is cut
                // to the status row's height, so only that strip stays below the toolbar.
                layoutParams.height = toolbar.getHeight()+updateStatusLayout.getHeight();

                newsHeader.getLayoutParams().height = updateStatusLayout.getHeight();
                updateScrollFlags(true);
            }
        });
    }

    protected void showHeader() {
        appBarLayout.post(new Runnable() {
            @Override
            public void run() {
                appBarLayout.setExpanded(!collapsed, true);
                appBarLayout.setActivated(true);
                viewPagerParent.setVisibility(View.VISIBLE);


                CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                // The height is computed from the header's current measure before the header
                // returns to wrap_content.
                int height = toolbar.getMeasuredHeight()+newsHeader.getMeasuredHeight();
                layoutParams.height = height;
                newsHeader.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                appBarLayout.setLayoutParams(layoutParams);
                updateScrollFlags(false);
            }
        });
    }

    /**
     * With the header, SCROLL plus EXIT_UNTIL_COLLAPSED lets it collapse on scroll down to the
     * toolbar's minimum height. Without it, SCROLL is left out, so the collapsing layout does not
     * scroll with content at all.
     */
    private void updateScrollFlags(boolean headerHidden) {
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        if(!headerHidden) {
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        }else {
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        }
        collapsingToolbar.setLayoutParams(layoutParams);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offset 0 means fully expanded; refresh is enabled only then, so a downward pull on a
        // collapsed bar expands the bar instead of reloading.
        swipeContainer.setEnabled(verticalOffset == 0);
        if(verticalOffset == 0){
            collapsed = false;
            headerBottomSeparator.setVisibility(View.VISIBLE);
        }else {
            collapsed = true;
            headerBottomSeparator.setVisibility(View.GONE);
        }
    }
}
