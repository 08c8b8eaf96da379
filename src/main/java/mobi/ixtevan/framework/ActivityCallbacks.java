package mobi.ixtevan.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 
 * An interface being used for being notified about any {@link Activity} lifecycle event.
 *
 */
public interface ActivityCallbacks {

    /**
     * Indicates the Activity has been started.
     */
    void onActivityStarted(Activity activity);
    
    /**
     * Indicates the Activity has been resumed.
     */
    void onActivityResumed(Activity activity);
    
    /**
     * Indicates the Activity has been paused.
     */
    void onActivityPaused(Activity activity);
    
    /**
     * Indicates the Activity has been stopped.
     */
    void onActivityStopped(Activity activity);
    
    /**
     * Indicates the Activity has been destroyed.
     */
    void onActivityDestroyed(Activity activity);
    
    /**
     * Indicates the Activity has been created.
     */
    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    /**
     * Indicates the Activity has returned from an Activity launched with startActivityForResult.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Indicates the result of a permission request.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
