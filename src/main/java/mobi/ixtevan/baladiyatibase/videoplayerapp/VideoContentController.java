package mobi.ixtevan.baladiyatibase.videoplayerapp;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.baladiyatibase.samplevideoplayer.VideoPlayer;

/**
 * Shares one VideoPlayer between content and ads. contentStarted decides which progress object
 * reports a real position and whether player events reach the callbacks.
 */
public class VideoContentController {

    private VideoPlayer videoPlayer;
    private ViewGroup adContainer;
    private int savedPosition;
    private boolean contentStarted;

    private VideoAdPlayer contentProgress;
    private ContentProgressProvider adProgress;

    private final List<VideoAdPlayer.VideoAdPlayerCallback> progressListeners =
            new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(1);

    private String contentUrl;
    private ContentCompletionListener completionListener;

    /**
     * Set when a pause arrives outside content. Only initPlayer clears it, and while it is set
     * resumeContent stops instead of playing.
     */
    private boolean stopPending;

    public VideoContentController(VideoPlayer video, ViewGroup adContainer) {
        this.videoPlayer = video;
        this.adContainer = adContainer;
    }

    public void initPlayer() {
        contentStarted = false;
        savedPosition = 0;
        stopPending = false;

        contentProgress = new VideoAdPlayer() {
            @Override
            public void playAd() {
                // Playing or loading a URL through this object marks the content phase as started.
                contentStarted = true;
                videoPlayer.play();
            }

            @Override
            public void loadAd(String s) {
                contentStarted = true;
                videoPlayer.setVideoPath(s);
            }

            @Override
            public void stopAd() {
                videoPlayer.stopPlayback();
            }

            @Override
            public void pauseAd() {
                videoPlayer.pause();
            }

            @Override
            public void resumeAd() {
                // resumeAd() behaves exactly like playAd().
                playAd();
            }

            @Override
            public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                progressListeners.add(videoAdPlayerCallback);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                progressListeners.remove(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                // A real position is returned only during content with a known duration. Otherwise
                // VIDEO_TIME_NOT_READY is returned. adProgress applies the opposite contentStarted test, so the two
                // never report at the same time.
                return contentStarted && videoPlayer.getDuration() > 0 ?
                        new VideoProgressUpdate(videoPlayer.getCurrentPosition(), videoPlayer.getDuration()) : VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            }
        };

        adProgress = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                return !contentStarted && videoPlayer.getDuration() > 0 ?
                        new VideoProgressUpdate(videoPlayer.getCurrentPosition(), videoPlayer.getDuration()) : VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            }
        };

        videoPlayer.setListener(new VideoPlayer.PlayerListener() {
            @Override
            public void onStart() {
                // Callbacks are notified only while content is playing. Outside that phase, player
                // events are not forwarded.
                if (contentStarted) {
                    for (VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback : progressListeners) {
                        videoAdPlayerCallback.onPlay();
                    }
                }
            }

            @Override
            public void onStop() {
                if (contentStarted) {
                    for (VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback : progressListeners) {
                        videoAdPlayerCallback.onError();
                    }
                }
            }

            @Override
            public void onPause() {
                if (contentStarted) {
                    for (VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback : progressListeners) {
                        videoAdPlayerCallback.onEnded();
                    }
                } else {
                    // A pause outside the content phase is treated as completion. The listener
                    // runs every time, and stopPending is set.
                    if (completionListener != null) {
                        completionListener.onContentCompleted();
                    }
                    stopPending = true;
                }
            }
        });
    }

    public void setCompletionListener(ContentCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void savePosition() {
        this.savedPosition = videoPlayer.getCurrentPosition();
    }

    public void restorePosition() {
        videoPlayer.seekTo(this.savedPosition);
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public VideoAdPlayer getContentProgress(){
        return contentProgress;
    }

    public ContentProgressProvider getAdProgress(){
        return adProgress;
    }

    public void stopAndSave(){
        // The position is read before stopPlayback is called.
        savePosition();
        videoPlayer.stopPlayback();
    }

    public void resumeContent() {
        // With no content URL set nothing changes, and contentStarted keeps its value.
        if (contentUrl == null || contentUrl.isEmpty()){
            return;
        }
        // Clears the content phase, reloads the URL and seeks to the saved position. Playback
        // starts only if no stop is pending.
        contentStarted = false;
        videoPlayer.setVideoPath(contentUrl);
        restorePosition();
        if (!stopPending) {
            videoPlayer.play();
        } else {
            videoPlayer.stopPlayback();
        }
    }

    public interface ContentCompletionListener {
        void onContentCompleted();
    }
}
