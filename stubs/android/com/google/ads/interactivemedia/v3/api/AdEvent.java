// Stand-in for the IMA SDK v3 (com.google.ads.interactivemedia.v3, not served by a registry here).
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {

    AdEventType getType();

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    enum AdEventType {
        ALL_ADS_COMPLETED,
        CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED,
        LOADED
    }
}
