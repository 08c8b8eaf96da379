// Stand-in for the IMA SDK v3 (com.google.ads.interactivemedia.v3, not served by a registry here).
// The stand-in's loader: every request is answered, on the main thread as the SDK does, with an
// ad error saying the ad response was empty. No ads manager is ever loaded.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

class NoAdsLoader implements AdsLoader {

    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<AdsLoadedListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    @Override
    public void requestAds(AdsRequest request) {
        final AdError error = new AdError(
                "Empty ad response for " + request.getAdTagUrl());
        final AdErrorEvent event = new AdErrorEvent() {
            @Override
            public AdError getError() {
                return error;
            }
        };
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AdErrorEvent.AdErrorListener l : new ArrayList<AdErrorEvent.AdErrorListener>(errorListeners)) {
                    l.onAdError(event);
                }
            }
        });
    }

    /**
     * Does nothing here, while in the SDK it tells the loader the content has ended so that
     * post-roll ads can play.
     */
    @Override
    public void contentComplete() {
    }
}
