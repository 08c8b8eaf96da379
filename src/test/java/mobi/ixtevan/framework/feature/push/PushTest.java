/*
 * Checks push handling in the app run under StandInApp. Registration state lives in the
 * preferences that SessionManager keeps for PushFeature. "deviceid" and "registered" appear on
 * sign-in, the server's "dev/push" record carries the device id and later the new language
 * subscription, and logging out removes both. Incoming pushes arrive as the receive broadcast with
 * a message and a news_id. With notifications on they become a notification on the framework
 * channel whose tap opens SplashActivity with the news_id; with them off, the push only refreshes
 * an open inbox.
 */
package mobi.ixtevan.framework.feature.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.activity.HomeTest;
import mobi.ixtevan.baladiyatibase.activity.ProfileInboxTest;
import mobi.ixtevan.baladiyetzoukmosbeh.StandInApp;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.AboutActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.InboxActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.MainActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.SplashActivity;
import mobi.ixtevan.session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration with the stand-in push server and incoming pushes (PushHandler, PushNotifier). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class PushTest {

    private static SharedPreferences prefs() {
        // The same preference file PushFeature uses, so the test reads its stored state directly.
        return SessionManager.getPreferences(PushFeature.class);
    }

    /** A push as the push service hands it to the app: the manifest's push message broadcast. */
    private static void deliverPush(String message) {
        // The news_id extra rides along so the test can find it on the intent the notification
        // opens.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message).putExtra("news_id", "1101");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Broadcast receivers run on the main looper, so the looper is drained before the test
        // looks for results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInRegistersLanguageChangeResubscribesAndLogoutClears() throws Exception {
        // Nothing is registered before sign-in.
        assertFalse(prefs().getBoolean("registered", false));
        HomeTest.signIn();
        String deviceId = prefs().getString("deviceid", null);
        assertNotNull(deviceId);
        assertTrue(prefs().getBoolean("registered", false));
        // The device id sent to the server must be the one stored locally.
        assertTrue(StandInApp.get("dev/push").contains("\"deviceid\":\"" + deviceId + "\""));

        // Switching to the language at index 2 must resubscribe, which the test sees as
        // "subscriptions":"fr" in the server record.
        MainActivity home = HomeTest.switchLanguage(Robolectric.buildActivity(MainActivity.class).setup(), 2);
        assertTrue(StandInApp.get("dev/push").contains("\"subscriptions\":\"fr\""));

        home.findViewById(R.id.logout).performClick();
        // Drained so the logout confirmation dialog is showing before its positive button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the logout work finish before the cleared preferences are checked.
        StandInApp.settle();
        assertNull(prefs().getString("deviceid", null));
        assertFalse(prefs().getBoolean("registered", false));
    }

    @Test
    public void anIncomingPushIsNotifiedAndItsTapOpensTheLauncher() throws Exception {
        deliverPush("Water cut on Monday");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, so the push was not posted twice.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("mobi.ixtevan.framework.notification", n.getChannelId());
        // The channel must exist on the manager, not just be named on the notification.
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Water cut on Monday", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.ic_silouhette, n.getSmallIcon().getResId());

        // Sending the content intent acts as a tap.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = StandInApp.nextStarted();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // The news_id "1101" from the push is carried through to the opened screen.
        assertEquals("1101", opened.getStringExtra("news_id"));
    }

    @Test
    public void aNotificationAskingForItsTaskStackOpensAFreshTask() {
        PushNotifier notifier = PushNotifier.getInstance();
        // The notification is built by calling PushNotifier directly, not from a broadcast, so
        // only its tap intent is examined.
        notifier.showNotificationDetailed("Road works", true, RuntimeEnvironment.getApplication(), SplashActivity.class, null,
                true, Notification.PRIORITY_LOW, notifier.getDefaultChannelId());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // getSavedIntent reads the wrapped intent without sending it.
        Intent opened = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK means the tap replaces whatever task was there.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void withNotificationsOffAPushOnlyReloadsTheOpenInbox() throws Exception {
        HomeTest.signIn();
        View notificationsSwitch = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.notifications);
        // The switch lives on the home screen, but its setting governs what later pushes do.
        notificationsSwitch.performClick(); // off in the home panel
        InboxActivity inbox = StandInApp.open(new Intent(RuntimeEnvironment.getApplication(), InboxActivity.class));
        ListView list = (ListView) inbox.findViewById(R.id.inboxListView);
        int first = ((mobi.ixtevan.baladiyatibase.model.Notification) list.getAdapter().getItem(0)).id;
        // The message goes away on the server (as from another device); the push brings the change.
        ProfileInboxTest.deleteOnServer(first);
        // Without a push, the open list keeps its old first item.
        assertEquals(first, ((mobi.ixtevan.baladiyatibase.model.Notification) list.getAdapter().getItem(0)).id);

        deliverPush("New message");
        StandInApp.settle();
        // The push made the inbox reload, so the deleted message is no longer at the top.
        assertTrue(first != ((mobi.ixtevan.baladiyatibase.model.Notification) list.getAdapter().getItem(0)).id);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off, nothing is posted.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        notificationsSwitch.performClick(); // on again
        deliverPush("Another message");
        // Once notifications are back on, the next push is posted again, making one notification
        // in all.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void aboutLongPressShowsTheStoredPushDeviceId() {
        HomeTest.signIn();
        AboutActivity about = StandInApp.open(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        about.findViewById(R.id.imageView_figjam_icon).performLongClick();
        // The toast text ends with the id stored in the push preferences.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Device ID: " + prefs().getString("deviceid", null)));
    }
}
