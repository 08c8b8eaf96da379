/*
 * Shows a full-screen overlay layout over activities, optionally swallowing touches and cycling
 * through a frame animation. registerActivityCallbacks creates one OverlayHolder per activity and
 * keys it by activity in overlays. The holder inflates, hides and adds the view when the activity
 * is created, and drops the map entry when the activity is destroyed. show and hide keep a
 * per-activity count so that nested calls pair up. The animation runs through a runnable that
 * advances one frame and reposts itself on the shared handler.
 */
package mobi.ixtevan.framework.feature.loadingoverlay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

import mobi.ixtevan.framework.ActivityCallbackList;
import mobi.ixtevan.framework.ActivityCallbacks;
import mobi.ixtevan.framework.Module;
import mobi.ixtevan.framework.Registrar;

public class LoadingOverlayFeature implements Module
{

    /**
     * Callback a holder invokes with the overlay root right after adding it to the activity, when
     * that holder has a listener.
     */
    public interface ViewReadyListener
    {
        public void onViewReady(View rootView);
    }

    private int layoutRes;
    private int animViewId;
    private int[] animImages;
    private boolean animated = false;
    private boolean interceptTouch = true;
    private long animInterval = 35;
    /**
     * Created with the feature, so it posts to the looper of the constructing thread; the frame
     * runnables of all activities share it.
     */
    private Handler handler = new Handler();

    HashMap<Activity, OverlayHolder> overlays = new HashMap<Activity, OverlayHolder>();

    /**
     * Does nothing for an activity with no holder. Only the first show of a run makes the view
     * visible and starts the animation; later ones just raise the count. For example, two shows
     * leave the count at 2, so the overlay stays until two hides. The view must already exist, so
     * call this after the activity is created.
     */
    public void show(Activity activity)
    {
        if (overlays.get(activity) != null)
        {
            if (overlays.get(activity).showCount == 0)
            {
                overlays.get(activity).view.setVisibility(View.VISIBLE);
                if (animated)
                    startAnimation(activity);
            }

            overlays.get(activity).showCount++;
        }

    }

    protected void startAnimation(Activity activity)
    {
        // Runs only with frames, a holder, a found image view and a frame runnable; it restarts
        // from frame 0 and schedules the first advance one interval later.
        if (animImages != null && animImages.length != 0 && overlays.get(activity) != null && overlays.get(activity).imageView != null && overlays.get(activity).frameRunnable != null)
        {
            overlays.get(activity).frameIndex = 0;
            overlays.get(activity).imageView.setImageResource(animImages[overlays.get(activity).frameIndex]);
            handler.postDelayed(overlays.get(activity).frameRunnable, animInterval);
        }
    }

    protected void stopAnimation(Activity activity)
    {
        // Removing the pending post ends the loop, since the runnable only reschedules itself when
        // it runs.
        if (overlays.get(activity) != null &&  overlays.get(activity).frameRunnable != null)
            handler.removeCallbacks(overlays.get(activity).frameRunnable);
    }

    /**
     * Lowers the count but never below 0. At 0 the view is hidden and the animation stopped, so an
     * extra hide keeps the overlay hidden without unbalancing later shows.
     */
    public void hide(Activity activity)
    {
        if (overlays.get(activity) != null) {
            if (overlays.get(activity).showCount > 0)
                overlays.get(activity).showCount--;
        }

        if (overlays.get(activity) != null &&  overlays.get(activity).showCount == 0)
        {
            overlays.get(activity).view.setVisibility(View.GONE);
            if (animated)
                stopAnimation(activity);
        }

    }

    @Override
    public void attach(Bundle args, Application application, Registrar registrar)
    {
        layoutRes = args.getInt("lyt");
        // Missing keys take Bundle defaults: false, 0 or null. A missing "intercept_touch"
        // therefore lets touches through, and a missing "anim_timespace" under animation gives an
        // interval of 0.
        animated = args.getBoolean("is_anim");
        if (animated)
        {
            animViewId = args.getInt("anim_view_id");
            animImages = args.getIntArray("anim_images");
            animInterval = args.getLong("anim_timespace");
        }

        interceptTouch = args.getBoolean("intercept_touch");
    }

    @Override
    public void registerActivityCallbacks(ActivityCallbackList list, Activity activity, Bundle bundle)
    {
        OverlayHolder holder = new OverlayHolder();
        list.addCallback(holder);
        overlays.put(activity, holder);
    }

    /**
     * Returns null until the holder's activity has been created; the activity must have been
     * registered.
     */
    public View getOverlayView(Activity activity)
    {
        return overlays.get(activity).view;
    }

    private final class OverlayHolder implements ActivityCallbacks {
        int showCount = 0;
        int frameIndex = 0;
        View view;
        ViewReadyListener listener;
        ImageView imageView;
        Runnable frameRunnable;

        @Override
        public void onActivityCreated(final Activity activity, Bundle bundle)
        {
            // The null check limits inflation to once per holder.
            if (view == null)
            {
                view = activity.getLayoutInflater().inflate(layoutRes, null);
                view.setVisibility(View.GONE);
                // Consuming every touch keeps the views under the visible overlay from receiving
                // touches; a GONE view gets no touches, so nothing is blocked while it is hidden.
                if (interceptTouch)
                {
                    view.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View view, MotionEvent event)
                        {
                            return true;
                        }
                    });
                }

                if (animated) {
                    imageView = (ImageView) view.findViewById(animViewId);
                    // The runnable captures this activity, advancing its frames and reposting
                    // itself every animInterval.
                    frameRunnable = new Runnable() {
                        @Override
                        public void run() {
                            nextFrame(activity);
                            handler.postDelayed(frameRunnable, animInterval);
                        }
                    };
                }
                // MATCH_PARENT in both directions makes the overlay cover the whole content area,
                // above the activity's existing content.
                activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (listener != null)
                    listener.onViewReady(view);
            }
        }

        @Override
        public void onActivityStarted(Activity activity)
        {
        }

        @Override
        public void onActivityResumed(Activity activity)
        {

        }

        @Override
        public void onActivityPaused(Activity activity)
        {

        }

        @Override
        public void onActivityStopped(Activity activity)
        {
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
        {

        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            // Removes the entry only if it still maps to this holder, so a newer holder for the
            // same activity is kept. A running animation stops with it.
            if (overlays.get(activity).equals(this)) {
                stopAnimation(activity);
                overlays.remove(activity);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
        {

        }

    }

    private void nextFrame(Activity activity)
    {
        // Wraps to the first frame after the last; with three images, for example, the index goes
        // 0, 1, 2, 0.
        if (animImages != null && animImages.length != 0 && activity != null && overlays.get(activity) != null && overlays.get(activity).imageView != null)
        {
            overlays.get(activity).frameIndex++;
            if (overlays.get(activity).frameIndex > animImages.length - 1)
                overlays.get(activity).frameIndex = 0;

            overlays.get(activity).imageView.setImageResource(animImages[overlays.get(activity).frameIndex]);
        }
    }

}
