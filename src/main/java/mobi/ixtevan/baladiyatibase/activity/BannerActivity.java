/*
 * Shows banner images full screen in a swipeable pager that opens and closes with a fade. The
 * intent supplies the list under "images" and the start index under "position", which defaults to
 * 0. For Arabic the list is reversed and the index mirrored, so swiping runs right to left. The
 * inner adapter creates one image view per page and removes it when the pager discards that page.
 * onDestroy detaches the adapter and drops the list.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.model.Banner;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.ui.FFImageView;

public class BannerActivity extends BaseActivity {

    ViewPager pager;
    int position;
    ArrayList<Banner> images;
    View closeButton;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // The same fade pair is applied again in onBackPressed, so closing matches opening.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        pager = (ViewPager) findViewById(R.id.pager);

        images = (ArrayList<Banner>) getIntent().getSerializableExtra("images");
        closeButton = findViewById(R.id.activity_banner_close_btn);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        position = getIntent().getIntExtra("position", 0);
        // right-to-left layout: reverse the images and mirror the start position
        if(LanguageHelper.getLanguage().equals("ar")){

            Collections.reverse(images);
            // Example: with 5 images and position 1, the result is 5 - 1 - 1 = 3, which is where
            // the same banner sits after the reverse.
            position = images.size() - position -1;
        }
        pager.setAdapter(new ImagePagerAdapter());
        pager.setCurrentItem(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is detached before images is cleared, so the pager no longer asks getCount
        // about the dropped list.
        pager.setAdapter(null);
        images = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_banner;
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the view itself, so an identity check is enough.
            return o == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FFImageView view = new FFImageView(container.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setImageUrl(images.get(position).getImageUrl());

            // Each page created repaints the pager container with the overlay colour behind the
            // image.
            container.setBackgroundColor(getResources().getColor(R.color.overlay));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object o) {
            // The cast matches the FFImageView created in instantiateItem.
            container.removeView((FFImageView) o);
        }
    }


}
