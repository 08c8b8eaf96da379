// Stand-in for the IMA SDK v3 (com.google.ads.interactivemedia.v3, not served by a registry here).
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public interface AdsRequest {

    void setAdTagUrl(String adTagUrl);

    String getAdTagUrl();

    void setAdDisplayContainer(AdDisplayContainer container);

    void setContentProgressProvider(ContentProgressProvider provider);
}
