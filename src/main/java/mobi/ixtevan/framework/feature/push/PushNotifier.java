/*
 * Shows local notifications for the push feature and keeps the Android 8+ notification channels
 * they are posted to. restoreChannels runs first, from saved state or from scratch, so a default
 * channel exists before showNotification reads its id. Every create method registers with the
 * system NotificationManager and then reloads the channels or channelGroups field from it. As a
 * result those fields mirror everything the app has registered, not just the last argument. Icons,
 * title and sound settings are read from the PushFeature session settings on each notification.
 */
package mobi.ixtevan.framework.feature.push;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.session.SessionManager;
import mobi.ixtevan.framework.ResourceIds;

public class PushNotifier extends ContextWrapper {

    /**
     * Last instance built by create; stays null until create has been called once.
     */
    public static PushNotifier instance = null;
    public NotificationManager notificationManager;
    public List<NotificationChannel> channels;
    public List<NotificationChannelGroup> channelGroups;
    public NotificationChannel defaultChannel;

    /**
     * Each call replaces the shared instance, so getInstance returns the most recently created
     * notifier.
     */
    public static PushNotifier create(Context context) {
        instance = new PushNotifier(context);
        return instance;
    }

    public PushNotifier(Context context) {
        super(context);
    }

    /**
     * Below Android O this does nothing, because channels do not exist there. On O and later, a
     * null bundle means a fresh start and only the default channel is made. A saved bundle
     * re-registers any saved channels and groups and the saved default channel, and falls back to
     * building a new default when none was saved.
     */
    public void restoreChannels(Bundle savedInstanceState) {
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createDefaultChannel();

        } else if (savedInstanceState != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (savedInstanceState.containsKey("notification_channels")) {
                channels = savedInstanceState
                        .getParcelableArrayList("notification_channels");
                createChannels((ArrayList<NotificationChannel>) channels);
            }

            if (savedInstanceState.containsKey("notification_groups")) {
                channelGroups = savedInstanceState
                        .getParcelableArrayList("notification_groups");
                createChannelGroups((ArrayList<NotificationChannelGroup>) channelGroups);
            }

            if (savedInstanceState.containsKey("default_notification")) {
                defaultChannel = savedInstanceState.getParcelable("default_notification");
                createChannel(defaultChannel);
            } else {
                createDefaultChannel();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createDefaultChannel() {
        // The fixed id lets re-creation on later launches update the same channel rather than add
        // a second one.
        NotificationChannel mChannel =
                new NotificationChannel("mobi.ixtevan.framework.notification",
                        getString(ResourceIds.StringIds.notifications), NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setLightColor(Color.GREEN);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        mChannel.setShowBadge(true);
        defaultChannel = mChannel;
        createChannel(mChannel);

    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createChannels(ArrayList<NotificationChannel> channels) {
        getNotificationManager().createNotificationChannels(channels);
        // The field is reloaded from the system rather than set to the argument, so it also holds
        // channels registered earlier.
        this.channels = getNotificationManager().getNotificationChannels();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createChannelGroups(ArrayList<NotificationChannelGroup> changroups) {
        getNotificationManager().createNotificationChannelGroups(changroups);
        this.channelGroups = getNotificationManager().getNotificationChannelGroups();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createChannel(NotificationChannel channel) {
        getNotificationManager().createNotificationChannel(channel);
        // As with createChannels, the list afterwards contains every channel the app has, not only
        // this one.
        channels = getNotificationManager().getNotificationChannels();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationManager getNotificationManager() {
        // Looked up lazily once and cached; showNotificationDetailed also reaches it on versions
        // below O.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private int getSmallIconResId() {
        // Lollipop and later draw small icons as silhouettes, so a separate silhouette resource is
        // read there. A missing setting yields resource id 0.
        boolean useSilhouette = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useSilhouette ?
                SessionManager.forClass(PushFeature.class).getInt("silhouetteicon", 0) : SessionManager.forClass(PushFeature.class).getInt("appsmallicon", 0);
    }

    public void showNotification(String text, boolean sound, Context context, Class<? extends Activity> cls, Bundle extras) {
        // Simple form: low priority, no parent task stack, and the default channel.
        showNotificationDetailed(text, sound, context, cls, extras, false, Notification.PRIORITY_LOW, getDefaultChannelId());
    }

    public String getDefaultChannelId() {
        // Gives an empty id below O or before a default channel has been created or restored.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && defaultChannel != null ?
                defaultChannel.getId() : "";
    }

    public void showNotificationDetailed(String text, boolean sound, Context context,
                                         Class<? extends Activity> cls, Bundle extras,
                                         boolean useTaskBuilder, int priority, String channelId) {
        // The large icon is decoded from the same small-icon setting, not the silhouette one.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), SessionManager.forClass(PushFeature.class).getInt("appsmallicon", 0));
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        // With sound off, only vibration and lights remain. For example, sound=false gives
        // DEFAULT_VIBRATE|DEFAULT_LIGHTS and no default sound.
        builder.setDefaults(
                sound ? Notification.DEFAULT_ALL :
                        Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS
        )
                .setLargeIcon(bitmap).setSmallIcon(getSmallIconResId()).setContentTitle(SessionManager.forClass(PushFeature.class).getString("appname", "Framework")).setContentText(text)
                .setTicker(text).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        final Intent intent = new Intent();
        if (cls != null) {
            intent.setClass(context, cls);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        builder.setPriority(priority);

        // With the task builder, cls's declared parent activities are placed beneath it so Back
        // leads to them. Request code 0 with FLAG_UPDATE_CURRENT means each such notification
        // rewrites the extras of one shared PendingIntent. The other branch uses a time-based
        // request code and FLAG_ONE_SHOT, giving each notification its own intent that can fire
        // once.
        if (useTaskBuilder) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(cls);
            stackBuilder.addNextIntent(intent);
            builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            builder.setContentIntent(PendingIntent.getActivities(context, (int) System.currentTimeMillis(),
                    new Intent[]{intent}, PendingIntent.FLAG_ONE_SHOT));
        }

        // Set again so the builder made without a channel on older versions carries it too;
        // platforms before O have no channels and ignore it.
        builder.setChannelId(channelId);

        Notification notification = builder.build();
        // A time-based id makes notifications posted in different milliseconds stack rather than
        // replace each other.
        getNotificationManager().notify((int) System.currentTimeMillis(), notification);
    }

    public static PushNotifier getInstance() {
        return instance;
    }
}
