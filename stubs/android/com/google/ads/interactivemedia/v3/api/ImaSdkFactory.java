// Stand-in for the IMA SDK v3 (com.google.ads.interactivemedia.v3, not served by a registry here).
// Plain stand-in: an ads request always answers that there is no ad (an ad error), so the
// content plays. ImaSdkFactory builds the loader, display container and request.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class ImaSdkFactory {

    private static ImaSdkFactory instance;

    private ImaSdkFactory() {
    }

    public static synchronized ImaSdkFactory getInstance() {
        if (instance == null) {
            instance = new ImaSdkFactory();
        }
        return instance;
    }

    /**
     * Every loader from here answers each request with an ad error and never loads ads, while the
     * SDK's loader fetches the ad tag.
     */
    public AdsLoader createAdsLoader(Context context) {
        return new NoAdsLoader();
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer() {
            private VideoAdPlayer player;
            private ViewGroup container;

            @Override
            public void setPlayer(VideoAdPlayer player) {
                this.player = player;
            }

            @Override
            public void setAdContainer(ViewGroup container) {
                this.container = container;
            }
        };
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest() {
            private String adTagUrl;
            private AdDisplayContainer container;
            private ContentProgressProvider provider;

            @Override
            public void setAdTagUrl(String adTagUrl) {
                this.adTagUrl = adTagUrl;
            }

            @Override
            public String getAdTagUrl() {
                return adTagUrl;
            }

            @Override
            public void setAdDisplayContainer(AdDisplayContainer container) {
                this.container = container;
            }

            @Override
            public void setContentProgressProvider(ContentProgressProvider provider) {
                this.provider = provider;
            }
        };
    }
}
