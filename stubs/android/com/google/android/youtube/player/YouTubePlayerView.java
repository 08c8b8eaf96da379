// Stand-in for the YouTube Android Player API (com.google.android.youtube.player, a jar no registry serves).
// Plain stand-in view: initialize reports success on the main thread with a player that keeps the
// video it was given (getVideoId) and its fullscreen settings; it plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class YouTubePlayerView extends ViewGroup implements YouTubePlayer.Provider {

    private String videoId;
    private final Player player = new Player();

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    /** The id of the video the player was last given, or null. */
    public String getVideoId() {
        return videoId;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    private class Player implements YouTubePlayer {
        private boolean fullscreen;
        private int controlFlags;
        private OnFullscreenListener fullscreenListener;

        @Override
        public void loadVideo(String id) {
            videoId = id;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (this.fullscreen != fullscreen) {
                this.fullscreen = fullscreen;
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreen(fullscreen);
                }
            }
        }

        @Override
        public void addFullscreenControlFlag(int flag) {
            controlFlags |= flag;
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
            controlFlags = flags;
        }

        @Override
        public int getFullscreenControlFlags() {
            return controlFlags;
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }
    }
}
