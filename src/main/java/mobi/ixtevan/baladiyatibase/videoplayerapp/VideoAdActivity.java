/*
 * Hosts a fragment that plays one content video with ads, taking the video URL, ad tag URL and a
 * live flag from its launching Intent. The fragment finds the player views in onCreateView and
 * keeps them in static fields. In onActivityCreated it builds an AdPlaybackController that
 * finishes the activity once the content completes. The default Locale is switched to English for
 * the activity's life and restored in onDestroy, and a loading overlay stays up until the video
 * view is prepared.
 */
package mobi.ixtevan.baladiyatibase.videoplayerapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.Locale;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.samplevideoplayer.VideoPlayer;

public class VideoAdActivity extends BaseActivity {

    private static MediaController mediaController;
    private static VideoPlayer videoPlayer;
    private static VideoView videoView;

    private static ViewGroup adContainer;

    Locale originalLocale;

    /**
     * The extra keys "video", "ad" and "live" must match the getters below and the live check in
     * VideoFragment.
     */
    public static Intent createIntent(Activity activity, String videoUrl, String adTagUrl, boolean live) {
        Intent i = new Intent(activity, VideoAdActivity.class);
        i.putExtra("video", videoUrl);
        i.putExtra("ad", adTagUrl);
        i.putExtra("live", live);
        return i;
    }

    public static void start(Activity activity, String videoUrl, String adTagUrl, boolean live) {
        activity.startActivity(createIntent(activity, videoUrl, adTagUrl, live));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        showLoadingOverlay();
        originalLocale = Locale.getDefault();
        // Changes the process-wide default Locale, not only this activity's; onDestroy puts back
        // the value saved on the line before.
        Locale.setDefault(new Locale("en"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Locale.setDefault(originalLocale);
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return ResourceIds.layout.activity_my;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public String getVideoUrl() {
        return getIntent().getStringExtra("video");
    }

    public String getAdTagUrl() {
        return getIntent().getStringExtra("ad");
    }

    public static class VideoFragment extends Fragment {

        protected AdPlaybackController adController;

        @Override
        public void onActivityCreated(Bundle b){
            super.onActivityCreated(b);
            // videoPlayer and adContainer are the static fields assigned in onCreateView, so that
            // method must run before this one.
            adController = new AdPlaybackController(this.getActivity(), videoPlayer,
                    adContainer, ((VideoAdActivity) this.getActivity()).getAdTagUrl()) {
                @Override
                public void onContentCompleted() {
                    super.onContentCompleted();
                    VideoFragment.this.getActivity().finish();
                }
            };
            adController.setContentUrl(((VideoAdActivity) this.getActivity()).getVideoUrl());
            // The content URL is set before start, so a resume request from the ads SDK has
            // something to load.
            adController.start();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {

            View root = inflater.inflate(ResourceIds.layout.fragment_video, container, false);

            videoPlayer = (VideoPlayer) root.findViewById(ResourceIds.id.videoplayer);
            // Same id as the line before, so the view must be both a VideoPlayer and a VideoView.
            videoView = (VideoView) root.findViewById(ResourceIds.id.videoplayer);
            // Live streams get no MediaController, so no playback controls are attached; the flag
            // defaults to false when absent.
            if (!this.getActivity().getIntent().getBooleanExtra("live", false)) {
                mediaController =
                        new MediaController(videoView.getContext()) {};
                videoView.setMediaController(mediaController);
            }
            // Hides the overlay shown in initData once the loaded media is prepared.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    ((BaseActivity) VideoFragment.this.getActivity()).hideLoadingOverlay();
                }
            });

            adContainer = (ViewGroup) root.findViewById(ResourceIds.id.videoPlayerWithAdPlayback);

            return root;

        }

        @Override
        public void onResume() {
            // adController is only created in onActivityCreated, so it may still be null here.
            if (adController != null) {
                // Restores the saved position before the fragment's own resume, and resumes the
                // ads manager if one is held.
                adController.resume();
            }
            super.onResume();
        }

        @Override
        public void onPause() {
            if (adController != null) {
                // Saves the content position before the fragment pauses, and the next onResume
                // seeks back to it.
                adController.pause();
            }
            super.onPause();
        }

    }

}
