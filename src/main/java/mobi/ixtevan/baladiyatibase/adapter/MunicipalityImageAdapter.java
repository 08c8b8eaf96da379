package mobi.ixtevan.baladiyatibase.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.activity.BannerActivity;
import mobi.ixtevan.baladiyatibase.model.Banner;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.AppUtils;
import mobi.ixtevan.ui.FFImageView;

/**
 * Adapter providing the images of the about municipality screen
 */
public class MunicipalityImageAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * Replaced by the constructor argument. The adapter keeps the caller's list itself, and a null
     * list makes getCount throw.
     */
    ArrayList<Banner> items = new ArrayList<Banner>();

	/**
	 * Inflate adapter with parameters
	 * @param context A context object for adapter work
	 * @param inflater A LayoutInflater class used by the app
	 * @param items An arraylist from Banner objects
	 */
    public MunicipalityImageAdapter(Context context, LayoutInflater inflater,ArrayList<Banner> items) {
        this.context = context;
        this.inflater = inflater;
        this.items = items;
    }

	/**
	 * Sets the items inside the adapter and tell the adapter to reload
	 * @param items The new items to be set to this adapter
	 */
    public void setItems(ArrayList<Banner> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null here; banner data is reached through getImageUrl instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

	/**
	 * Get the url of an image at a position in the list
	 * @param position The position of the image
	 * @return The url located at the appropriate position
	 */
    public String getImageUrl(int position) {
        // Position must be between 0 and getCount() - 1, or the list throws
        // IndexOutOfBoundsException.
        return items.get(position).getImageUrl();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ImageHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout_ attributes on the item layout's root are
            // not applied.
            convertView = inflater.inflate(ResourceIds.layout.item_about_municipality, null);
            holder = new ImageHolder();
            holder.image = (FFImageView) convertView.findViewById(ResourceIds.id.about_municipality_adapter_image);

            // Set the image scale type
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Flip arabic images
            if (LanguageHelper.getLanguage().equals("ar")) {
                // The flip is applied only when a row is first created. Recycled rows keep the
                // language that was active then.
                holder.image.setRotationY(180);
            }

            // Store the tag inside itemview
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }

        // Open the BannerActivity when the image is clicked
        final View itemView = convertView;
        // The listener is reattached on every bind so a recycled row opens the position it now
        // shows.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(itemView.getContext(), BannerActivity.class);
                // The whole list and the tapped index are passed, so BannerActivity can page
                // through every image starting at this one. Each Banner must survive being put in
                // an Intent.
                intent.putExtra("images", items);
                intent.putExtra("position", position);

                // The context may not be an Activity, so a new task is requested.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Launch the activity
                context.startActivity(intent);
            }
        });
        // The placeholder shows until the remote image arrives, and it replaces a recycled row's
        // old image.
        holder.image.loadImage(getImageUrl(position),
                AppUtils.createImageOptions(ResourceIds.drawable.item_about_mun_placeholder));
        return convertView;
    }

    // Image holder for the adapter items
    static class ImageHolder {
        private FFImageView image;
    }
}
