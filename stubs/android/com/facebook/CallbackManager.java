// Stand-in for com.facebook.CallbackManager (Facebook Android SDK, facebook-core).
// Plain stand-in: the stand-in LoginButton answers its callback directly, so no activity result
// belongs to Facebook and onActivityResult reports it did not handle the result.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false; the SDK returns true when a registered callback handles the
                    // request.
                    return false;
                }
            };
        }
    }
}
