/*
 * Runs ads around content video with the IMA SDK, sharing one VideoPlayer through a
 * VideoContentController. start sends an ads request. The loaded AdsManager is initialised,
 * started on its LOADED event, then drives the content by asking it to pause and resume, and is
 * destroyed once all ads complete. Ad errors fall back to resuming content, and content completion
 * is passed on to the AdsLoader. pause and resume save and restore the content position for the
 * host's lifecycle.
 */
package mobi.ixtevan.baladiyatibase.videoplayerapp;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import mobi.ixtevan.baladiyatibase.samplevideoplayer.VideoPlayer;

public class AdPlaybackController
        implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, AdsLoader.AdsLoadedListener,
        VideoContentController.ContentCompletionListener {

    private VideoContentController contentWrapper;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    private ImaSdkFactory sdkFactory;
    private AdDisplayContainer adDisplayContainer;

    private String adTagUrl;

    public AdPlaybackController(Context context, VideoPlayer video, ViewGroup adContainer,
                                String adTagUrl) {

        // initPlayer creates the ad player and the progress provider, so it must run before
        // buildAdsRequest reads them through the getters.
        contentWrapper = new VideoContentController(video, adContainer);
        contentWrapper.initPlayer();
        contentWrapper.setCompletionListener(this);

        // The content video URL reaches the wrapper only through setContentUrl.
        this.adTagUrl = adTagUrl;

        sdkFactory = ImaSdkFactory.getInstance();
        adsLoader = sdkFactory.createAdsLoader(context);
        // The loader reports a failed request through onAdError and a successful one through
        // onAdsManagerLoaded.
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);
    }

    private void requestAds() {
        buildAdsRequest(this.adTagUrl);
    }

    private void buildAdsRequest(String adTagUrl) {
        // A new display container is made for each request, wired to the wrapper's ad player and
        // to the view group passed to the constructor.
        adDisplayContainer = sdkFactory.createAdDisplayContainer();
        adDisplayContainer.setPlayer(contentWrapper.getVideoAdPlayer());
        adDisplayContainer.setAdContainer(contentWrapper.getAdContainer());

        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        // The provider reports content time only while no ad is displayed.
        request.setContentProgressProvider(contentWrapper.getContentProgressProvider());

        // The manager comes back through onAdsManagerLoaded, which keeps it and registers this object for its
        // events.
        adsLoader.requestAds(request);
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // get AdsManager object
        adsManager = adsManagerLoadedEvent.getAdsManager();
        // add listeners
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);

        // init only prepares the manager; playback begins when the LOADED event arrives in
        // onAdEvent.
        adsManager.init();
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {

        switch (adEvent.getType()) {
            case LOADED:
                adsManager.start();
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

                // Setting the field to null makes resume() skip the manager once destroy() has been
                // called on it.
                if (adsManager != null) {
                    adsManager.destroy();
                    adsManager = null;
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // On an ad error the content resumes from its saved position, but only if a content URL
        // has been set.
        contentWrapper.resumeContent();
    }

    @Override
    public void onContentCompleted() {
        // Tells the loader the content has finished playing.
        adsLoader.contentComplete();
    }

    public void setContentUrl(String contentUrl) {
        this.contentWrapper.setContentUrl(contentUrl);
    }

    /**
     * Only the request is sent here; content playback waits for the SDK's resume request or an ad
     * error.
     */
    public void start() {
        requestAds();
    }

    public void resume() {
        // resume() seeks back to the last saved position. The saving happens in pause().
        this.contentWrapper.restorePosition();
        if (adsManager != null) {
            adsManager.resume();
        }
    }

    public void pause() {
        this.contentWrapper.savePosition();
    }
}
