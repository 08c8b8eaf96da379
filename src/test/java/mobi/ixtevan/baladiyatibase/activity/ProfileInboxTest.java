/*
 * Drives the profile, favourite-municipality, inbox, about, web page and banner screens with real
 * taps, typing and list clicks, then reads back what they show, store or start. Screens come up
 * through StandInApp.open or the AccountTest helpers. StandInApp.settle runs the main looper and
 * the AsyncTask pool until they are quiet, so assertions see the server's answers and not a
 * half-loaded screen. Some tests change the data on StandInApp.server over HTTP behind the
 * screens' backs, then check that a refresh, a push or reopening shows the change.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.ArrayList;
import java.util.Set;

import mobi.ixtevan.baladiyatibase.fragment.PickFavoriteMunicipalityFragment;
import mobi.ixtevan.baladiyatibase.model.Banner;
import mobi.ixtevan.baladiyatibase.model.Notification;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.baladiyetzoukmosbeh.R;
import mobi.ixtevan.baladiyetzoukmosbeh.StandInApp;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.AboutActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.InboxActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.InboxDetailsActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.MainActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.ProfileActivity;

import static mobi.ixtevan.baladiyatibase.activity.AccountTest.click;
import static mobi.ixtevan.baladiyetzoukmosbeh.StandInApp.get;
import static mobi.ixtevan.baladiyatibase.activity.AccountTest.open;
import static mobi.ixtevan.baladiyatibase.activity.AccountTest.signIn;
import static mobi.ixtevan.baladiyatibase.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, favourites, inbox, about, web page and image viewer screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ProfileInboxTest {

    /**
     * Casts to TextView, so an id that is missing or names another kind of view throws instead of
     * giving text.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsEditsAndSavesOnServer() throws Exception {
        signIn("test@example.com", "secret123");
        Activity profile = open(ProfileActivity.class);
        assertEquals("test@example.com", text(profile, R.id.signup_activity_email_edt));

        // The same button toggles the form: this tap opens the fields for editing, and the tap
        // after blanking the first name tries to save.
        click(profile, R.id.edit_profile);
        type(profile, R.id.first_name, "");
        click(profile, R.id.edit_profile);
        // A save with the first name empty must be refused with the missing_fields toast.
        assertEquals(profile.getString(R.string.missing_fields), ShadowToast.getTextOfLatestToast());

        click(profile, R.id.edit_profile);
        type(profile, R.id.first_name, "Nadia");
        type(profile, R.id.profession, "Engineer");
        click(profile, R.id.edit_profile);
        // A fresh ProfileActivity loads the profile from the server again, so these values appear
        // only if the save reached it.
        Activity reopened = open(ProfileActivity.class);
        assertEquals("Nadia", text(reopened, R.id.first_name));
        assertEquals("Engineer", text(reopened, R.id.profession));
    }

    @Test
    public void profileAndFavouritesTakeTapsBeforeTheirDataHasCome() {
        // With the server stopped no profile or municipality list ever arrives, so every tap below
        // lands on a screen with no data and must not throw.
        StandInApp.server.stop();
        Activity profile = open(ProfileActivity.class);
        click(profile, R.id.edit_profile); // Edit and Save with no profile loaded
        click(profile, R.id.edit_profile);
        // After an edit and a save with nothing loaded, the button shows its edit label again.
        assertEquals(profile.getString(R.string.edit), text(profile, R.id.edit_profile));
        Activity pick = open(PickFavoriteMunicipalityActivity.class);
        type(pick, R.id.pickfavmun_activity_search_edt, "ز"); // with no list loaded
        // Searching with no list loaded must not build one: the adapter stays null.
        assertNull(((ListView) pick.findViewById(R.id.pickfavmun_activity_listview)).getAdapter());
    }

    @Test
    public void aboutShowsVersionAndOpensDeveloperPage() {
        Activity about = open(AboutActivity.class);
        // Only the tail is fixed: a line break followed by the package's versionName.
        assertTrue(text(about, R.id.activity_about_version_number_txt).endsWith("\n"
                + mobi.ixtevan.baladiyatibase.utils.LanguageHelper.AppUtils.getPackageInfo(about).versionName));
        about.findViewById(R.id.imageView_figjam_icon).performClick();
        // The icon's tap starts an intent whose data is the developer page.
        assertEquals("https://developer.example/", String.valueOf(StandInApp.nextStarted().getData()));
    }

    @Test
    public void webPageReturnsTheRedirectUrlItReaches() {
        String page = StandInApp.server.getBaseUrl() + "pay/x";
        // url is loaded first; redirect_url is the address whose arrival ends the screen with a
        // result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", page).putExtra("redirect_url", StandInApp.server.getBaseUrl() + "success");
        Activity web = StandInApp.open(intent);
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        // The client's override is called directly with the redirect address plus a query string,
        // as if the page had navigated there; that must set RESULT_OK and finish the activity.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, StandInApp.server.getBaseUrl() + "success?id=3");
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertTrue(web.isFinishing());
    }

    @Test
    public void imageViewerStartsAtTheGivenImageAndCloses() {
        ArrayList<Banner> images = new ArrayList<>();
        for (String name : new String[]{"a-ff0000", "b-00ff00", "c-0000ff"}) {
            Banner b = new Banner();
            b.setImageUrl(StandInApp.server.getBaseUrl() + "images/" + name + ".png");
            images.add(b);
        }
        // position 0 asks the viewer to start at the first banner.
        Activity viewer = StandInApp.open(new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class)
                .putExtra("images", images).putExtra("position", 0));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Arabic (the default) mirrors the order, so the first image is the last page.
        assertEquals(2, pager.getCurrentItem());
        click(viewer, R.id.activity_banner_close_btn);
        assertTrue(viewer.isFinishing());
    }

    /**
     * Settles first so a pending page or reload has landed, then drops footer views: an adapter
     * counting six with one footer gives five message rows.
     */
    static int rows(ListView list) {
        StandInApp.settle();
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Scrolls the list to its end, which binds the last message row. */
    static void scrollToEnd(ListView list) {
        // The measure and layout passes, at 480 by 800 pixels, are what make the list create views
        // for the rows at the selection; settle then waits for any load that binding starts.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        StandInApp.settle();
    }

    @Test
    public void inboxPagesRefreshesAndReloadsOnPush() throws Exception {
        signIn("test@example.com", "secret123");
        Activity inbox = open(InboxActivity.class);
        ListView list = (ListView) inbox.findViewById(R.id.inboxListView);
        // The first page holds five messages; binding the last row fetches more, growing the list
        // to seven.
        assertEquals(5, rows(list));
        scrollToEnd(list);
        assertEquals(7, rows(list));

        deleteOnServer(1001);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) inbox.findViewById(R.id.swipe_refresh);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a pull-down would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Called only to settle; the count is not checked.
        rows(list);
        // With 1001 deleted on the server, the refreshed list starts at 1002.
        assertEquals(1002, ((Notification) list.getAdapter().getItem(0)).id);

        deleteOnServer(1002);
        // A local push_received broadcast must make the open inbox reload as well.
        LocalBroadcastManager.getInstance(inbox).sendBroadcast(new Intent("push_received"));
        rows(list);
        assertEquals(1003, ((Notification) list.getAdapter().getItem(0)).id);
    }

    /** Deletes a message on the server as the signed-in user, behind the app's back. */
    public static void deleteOnServer(int id) throws Exception {
        // Uses the first key of the JSON object from dev/sessions as the session token, so it
        // relies on the signed-in user's session being that key.
        String token = new JSONObject(get("dev/sessions")).keys().next();
        HttpURLConnection c = (HttpURLConnection) new URL(StandInApp.server.getApiUrl() + "forms/DeleteMessage?msg_id=" + id).openConnection();
        c.setRequestProperty("x-session", token);
        // getResponseCode sends the request; any status but 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void inboxTapOpensByTypeAndLongTapDeletes() throws Exception {
        signIn("test@example.com", "secret123");
        Activity inbox = open(InboxActivity.class);
        ListView list = (ListView) inbox.findViewById(R.id.inboxListView);
        rows(list);

        // Clicked with no row view, so the listener must work from the position alone.
        list.performItemClick(null, 0, 0);
        Intent details = StandInApp.nextStarted();
        assertEquals(InboxDetailsActivity.class.getName(), details.getComponent().getClassName());
        // created_at is in seconds; the date line is formatted from the same instant in
        // milliseconds, 1738368000 times 1000, with the pattern's trailing space.
        assertEquals(1738368000L, details.getLongExtra("created_at", 0));
        Activity shown = StandInApp.open(details);
        assertEquals(details.getStringExtra("title"), text(shown, R.id.notificationContent));
        assertEquals(new SimpleDateFormat("dd - MM - yyyy ").format(new Date(1738368000000L)), text(shown, R.id.notificationDate));

        // The first column is the list position clicked: rows 1, 2 and 3 must open news, track
        // forms and dues requests, each carrying its id extra and from_inbox.
        String[][] byType = {{"1", NewsDetailActivity.class.getName(), "news_id"}, {"2", TrackFormsActivity.class.getName(), "menu_id"},
                {"3", DuesRequestsActivity.class.getName(), "menu_id"}};
        for (String[] t : byType) {
            list.performItemClick(null, Integer.parseInt(t[0]), 0);
            // These rows ask for confirmation first; only the positive button opens the screen.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent opened = AccountTest.next();
            assertEquals(t[1], opened.getComponent().getClassName());
            assertTrue(opened.hasExtra(t[2]) && opened.getBooleanExtra("from_inbox", false));
        }
        // The last row must open nothing.
        list.performItemClick(null, list.getCount() - 1, 0);
        assertNull(StandInApp.nextStarted());

        // The long-click listener is called directly for row 0; confirming its dialog deletes that
        // message.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rows(list);
        assertEquals(1002, ((Notification) list.getAdapter().getItem(0)).id);
        // A new inbox loads from the server, so 1002 on top there proves the delete reached it and
        // did not only leave the list.
        ListView reopened = (ListView) open(InboxActivity.class).findViewById(R.id.inboxListView);
        rows(reopened);
        assertEquals(1002, ((Notification) reopened.getAdapter().getItem(0)).id);
    }

    /**
     * Registers a fresh account straight through the auth endpoint, so its inbox is empty and the
     * empty text must replace the list.
     */
    @Test
    public void inboxOfNewAccountShowsEmptyText() throws Exception {
        get("api/v1/auth/Register?username=new@example.com&password=abcdef&fname=N&lname=U&loginType=email");
        signIn("new@example.com", "abcdef");
        Activity inbox = open(InboxActivity.class);
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.noAvailableMessages).getVisibility());
        assertEquals(View.GONE, inbox.findViewById(R.id.inboxListView).getVisibility());
    }

    @Test
    public void pickFavouriteSearchesAndStoresThePick() {
        Activity pick = open(PickFavoriteMunicipalityActivity.class);
        ListView list = (ListView) pick.findViewById(R.id.pickfavmun_activity_listview);
        assertEquals(2, list.getAdapter().getCount());
        type(pick, R.id.pickfavmun_activity_search_edt, "جون");
        assertEquals(1, list.getAdapter().getCount());
        // The click listener sits on the row's inner layout, so a row view is built from the
        // adapter and that layout is clicked.
        list.getAdapter().getView(0, null, list).findViewById(R.id.pick_fav_mun_adapter_layout1).performClick();
        // The pick is stored as the municipality's id string, and the home screen is started.
        assertEquals("7", LanguageHelper.PreferenceStore.getSelectedMunicipality(pick));
        assertEquals(MainActivity.class.getName(), StandInApp.nextStarted().getComponent().getClassName());
    }

    @Test
    public void pickFavouriteEndsItsKeyboardWatcherWhenClosed() throws Exception {
        // Threads alive beforehand are remembered so only a watcher this activity started is
        // picked up, matched by class name.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<PickFavoriteMunicipalityActivity> pick = Robolectric.buildActivity(PickFavoriteMunicipalityActivity.class).setup();
        StandInApp.settle();
        Thread watcher = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getClass().getName().endsWith("KeyboardHelper$KeyboardWatcher")) {
                watcher = t;
            }
        }
        assertTrue(watcher.isAlive());
        // Destroying the screen must end the watcher; join waits up to two seconds for it.
        pick.pause().stop().destroy();
        watcher.join(2000);
        assertFalse(watcher.isAlive());
    }

    @Test
    public void pickFavouritePanelShowsItsListAgainAfterTheHomeScreenStops() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        StandInApp.settle();
        PickFavoriteMunicipalityFragment panel = new PickFavoriteMunicipalityFragment(); // as the municipality button adds it
        home.get().getSupportFragmentManager().beginTransaction().replace(R.id.container, panel, panel.getClass().getName()).commitNow();
        // Two seconds of main-looper time run the panel's delayed work before its list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInApp.settle();
        ListView list = (ListView) panel.getView().findViewById(R.id.pickfavmun_activity_listview);
        assertEquals(2, list.getAdapter().getCount());
        // Stopping and restarting the home screen must leave the same list view holding both
        // municipalities.
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.start().resume();
        StandInApp.settle();
        assertEquals(2, list.getAdapter().getCount());
    }
}
