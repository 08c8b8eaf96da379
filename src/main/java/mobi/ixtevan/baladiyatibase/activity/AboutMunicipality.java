/*
 * Shows a municipality's info page: a title, an HTML article and a grid of images. initDebugTools
 * reads the Menu passed in the intent under "api", and initData then binds the views and calls
 * loadData. loadData first shows any cached response through loadCache, which also builds the
 * request parameters. It then sends a content request whose result replaces the screen only when
 * its JSON differs from the cached text. These steps share state through cachedJson,
 * requestParams, municipalityInfo and the lazily created adapter.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import java.util.HashMap;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.adapter.MunicipalityImageAdapter;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.Album;
import mobi.ixtevan.baladiyatibase.model.Menu;
import mobi.ixtevan.baladiyatibase.model.response.InfoResponse;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.baladiyatibase.widget.ExpandableHeightGridView;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFTextView;

public class AboutMunicipality extends BaseActivity {
    View backButton;
    FFTextView titleView, articleView, pageTitleView;
    ExpandableHeightGridView gridView;
    MunicipalityImageAdapter adapter;

    /**
     * Becomes true once a cached Album has been parsed. It is then passed to the request as its
     * caching flag.
     */
    boolean loadedFromCache = false;
    private Menu menu;
    Album municipalityInfo;
    private String cachedJson = "";
    private HashMap<String, Object> requestParams;
    String selectedMunicipality;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        trackScreen("About Municipality");

        backButton = findViewById(R.id.back);
        pageTitleView = (FFTextView) findViewById(R.id.page_title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        titleView = (FFTextView) findViewById(R.id.about_municipality_act_titletxt);
        articleView = (FFTextView) findViewById(R.id.about_municipality_act_articletxt);
        gridView = (ExpandableHeightGridView) findViewById(R.id.activty_about_mun_gridview);


        // menu is set in initDebugTools, which must have run before this line; otherwise
        // menu is null here.
        pageTitleView.setText(menu.getMunicipality().getTitle());
        selectedMunicipality = LanguageHelper.PreferenceStore.getSelectedMunicipality(this);

        loadData();
    }

    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);
        menu = (Menu) getIntent().getSerializableExtra("api");
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_about_municipality;
    }


    /**
     * The cache is read first. That fills the screen early and sets cachedJson and requestParams,
     * which the request below depends on.
     */
    public void loadData() {
        loadCache();
        // Only a cache that parsed successfully sets municipalityInfo, so an absent or unparsable
        // cache leaves loadedFromCache false.
        if (municipalityInfo != null) {
            loadedFromCache = true;
        }

        if (menu != null) {
            ApiRequest api = ApiRequests.loadContent(this, menu.getContentApi(), requestParams);
            api.setListener(new ErrorHandler(this) {
                @Override
                public void onResponse(Object response, boolean isCached) {
                    InfoResponse infoResponse = (InfoResponse) response;
                    municipalityInfo = infoResponse.getInfo();

                    // only refresh the screen when the response differs from the cached one
                    if (cachedJson != null && cachedJson.length() > 0) {
                        // Compares the raw response text with the cached text. An identical string
                        // means the screen already shows this data, so showInfo is skipped.
                        String apiResponse = infoResponse.getResponse().toString();
                        if (!cachedJson.equals(apiResponse)) {
                            showInfo(municipalityInfo);
                        }
                    } else {
                        // With no cached text, every response is shown.
                        showInfo(municipalityInfo);
                    }
                }

                @Override
                public void onError() {


                }
            });
            // The flag mirrors whether a cached result was already displayed.
            api.setCachingEnabled(loadedFromCache);
            api.send();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void loadCache() {
        // requestParams is built here and reused by the request in loadData.
        requestParams = LanguageHelper.AppUtils.replaceMunicipalityPlaceholder(this, menu.getContentApiParameters());
        // The lookup is keyed on the content API and the resolved parameters. A null or empty
        // result means nothing is cached.
        cachedJson = LanguageHelper.AppUtils.getCachedResponse(menu.getContentApi(), requestParams);

        if (cachedJson != null && cachedJson.length() > 0) {
            InfoResponse lastResult = new InfoResponse();
            // A parse failure is swallowed and municipalityInfo stays unset, but cachedJson keeps
            // the unparsable text. The response is then shown only if its text differs from that
            // string.
            try {
                lastResult.parse(cachedJson);
                municipalityInfo = lastResult.getInfo();
                showInfo(municipalityInfo);
            } catch (Exception e) {
                //parse error
            }
        }
    }

    /**
     * Ignores a null info. The first call creates the adapter and expands the grid, and later
     * calls only swap the images, so a cached result and a fresh one share one adapter.
     */
    private void showInfo(Album info) {
        if (info != null) {

            if (adapter == null) {
                adapter = new MunicipalityImageAdapter(this, getLayoutInflater(),
                        info.getImages());

                gridView.setExpanded(true);

                gridView.setAdapter(adapter);

            } else {
                adapter.setItems(info.getImages());
            }

            // The article body comes from the Album's name, rendered as HTML with its trailing
            // whitespace trimmed.
            articleView.setText(LanguageHelper.AppUtils.trimTrailingWhitespace(Html.fromHtml(info.getName())));
            titleView.setText(info.getTitle());
        }
    }

}
