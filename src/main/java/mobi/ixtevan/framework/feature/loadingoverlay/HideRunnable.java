/*
 * Runnable that hides the feature's overlay for the given activity; both fields must be set first.
 */
package mobi.ixtevan.framework.feature.loadingoverlay;

import android.app.Activity;

class HideRunnable implements Runnable {

    LoadingOverlayFeature feature;
    Activity activity;

    @Override
    public void run() {
        feature.hide(activity);
    }

}
