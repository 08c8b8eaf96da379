/*
 * Robolectric tests of MainActivity, the home screen, opened as a guest by home() or after the
 * login flow by signIn(). rows walks the section grid depth first and gives its TextViews row by
 * row in view-tree order. tap climbs from a label to the nearest view with a click listener,
 * clicks it and returns the intent started, or null. The tests cover the municipality header, the
 * section grid and what each section starts, banners, weather, the settings panel with its drag,
 * language switching, which recreates the activity, and logout. Sign-in state lives in Session and
 * the server's "dev/sessions", so signIn must come before the checks that need an account.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.Session;
import mobi.ixtevan.baladiyatibase.model.Menu;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.PreferenceStore;
import mobi.ixtevan.baladiyetzoukmosbeh.StandInApp;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.AboutActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.InboxActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.LoginActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.MainActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.ProfileActivity;
import zh.wang.android.apis.yweathergetter4a.YahooWeather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen against the stand-in server (municipality 19, its ten menu sections). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class HomeTest {

    /**
     * The ten section titles in the server's order; the grid lays them out three per row, so rows
     * of 3, 3, 3 and 1.
     */
    static final List<String> ARABIC = Arrays.asList("الأخبار", "الخدمات والمعاملات", "استطلاعات الرأي",
            "اقتراحات وشكاوى", "متابعة الطلبات", "الرسوم البلدية", "عن البلدة", "في البلدة", "أرقام الطوارئ", "تصاريح الوقوف");

    static MainActivity home() {
        return StandInApp.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Signs the seeded account in on the login screen and opens the home screen it starts. */
    public static MainActivity signIn() {
        StandInApp.signIn();
        Intent next = StandInApp.nextStarted();
        // Retries up to twenty settle rounds until the login flow has started a screen; if none
        // starts, next stays null and the next line throws.
        for (int i = 0; i < 20 && next == null; i++) { // the first request of a run can be slow
            StandInApp.settle();
            next = StandInApp.nextStarted();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return StandInApp.open(next);
    }

    /** The grid's labels in the order the rows show them, row by row. */
    static List<List<TextView>> rows(Activity home) {
        List<List<TextView>> rows = new ArrayList<>();
        // Each direct child of main_page_layout is one grid row.
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.main_page_layout);
        for (int i = 0; i < grid.getChildCount(); i++) {
            List<TextView> labels = new ArrayList<>();
            collect(grid.getChildAt(i), labels);
            rows.add(labels);
        }
        return rows;
    }

    static List<String> labels(Activity home) {
        List<String> all = new ArrayList<>();
        for (List<TextView> row : rows(home))
            for (TextView t : row)
                all.add(t.getText().toString());
        return all;
    }

    /**
     * Depth first, so labels come in child order, not reading order: in Arabic the first section
     * is the last child of its row.
     */
    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView)
            out.add((TextView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Taps the grid cell of a label and returns the screen it starts, or null. */
    static Intent tap(Activity home, String label) {
        for (List<TextView> row : rows(home))
            for (TextView t : row)
                if (t.getText().toString().equals(label)) {
                    View cell = t;
                    // Climbs from the label to the first ancestor with a click listener, since the
                    // label itself may not handle taps.
                    while (!cell.hasOnClickListeners())
                        cell = (View) cell.getParent();
                    cell.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    // Null when the tap starts no screen, as for a coming-soon section that only
                    // shows a dialog.
                    return StandInApp.nextStarted();
                }
        throw new AssertionError("no cell " + label);
    }

    static int circleColour(TextView label) {
        ViewGroup cell = (ViewGroup) label.getParent();
        // A cell's first child carries the coloured circle as a GradientDrawable, and its fill
        // colour is read from the default state of its colour list.
        return ((GradientDrawable) cell.getChildAt(0).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void homeShowsMunicipality19ItsCallButtonAndTheSectionGrid() throws Exception {
        MainActivity home = home();
        assertEquals("زوق مصبح", ((TextView) home.findViewById(R.id.municipality_name)).getText().toString());
        ImageView logo = (ImageView) home.findViewById(R.id.municipality_logo);
        // Polls up to fifty times at 100 ms, about five seconds, because the logo loads off the
        // main thread; each idle applies any result that has come back.
        for (int i = 0; i < 50 && logo.getDrawable() == null; i++) { // the logo loads from the server's icon_url
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(logo.getDrawable());
        home.findViewById(R.id.call_button).performClick();
        Intent dial = StandInApp.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+9619222333", dial.getData().toString());

        List<List<TextView>> rows = rows(home);
        // Ten sections at three per row give rows of 3, 3, 3 and 1.
        assertEquals(Arrays.asList(3, 3, 3, 1), Arrays.asList(rows.get(0).size(), rows.get(1).size(), rows.get(2).size(), rows.get(3).size()));
        // Arabic reads right to left: the first row's rightmost cell is the first section.
        assertEquals(ARABIC.get(0), rows.get(0).get(2).getText().toString());
        assertEquals(ARABIC.get(2), rows.get(0).get(0).getText().toString());
        assertTrue(labels(home).containsAll(ARABIC));
        assertEquals(Color.parseColor("#1e88e5"), circleColour(rows.get(0).get(2)));
        assertEquals(Color.parseColor("#8e24aa"), circleColour(rows.get(0).get(0)));
        assertEquals(Color.parseColor("#546e7a"), circleColour(rows.get(3).get(0)));
        assertEquals(Color.WHITE, rows.get(0).get(0).getCurrentTextColor());
    }

    @Test
    public void eachSectionOpensItsScreenWithTheExtrasItReads() {
        MainActivity home = signIn();
        // Each entry holds a section label, the screen class it must start, and the extra that
        // carries its Menu.
        Object[][] expected = {
                {"الأخبار", NewsActivity.class, "api"}, {"الخدمات والمعاملات", BaseMenuActivity.class, "original_menu"},
                {"استطلاعات الرأي", PollsListActivity.class, "api"}, {"اقتراحات وشكاوى", FeedBackActivity.class, "api"},
                {"متابعة الطلبات", TrackFormsActivity.class, "api"}, {"الرسوم البلدية", DuesActivity.class, "api"},
                {"عن البلدة", AboutMunicipality.class, "api"}, {"في البلدة", InMunicipalityActivity.class, "api"},
                {"أرقام الطوارئ", EmergencyNumbersActivity.class, "api"}};
        for (Object[] e : expected) {
            Intent started = tap(home, (String) e[0]);
            assertEquals(((Class<?>) e[1]).getName(), started.getComponent().getClassName());
            // The Menu in the named extra carries the section label as its municipality's title.
            assertEquals(e[0], ((Menu) started.getSerializableExtra((String) e[2])).getMunicipality().getTitle());
            // AboutMunicipality and EmergencyNumbersActivity get no municipality_id extra; every
            // other section gets "19".
            boolean needsId = e[1] != AboutMunicipality.class && e[1] != EmergencyNumbersActivity.class;
            assertEquals(needsId ? "19" : null, started.getStringExtra("municipality_id"));
        }
        // The section opened last really starts with what it was given.
        assertFalse(StandInApp.open(tap(home, "أرقام الطوارئ")).isFinishing());
    }

    @Test
    public void comingSoonShowsItsMessageAndAPrivateSectionAsksAGuestToSignIn() {
        MainActivity home = home();
        // A coming-soon section starts nothing and only shows its message in a dialog.
        assertNull(tap(home, "تصاريح الوقوف"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("تصاريح الوقوف ستتوفر قريباً.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A guest tapping a private section gets LoginActivity with MAIN_ACTIVITY_TAG set, while a
        // public section such as news opens directly.
        Intent login = tap(home, "الرسوم البلدية");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(LoginActivityBase.MAIN_ACTIVITY_TAG, false));
        assertEquals(NewsActivity.class.getName(), tap(home, "الأخبار").getComponent().getClassName());
    }

    @Test
    public void bannersMoveOnByThemselvesAndATapOpensTheLink() throws Exception {
        MainActivity home = home();
        ViewPager pager = (ViewPager) home.findViewById(R.id.banner_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(home.findViewById(R.id.banner_pager_indicator));
        int first = pager.getCurrentItem();
        Thread.sleep(5600); // the scroller waits five seconds on its own thread
        StandInApp.settle();
        // Any change of page counts, whichever way the scroller moves.
        assertTrue(pager.getCurrentItem() != first);

        pager.setCurrentItem(2, false); // Arabic shows the banners reversed: page 2 is the first banner
        StandInApp.settle();
        clickCurrentPage(pager);
        // idleFor gives the click's delayed handling a second of looper time before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent link = StandInApp.nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.org/zouk-festival", link.getDataString());
    }

    private static void clickCurrentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();
            // The current page is the non-decor child whose left edge equals the pager's scroll
            // offset; decor views such as an indicator are skipped.
            if (child.getLeft() == pager.getScrollX() && !lp.isDecor) {
                View image = child.findViewById(R.id.item_main_page_banner);
                (image.hasOnClickListeners() ? image : child).performClick();
                return;
            }
        }
        throw new AssertionError("no current page");
    }

    @Test
    public void weatherShowsHighLowAndIconElseTheBlockStaysHidden() {
        MainActivity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.weather).getVisibility());
        assertEquals("٢٤°", ((TextView) home.findViewById(R.id.weatherhigh)).getText().toString());
        assertEquals("١٥°", ((TextView) home.findViewById(R.id.weatherlow)).getText().toString());
        assertEquals(R.drawable.sunny, shadowOf(((ImageView) home.findViewById(R.id.weathericon)).getDrawable()).getCreatedFromResId());

        // Points the weather client at a path that gives no forecast; a home screen opened
        // afterwards keeps the weather block GONE.
        YahooWeather.setBaseUrl(StandInApp.server.getBaseUrl() + "no-weather-here");
        assertEquals(View.GONE, home().findViewById(R.id.weather).getVisibility());
    }

    @Test
    public void settingsPanelOpensClosesAndSwitchesLanguageRedrawingTheGrid() {
        // The controller is kept so switchLanguage can pause this same instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StandInApp.settle();
        MainActivity home = controller.get();
        mobi.ixtevan.baladiyatibase.widget.SlidingDownPanelLayout panel =
                (mobi.ixtevan.baladiyatibase.widget.SlidingDownPanelLayout) home.findViewById(R.id.sliding_down_panel);
        home.findViewById(R.id.settings_button).performClick();
        assertTrue(panel.isOpen());
        home.findViewById(R.id.settings_button).performClick();
        assertFalse(panel.isOpen());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Child 1 of the panel is the content, and child 0 is the settings panel; when open, the
        // content sits that panel's height lower.
        View content = panel.getChildAt(1);
        assertEquals(0, content.getTop());
        int y = content.getHeight() / 2;
        // Five events 100 ms apart: down at y, three moves of 80 px each, then up at y + 320, a
        // 320 px drag over 400 ms.
        for (int i = 0; i <= 4; i++) // a slow drag down from the middle of the screen
            touch(panel, i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, y + i * 80, i * 100);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(panel.isOpen());
        assertEquals(panel.getChildAt(0).getHeight(), content.getTop());
        touch(panel, MotionEvent.ACTION_DOWN, y + 400, 1000); // a tap on the moved-down content closes it
        touch(panel, MotionEvent.ACTION_UP, y + 400, 1050);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(panel.isOpen());
        assertEquals(0, content.getTop());

        View notifications = home.findViewById(R.id.notifications);
        boolean was = notifications.isSelected();
        notifications.performClick();
        assertEquals(!was, notifications.isSelected());
        // The notification toggle is stored through PreferenceStore, not only in the view's
        // selected state.
        assertEquals(!was, PreferenceStore.isNotificationEnabled(home));
        View row = home.findViewById(R.id.change_lang); // a container row's text: right in Arabic, left in English
        // In Arabic the language row's text ends at the row's inner right edge; after the switch
        // to English it starts at the inner left edge.
        assertEquals(row.getWidth() - row.getPaddingRight(), home.findViewById(R.id.langSwitchText).getRight());

        // Item 0 switches to English and item 2 to French, as the following label assertions show.
        home = switchLanguage(controller, 0);
        assertEquals(row.getPaddingLeft(), home.findViewById(R.id.langSwitchText).getLeft());
        assertEquals("Zouk Mosbeh", ((TextView) home.findViewById(R.id.municipality_name)).getText().toString());
        assertEquals(Arrays.asList("News", "Services & forms", "Polls", "Feedback", "Track my requests", "Property dues",
                "About the town", "In the town", "Emergency numbers", "Parking permits"), labels(home));
        // Builds a new controller from the English screen's intent, since switchLanguage needs a
        // controller to pause.
        home = switchLanguage(Robolectric.buildActivity(MainActivity.class, home.getIntent()).setup(), 2);
        assertEquals(10, labels(home).size());
        assertEquals("Permis de stationnement", labels(home).get(9));
        // After the language switches, a guest's logout row reads "login".
        assertEquals(home.getString(R.string.login), ((TextView) home.findViewById(R.id.logout_txt)).getText().toString());
    }

    private static void touch(View view, int action, float y, long time) {
        // obtain takes the down time, event time, action, x, y and meta state; every event uses x
        // = 100, and each one is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, time, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Picks a language in the settings panel's list and returns the screen drawn again in it. */
    public static MainActivity switchLanguage(ActivityController<MainActivity> controller, int item) {
        StandInApp.settle();
        controller.get().findViewById(R.id.change_lang).performClick();
        // clickOnItem chooses the language from the dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        StandInApp.settle();
        controller.pause();
        // Choosing a language finishes the screen and starts it again; the new instance is opened
        // from the activity it started.
        assertTrue(controller.get().isFinishing());
        return StandInApp.open(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void signedInPanelOpensProfilePasswordAboutAndTheStarredInbox() {
        MainActivity home = signIn();
        // The asterix view is visible on the signed-in home screen.
        assertEquals(View.VISIBLE, home.findViewById(R.id.asterix).getVisibility());
        Object[][] rows = {{R.id.view_profile, ProfileActivity.class}, {R.id.change_password, ChangePasswordActivity.class},
                {R.id.about_app, AboutActivity.class}, {R.id.inbox, InboxActivity.class}};
        for (Object[] row : rows) {
            home.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), StandInApp.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void logoutConfirmsEndsTheServerSessionAndOpensLogin() throws Exception {
        MainActivity home = signIn();
        assertEquals(home.getString(R.string.logout), ((TextView) home.findViewById(R.id.logout_txt)).getText().toString());
        // The server's session list holds the ":1" entry while the account is signed in and loses
        // it after logout.
        assertTrue(StandInApp.get("dev/sessions").contains(":1"));
        home.findViewById(R.id.logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout asks for confirmation first; only the positive button ends the session and starts
        // the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInApp.settle();

        assertFalse(StandInApp.get("dev/sessions").contains(":1"));
        assertFalse(Session.getCurrent().isActiveFlag());
        Intent login = StandInApp.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login is started with FLAG_ACTIVITY_CLEAR_TASK, and the home screen finishes as well.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());

        // A home screen opened after logout is a guest's: its row reads "login" and starts
        // LoginActivity directly, with no confirmation dialog.
        MainActivity guest = home();
        assertEquals(guest.getString(R.string.login), ((TextView) guest.findViewById(R.id.logout_txt)).getText().toString());
        guest.findViewById(R.id.logout).performClick();
        assertEquals(LoginActivity.class.getName(), StandInApp.nextStarted().getComponent().getClassName());
    }
}
