/*
 * Lists the user's inbox push messages page by page, with pull to refresh, a load-more footer,
 * delete on long click and routing on tap. loadMessages is the one path that fetches: a page-1
 * answer replaces the shared messages list, later pages are appended, and the page field then
 * points at the next page to ask for. The first load, pull to refresh and the "push_received"
 * local broadcast each restart at page 1, while the adapter's callback asks for the next page as
 * long as hasMore is set. The receiver is registered in initDebugTools and removed in onDestroy.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.adapter.InboxAdapter;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.Notification;
import mobi.ixtevan.baladiyatibase.model.response.PushMessagesResponse;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.utils.ActivityRegistry;
import mobi.ixtevan.baladiyatibase.utils.VoidCallback;
import mobi.ixtevan.framework.Framework;
import mobi.ixtevan.framework.feature.typeface.TypefaceFeature;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFListView;
import mobi.ixtevan.ui.FFTextView;

public class InboxActivityBase extends BaseActivity {

    InboxAdapter adapter;
    /**
     * Shared list shown by the adapter; a page-1 answer replaces the whole list object, which may
     * then be null, and later pages change it in place.
     */
    ArrayList<Notification> messages = new ArrayList<>();
    /**
     * Next page to request: reset to 1 for reloads and set to the server's currentPage plus 1
     * after each success.
     */
    int page = 1;
    /**
     * Server's flag from the latest answer; the load-more callback fetches only while it is true.
     */
    boolean hasMore;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Load-more row added after the messages; its loader child is shown while a further page is
     * loading.
     */
    private View footerView;

    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);
        registerPushReceiver();
    }

    private void registerPushReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("push_received");
        // A local broadcast, so only senders inside this app reach it; each "push_received"
        // reloads page 1.
        LocalBroadcastManager.getInstance(InboxActivityBase.this).registerReceiver(pushReceiver, intentFilter);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);


        backButton = findViewById(ResourceIds.id.back);
        pageTitle = (FFTextView) findViewById(ResourceIds.id.page_title);
        listView = (FFListView) findViewById(ResourceIds.id.inboxListView);
        emptyView = (FFTextView) findViewById(ResourceIds.id.noAvailableMessages);
        swipeRefresh = (SwipeRefreshLayout) findViewById(ResourceIds.id.swipe_refresh);
        // Inflated without a parent, so it gets the framework's view dispatch and font setup here
        // by hand.
        footerView = LayoutInflater.from(hostContext).inflate(ResourceIds.layout.item_load_more, null);
        Framework.ViewDispatcher.dispatchView(footerView);

        // set fonts to all footer view children
        TypefaceFeature feature = (TypefaceFeature) Framework.getModule(ResourceIds.id.feature_fonts);
        feature.applyTypeface(footerView);

        listView.addFooterView(footerView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull to refresh is allowed only when the first row is item 0 and its top is not
                // scrolled above the list, so a downward swipe in a scrolled list scrolls it
                // instead. An empty list counts as top 0 and allows it.
                int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
                swipeRefresh.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        pageTitle.setText(getResources().getString(ResourceIds.string.inbox));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts again from page 1; setRefreshing(false) right after sending ends the
                // spinner at once rather than when the answer arrives.
                page = 1;
                loadMessages(page);
                swipeRefresh.setRefreshing(false);

            }
        });

        loadMessages(page);
        // The footer loader starts hidden; showLoader makes it visible only for a load-more
        // request.
        hideLoader();

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The load-more footer is a list row after the messages: it has nothing to delete.
                if (position >= messages.size())
                    return true;
                confirmDelete(position, messages.get(position));
                // returning true consumes the long click so onItemClick is not triggered
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The load-more footer is a list row after the messages and opens nothing.
                if (messages != null && position < messages.size()) {
                    final Notification notification = messages.get(position);
                    // Types other than null, empty, "0" and "1" ask first: the dialog shows the
                    // title, and its View button routes by type. A type outside "2", "3" and "4",
                    // such as "5", still shows the dialog, but View opens nothing.
                    if (notification.type != null && !notification.type.isEmpty() && (!notification.type.equals("0") && !notification.type.equals("1"))) {

                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(hostContext);
                        builder.setMessage(notification.title);
                        builder.setNegativeButton(ResourceIds.string.cancel, null);

                        builder.setPositiveButton(ResourceIds.string.view, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent;
                                switch (notification.type) {
                                    // Type 2 opens form tracking and type 3 dues requests, both
                                    // with the message's menu id; type 4 opens the news item by
                                    // its id. All three mark the launch as a notification opened
                                    // from the inbox.
                                    case "2":
                                        intent = new Intent(InboxActivityBase.this, TrackFormsActivity.class);
                                        intent.putExtra("is_notification", true);
                                        // Appending "" turns the id into a string extra.
                                        intent.putExtra("municipality_id", notification.municipalityId + "");
                                        intent.putExtra("from_inbox", true);
                                        intent.putExtra("menu_id", notification.menuId);
                                        InboxActivityBase.this.startActivity(intent);
                                        break;
                                    case "3":
                                        intent = new Intent(InboxActivityBase.this, DuesRequestsActivity.class);
                                        intent.putExtra("is_notification", true);
                                        intent.putExtra("municipality_id", notification.municipalityId + "");
                                        intent.putExtra("from_inbox", true);
                                        intent.putExtra("menu_id", notification.menuId);
                                        InboxActivityBase.this.startActivity(intent);
                                        break;
                                    case "4":
                                        intent = new Intent(InboxActivityBase.this, NewsDetailActivity.class);
                                        intent.putExtra("is_notification", true);
                                        intent.putExtra("municipality_id", notification.municipalityId + "");
                                        intent.putExtra("from_inbox", true);
                                        intent.putExtra("news_id", notification.newsId);
                                        InboxActivityBase.this.startActivity(intent);
                                        break;
                                }
                            }
                        });
                        builder.show();

                    } else if (notification.type == null || notification.type.isEmpty() || notification.type.equals("1") || notification.type.equals("0")) {
                        // The details class comes from ActivityRegistry, and only the title,
                        // created_at and municipality id travel with it.
                        Intent intent = new Intent(InboxActivityBase.this, ActivityRegistry.inboxDetailsActivity);
                        intent.putExtra("title", notification.title);
                        intent.putExtra("created_at", notification.createdAt);
                        intent.putExtra("municipality_id", notification.municipalityId + "");

                        InboxActivityBase.this.startActivity(intent);

                    }
                }

            }
        });

    }


    FFListView listView;
    FFTextView emptyView;
    View backButton;
    FFTextView pageTitle;

    public void loadMessages(final int page) {

        // page here is the parameter; the caching choice below reads the page field instead.
        ApiRequest request = ApiRequests.getInbox(hostContext, page);
        // Size before this request, captured now so the answer can cut back what an earlier answer
        // to the same request appended.
        final int pageStart = messages == null ? 0 : messages.size();
        request.setListener(new ErrorHandler(InboxActivityBase.this) {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(Object response, boolean fromCache) {
                hideLoader();
                PushMessagesResponse feedResponse = (PushMessagesResponse) response;

                // A currentPage of 1 replaces the list outright, so refresh and push reloads drop
                // older pages.
                if (feedResponse.currentPage == 1) {
                    messages = feedResponse.pushMessages;
                } else {

                    // Example: 20 rows after page 1, so pageStart is 20; a cached page 2 of 20
                    // rows makes 40, and the server's page 2 trims back to 20 and appends, giving
                    // 40 rather than 60.
                    if (messages != null) {
                        // A page served from the cache is answered again by the server: the
                        // answer replaces what this request added before.
                        messages.subList(Math.min(pageStart, messages.size()), messages.size()).clear();
                        messages.addAll(feedResponse.pushMessages);
                    }
                }
                hasMore = feedResponse.hasMore;
                // Set from the server's page number, not the one requested, so the next load-more
                // follows the answer.
                InboxActivityBase.this.page = feedResponse.currentPage + 1;
                // A null or empty list hides the list, and with it the footer, behind the empty
                // message.
                if (messages == null || messages.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                }

                // The first success creates the adapter; later successes hand it the current list,
                // which matters because a page-1 answer swaps in a new list object.
                if (adapter == null) {
                    // The callback shows the footer loader and asks for the next page, and does
                    // nothing once the server reports no more.
                    adapter = new InboxAdapter(hostContext, messages, new VoidCallback() {
                        @Override
                        public void invoke() {
                            if (hasMore) {
                                showLoader();
                                loadMessages(InboxActivityBase.this.page);
                            }
                        }
                    });

                    listView.setAdapter(adapter);
                } else {
                    adapter.setItems(messages);
                }

            }
        });
        // Reads the field: it is 1 for the first load, refresh and push reload, so those skip the
        // cache, while load-more requests after any success may also get a cached answer.
        request.setCachingEnabled(InboxActivityBase.this.page > 1);
        request.send();

    }

    private void showLoader() {
        // Checked because footerView is null until initData inflates it.
        if (footerView != null) {
            footerView.findViewById(ResourceIds.id.loader).setVisibility(View.VISIBLE);
        }
    }

    private void hideLoader() {
        if (footerView != null) {
            footerView.findViewById(ResourceIds.id.loader).setVisibility(View.GONE);
        }
    }


    /**
     * Asks before deleting. Yes sends the delete request for the message id, and only a successful
     * answer removes the row, by the position taken when the dialog opened; No and a failed
     * request leave the list unchanged.
     */
    protected void confirmDelete(final int position, final Notification notification) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(hostContext);
        builder.setMessage(ResourceIds.string.alert_delete_message);
        builder.setTitle(ResourceIds.string.delete);
        builder.setPositiveButton(ResourceIds.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApiRequest request = ApiRequests.deleteMessage(hostContext, notification.id);
                request.setListener(new ErrorHandler(InboxActivityBase.this) {
                    @Override
                    public void onSuccess(Object response, boolean fromCache) {

                        messages.remove(position);
                        adapter.setItems(messages);


                    }

                    @Override
                    public void onFailure() {

                    }
                });
                request.send();


            }
        });
        builder.setNegativeButton(ResourceIds.string.no, null);

        android.app.AlertDialog dialog = builder.create();
        dialog.show();

    }


    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return ResourceIds.layout.activity_inbox;
    }


    /**
     * Reloads page 1 when this app broadcasts "push_received", so a new push appears without a
     * manual refresh.
     */
    public BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "push_received":

                    page = 1;
                    loadMessages(page);

                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in initDebugTools so it stops reloading a closed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
    }
}
