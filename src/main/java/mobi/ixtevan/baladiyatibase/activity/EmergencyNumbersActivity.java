/*
 * Shows a municipality's grouped contact numbers, which come from a content API described by the
 * Menu passed as the "api" extra. fetchNumbers first fills the list from a stored response through
 * loadCachedNumbers, then sends a live request. Caching for that request is on when the menu asks
 * for it or when the stored data gave rows. cachedJson keeps the stored response text, so a live
 * response with identical text does not rebind the adapter. loadCachedNumbers also builds params,
 * which the live request needs, so it must run before the request is created.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.adapter.EmergencyNumbersAdapter;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.Department;
import mobi.ixtevan.baladiyatibase.model.Menu;
import mobi.ixtevan.baladiyatibase.model.response.MunicipalityGroupsResponse;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFTextView;

public class EmergencyNumbersActivity extends BaseActivity {


    Menu  menu;


    EmergencyNumbersAdapter numbersAdapter;
    /**
     * The list starts empty rather than null, so the adapter can be built before any data arrives.
     */
    ArrayList<Department> numbers = new ArrayList<>();

    View backButton;
    ListView numbersList;
    FFTextView titleView;

    boolean hasCachedData=false;
    /**
     * An empty string means there is no stored response, so any non-empty live response counts as
     * changed.
     */
    private String cachedJson="";
    private HashMap<String, Object> params;

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_emergency_numbers;
    }

    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);
        // menu must be present: initData reads its title, and fetchNumbers reads its API and
        // parameters.
        menu = (Menu) getIntent().getSerializableExtra("api");
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        trackScreen("Emergency");

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        numbersList = (ListView) findViewById(R.id.activity_emeg_numb_listview);

        titleView = (FFTextView)findViewById(R.id.page_title);
        titleView.setText(menu.getMunicipality().getTitle());

        numbersAdapter = new EmergencyNumbersAdapter(this,getLayoutInflater(),numbers);
        numbersList.setAdapter(numbersAdapter);
        fetchNumbers();
    }


    private void fetchNumbers() {

        loadCachedNumbers();

        // The menu's own caching flag is taken first, then forced on when the stored data gave at
        // least one row.
        hasCachedData = menu.getContentApi().isShouldCache();
        if(numbers.size()>0){
            hasCachedData=true;
        }


        ApiRequest numbersRequest = ApiRequests.loadContent(hostContext,menu.getContentApi(), params);
        numbersRequest.setListener(new ErrorHandler<MunicipalityGroupsResponse>(this) {
            @Override
            public void onSuccess(MunicipalityGroupsResponse result, boolean retrievedFromCache) {
                // numbers is always replaced, but the adapter is refreshed only when the text
                // differs. When the text is the same, the adapter already shows rows parsed from
                // that same text.
                numbers = result.getGroups();

                String requestJson = result.getResponse().toString();
                // Example: a stored response and a live response with the same text give false,
                // and the list is left untouched.
                boolean jsonDataChanged = !cachedJson.equals(requestJson);

                if(jsonDataChanged){
                    numbersAdapter.setItems(numbers);
                    numbersAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure() {
            }
        });

        // The caching choice has to be set after the listener and before send.
        numbersRequest.setCachingEnabled(hasCachedData);

        numbersRequest.send();
    }

    public void loadCachedNumbers(){

        // The resolved params serve both as the key for the stored response and as the parameters
        // of the live request.
        params=resolveParams(menu.getContentApiParameters());

        cachedJson = LanguageHelper.AppUtils.getCachedResponse(menu.getContentApi(), params);

        if(cachedJson != null){
            MunicipalityGroupsResponse result = new MunicipalityGroupsResponse();
            // If parsing fails, numbers keeps its earlier value (empty on the first load), while
            // cachedJson still holds the unparsable text.
            try {
                result.parse(cachedJson);
                numbers = result.getGroups();


            } catch (Exception e) {
            }
        }else{
            cachedJson = "";
        }

        // The adapter is refreshed even when nothing was stored, so it is always bound to the
        // current list.
        numbersAdapter.setItems(numbers);
        numbersAdapter.notifyDataSetChanged();


    }

    // Replaces the "<municipality_id>" placeholder with the selected municipality
    private HashMap<String, Object> resolveParams(HashMap<String,Object> params){

        // Returns a new map, and a null input gives an empty one. Every value must be non-null,
        // because its text is compared with the placeholder. Example: {"id": "<municipality_id>",
        // "lang": "en"} gives id set to the stored municipality, with lang copied as it is.
        HashMap<String, Object> newParams = new HashMap<>();
        String key;
        if(params!=null){
            for(String oldKey: params.keySet()) {

                if (params.get(oldKey).toString().equals("<municipality_id>")) {
                        newParams.put(oldKey, LanguageHelper.PreferenceStore.getSelectedMunicipality(hostContext));
                } else {
                    newParams.put(oldKey, params.get(oldKey));
                }
            }
        }
        for(String k : newParams.keySet()){
             key = k.toString();
            String value = newParams.get(key).toString();
        }

        return newParams;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



}
