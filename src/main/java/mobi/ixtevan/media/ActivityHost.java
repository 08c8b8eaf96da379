/*
 * Lets media capture code start an activity for result and reach its result listener without
 * depending on a particular activity type. The factory adapts a FragmentActivity, which must also
 * implement MediaCapture.ResultListener. Otherwise getCallback throws ClassCastException.
 */
package mobi.ixtevan.media;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

interface ActivityHost {

    void startForResult(Intent intent, int resultCode);

    Context getContext();

    MediaCapture.ResultListener getCallback();

    class ActivityHostFactory {

        public static ActivityHost wrap(final FragmentActivity activity) {

            return new ActivityHost() {
                @Override
                public void startForResult(Intent intent, int resultCode) {
                    // The code given here becomes the request code the activity later receives
                    // with the result.
                    activity.startActivityForResult(intent, resultCode);
                }

                @Override
                public Context getContext() {
                    return activity;
                }

                @Override
                public MediaCapture.ResultListener getCallback() {
                    return (MediaCapture.ResultListener) activity;
                }
            };
        }
    }

}
