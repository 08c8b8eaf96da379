/*
 * Lets the user mark favourite municipalities in a searchable list and saves the choice to the
 * server. The list is shown at once from the stored copy, refreshed by a server request, and
 * written back to the preference store. Text typed in the search field filters the adapter. The
 * "is_profile" extra decides whether finishing returns to the caller or starts the main activity.
 * A successful save replaces the local list with the server's copy, stores both the full list and
 * its favourite subset, and marks the session active and locked.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.Session;
import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.adapter.MunicipalityListAdapter;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.model.Contact;
import mobi.ixtevan.baladiyatibase.model.response.MunicipalitiesResponse;
import mobi.ixtevan.baladiyatibase.model.response.ProductListResponse;
import mobi.ixtevan.baladiyatibase.utils.ActivityRegistry;
import mobi.ixtevan.baladiyatibase.utils.KeyboardHelper;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class PickFavoriteMunicipalityActivity extends BaseActivity implements View.OnClickListener {

    private FFTextView nextButton;
    private ListView listView;
    private ArrayList<Contact> favoriteMunicipalities;
    private MunicipalityListAdapter adapter;
    FFTextView pageTitle;
    private FFEditText searchEdit;
    private View backView;
    /**
     * Set from the "is_profile" extra. It controls the next button, the adapter's last constructor
     * argument, and whether saving ends by finishing or by launching the main activity.
     */
    boolean fromProfile = false;
    private InputMethodManager inputMethodManager;
    private RelativeLayout searchLayout, topLayout;
    /**
     * onShown sets this to false and onHidden sets it to true. onClick on the search layout shows
     * the keyboard while it is false and hides it while it is true.
     */
    private boolean keyboardVisible = false;
    KeyboardHelper keyboardHelper;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        trackScreen("Favorite Municipality");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        nextButton = (FFTextView) findViewById(ResourceIds.id.pickfavmun_activity_next_btn);
        pageTitle = (FFTextView) findViewById(ResourceIds.id.page_title);
        listView = (ListView) findViewById(ResourceIds.id.pickfavmun_activity_listview);
        searchEdit = (FFEditText) findViewById(ResourceIds.id.pickfavmun_activity_search_edt);
        fromProfile = getIntent().getBooleanExtra("is_profile", false);
        backView = findViewById(ResourceIds.id.back);
        topLayout = (RelativeLayout) findViewById(ResourceIds.id.activity_pick_favorite_munc_top_layout);
        searchLayout = (RelativeLayout) findViewById(ResourceIds.id.pick_fav_munc_search_layout);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboardHelper = new KeyboardHelper(topLayout,inputMethodManager);
        nextButton.setOnClickListener(this);
        pageTitle.setText(getString(ResourceIds.string.yourfavorite_municipalities));
        // Without the profile flag the button is gone, so submitFavorites, which is reached only
        // through this button's click, cannot be triggered.
        if (fromProfile) {
            nextButton.setText(getString(ResourceIds.string.submit));
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
        }
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter is assigned only in refreshAdapter, so until a list has been shown there
                // is nothing to filter.
                if (adapter != null)
                    adapter.filter(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Returns true only for the search action, which consumes it; every other action
                // falls through to default handling.
                return actionId == EditorInfo.IME_ACTION_SEARCH;
            }
        });
        keyboardHelper.setListener(new KeyboardHelper.KeyboardListener() {
            @Override
            public void onShown() {
                keyboardVisible = false;
                // The view changes are posted with runOnUiThread because they touch searchEdit.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchEdit.clearFocus();
                        // Clearing the text goes through the TextWatcher, so the adapter is
                        // filtered with an empty string again.
                        searchEdit.setText("");
                    }
                });
            }

            @Override
            public void onHidden() {
                keyboardVisible = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The search field takes focus and loses its hint.
                        searchEdit.requestFocus();
                        searchEdit.setHint("");
                    }
                });
            }
        });
        searchLayout.setOnClickListener(this);
        searchEdit.setOnClickListener(this);

        backView.setOnClickListener(this);
        loadMunicipalities();
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return ResourceIds.layout.activity_pick_favorite_municipality;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == ResourceIds.id.back){
            super.onBackPressed();
        } else if (v.getId() == ResourceIds.id.pickfavmun_activity_next_btn) {
            submitFavorites();
        } else if(v.getId() == ResourceIds.id.pickfavmun_activity_search_edt){

        } else if(v.getId() == ResourceIds.id.pick_fav_munc_search_layout){
            // Toggles the keyboard based on keyboardVisible, as set by the listener callbacks
            // above.
            if(!keyboardVisible)
                keyboardHelper.showKeyboard();
            else
                keyboardHelper.hideKeyboard();
        }
    }

    private void submitFavorites() {
        // Only contacts with isFavorite set are sent. A null list yields an empty selection, which
        // takes the no-request branch below.
        final ArrayList<Contact> favorites = filterSelected(favoriteMunicipalities);
        ApiRequest req = ApiRequests.saveFavorites(this, favorites);
        req.setListener(new ErrorHandler(this) {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(Object response, boolean isCachedResponse) {

                final MunicipalitiesResponse resp = (MunicipalitiesResponse) response;
                // The server's list replaces the local one. The full list is stored first, and
                // then the favourite subset is stored as a separate list.
                favoriteMunicipalities = resp.getMunicipalities();

                LanguageHelper.PreferenceStore.setMunicipalities(favoriteMunicipalities);
                LanguageHelper.PreferenceStore.setFavoriteMunicipalities(filterSelected(favoriteMunicipalities));

                // Both flags are set before leaving, whether or not the screen came from the
                // profile.
                Session.getCurrent().setActive(true);
                Session.getCurrent().setLocked(true);
                if(!fromProfile) {
                    Intent i = new Intent(hostContext, ActivityRegistry.mainActivity);
                    startActivity(i);
                    finish();
                }else {
                    finish();
                }
            }
        });

        // nothing selected: skip the request
        if (favorites.size() == 0) {
            // From the profile the screen just closes; otherwise the main activity starts and this
            // one finishes.
            if(fromProfile){
                finish();
            }else {
                startActivity(new Intent(hostContext, ActivityRegistry.mainActivity));
                finish();
            }
        } else {
            req.send();
        }
    }

    /**
     * Saves a single chosen municipality and leaves the screen. From the profile it posts the
     * current favourites to the server and finishes on success. Otherwise it stores municipalityId
     * as the selected municipality, with no request, and restarts the main activity in a fresh
     * task.
     */
    public void saveFavoriteAndExit(final int municipalityId) {

        if (fromProfile) {
            ApiRequest req = ApiRequests.saveFavorites(this, filterSelected(favoriteMunicipalities));
            req.setListener(new ErrorHandler(this) {
                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess(Object response, boolean isCachedResponse) {

                    final MunicipalitiesResponse resp = (MunicipalitiesResponse) response;
                    favoriteMunicipalities = resp.getMunicipalities();

                    LanguageHelper.PreferenceStore.setMunicipalities(favoriteMunicipalities);
                    LanguageHelper.PreferenceStore.setFavoriteMunicipalities(filterSelected(favoriteMunicipalities));

                    Session.getCurrent().setLocked(true);
                    if(!fromProfile) {
                        Session.getCurrent().setActive(true);
                        LanguageHelper.PreferenceStore.saveSelectedMunicipality(hostContext, municipalityId + "", true);

                        Intent i = new Intent(hostContext, ActivityRegistry.mainActivity);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |  Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }else {
                        finish();
                    }
                }
            });
            req.send();
        } else {
            Session.getCurrent().setLocked(true);
            // The id is stored as a string, for example 7 becomes "7". PaymentDetailsActivity
            // later reads it back with Integer.parseInt.
            LanguageHelper.PreferenceStore.saveSelectedMunicipality(hostContext, municipalityId + "", true);

            Intent i = new Intent(hostContext, ActivityRegistry.mainActivity);
            // CLEAR_TASK together with NEW_TASK removes the existing back stack, so Back from the
            // main activity does not return here.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |  Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
    }

    public void loadMunicipalities() {

        final ApiRequest req = ApiRequests.getMunicipalities(hostContext, false);
        req.setListener(new ErrorHandler(this) {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(Object response, boolean isCachedResponse) {
                final ProductListResponse resp = (ProductListResponse) response;
                // The server's items replace the list, are stored, and are pushed into the
                // adapter; this covers both a cached response and a fresh one.
                favoriteMunicipalities = resp.getItems();

                LanguageHelper.PreferenceStore.setMunicipalities(favoriteMunicipalities);

                refreshAdapter();

            }

        });

        // show the stored list right away and let the request use its cache
        favoriteMunicipalities = LanguageHelper.PreferenceStore.getMunicipalities();
        // Caching is enabled only when a stored list exists. On a first run the list appears only
        // after the response arrives.
        if (favoriteMunicipalities != null && favoriteMunicipalities.size() > 0) {
            refreshAdapter();
            req.setCachingEnabled(true);
        }
        req.send();
    }

    public void refreshAdapter() {
        // The adapter is created once, the first time the ListView has none; later calls only
        // replace its items. This is the only place adapter is assigned.
        if (listView.getAdapter() == null) {
            adapter = new MunicipalityListAdapter(hostContext, favoriteMunicipalities, false, fromProfile);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(favoriteMunicipalities);
        }
    }

    /**
     * Builds a new list of the contacts whose isFavorite is true. A null list, or a null element,
     * ends the loop through the caught NullPointerException. For example [A (favourite), null, B
     * (favourite)] gives [A].
     */
    public ArrayList<Contact> filterSelected(ArrayList<Contact> contacts) {
        ArrayList<Contact> selected = new ArrayList<>();
        try {
            for (Contact contact : contacts) {
                if (contact.isFavorite()) {
                    selected.add(contact);
                }
            }
        } catch (NullPointerException e) {

        }
        return selected;
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The keyboard is hidden whenever the activity stops.
        keyboardHelper.hideKeyboard();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        keyboardHelper.hideKeyboard();
        // The adapter and list references are dropped. Because adapter is null afterwards, the
        // TextWatcher skips filtering.
        listView.setAdapter(null);
        adapter = null;
        favoriteMunicipalities = null;
    }
}
