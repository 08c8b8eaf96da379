/*
 * Gives activities and views static entry points into the shared CallbackDispatcher and forwards
 * each call unchanged. Every method reads the instance through getInstance, so these methods work
 * only after ModularApplication.onCreate has created the dispatcher. Activities should call the
 * ActivityDispatcher methods from their matching lifecycle methods, starting with
 * dispatchActivityCreated, because the other activity dispatches rely on the list it stores.
 */
package mobi.ixtevan.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 
 * Static helper class that forwards calls to the {@link CallbackDispatcher}.
 *
 */
public final class Framework {
    
    /**
     * Returns the module registered under this id, or null if none was.
     */
    public static Module getModule(int id) {
    	return CallbackDispatcher.getInstance().getModule(id);
    }
    
	public static final class ActivityDispatcher {
		
	    public static void dispatchActivityStarted(Activity activity) {
	        CallbackDispatcher.getInstance().dispatchActivityStarted(activity);
	    }

	    public static void dispatchActivityResumed(Activity activity) {
	        CallbackDispatcher.getInstance().dispatchActivityResumed(activity);
	    }

	    public static void dispatchActivityPaused(Activity activity) {
	        CallbackDispatcher.getInstance().dispatchActivityPaused(activity);
	    }

	    public static void dispatchActivityStopped(Activity activity) {
	        CallbackDispatcher.getInstance().dispatchActivityStopped(activity);
	    }

	    public static void dispatchActivityDestroyed(Activity activity) {
	        CallbackDispatcher.getInstance().dispatchActivityDestroyed(activity);
	    }

	    public static void dispatchActivityCreated(Activity activity, Bundle savedInstanceState) {
	        CallbackDispatcher.getInstance().dispatchActivityCreated(activity, savedInstanceState);
	    }

	    public static void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	        CallbackDispatcher.getInstance().dispatchActivityResult(activity, requestCode, resultCode, data);
	    }

	    public static void dispatchRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
	        CallbackDispatcher.getInstance().dispatchRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	    }
	}

	public static final class ViewDispatcher {
		/**
		 * Passes the view to every click listener that the modules registered.
		 */
		public static void dispatchView(View view) {
	        CallbackDispatcher.getInstance().dispatchView(view);
	    }
	}

}
