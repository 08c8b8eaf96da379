/*
 * Builds banner pages from a list of Media. Each page shows the item's thumbnail, and a tap opens
 * either a player or the banner viewer with the item's main URL. instantiateItem hands off to
 * createBannerView, which adds the inflated page to the pager and returns that same view as the
 * page key; isViewFromObject and destroyItem rely on that identity. All pages share the adapter's
 * loading flag, so only one VOD feed request is in flight across the whole pager.
 */
package mobi.ixtevan.baladiyatibase.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.activity.BannerActivity;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.Banner;
import mobi.ixtevan.baladiyatibase.model.Media;
import mobi.ixtevan.baladiyatibase.model.response.AdvertisementResponse;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.baladiyatibase.videoplayerapp.VideoAdActivity;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.http.CachingRequestTask;
import mobi.ixtevan.http.RequestResult;
import mobi.ixtevan.ui.FFImageView;

import youtube.VideoActivity;

/**
 * Pager adapter for media banners. Video items open a player chosen by media type. Other items
 * open the banner viewer with a one-element list holding the main image.
 */
public class MediaPagerAdapter extends PagerAdapter {
    /**
     * Used to inflate pages, to start the banner viewer and the ACTION_VIEW intent, and to reach
     * the connectivity service in getPlaybackUrl.
     */
    Context context;
    /**
     * Created once from context in the constructor and reused for every page.
     */
    LayoutInflater inflater;
    /**
     * Guards VOD feed requests so repeated taps send only one request at a time. It is cleared on
     * result, on error and on refresh.
     */
    boolean loading = false;
    /**
     * The positions the pager passes index this list directly in createBannerView.
     */
    ArrayList<Media> items;

