package mobi.ixtevan.baladiyatibase.videoplayerapp;

import android.content.Context;
import android.view.ViewGroup;

import com.google.a.a.a.a.b_2;
import com.google.a.a.a.a.d;
import com.google.a.a.a.a.e;
import com.google.a.a.a.a.h;
import com.google.a.a.a.a.i;
import com.google.a.a.a.a.j;
import com.google.a.a.a.a.l;
import com.google.a.a.a.a.p;

import mobi.ixtevan.baladiyatibase.samplevideoplayer.VideoPlayer;

/**
 * Requests ads and switches the VideoContentController between ad and content playback. It also
 * listens for content completion.
 */
public class AdPlaybackController
        implements d.a_2, e.a_2, h.a_2,
        VideoContentController.ContentCompletionListener {

    private VideoContentController contentWrapper;
    private h adsLoader;
    private i adsManager;
    private p sdkFactory;
    private b_2 adDisplayContainer;

    private String contentUrl;

    public AdPlaybackController(Context context, VideoPlayer video, ViewGroup adContainer,
                                String adTagUrl) {

        contentWrapper = new VideoContentController(video, adContainer);
        contentWrapper.initPlayer();
        contentWrapper.setCompletionListener(this);

        // The adTagUrl argument is stored in contentUrl and sent as the ad tag. The content video
        // URL reaches the wrapper only through setContentUrl.
        this.contentUrl = adTagUrl;

        sdkFactory = p.a();
        adsLoader = sdkFactory.a(context);
        adsLoader.a((d.a_2) this);
        adsLoader.a((h.a_2) this);
    }

    private void requestAds() {
        buildAdsRequest(this.contentUrl);
    }

    private void buildAdsRequest(String adTagUrl) {
        // Each request gets a new display container bound to the content progress and the ad
        // container.
        adDisplayContainer = sdkFactory.c();
        adDisplayContainer.a(contentWrapper.getContentProgress());
        adDisplayContainer.a(contentWrapper.getAdContainer());

        l request = sdkFactory.d();
        request.a(adTagUrl);
        request.a(adDisplayContainer);
        request.a(contentWrapper.getAdProgress());

        // The manager comes back through a(j), which keeps it and registers this object for its
        // events.
        adsLoader.a(request);
    }

    @Override
    public void a(j adsManagerLoadedEvent) {
        // get AdsManager object
        adsManager = adsManagerLoadedEvent.a();
        // add listeners
        adsManager.a((d.a_2) this);
        adsManager.a((e.a_2) this);

        adsManager.c();
    }

    @Override
    public void a(e adEvent) {

        switch (adEvent.a()) {
            case LOADED:
                adsManager.a();
                break;
            case CONTENT_PAUSE_REQUESTED:
                //stop video and save position
                contentWrapper.stopAndSave();
                break;
            case CONTENT_RESUME_REQUESTED:
                //resume video recovering to the saved position
                contentWrapper.resumeContent();
                break;
            case ALL_ADS_COMPLETED:

                // Setting the field to null makes pause() skip the manager once d() has been
                // called on it.
                if (adsManager != null) {
                    adsManager.d();
                    adsManager = null;
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void a(d adErrorEvent) {
        // Any error falls back to the content. This does nothing if no content URL was set.
        contentWrapper.resumeContent();
    }

    @Override
    public void onContentCompleted() {
        adsLoader.a();
    }

    public void setContentUrl(String contentUrl) {
        this.contentWrapper.setContentUrl(contentUrl);
    }

    public void start() {
        requestAds();
    }

    public void pause() {
        // pause() seeks back to the last saved position. The saving happens in resume().
        this.contentWrapper.restorePosition();
        if (adsManager != null) {
            adsManager.b();
        }
    }

    public void resume() {
        this.contentWrapper.savePosition();
    }
}
