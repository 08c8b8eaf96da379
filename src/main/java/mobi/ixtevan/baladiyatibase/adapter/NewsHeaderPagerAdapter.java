/*
 * Supplies the pages of a ViewPager header, one page per news item, each showing its main image
 * and title. instantiateItem inflates a page, adds it to the container and returns the page view
 * itself as the key. That is why isViewFromObject compares by identity. Tapping a page starts
 * NewsDetailActivity with the item in the "newsItem" extra. destroyItem clears a banner image if
 * it finds one and then removes the page from the container.
 */
package mobi.ixtevan.baladiyatibase.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.activity.NewsDetailActivity;
import mobi.ixtevan.baladiyatibase.model.NewsItem;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class NewsHeaderPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;

    private ArrayList<NewsItem> items = new ArrayList<>();
    private android.content.Context context;
    private ViewPager viewPager;

    public NewsHeaderPagerAdapter(android.content.Context context, ArrayList<NewsItem> items, ViewPager viewPager)
    {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so comparing references is enough
        // here.
        return object == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view pager is passed only for layout parameters, with attachToRoot false. The page
        // is added to the container explicitly below.
        View v = inflater.inflate(ResourceIds.layout.item_news_list_header, viewPager, false);
        final NewsItem item = items.get(position);

        FFImageView header_image = (FFImageView)v.findViewById(ResourceIds.id.header_image);
        FFImageView play_button = (FFImageView)v.findViewById(ResourceIds.id.play_button);
        FFTextView header_title = (FFTextView)v.findViewById(ResourceIds.id.header_title);

        header_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        header_image.loadImage(item.getMainImageUrl(), LanguageHelper.AppUtils.createImageOptions(ResourceIds.drawable.item_news_banners_placeholder));
        header_title.setText(item.getTitle());

        container.addView(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("newsItem", item);
                // Starting an activity from a context that is not an Activity needs this flag, so
                // the tap also works when the adapter was given an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        View v = (View)object;
        try
        {
            // Looks for the banner view id. When the page has no such view, only the removal below
            // runs.
            FFImageView imageView = (FFImageView) v
                    .findViewById(ResourceIds.id.item_main_page_banner);
            if (imageView != null) {
                // The cast requires a BitmapDrawable. Any exception from here up to removeView is
                // caught below and ends the method.
                BitmapDrawable draw = (BitmapDrawable) imageView.getDrawable();
                if (draw != null && draw.getBitmap() != null) {
                    imageView.setImageBitmap(null);
                    imageView.setLoadingListener(null);
                }
            }

            ((ViewPager) container).removeView(v);
        }
        catch (Exception ex)
        {
            // Errors while releasing the page are ignored
        }
    }
}
