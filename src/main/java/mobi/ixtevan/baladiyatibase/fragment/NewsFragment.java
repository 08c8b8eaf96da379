/*
 * Shows one news category, taken from the fragment arguments. It is a vertical list when the
 * menu's content API key is "news" and a two-column sectioned grid when the key is "explore". The
 * first page of items arrives with the category, so loadNews requests page 2 onward when invoke
 * asks for more, and each response is applied through the fragment's handler by replacing or
 * appending to the shared news list. Layout manager state is saved and restored under a key chosen
 * by the same API key. A running scroll offset lets the explore grid enable the activity's
 * pull-to-refresh only at the top.
 */
package mobi.ixtevan.baladiyatibase.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.activity.InMunicipalityActivity;
import mobi.ixtevan.baladiyatibase.adapter.NewsListAdapter;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.Menu;
import mobi.ixtevan.baladiyatibase.model.NewsFeed;
import mobi.ixtevan.baladiyatibase.model.NewsItem;
import mobi.ixtevan.baladiyatibase.model.response.NewsFeedResponse;
import mobi.ixtevan.baladiyatibase.base.BaseFragment;
import mobi.ixtevan.baladiyatibase.base.DismissibleErrorHandler;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.baladiyatibase.utils.SpacingDecoration;
import mobi.ixtevan.baladiyatibase.utils.VoidCallback;
import mobi.ixtevan.http.ApiRequest;

public class NewsFragment extends BaseFragment implements VoidCallback {
    public static String newsItemKey = "news_item";
    public static String categoryIdKey = "category_id";
    public static String categoryKey = "category";
    public static String hasMoreKey = "has_more";
    public static String nextPageKey = "next_page";
    public static String recyclerViewStateKey = "recycler_view_state";
    public static String listStateKey = "recycler_view__list_state";
    public static String gridStateKey = "recycler_view__grid_state";
    public static String adapterKey = "adapter";

    RecyclerView newsList;

    NewsListAdapter adapter;
    Menu baseObject;
    Parcelable savedListState;

    /**
     * Id sent for "<category_id>" by buildNewsParams; a value of 0 leaves that parameter out.
     */
    private int categoryId;
    /**
     * Most recent page request; it is cancelled in onSaveState and onDestroyView, and invoke
     * checks its status before starting another.
     */
    private ApiRequest loadTask;
    private int fragmentNumber;
    private NewsFeed category;

