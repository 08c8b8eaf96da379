// Stand-in for the IMA SDK v3 (com.google.ads.interactivemedia.v3, not served by a registry here).
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public interface AdDisplayContainer {

    void setPlayer(VideoAdPlayer player);

    void setAdContainer(ViewGroup container);
}
