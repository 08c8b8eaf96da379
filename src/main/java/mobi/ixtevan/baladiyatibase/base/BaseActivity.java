/*
 * Gives every screen screen-view tracking and answers to the framework's five session hooks.
 * Logout, blocked account and invalid device all go through signOut. Blocked device and
 * maintenance show the message and close the whole task. The destroyed flag lets subclasses tell
 * whether the screen is gone before they touch its views.
 */
package mobi.ixtevan.baladiyatibase.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import mobi.ixtevan.baladiyatibase.BaseApplication;
import mobi.ixtevan.baladiyatibase.Session;
import mobi.ixtevan.baladiyatibase.utils.ActivityRegistry;
import mobi.ixtevan.session.SessionManager;

/**
 * Base of the app's screens. It answers the server's broadcasts: a rejected session (logout,
 * blocked account, invalid device) signs the user out and opens the login screen; a blocked
 * device or maintenance closes the app. Each shows the server's message.
 */
public abstract class BaseActivity extends mobi.ixtevan.framework.ui.BaseActivity {

    /**
     * Holds the activity itself, so anonymous listeners in subclasses can use it as a Context
     * without writing the outer class name.
     */
    protected Context context = this;

    /**
     * Set once onDestroy has run, so late callbacks can leave the screen alone.
     */
    protected boolean destroyed = false;

    /**
     * Screens load their data here and call this first; the base has nothing to load.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so the flag is already true for anything that runs while the
        // framework tears the screen down.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Records a screen view with Google Analytics and Firebase Analytics.
     */
    public void trackScreen(String screenName) {
        // The cast throws ClassCastException unless the manifest's application class is a
        // BaseApplication.
        BaseApplication application = (BaseApplication) getApplication();
        Tracker tracker = application.getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        application.getFirebaseAnalytics().setCurrentScreen(this, screenName, null);
    }

    @Override
    protected void onLogout(Intent intent) {
        signOut(intent);
    }

    @Override
    protected void onBlockDevice(Intent intent) {
        showMessage(intent);
        // finishAffinity closes this activity and every activity below it in the same task, so the
        // app leaves the screen entirely.
        finishAffinity();
    }

    @Override
    protected void onBlocked(Intent intent) {
        signOut(intent);
    }

    @Override
    protected void onInvalidDevice(Intent intent) {
        signOut(intent);
    }

    @Override
    protected void onMaintenanceMode(Intent intent) {
        showMessage(intent);
        finishAffinity();
    }

    /**
     * Forgets the stored session and the server session, then replaces the task with the login
     * screen.
     */
    private void signOut(Intent intent) {
        showMessage(intent);
        // The stored session and the SessionManager's session are both cleared before the login
        // screen starts, so it opens with no session left in either.
        Session.getInstance(this).logout(this);
        SessionManager.getInstance().clearSession();
        Intent login = new Intent(this, ActivityRegistry.loginActivity);
        // CLEAR_TASK with NEW_TASK drops every activity of the task, so Back from login cannot
        // return to a signed-in screen.
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(login);
        finish();
    }

    private void showMessage(Intent intent) {
        // A null or empty message shows no toast. The application context keeps the toast alive
        // while this activity finishes.
        String message = intent.getStringExtra("message");
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
