// Stand-in for the YouTube Android Player API (com.google.android.youtube.player, a jar no registry serves).
package com.google.android.youtube.player;

/**
 * Unlike the SDK's interface, this declares no playback calls such as play or pause.
 */
public interface YouTubePlayer {

    void loadVideo(String videoId);

    void setFullscreen(boolean fullscreen);

    void addFullscreenControlFlag(int flag);

    void setFullscreenControlFlags(int flags);

    int getFullscreenControlFlags();

    void setPlayerStyle(PlayerStyle style);

    void setOnFullscreenListener(OnFullscreenListener listener);

    enum PlayerStyle {
        DEFAULT,
        MINIMAL,
        CHROMELESS
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
