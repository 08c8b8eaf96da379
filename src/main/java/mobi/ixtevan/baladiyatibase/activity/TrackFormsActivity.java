/*
 * Lists the form applications for one municipality menu, filling the list from a cached response
 * first and then from the content API. The menu either arrives serialized in the 'api' extra or,
 * when opened from the inbox as a notification, is fetched by municipality and menu id before
 * loading. loadCachedForms computes requestParams, which loadForms then sends, so the cache step
 * must come first. Back navigation starts the main activity when this screen is the task root.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.adapter.DocumentAdapter;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.model.FormApplication;
import mobi.ixtevan.baladiyatibase.model.Menu;
import mobi.ixtevan.baladiyatibase.model.response.MenuResponse;
import mobi.ixtevan.baladiyatibase.model.response.ServicesResponse;
import mobi.ixtevan.baladiyatibase.utils.ActivityRegistry;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFTextView;

public class TrackFormsActivity extends BaseActivity {
    int municipalityId;
    int menuId;

    ListView documentsList;
    DocumentAdapter adapter;
    ArrayList<FormApplication> forms = new ArrayList<>();

    private Menu menu;
    private View backButton;
    private FFTextView pageTitle;
    private HashMap<String, Object> requestParams;
    /**
     * Passed to each request. loadForms takes it from the API's shouldCache flag and forces it on
     * once cached forms exist.
     */
    boolean cachingEnabled = false;
    /**
     * Set only when the 'from_inbox' extra is true; it chooses loadTrackedForm over the passed
     * menu.
     */
    boolean fromNotification = false;

    @Override
    public void initData(Bundle savedInstanceState) {
        trackScreen("Track Files");
        backButton = findViewById(R.id.back);
        pageTitle = (FFTextView) findViewById(R.id.page_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        documentsList = (ListView) findViewById(R.id.documents);
        adapter = new DocumentAdapter(getLayoutInflater(), new ArrayList<FormApplication>());
        // Shows the no-content layout while the adapter is empty.
        documentsList.setEmptyView(findViewById(R.id.item_no_content_layout));
        documentsList.setAdapter(adapter);

        // This path needs the menu from the 'api' extra, read in initDebugTools.
        if (!fromNotification) {
            loadForms();
            pageTitle.setText(menu.getMunicipality().getTitle());
        } else {
            loadTrackedForm(municipalityId);
        }
    }

    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("from_inbox", false)) {
                fromNotification = getIntent().getBooleanExtra("is_notification", false);
                menuId = getIntent().getIntExtra("menu_id", 0);
                // municipality_id arrives as a string extra and is parsed to an int.
                municipalityId = Integer.parseInt(getIntent().getStringExtra("municipality_id"));
            }
        }

        // Read for every launch. loadTrackedForm later replaces it with the fetched menu.
        menu = (Menu) getIntent().getSerializableExtra("api");
    }

    /**
     * Fetches the menu item and takes the first menu in the response as the current one, then
     * loads its forms and sets the title. It uses cachingEnabled as it stands, which is false
     * unless loadForms has already run.
     */
    private void loadTrackedForm(int municipalityId) {
        ApiRequest apiRequest = ApiRequests.getMenuItem(context, municipalityId, menuId);
        apiRequest.setListener(new ErrorHandler(this) {
            @Override
            public void onSuccess(Object response, boolean cachedContent) {
                MenuResponse menuResponse = (MenuResponse) response;
                menu = menuResponse.getMenus().get(0);
                loadForms();
                pageTitle.setText(menu.getMunicipality().getTitle());
            }

            @Override
            public void onFailure() {

            }
        });
        apiRequest.setCachingEnabled(cachingEnabled);
        apiRequest.send();
    }

    private void loadForms() {
        // Runs first so any cached list shows at once and requestParams is set for the request
        // below.
        loadCachedForms();

        cachingEnabled = menu.getContentApi().isShouldCache();

        // Once cached forms are on screen, caching is turned on whatever the API's shouldCache
        // flag says.
        if (forms.size() > 0)
            cachingEnabled = true;

        ApiRequest apiRequest = ApiRequests.loadContent(this, menu.getContentApi(), requestParams);
        apiRequest.setListener(new ErrorHandler(this) {
            @Override
            public void onSuccess(Object response, boolean cachedContent) {
                ServicesResponse servicesResponse = (ServicesResponse) response;
                forms = servicesResponse.getServices();
                adapter.setDocuments(forms);
            }

            @Override
            public void onFailure() {
                // A failed request falls back to the cached response.
                loadCachedForms();
            }
        });
        apiRequest.setCachingEnabled(cachingEnabled);
        apiRequest.send();
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_track_forms;
    }


    /**
     * Rebuilds requestParams from the menu's content parameters with the municipality placeholder
     * replaced, then loads the stored response for that API and those params.
     */
    public void loadCachedForms() {
        requestParams = LanguageHelper.AppUtils.replaceMunicipalityPlaceholder(this, menu.getContentApiParameters());
        String cachedResponse = LanguageHelper.AppUtils.getCachedResponse(menu.getContentApi(), requestParams);
        if (cachedResponse != null) {
            ServicesResponse servicesResponse = new ServicesResponse();
            try {
                servicesResponse.parse(cachedResponse);
                forms = servicesResponse.getServices();
            } catch (Exception err) {
            }
        }

        // The adapter is reset only when the list differs. A missing or unparsable cache leaves
        // forms at its previous value.
        if (forms != null && !adapter.getDocuments().equals(forms)) {
            adapter.setDocuments(forms);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // When nothing lies below this activity in the task, the main activity is started in a
        // fresh task.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, ActivityRegistry.mainActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter and empties the list on teardown.
        documentsList.setAdapter(null);
        adapter.setDocuments(null);
        forms.clear();
        forms = null;
    }
}
