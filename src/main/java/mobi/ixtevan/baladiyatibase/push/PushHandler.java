/*
 * Each incoming push may raise a notification, depending on the user's setting, and always goes
 * out again inside the app as a local broadcast with the same extras.
 */
package mobi.ixtevan.baladiyatibase.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import mobi.ixtevan.baladiyatibase.utils.ActivityRegistry;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.PreferenceStore;
import mobi.ixtevan.framework.feature.push.PushNotifier;

/**
 * The app's handler class for incoming push messages, given to PushFeature.Builder.setHandler. It
 * is the receiver the manifest declares for the push message broadcast
 * ("com.google.android.c2dm.intent.RECEIVE", the text in the "message" extra). The message is
 * shown through PushNotifier, opening the launcher with the push's extras on a tap, and sent on as
 * a local "push_received" broadcast, on which the inbox reloads.
 */
public class PushHandler extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An empty Bundle is used when the intent has no extras, so getString gives null instead
        // of throwing and the local broadcast still goes out.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        // Only the notification depends on the user's setting. The local broadcast below is sent
        // either way.
        if (PreferenceStore.isNotificationEnabled(context))
            PushNotifier.getInstance().showNotification(extras.getString("message"), true, context,
                    ActivityRegistry.launcherActivity, extras);
        // LocalBroadcastManager delivers only to receivers registered in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("push_received").putExtras(extras));
    }
}