    /**
     * The returned view is both the page added to the container and the key the pager later hands
     * to isViewFromObject and destroyItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createBannerView(container, position);
    }

    /**
     * The list is kept as given, not copied, and may be null.
     */
    public MediaPagerAdapter(Context context, ArrayList<Media> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Replaces the list and redraws the pages. A null list is accepted, and getCount then reports
     * zero.
     */
    public void setItems(ArrayList<Media> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list means zero pages.
        return (items == null) ? 0 : items.size();
    }

    /**
     * Pages are keyed by their own view, so an identity comparison is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Each call inflates a new page; no view is reused between positions.
     */
    public View createBannerView(ViewGroup container, int position) {
        // Inflated without a parent, so root layout params from the XML are not applied. The view
        // is added to the container below.
        View v = inflater.inflate(ResourceIds.layout.item_news_list_header, null);

        // Declared final so the click listeners below can capture it. The thumbnail is what the
        // page shows; the main URL is what a tap opens.
        final Media media = items.get(position);

        FFImageView play_button = (FFImageView) v.findViewById(ResourceIds.id.play_button);
        FFImageView image = (FFImageView) v.findViewById(ResourceIds.id.header_image);
        ImageView overlay_img = (ImageView) v.findViewById(ResourceIds.id.overlay_img);

        // The overlay is hidden on every banner page.
        overlay_img.setVisibility(View.GONE);
        image.loadImage(media.getThumbnailUrl(), LanguageHelper.AppUtils.createImageOptions(ResourceIds.drawable.item_news_banners_placeholder));

        // Only video items show the play button; it is set on both branches.
        if (media.isVideo()) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // openItem receives the adapter's context, so its mp4 and VOD casts need the
                    // adapter to have been built with an Activity.
                    openItem(context, media.getMainUrl(), media.getType());
                }
            });

            play_button.setVisibility(View.VISIBLE);

        } else {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Banner tempBanner = new Banner();
                    tempBanner.setImageUrl(media.getMainUrl());

                    ArrayList<Banner> banners = new ArrayList<>();
                    banners.add(tempBanner);

                    Intent intent = new Intent(context, BannerActivity.class);
                    // The ArrayList goes in as a Serializable extra under "images", so Banner has
                    // to be serializable for the list to be delivered.
                    intent.putExtra("images", banners);
                    // FLAG_ACTIVITY_NEW_TASK lets this start even when context is not an Activity,
                    // such as an application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            play_button.setVisibility(View.GONE);
        }

        // The page has to be added here, because the pager does not add the returned object
        // itself.
        container.addView(v);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view that createBannerView added and returned.
        View v = (View) object;
        try {
            // findViewById returns null when the page has no view with this id; then only the
            // removal below runs.
            FFImageView imageView = (FFImageView) v.findViewById(ResourceIds.id
                    .item_main_page_banner);
            if (imageView != null) {
                // A drawable that is not a BitmapDrawable throws here, and the catch below then
                // skips the rest of the block, the removal included.
                BitmapDrawable draw = (BitmapDrawable) imageView.getDrawable();
                if (draw != null && draw.getBitmap() != null) {
                    imageView.setImageBitmap(null);
                    imageView.setLoadingListener(null);
                }
            }
            ((ViewPager) container).removeView(v);
        } catch (Exception ex) {
            // Errors while releasing the page are ignored
        }
    }

    /**
     * Dispatches on media type, matched ignoring case. Null opens url with ACTION_VIEW. "youtube"
     * passes url as a video id. "mp4" plays url directly. "VOD" first fetches a feed for url. Any
     * other type does nothing.
     */
    public void openItem(Context context, String url, String mediaType) {
        if (mediaType == null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            // This branch starts from the adapter's own context field, while the other branches
            // use the context argument.
            this.context.startActivity(i);
        } else if (mediaType.equalsIgnoreCase("youtube")) {
            Intent intent = new Intent(context, VideoActivity.class);
            intent.putExtra("videoid", url);
            context.startActivity(intent);
        } else if (mediaType.equalsIgnoreCase("mp4")) {
            // context must be a BaseActivity, or the cast throws ClassCastException.
            VideoAdActivity.start((BaseActivity) context, url, null, false);
        } else if (mediaType.equalsIgnoreCase("VOD")) {
            // A tap while a feed request is pending is dropped, not queued.
            if (!loading) {
                loading = true;
                // The media's main URL is handed to getMobileFeed, and the playable link comes
                // from the response.
                ApiRequest req = ApiRequests.getMobileFeed(context, url);
                // context must be an Activity for both casts in this branch.
                req.setListener(new ErrorHandler<Object>((Activity) context) {
                                            @Override
                                            public void onResult(CachingRequestTask<String> source,
                                                                 RequestResult<String> resp,
                                                                 boolean fromCache) {
                                                // The base handler runs first and the result is then
                                                // cast, so the request must produce an
                                                // AdvertisementResponse.
                                                super.onResult(source, resp, fromCache);
                                                AdvertisementResponse responseData = (AdvertisementResponse) resp;
                                                // The link is chosen when the result arrives, so the
                                                // Wi-Fi state at that moment, not at the tap,
                                                // decides between the high and low link.
                                                VideoAdActivity.start((Activity) context, getPlaybackUrl(responseData),
                                                        responseData.adTag, false);
                                                // The flag is cleared only after the player has been
                                                // started.
                                                loading = false;
                                            }

                                            @Override
                                            public void onError(CachingRequestTask<String> task) {
                                                super.onError(task);
                                                // Cleared on failure so a later tap can send the
                                                // request again.
                                                loading = false;
                                            }

                                            // showContent and showErrorDialog are overridden
                                            // empty, so these hooks draw nothing for this request.
                                            @Override
                                            public void showContent(Object content,
                                                                    boolean fromCache) {
                                            }

                                            @Override
                                            public void showErrorDialog(String title, String message,
                                                                        DialogInterface.OnDismissListener l) {
                                            }

                                            @Override
                                            public void refresh() {
                                                // Reopens the guard without sending a new request.
                                                loading = false;
                                            }
                                        });
                req.send();
            }
        }
    }

    /**
     * Chooses a link by Wi-Fi state: connected or connecting gives the first field, otherwise the
     * second. On API 15 and above, iosHighLink and iosLowLink are used. Below 15,
     * androidHighLink and androidLowLink are used.
     */
    public String getPlaybackUrl(AdvertisementResponse response) {
        ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network is checked, so a connected mobile network still gives the low
        // link.
        NetworkInfo networkInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // For example, API 21 with Wi-Fi connecting returns iosHighLink, and API 14 with Wi-Fi off
        // returns androidLowLink.
        if (Build.VERSION.SDK_INT >= 15)
            return (networkInfo.isConnectedOrConnecting()) ? response.iosHighLink : response.iosLowLink;
        else
            return (networkInfo.isConnectedOrConnecting()) ? response.androidHighLink : response.androidLowLink;
    }
}
