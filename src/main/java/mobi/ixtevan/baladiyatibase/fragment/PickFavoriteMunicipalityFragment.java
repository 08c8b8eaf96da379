/*
 * Lets the user mark favorite municipalities in a searchable list. A second after the views are
 * built, loadFavorites shows any list kept in PreferenceStore and sends a request whose result
 * replaces and stores that list. showMunicipalities creates the adapter once and later only swaps
 * its items. Typing filters the adapter, tapping the search area shows or hides the keyboard, and
 * tapping a row toggles its favorite flag. onStop releases the list after a delay, and onStart
 * loads it again when that release has happened.
 */
package mobi.ixtevan.baladiyatibase.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.adapter.MunicipalityListAdapter;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.Contact;
import mobi.ixtevan.baladiyatibase.model.response.ProductListResponse;
import mobi.ixtevan.baladiyatibase.base.BaseFragment;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.utils.ActivityRegistry;
import mobi.ixtevan.baladiyatibase.utils.KeyboardHelper;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.framework.Framework;
import mobi.ixtevan.framework.feature.loadingoverlay.LoadingOverlayFeature;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class PickFavoriteMunicipalityFragment extends BaseFragment implements View.OnClickListener {

    private FFTextView nextButton;
    private ListView listView;
    private RelativeLayout topLayout;
    private RelativeLayout searchLayout;
    private InputMethodManager inputMethodManager;
    KeyboardHelper keyboardHelper;
    /**
     * Set by the first loadFavorites call; onStart takes a non-null value to mean loading has
     * already run.
     */
    public ApiRequest request;
    private ArrayList<Contact> municipalities;
    private MunicipalityListAdapter municipalityAdapter;
    private FFEditText searchEdit;
    private LinearLayout searchContainer;

    private Handler handler = new Handler();
    /**
     * Set by the keyboard listener below and read by onClick to choose between showing and hiding
     * the keyboard.
     */
    private boolean searchFocused = false;

    @Override
    public void initViews(final Bundle savedInstanceState) {
        topLayout = (RelativeLayout) findViewInRoot(ResourceIds.id.activity_pick_favorite_munc_top_layout);
        findViewInRoot(ResourceIds.id.profile_activity_pick_favorite_munc_search_layout);
        listView = (ListView) findViewInRoot(ResourceIds.id.pickfavmun_activity_listview);
        searchEdit = (FFEditText) findViewInRoot(ResourceIds.id.pickfavmun_activity_search_edt);
        nextButton = (FFTextView) findViewInRoot(ResourceIds.id.pickfavmun_activity_next_btn);
        searchContainer = (LinearLayout) findViewInRoot(ResourceIds.id.profile_activity_pick_favorite_munc_search_layout);
        searchLayout = (RelativeLayout) findViewInRoot(ResourceIds.id.pick_fav_munc_search_layout);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboardHelper = new KeyboardHelper(topLayout, inputMethodManager);

        nextButton.setText(getString(ResourceIds.string.done));
        nextButton.setOnClickListener(this);
        nextButton.setVisibility(View.GONE);

        findViewInRoot(ResourceIds.id.header).setVisibility(View.GONE);

        // The search container is aligned to the parent's top while the header view is hidden.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchContainer
                .getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        searchContainer.setLayoutParams(params);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The adapter is null until the first load shows the list and again after onStop
                // releases it; typing then throws a NullPointerException, which is printed, and
                // the list is not filtered.
                try {
                    municipalityAdapter.filter(String.valueOf(s));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // Returning true for the search action consumes that key; other actions keep their
                // default handling.
                return (actionId == EditorInfo.IME_ACTION_SEARCH);
            }

        });

        keyboardHelper.setListener(new KeyboardHelper.KeyboardListener() {

            // When the keyboard is shown, the search field loses focus and its text is cleared,
            // which also resets the filter through the watcher above. When it is hidden, the field
            // takes focus and its hint is emptied. Both run on the UI thread.
            @Override
            public void onShown() {
                searchFocused = false;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        searchEdit.clearFocus();
                        searchEdit.setText("");
                    }
                });
            }

            @Override
            public void onHidden() {
                searchFocused = true;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        searchEdit.requestFocus();
                        searchEdit.setHint("");
                    }
                });
            }
        });

        searchLayout.setOnClickListener(this);

        // This delay uses its own Handler, not the handler field, so removeCallbacksAndMessages in
        // onStart does not cancel it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFavorites();
            }
        }, 1000);
    }

    @Override
    public int getLayoutResId(final Bundle savedInstanceState) {
        return ResourceIds.layout.activity_pick_favorite_municipality;
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == ResourceIds.id.pickfavmun_activity_search_edt) {
        } else if (id == ResourceIds.id.pick_fav_munc_search_layout) {
            if (!searchFocused) {
                keyboardHelper.showKeyboard();
            } else {
                keyboardHelper.hideKeyboard();
            }
        }
    }

    @Override
    public void onFragmentCreated(final Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
    }

    /**
     * A stored non-empty list is shown before the request goes out and turns caching on for it;
     * without one, setCachingEnabled is not called. The request is sent in both cases.
     */
    public void loadFavorites() {
        request = ApiRequests.getMunicipalities(context, true);
        request.setListener(new ErrorHandler(getActivity()) {

            @Override
            public void onSuccess(final Object result, final boolean fromCache) {
                // The result is applied only while isAdded() holds. It replaces the stored list and is
                // saved back.
                if (PickFavoriteMunicipalityFragment.this.isAdded()) {
                    final ProductListResponse response = (ProductListResponse) result;
                    municipalities = response.getItems();
                    LanguageHelper.PreferenceStore.setMunicipalities(municipalities);
                    showMunicipalities();
                }
            }

            @Override
            public void onError() {
            }
        });

        municipalities = LanguageHelper.PreferenceStore.getMunicipalities();
        if (municipalities != null && municipalities.size() > 0) {
            showMunicipalities();
            request.setCachingEnabled(true);
        }
        request.send();
    }

    private void showMunicipalities() {
        // The adapter and click listener are made only while the list view has no adapter, which
        // is true on the first load and after onStop's release.
        if (listView.getAdapter() == null) {
            municipalityAdapter = new MunicipalityListAdapter(getActivity(), municipalities, true, false);
            listView.setAdapter(municipalityAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The click flips the favorite flag of the entry at that position in
                    // municipalities, then redraws the rows.
                    if (municipalities.get(i).isFavorite()) {
                        municipalities.get(i).setFavorite(false);
                    } else {
                        municipalities.get(i).setFavorite(true);
                    }
                    municipalityAdapter.notifyDataSetChanged();
                }
            });
        } else {
            municipalityAdapter.setItems(municipalities);
        }
    }

    /**
     * The id is stored as its decimal text, for example 12 as "12". NEW_TASK with CLEAR_TASK
     * starts the main activity in a cleared task, and this activity then handles back.
     */
    public void selectMunicipality(final int id) {
        LanguageHelper.PreferenceStore.saveSelectedMunicipality(getContext(), id + "", true);
        Intent i = new Intent(getContext(), ActivityRegistry.mainActivity);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A release still waiting from onStop is dropped, and a list released there is loaded
        // again.
        handler.removeCallbacksAndMessages(null);
        // On the first start request is still null, so the delayed call from initViews does the
        // load, not this one.
        if (request != null && municipalityAdapter == null) {
            loadFavorites();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The keyboard and any loading overlay are hidden each time the fragment stops.
        keyboardHelper.hideKeyboard();
        dismissOverlay();
        // The adapter and list are released 1000 ms after onStop, through the handler field, and
        // loaded again in onStart.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(null);
                municipalityAdapter = null;
                municipalities = null;
            }
        }, 1000);
    }

    /**
     * The overlay module is looked up by id in Framework; nothing happens when it is not
     * registered.
     */
    private void dismissOverlay() {
        LoadingOverlayFeature loading = (LoadingOverlayFeature) Framework.getModule(ResourceIds.id.feature_overlay_loader);
        if (loading != null) {
            loading.hide(getActivity());
        }
    }
}
