package mobi.ixtevan.baladiyatibase.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.model.Banner;
import mobi.ixtevan.ui.FFImageView;

/**
 * An adapter to be used with a ViewPager
 * for displaying a collection of banners in the main page
 */
public class BannerPagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    // ArrayList banners
    ArrayList<Banner> items;
    /**
     * Created with no Looper argument, so the adapter must be built on a thread that has a Looper.
     * The delayed link runs on that thread.
     */
    Handler handler = new Handler();

	/**
	 * Inflates the adapter with parameters
	 * @param context A context used to make the adapter run normally
	 * @param inflater A layoutInflater used to create the banner views
	 * @param items An arraylist of banners to be used in this adapter
	 */
    public BannerPagerAdapter(Context context, LayoutInflater inflater, ArrayList<Banner> items) {
        this.context = context;
        this.inflater = inflater;
        this.items = items;
    }

	/**
	 * Set the items for this adapter and refresh it
	 * @param items New ArrayList of banners for this adapter
	 */
    public void setItems(ArrayList<Banner> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public boolean isViewFromObject(android.view.View view, Object o) {
        // The page key is the view itself, as returned by instantiateItem.
        return o == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // createBannerView already adds the view to the container, which instantiateItem is
        // required to do.
        View view = createBannerView(container, position);
        return view;
    }

	/**
	 * Create the banner view at a given position
	 * @param group Viewgroup the view is added to
	 * @param position The position of the Banner
	 * @return The view created at that position
	 */
    public View createBannerView(final ViewGroup group, int position) {
        // Inflated without a parent, so the banner layout's root layout_ attributes are not
        // applied.
        View view = inflater.inflate(ResourceIds.layout.item_main_page_banners, null);
        final Banner banner = items.get(position);

        final FFImageView image = (FFImageView) view.findViewById(ResourceIds.id.item_main_page_banner);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader loader = ImageLoader.getInstance();

        // An empty URL skips loading and shows the placeholder; a null URL throws here.
        if (!banner.getImageUrl().equals("")) {
            // loadImage returns the bitmap rather than binding a view, so it is set by hand on
            // completion. On failure or cancel, the placeholder set at start stays.
            loader.loadImage(banner.getImageUrl(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    image.setImageResource(ResourceIds.drawable.main_page_banner_placeholder);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    image.setImageBitmap(bitmap);
                }

            });
        } else {
            image.setImageResource(ResourceIds.drawable.main_page_banner_placeholder);
        }
        group.addView(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link opens 200 ms after the tap. It opens only when the link is non-null and
                // non-empty.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (banner.getLink() != null && !banner.getLink().equals("")) {
                            Intent bannerLink = new Intent(Intent.ACTION_VIEW);
                            bannerLink.setData(Uri.parse(banner.getLink()));
                            // The container's context is used, and no new-task flag is added.
                            group.getContext().startActivity(bannerLink);
                        }
                    }
                }, 200);
            }
        });

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // Any exception during cleanup or removal is swallowed.
        try {
            FFImageView image = (FFImageView) view.findViewById(ResourceIds.id.item_main_page_banner);
            if (image != null) {
                // Only a bitmap-backed drawable passes this cast. The bitmap and the loading
                // listener are cleared before the page leaves the pager.
                BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
                if (drawable != null && drawable.getBitmap() != null){
                    image.setImageBitmap(null);
                    image.setLoadingListener(null);
                }

            }
            ((ViewPager) container).removeView(view);
        } catch (Exception e) {

        }
    }
}
