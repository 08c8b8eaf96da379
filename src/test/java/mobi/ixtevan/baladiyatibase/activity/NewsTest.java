/*
 * Exercises the news list and news detail screens of section 101, with StandInApp serving answers
 * and recording started intents. The list helper lays out the front category page so its
 * RecyclerView binds rows, and openDetail builds on it to reach a detail screen. Tests cover
 * paging with a loading footer, the banner header and its "updated since" label, and
 * pull-to-refresh both online and offline. They also check that each page is requested once even
 * when the footer is rebound, and cover the detail's media, file download, download receiver and
 * sharing. Stopping StandInApp.server makes later loads fail, which brings out the cached and
 * error paths.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyetzoukmosbeh.StandInApp;
import youtube.VideoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news section (menu 101 of municipality 19) and the news detail against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class NewsTest {

    /** The sections kept in memory by the last test point at its (stopped) server, and the file paths at its folders: drop them. */
    /** The list of the category page in front (the first category: Arabic puts it rightmost). */
    static RecyclerView list(Activity screen, int id) {
        ViewPager tabs = screen.findViewById(id);
        // Idling the main looper for a second lets the pager create and attach its fragments
        // before one is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // instantiateItem on the current position hands back the fragment already attached there,
        // not a new one.
        RecyclerView list = ((Fragment) tabs.getAdapter().instantiateItem(tabs, tabs.getCurrentItem())).getView().findViewById(R.id.news_list);
        // Robolectric does not lay views out by itself. A fixed 480×4000 pass makes the
        // RecyclerView bind rows, and the tall height puts every row on screen, loading footer
        // included, so the footer's page load can start.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // settle lets any load started by binding the footer finish before the list is returned.
        StandInApp.settle();
        return list;
    }

    /** Opens the detail of the first news of "Municipal news" (1101: photo, YouTube and VOD items, two files). */
    static NewsDetailActivity openDetail() {
        NewsActivity news = Sections.open(101);
        RecyclerView list = list(news, R.id.activity_news_sections_viewpager);
        // Position 1 is used because adapter position 0 is the list header.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_news_top_layout).performClick();
        // The detail intent is taken from StandInApp's record of started intents and opened as a
        // running activity.
        return StandInApp.open(StandInApp.nextStarted());
    }

    @Test
    public void newsScreenShowsCategoriesBannersAndRefreshes() throws Exception {
        NewsActivity news = Sections.open(101);
        ViewPager tabs = news.findViewById(R.id.activity_news_sections_viewpager);
        assertEquals(2, tabs.getAdapter().getCount());
        // Arabic (the default) reverses the categories and starts on the first one, now rightmost.
        assertEquals("نشاطات", tabs.getAdapter().getPageTitle(0).toString());
        assertEquals(1, tabs.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager header = news.findViewById(R.id.header_pager);
        assertEquals(2, header.getAdapter().getCount());
        int shown = header.getCurrentItem();
        // The header slides by itself: after 5.5 s of real time and a settle, the shown banner
        // must have changed.
        Thread.sleep(5500);
        StandInApp.settle();
        assertTrue(header.getCurrentItem() != shown);
        assertTrue(((TextView) news.findViewById(R.id.updated_since)).getText().length() > 0);

        SwipeRefreshLayout swipe = news.findViewById(R.id.swipeContainer);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh(); // a second load: still one "updated since" timer
        StandInApp.settle();
        // Counts changes to the label text from here on. The one-element array lets the anonymous
        // watcher change the count.
        final int[] labelSets = {0};
        ((TextView) news.findViewById(R.id.updated_since)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { labelSets[0]++; }
            public void afterTextChanged(Editable s) { }
        });
        // 61 s of looper time lets the label be rewritten once. A timer left over from the first
        // load would rewrite it a second time and make the count 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, labelSets[0]);

        // With the server down the refresh fails. The spinner, turned on by hand, must be turned
        // off, and the two category tabs already shown must stay.
        StandInApp.server.stop();
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        StandInApp.settle();
        assertTrue(!swipe.isRefreshing());
        assertEquals(2, tabs.getAdapter().getCount());
    }

    @Test
    public void listLoadsMoreAndGridShowsTwoColumns() {
        NewsActivity news = Sections.open(101);
        // "Municipal news" has 5 items, 3 a page: header, 3 rows and the loading footer, then 2 more.
        RecyclerView list = list(news, R.id.activity_news_sections_viewpager);
        // The count is 1 header + 5 news + 1 footer = 7, so the second page was fetched while list
        // laid out the footer.
        assertEquals(7, list.getAdapter().getItemCount());

        InMunicipalityActivity explore = Sections.open(108);
        RecyclerView grid = list(explore, R.id.activiy_in_municipality_viewpager);
        GridLayoutManager manager = (GridLayoutManager) grid.getLayoutManager();
        // There are two columns: the header at position 0 spans both, and an ordinary item takes
        // one.
        assertEquals(2, manager.getSpanCount());
        assertEquals(1, manager.getSpanSizeLookup().getSpanSize(1));
        assertEquals(2, manager.getSpanSizeLookup().getSpanSize(0));
        assertEquals(grid.getRotationY(), grid.findViewHolderForAdapterPosition(1).itemView.getRotationY(), 0); // Arabic: items turned back
    }

    /** Sends the requests held so far and lets their answers arrive; requests sent meanwhile are held again. */
    static void letGo(List<Runnable> held) {
        // The list is copied and cleared first. Requests queued while the sent ones run land in
        // held, not in the list being walked, and wait for the next call.
        List<Runnable> now = new ArrayList<>(held);
        held.clear();
        // These run on the thread pool directly, outside the executor that holds requests.
        for (Runnable request : now) AsyncTask.THREAD_POOL_EXECUTOR.execute(request);
        StandInApp.settle();
    }

    @Test
    public void pageIsAskedForOnceAndARebuiltViewShowsTheList() throws Exception {
        NewsActivity news = Sections.open(101);
        List<Runnable> held = new ArrayList<>();
        // From here on every AsyncTask is queued into held instead of running, so the test decides
        // when each request goes out.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(news.findViewById(R.id.swipeContainer))).onRefresh();
        letGo(held); // new category pages: the first one asks for its page 2, which is held
        RecyclerView list = list(news, R.id.activity_news_sections_viewpager);
        RecyclerView.Adapter adapter = list.getAdapter();
        int footer = adapter.getItemCount() - 1;
        // Binding the footer once more is what a redraw does. If that asked for page 2 again, a
        // second request would now be sitting in held.
        adapter.bindViewHolder(adapter.createViewHolder(list, adapter.getItemViewType(footer)), footer); // drawn again meanwhile
        // null restores the normal executor before the held requests are sent.
        ShadowPausedAsyncTask.overrideExecutor(null);
        letGo(held);
        // 7 means one copy of each page: header, five news and footer.
        assertEquals(7, adapter.getItemCount());

        ViewPager tabs = news.findViewById(R.id.activity_news_sections_viewpager);
        Fragment page = (Fragment) tabs.getAdapter().instantiateItem(tabs, tabs.getCurrentItem()); // its view rebuilt without saved state
        // Detaching and then attaching destroys and rebuilds the fragment's view while the
        // fragment itself stays, so the list has to come back from the fragment's data.
        page.getFragmentManager().beginTransaction().detach(page).commitNow();
        page.getFragmentManager().beginTransaction().attach(page).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(7, ((RecyclerView) page.getView().findViewById(R.id.news_list)).getAdapter().getItemCount());
    }

    @Test
    public void offlineShowsTheCachedNews() {
        // The first visit, with the server up, leaves the cache that the second visit reads.
        Sections.open(101);
        StandInApp.server.stop();
        NewsActivity news = Sections.open(101);
        ViewPager tabs = news.findViewById(R.id.activity_news_sections_viewpager);
        assertEquals(2, tabs.getAdapter().getCount());
        // 5 rows here, where the online list reached 7 once page 2 had loaded.
        assertEquals(5, list(news, R.id.activity_news_sections_viewpager).getAdapter().getItemCount());
        // The banners also come back from the cache.
        assertEquals(2, ((ViewPager) news.findViewById(R.id.header_pager)).getAdapter().getCount());
    }

    @Test
    public void detailShowsTitleTextMediaAndFiles() {
        NewsDetailActivity detail = openDetail();
        assertEquals("المجلس البلدي يقر موازنة 2025", ((TextView) detail.findViewById(R.id.news_title)).getText().toString());
        // The description is loaded into a WebView with loadDataWithBaseURL, so the shadow's last
        // loaded data is searched for the text.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.news_description)).getLastLoadDataWithBaseURL().data.contains("موازنة 2025"));
        // This is visible because the news carries files to download.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.relativeLayout_download_as_pdf).getVisibility());
        ViewPager media = detail.findViewById(R.id.banners_viewpager);
        assertEquals(4, media.getAdapter().getCount());
        ((View) media.getAdapter().instantiateItem(media, 1)).performClick();
        // Media item 1 is a photo and opens the image viewer.
        assertEquals(BannerActivity.class.getName(), StandInApp.nextStarted().getComponent().getClassName());
        ((View) media.getAdapter().instantiateItem(media, 2)).performClick();
        // Media item 2 is a video; it opens VideoActivity with the full watch address under
        // videoid.
        Intent video = StandInApp.nextStarted();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=M7lc1UVf-VE", video.getStringExtra("videoid"));
    }

    @Test
    public void downloadHandsThePickedFileToTheDownloadManager() {
        NewsDetailActivity detail = openDetail();
        // With no file picked, the download button only shows an error toast.
        detail.findViewById(R.id.relativeLayout_download_as_pdf).performClick();
        detail.findViewById(R.id.pdf_picker_download).performClick();
        assertEquals(detail.getString(R.string.error_no_pdf_selected), ShadowToast.getTextOfLatestToast());

        // Storage permission is granted before the second try, so the download can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.relativeLayout_download_as_pdf).performClick();
        ListView files = detail.findViewById(R.id.pdf_picker_list);
        // The list is laid out by hand so that child 1, the second file, exists to be clicked.
        files.measure(0, 0);
        files.layout(0, 0, 480, 800);
        files.getChildAt(1).performClick();
        detail.findViewById(R.id.pdf_picker_download).performClick();
        DownloadManager dm = (DownloadManager) detail.getSystemService(Activity.DOWNLOAD_SERVICE);
        // downloadId is the id the activity got back when it queued the request. The shadow's
        // request records the request's address and description.
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(detail.downloadId));
        // The file path is resolved against the server's base URL.
        assertEquals(StandInApp.server.getBaseUrl() + "files/council-minutes.pdf", request.getUri().toString());
        assertEquals("Council minutes", request.getDescription().toString());
        // The picker is gone from the screen once the download starts.
        assertTrue(detail.findViewById(R.id.pdf_picker_list) == null);
    }

    @Test
    public void detailStopsListeningForDownloadsOnceClosed() {
        // Built straight from an intent carrying news_id and municipality_id, without going
        // through the list.
        Intent inbox = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("news_id", 1203).putExtra("municipality_id", "19");
        ActivityController<NewsDetailActivity> detail = Robolectric.buildActivity(NewsDetailActivity.class, inbox).setup();
        StandInApp.settle();
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // There is one receiver for ACTION_DOWNLOAD_COMPLETE while the screen is up and none after
        // destroy, so it is unregistered on the way out.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).size());
        detail.destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).size());
    }

    @Test
    public void shareSendsThePictureElseTheTextAndInboxLoadsById() {
        NewsDetailActivity detail = openDetail();
        detail.findViewById(R.id.icon_header).performClick();
        // The share button asks for storage permission. Answering that request with a denial makes
        // the screen share text only.
        detail.onRequestPermissionsResult(843, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // nextStarted returns the chooser; the share intent itself is in its EXTRA_INTENT.
        Intent text = StandInApp.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertEquals("المجلس البلدي يقر موازنة 2025", text.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.icon_header).performClick();
        Intent chooser = null;
        // The picture is prepared in the background, so the chooser is looked for after each of up
        // to 50 settles. nextStarted stays null until the chooser has been started.
        for (int i = 0; i < 50 && chooser == null; i++) {
            StandInApp.settle();
            chooser = StandInApp.nextStarted();
        }
        Intent image = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The type is compared exactly, upper case included.
        assertEquals("image/JPEG", image.getType());
        assertNotNull(image.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent inbox = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        // Opened as from an inbox entry that carries only an id. The screen must fetch news 1203
        // itself, and the title shows that it did.
        inbox.putExtra("news_id", 1203).putExtra("municipality_id", "19").putExtra("from_inbox", true);
        NewsDetailActivity fromInbox = StandInApp.open(inbox);
        assertEquals("سوق الميلاد", ((TextView) fromInbox.findViewById(R.id.news_title)).getText().toString());
    }
}
