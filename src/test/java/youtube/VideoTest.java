/*
 * Drives the video screens as a user reaches them from a news detail under Robolectric. tapMedia
 * opens a news item through StandInApp, clicks one page of its media ViewPager and returns the
 * next started Intent. Each test then opens that Intent as VideoActivity or VideoAdActivity and
 * reads the view or the VideoView shadow. The tests cover the YouTube video id handoff, the MP4
 * and VOD video paths, and the ad tag passed in the "ad" extra. They also check that a screen
 * finishes when playback completes or when a YouTube link carries no video id.
 */
package youtube;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.activity.NewsDetailActivity;
import mobi.ixtevan.baladiyatibase.videoplayerapp.VideoAdActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.StandInApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video screens, started from the media of a news detail (1101: YouTube and VOD; 1201: MP4). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class VideoTest {

    /** Opens news item `id` as the inbox does, taps its media page `page` and returns the screen asked for. */
    static Intent tapMedia(int id, int page) {
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        NewsDetailActivity news = StandInApp.open(detail.putExtra("news_id", id).putExtra("municipality_id", "19"));
        ViewPager media = news.findViewById(R.id.banners_viewpager);
        ((View) media.getAdapter().instantiateItem(media, page)).performClick();
        // The click's pending work is settled before nextStarted is read.
        StandInApp.settle();
        return StandInApp.nextStarted();
    }

    /** The player of a video screen, once the ad step has answered. */
    static ShadowVideoView playing(VideoAdActivity screen) {
        StandInApp.settle();
        return shadowOf((VideoView) screen.findViewById(R.id.videoplayer));
    }

    @Test
    public void youTubeItemHandsTheVideoIdToThePlayerElseCloses() {
        Intent intent = tapMedia(1101, 2);
        VideoActivity screen = StandInApp.open(intent);
        assertEquals("M7lc1UVf-VE", ((YouTubePlayerView) screen.findViewById(R.id.player)).getVideoId());
        // The same Intent is reused with "videoid" overwritten by a YouTube address that holds no
        // video id, so the screen must finish instead of playing.
        VideoActivity none = StandInApp.open(intent.putExtra("videoid", "https://www.youtube.com/"));
        assertTrue(none.isFinishing());
    }

    @Test
    public void mp4ItemPlaysAfterNoAdAndClosesAtTheEnd() {
        Intent intent = tapMedia(1201, 0);
        // Item 1201, page 0 carries no ad extra, so the ad screen goes straight to playback.
        assertEquals(null, intent.getStringExtra("ad"));
        VideoAdActivity screen = StandInApp.open(intent);
        ShadowVideoView player = playing(screen);
        // The expected path is built from the test server's base URL, so the feed's media links
        // resolve against StandInApp.server.
        assertEquals(StandInApp.server.getBaseUrl() + "media/video/festival.mp4", player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // The shadow does not play, so completion is fired by hand with a null MediaPlayer, and
        // the screen must then finish.
        player.getOnCompletionListener().onCompletion(null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void vodItemUsesTheFeedsAdTagAndLink() {
        Intent intent = tapMedia(1101, 3);
        assertEquals(StandInApp.server.getBaseUrl() + "media/vast/7.xml?sz=640x360&output=vast", intent.getStringExtra("ad"));
        // Either the low or the high file is accepted, so the test does not depend on which
        // quality is picked.
        assertTrue(intent.getStringExtra("video").matches(".*media/video/council-(low|high)\\.mp4"));
        ShadowVideoView player = playing((VideoAdActivity) StandInApp.open(intent));
        assertEquals(intent.getStringExtra("video"), player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void mp4AndVodPlayersPlayTheirVideoId() {
        String uri = StandInApp.server.getBaseUrl() + "media/video/council-high.mp4";
        // Both player classes get the same "videoid" extra and must set it as the URI of
        // R.id.videoview, not the R.id.videoplayer view that the ad screen uses.
        for (Class<?> cls : new Class<?>[]{MP4VideoActivity.class, VODVideoActivity.class}) {
            mobi.ixtevan.baladiyatibase.base.BaseActivity screen = StandInApp.open(new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("videoid", uri));
            ShadowVideoView player = shadowOf((VideoView) screen.findViewById(R.id.videoview));
            // These screens set a URI, where the ad screen sets a path, so getVideoURIString is
            // read here rather than getVideoPath.
            assertEquals(uri, player.getVideoURIString());
            assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        }
    }
}