    /**
     * Starts at 2 because the category argument already holds the first page; each response sets
     * it to its current page plus one.
     */
    int nextPage = 2;

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, LinearLayoutManager.VERTICAL, false);

    private ArrayList<NewsItem> news = new ArrayList<>();
    private boolean hasMore = false;
    private boolean firstLoad = true;

    /**
     * Created in the instance initializer below, so it is bound to the looper of the thread that
     * constructs the fragment; view updates after a response or a restore go through it.
     */
    private Handler handler;

    /**
     * Sum of the vertical scroll deltas since the listener was added; 0 means the list is back at
     * its top.
     */
    private int scrollOffset = 0;

    {
        handler = new Handler();
    }

    /**
     * When arguments exist the category argument must be present, since its id is read right away;
     * its items become the initial news list, and hasMore says whether more pages follow.
     */
    @Override
    public void onFragmentCreated(final Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        if (getArguments() != null) {
            category = (NewsFeed) getArguments().getSerializable(categoryKey);
            categoryId = category.getId();
            baseObject = (Menu) getArguments().getSerializable("base_object_form");
            fragmentNumber = getArguments().getInt("fragment_number");
            hasMore = getArguments().getBoolean(hasMoreKey, false);

            news = category.getNews();
        }
    }

    /**
     * Nothing is requested without a base menu; the request uses the menu's content API with the
     * current nextPage and category.
     */
    public void loadNews() {
        if (baseObject != null) {
            loadTask = ApiRequests.loadContent(getContext(), baseObject.getContentApi(), buildNewsParams(baseObject.getContentApiParameters(), nextPage, categoryId));
            loadTask.setListener(new DismissibleErrorHandler(getActivity()) {

                @Override
                public void onSuccess(final Object result, final boolean fromCache) {
                    // The response is applied through the handler, and state changes only while
                    // isAdded() holds.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            final NewsFeedResponse newsResponse = (NewsFeedResponse) result;
                            if (NewsFragment.this.isAdded()) {
                                // Example: a response whose current page is 3 is appended and sets
                                // nextPage to 4; only a page-1 response replaces the list.
                                if (newsResponse.getCurrentPage() == 1) {
                                    news = newsResponse.getNewsItems();
                                } else {
                                    news.addAll(newsResponse.getNewsItems());
                                }
                                nextPage = newsResponse.getCurrentPage() + 1;
                                hasMore = newsResponse.hasMore();

                                adapter.setItems(news, hasMore);
                                // Example: 10 items held and 5 received gives 15 items, so the insert
                                // gets start 15 - 5 + 1 = 11 and count 5.
                                adapter.notifyItemRangeInserted(news.size() - newsResponse.getNewsItems().size() + 1, newsResponse.getNewsItems().size());
                            }
                        }
                    });
                }

                @Override
                public void onError() {
                }
            });
            loadTask.send();
        }
    }

    /**
     * The running request is cancelled before saving. List state goes under listStateKey for the
     * "news" key and under gridStateKey for any other key, matching what onRestoreState reads.
     */
    @Override
    public void onSaveState(final Bundle outState) {
        LanguageHelper.AppUtils.logDebug("savedInstanceState");
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onSaveState(outState);
        if (baseObject.getContentApi().getKey().equals("news")) {
            outState.putParcelable(listStateKey, linearLayoutManager.onSaveInstanceState());
        } else {
            outState.putParcelable(gridStateKey, gridLayoutManager.onSaveInstanceState());
        }
    }

    @Override
    public void onRestoreState(final Bundle savedInstanceState) {
        LanguageHelper.AppUtils.logDebug("restorestate");
        super.onRestoreState(savedInstanceState);
        if (savedInstanceState != null) {
            // The rebuild is posted, and each branch makes a fresh layout manager, attaches the
            // adapter, then restores the saved scroll state into that manager. The grid branch
            // also repeats the span lookup, the 10 dp spacing and the Arabic mirroring from
            // initViews.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (baseObject.getContentApi().getKey().equals("news")) {
                        savedListState = savedInstanceState.getParcelable(listStateKey);
                        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                        newsList.setLayoutManager(linearLayoutManager);
                        newsList.setAdapter(adapter);
                        newsList.getLayoutManager().onRestoreInstanceState(savedListState);
                    } else {
                        savedListState = savedInstanceState.getParcelable(gridStateKey);
                        gridLayoutManager = new GridLayoutManager(getContext(), 2, LinearLayoutManager.VERTICAL, false);
                        newsList.setLayoutManager(gridLayoutManager);
                        newsList.setAdapter(adapter);
                        newsList.getLayoutManager().onRestoreInstanceState(savedListState);
                        int spacingInPixels = LanguageHelper.AppUtils.dpToPx(getContext(), 10);
                        SectionedSpanSizeLookup spanSizeLookup = new SectionedSpanSizeLookup(adapter, gridLayoutManager);
                        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
                        newsList.addItemDecoration(new SpacingDecoration(spacingInPixels));
                        if (LanguageHelper.getLanguage().equals("ar")) {
                            newsList.setRotationY(180);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void initViews(final Bundle savedInstanceState) {

        newsList = (RecyclerView) findViewInRoot(ResourceIds.id.news_list);
        // The adapter and managers are built on the first load, and again when the view is rebuilt
        // without saved state (onRestoreState rebuilds them otherwise). firstLoad is cleared inside
        // the posted runnable, not right away.
        if (getContext() != null && (firstLoad || savedInstanceState == null)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // For a key other than "news" or "explore", no adapter or layout manager is
                    // attached here.
                    if (baseObject.getContentApi().getKey().equals("news")) {
                        adapter = new NewsListAdapter(getContext(), null, news, NewsFragment.this, hasMore, 0);
                        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                        newsList.setLayoutManager(linearLayoutManager);
                        newsList.setAdapter(adapter);
                    } else if (baseObject.getContentApi().getKey().equals("explore")) {
                        // Rotating the list 180 degrees around Y mirrors the grid when the
                        // language is "ar".
                        if (LanguageHelper.getLanguage().equals("ar")) {
                            newsList.setRotationY(180);
                        }
                        adapter = new NewsListAdapter(getContext(), getActivity().getLayoutInflater(), news, NewsFragment.this, hasMore, 1);
                        gridLayoutManager = new GridLayoutManager(getContext(), 2, LinearLayoutManager.VERTICAL, false);
                        SectionedSpanSizeLookup spanSizeLookup = new SectionedSpanSizeLookup(adapter, gridLayoutManager);
                        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
                        newsList.setLayoutManager(gridLayoutManager);
                        newsList.setAdapter(adapter);
                        int spacingInPixels = LanguageHelper.AppUtils.dpToPx(getContext(), 10);
                        newsList.addItemDecoration(new SpacingDecoration(spacingInPixels));
                    }
                    firstLoad = false;
                }
            });
        }

        // This listener is added on every initViews call, whatever firstLoad is.
        newsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: scrolling down 120 px and then up 120 px brings scrollOffset back to 0,
                // so refresh is enabled again.
                scrollOffset += dy;

                // update municipality visibility
                updateMunicipalityVisibility();
            }
        });
    }

    /**
     * The refresh setting is recomputed on each visibility change, so a tab shown again applies
     * its own scroll position.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);

        LanguageHelper.AppUtils.logDebug("visible");
        updateMunicipalityVisibility();
    }

    @Override
    public int getLayoutResId(final Bundle savedInstanceState) {
        return ResourceIds.layout.fragment_news;
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Example: {"c":"<category_id>","p":"<current_page>"} with category 0 and page 2 gives
     * {"p":2}; with category 5 it also holds "c":5. "<municipality_id>" becomes the selected
     * municipality, other values are copied unchanged, and a null value throws on toString.
     */
    private HashMap<String, Object> buildNewsParams(final HashMap<String, Object> params, final int pageNumber, final int categoryId) {
        final HashMap<String, Object> values = new HashMap<String, Object>();

        if (params != null) {
            for (final String key : params.keySet()) {
                final String val = params.get(key).toString();

                if (val.equals("<municipality_id>")) {
                    values.put(key, LanguageHelper.PreferenceStore.getSelectedMunicipality(getContext()));
                } else if (val.equals("<category_id>")) {
                    if (categoryId != 0) {
                        values.put(key, categoryId);
                    }
                } else if (val.equals("<current_page>")) {
                    values.put(key, pageNumber);
                } else {
                    values.put(key, params.get(key));
                }
            }
        }

        // every entry is turned into a string; the results are not used
        for (String key : values.keySet()) {
            key.toString();
            values.get(key).toString();
        }

        return values;
    }

    /**
     * Cancelling the pending request here keeps a response from being applied after the view is
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void invoke() {
        // Loads only while more pages exist, isAdded() holds and no page request is still running.
        if (hasMore && isAdded() && (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING)) {
            loadNews();
        }
    }

    /**
     * Only the "explore" key changes the activity's refresh setting: enabled at offset 0, disabled
     * otherwise. A null activity or content API ends in the caught NullPointerException; the cast
     * needs an InMunicipalityActivity host.
     */
    private void updateMunicipalityVisibility() {
        try {
            if (baseObject != null && baseObject.getContentApi().getKey().equals("explore")) {
                if (scrollOffset == 0) {
                    ((InMunicipalityActivity) getActivity()).setRefreshEnabled(true);
                } else {
                    ((InMunicipalityActivity) getActivity()).setRefreshEnabled(false);
                }
            }
        } catch (NullPointerException e) {
            // ignored
        }
    }
}
