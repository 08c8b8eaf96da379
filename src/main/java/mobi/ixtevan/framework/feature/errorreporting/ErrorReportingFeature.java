/*
 * Installs itself as the process-wide default uncaught-exception handler when attached, keeping
 * the handler it replaces. On a crash it logs the throwable and posts a notification built from
 * the three resource ids that attach reads under the keys createArgs writes. Then it passes the
 * crash on to the earlier handler, which still ends or reports the process as before.
 */
package mobi.ixtevan.framework.feature.errorreporting;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import mobi.ixtevan.framework.ActivityCallbackList;
import mobi.ixtevan.framework.Module;
import mobi.ixtevan.framework.Registrar;
import mobi.ixtevan.framework.feature.push.PushNotifier;
import mobi.ixtevan.logging.Logger;

/**
 * Reports crashes: an uncaught exception is logged and announced in a notification with the
 * configured title, message and icon, then handed to the handler that was there before.
 */
public class ErrorReportingFeature implements Module, Thread.UncaughtExceptionHandler {

    private Application application;
    private int titleRes;
    private int messageRes;
    private int iconRes;
    private Thread.UncaughtExceptionHandler previousHandler;

    public static Bundle createArgs(int titleRes, int messageRes, int iconRes) {
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putInt("message", messageRes);
        args.putInt("icon", iconRes);
        return args;
    }

    @Override
    public void attach(Bundle arguments, Application application, Registrar registrar) {
        this.application = application;
        titleRes = arguments.getInt("title");
        messageRes = arguments.getInt("message");
        iconRes = arguments.getInt("icon");
        // Read before the replacement. Once this instance is installed the getter would return it,
        // and chaining to it would recurse without end.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void registerActivityCallbacks(ActivityCallbackList callbacks, Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.logThrowable(throwable);
        try {
            // Without a PushNotifier the channel id is the empty string.
            String channelId = PushNotifier.getInstance() != null ? PushNotifier.getInstance().getDefaultChannelId() : "";
            NotificationCompat.Builder builder = new NotificationCompat.Builder(application, channelId)
                    .setSmallIcon(iconRes)
                    .setContentTitle(application.getString(titleRes))
                    .setContentText(application.getString(messageRes))
                    .setAutoCancel(true);
            ((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).notify(titleRes, builder.build());
        } catch (Exception e) {
            // A failure to notify is only logged, so it does not stop the crash from reaching the
            // previous handler.
            Logger.logThrowable(e);
        }
        // When no handler was installed before, nothing more happens after the notification.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
