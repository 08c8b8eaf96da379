/*
 * Starts the app as StandInApp and checks what App sets up and how the launcher and other screens
 * react to the server's session answers. Sign-in and loading run on the main looper and the
 * AsyncTask pool, so helpers settle before asserting. Server state is switched through dev
 * endpoints, and a switch that would break later steps is undone. Intents queued by earlier
 * screens are drained before a check reads nextStarted. A process restart is imitated by clearing
 * Session's singleton, so the next read goes back to stored data.
 */
package mobi.ixtevan.baladiyetzoukmosbeh;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.baladiyatibase.Session;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.utils.AppConfig;
import mobi.ixtevan.baladiyatibase.utils.MunicipalitySettings;
import mobi.ixtevan.baladiyatibase.utils.SplashOverlay;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.LoginActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.MainActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.ProfileActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.SplashActivity;
import mobi.ixtevan.framework.DeviceInfo;
import mobi.ixtevan.framework.Framework;
import mobi.ixtevan.framework.SessionStore;
import mobi.ixtevan.framework.feature.errorreporting.ErrorReportingFeature;
import mobi.ixtevan.framework.feature.imageloader.ImageLoaderFeature;
import mobi.ixtevan.framework.feature.push.PushFeature;
import mobi.ixtevan.framework.feature.typeface.TypefaceFeature;
import mobi.ixtevan.session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App start: App's modules and config, the launcher's way on, the loader and the server's session answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartsWithItsModulesConfigAndApi() {
        // Each feature id must resolve to a module of exactly that class; the loader and retry
        // overlays share SplashOverlay.
        Object[][] modules = {{R.id.feature_errorreporting, ErrorReportingFeature.class},
                {R.id.feature_imageloading, ImageLoaderFeature.class}, {R.id.feature_multilanguage, MunicipalitySettings.class},
                {R.id.feature_push, PushFeature.class}, {R.id.feature_overlay_loader, SplashOverlay.class},
                {R.id.feature_overlay_retry, SplashOverlay.class}, {R.id.feature_fonts, TypefaceFeature.class}};
        for (Object[] m : modules) {
            assertEquals(m[1], Framework.getModule((Integer) m[0]).getClass());
        }
        assertTrue(AppConfig.getInstance().getLoginRequired());
        assertEquals(19, AppConfig.getInstance().getMunicipalityId());
        assertEquals(app.getString(R.string.push_app_id), AppConfig.getInstance().getPushApp());
        assertEquals("mobi.ixtevan.baladiyetzoukmosbeh.provider", AppConfig.getInstance().getFileProviderAuthority());
        // The push app id and app name from resources must also be written into the push feature's
        // preferences.
        assertEquals(app.getString(R.string.push_app_id), SessionManager.getPreferences(PushFeature.class).getString("pushapp", null));
        assertEquals(app.getString(R.string.app_name), SessionManager.getPreferences(PushFeature.class).getString("appname", null));
        // The profile request must be built on the API URL that StandInApp installs.
        assertEquals(StandInApp.server.getApiUrl() + "auth/GetProfile", ApiRequests.getProfile(app).getRequest().getUrl());
    }

    @Test
    public void launcherLeadsAFirstStartToLogin() {
        // With no stored session the launcher finishes itself and sends the user to login.
        Activity splash = StandInApp.open(new Intent(app, SplashActivity.class));
        assertTrue(splash.isFinishing());
        assertEquals(LoginActivity.class.getName(), StandInApp.nextStarted().getComponent().getClassName());
    }

    @Test
    public void launcherLeadsAStoredSignedInOrGuestSessionHome() {
        signIn();
        assertEquals(MainActivity.class.getName(), restartedLauncherLeadsTo());

        // After logging out, skipping login creates a guest session, which a restart must also
        // lead home.
        Session.getInstance(app).logout(app);
        LoginActivity login = StandInApp.open(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.login_activity_skip_btn).performClick();
        StandInApp.settle();
        assertEquals(MainActivity.class.getName(), restartedLauncherLeadsTo());
    }

    @Test
    public void animatedLoaderCoversTheScreenWhileARequestRuns() throws Exception {
        // AsyncTask work is collected here instead of run, so the sign-in request stays in flight
        // and the overlay stays up while it is inspected.
        final List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        LoginActivity login = typeLogin("test@example.com", "secret123");
        ImageView frame = login.findViewById(R.id.animationView);
        View overlay = (View) frame.getParent();
        assertEquals(1, held.size());
        assertTrue(overlay.isShown());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);
        // The overlay fills the screen and starts on the first loader frame; 35 ms of looper time
        // must bring the third frame.
        assertEquals(R.drawable.loader_zouk_01, shadowOf(frame.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(35));
        assertEquals(R.drawable.loader_zouk_03, shadowOf(frame.getDrawable()).getCreatedFromResId());

        // The held request runs on a real thread so it reaches the server; settle then delivers
        // its answer on the main looper, which must hide the overlay.
        Thread request = new Thread(held.get(0));
        request.start();
        request.join();
        StandInApp.settle();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void anAnimatedLoaderStopsWithItsScreen() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        StandInApp.settle();
        // The frame loop is started, then the screen destroyed; a next scheduled task time of zero
        // shows nothing is left on the main looper.
        login.get().showLoadingOverlay();
        login.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(35));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void rejectedSessionAnswersSignOutToLogin() throws Exception {
        // With nobody signed in the server rejects the session, and the profile screen must sign
        // out to login with the server's message.
        expectSignOut(openProfile(), "يرجى تسجيل الدخول أولاً.");

        signIn();
        // Blocking user 1 makes the next request answer as blocked; it is unblocked afterwards so
        // the following sign-in works.
        StandInApp.get("dev/user?id=1&blocked=1");
        expectSignOut(openProfile(), "Your account has been blocked.");
        StandInApp.get("dev/user?id=1&blocked=0");

        signIn();
        StandInApp.get("dev/device?state=invalid&id=" + DeviceInfo.getDeviceIdFor("127.0.0.1"));
        expectSignOut(openProfile(), "This device is not recognised, please sign in again.");
    }

    @Test
    public void maintenanceAndBlockedDeviceAnswersCloseTheApp() throws Exception {
        // Maintenance mode closes the screen with a toast and no sign-out.
        StandInApp.get("dev/maintenance?on=1");
        Activity profile = openProfile();
        assertTrue(profile.isFinishing());
        assertEquals("The service is under maintenance, please try again later.", ShadowToast.getTextOfLatestToast());

        StandInApp.get("dev/maintenance?on=0");
        StandInApp.get("dev/device?state=blocked&id=" + DeviceInfo.getDeviceIdFor("127.0.0.1"));
        profile = openProfile();
        assertTrue(profile.isFinishing());
        assertEquals("This device has been blocked.", ShadowToast.getTextOfLatestToast());
        // Unlike a sign-out, neither case starts the login screen.
        assertNull(StandInApp.nextStarted());
    }

    private void expectSignOut(Activity screen, String message) {
        assertTrue(screen.isFinishing());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(Session.getInstance(app).isActiveFlag());
        assertNull(SessionStore.getSession("127.0.0.1"));
        Intent next = StandInApp.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private Activity openProfile() {
        // Earlier intents are dropped so the caller's nextStarted sees only what the profile
        // screen started.
        drainStarted();
        return StandInApp.open(new Intent(app, ProfileActivity.class));
    }

    private LoginActivity typeLogin(String email, String password) {
        // Unlike StandInApp.signIn this does not settle after the tap, so the request is still
        // running when it returns.
        LoginActivity login = StandInApp.open(new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_activity_email_edt)).setText(email);
        ((EditText) login.findViewById(R.id.login_activity_pass_edt)).setText(password);
        login.findViewById(R.id.login_activity_signin_btn).performClick();
        return login;
    }

    /** Signs the seeded account in through the login screen. */
    private void signIn() {
        StandInApp.signIn();
        assertTrue(Session.getInstance(app).isActiveFlag());
        assertNotNull(SessionStore.getSession("127.0.0.1"));
    }

    /** Where the launcher leads once the process has started again (the stored session read anew). */
    private String restartedLauncherLeadsTo() {
        try {
            // Nulling the static instance makes the next Session.getInstance build a new one from
            // stored data; a renamed field fails with IllegalStateException.
            Field instance = Session.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        drainStarted();
        StandInApp.open(new Intent(app, SplashActivity.class));
        return StandInApp.nextStarted().getComponent().getClassName();
    }

    private static void drainStarted() {
        while (StandInApp.nextStarted() != null) {
            // drop what earlier screens started
        }
    }
}
