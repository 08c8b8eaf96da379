package mobi.ixtevan.baladiyatibase.videoplayerapp;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.baladiyatibase.samplevideoplayer.VideoPlayer;

/**
 * Shares one VideoPlayer between content and ads. adDisplayed decides which progress object
 * reports a real position and whether player events reach the callbacks.
 */
public class VideoContentController {

    private VideoPlayer videoPlayer;
    private ViewGroup adContainer;
    private int savedPosition;
    private boolean adDisplayed;

    private VideoAdPlayer videoAdPlayer;
    private ContentProgressProvider contentProgressProvider;

    private final List<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks =
            new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(1);

    private String contentUrl;
    private ContentCompletionListener completionListener;

    /**
     * Set when the content plays to its end. Only initPlayer clears it, and while it is set
     * resumeContent stops instead of playing.
     */
    private boolean contentCompleted;

    public VideoContentController(VideoPlayer video, ViewGroup adContainer) {
        this.videoPlayer = video;
        this.adContainer = adContainer;
    }

    public void initPlayer() {
        adDisplayed = false;
        savedPosition = 0;
        contentCompleted = false;

        videoAdPlayer = new VideoAdPlayer() {
            @Override
            public void playAd() {
                // Playing or loading a URL through this object marks an ad as displayed.
                adDisplayed = true;
                videoPlayer.play();
            }

            @Override
            public void loadAd(String url) {
                adDisplayed = true;
                videoPlayer.setVideoPath(url);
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
                adCallbacks.add(videoAdPlayerCallback);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                adCallbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                // A real position is returned only while an ad with a known duration is displayed. Otherwise
                // VIDEO_TIME_NOT_READY is returned. contentProgressProvider applies the opposite adDisplayed test, so the two
                // never report at the same time.
                return adDisplayed && videoPlayer.getDuration() > 0 ?
                        new VideoProgressUpdate(videoPlayer.getCurrentPosition(), videoPlayer.getDuration()) : VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            }
        };

        contentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                return !adDisplayed && videoPlayer.getDuration() > 0 ?
                        new VideoProgressUpdate(videoPlayer.getCurrentPosition(), videoPlayer.getDuration()) : VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            }
        };

        videoPlayer.setListener(new VideoPlayer.PlayerListener() {
            @Override
            public void onStart() {
                // Callbacks are notified only while an ad is displayed. Outside an ad, player
                // events are not forwarded.
                if (adDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback : adCallbacks) {
                        videoAdPlayerCallback.onPlay();
                    }
                }
            }

            @Override
            public void onError() {
                if (adDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback : adCallbacks) {
                        videoAdPlayerCallback.onError();
                    }
                }
            }

            @Override
            public void onCompleted() {
                if (adDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback : adCallbacks) {
                        videoAdPlayerCallback.onEnded();
                    }
                } else {
                    // Outside an ad, the end of playback is the content's completion. The listener
                    // runs every time, and contentCompleted is set.
                    if (completionListener != null) {
                        completionListener.onContentCompleted();
                    }
                    contentCompleted = true;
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

    public VideoAdPlayer getVideoAdPlayer(){
        return videoAdPlayer;
    }

    public ContentProgressProvider getContentProgressProvider(){
        return contentProgressProvider;
    }

    public void stopAndSave(){
        // The position is read before stopPlayback is called.
        savePosition();
        videoPlayer.stopPlayback();
    }

    public void resumeContent() {
        // With no content URL set nothing changes, and adDisplayed keeps its value.
        if (contentUrl == null || contentUrl.isEmpty()){
            return;
        }
        // Clears the ad flag, reloads the URL and seeks to the saved position. Playback
        // starts only if the content has not completed.
        adDisplayed = false;
        videoPlayer.setVideoPath(contentUrl);
        restorePosition();
        if (!contentCompleted) {
            videoPlayer.play();
        } else {
            videoPlayer.stopPlayback();
        }
    }

    public interface ContentCompletionListener {
        void onContentCompleted();
    }
}
