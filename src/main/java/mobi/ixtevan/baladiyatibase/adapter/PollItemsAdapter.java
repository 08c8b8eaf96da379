/*
 * Adapter for a poll's options, from which the user picks one. Each row shows the option's title
 * and, when the option has a URL, an image loaded by Universal Image Loader. Tapping a row stores
 * its position in selectedPosition, reports the option id to the hosting PollItemActivity and
 * redraws. On that redraw getView marks only that row's overlay as selected. The context passed in
 * must therefore be a PollItemActivity.
 */
package mobi.ixtevan.baladiyatibase.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.activity.PollItemActivity;
import mobi.ixtevan.baladiyatibase.model.PollOption;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class PollItemsAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    ArrayList<PollOption> items;
    /**
     * -1 means nothing is chosen yet, since it matches no row position.
     */
    private int selectedPosition = -1;

    public PollItemsAdapter(Context context, LayoutInflater inflater, ArrayList<PollOption> items) {
        this.context = context;
        this.inflater = inflater;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public PollOption getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_polls_items, viewGroup, false);
            holder = new ViewHolder();
            holder.titleView = (FFTextView) view.findViewById(R.id.item_polls_title);
            holder.imageView = (FFImageView) view.findViewById(R.id.item_polls_imageview);
            holder.overlayView = view.findViewById(R.id.pro);
            holder.itemLayout = (RelativeLayout) view.findViewById((R.id.item_polls_toplayout));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final PollOption option = getItemAt(i);
        holder.titleView.setText(option.getTitle());
        String url = option.getImageUrl();
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // An image is requested only for a non-null, non-empty URL. Without one, a recycled row
        // drops the previous option's picture and any load still running for it.
        if (url != null && !url.equals("")) {
            // The final copy lets the load listener reach this row's views.
            final ViewHolder currentHolder = holder;

            ImageLoader.getInstance().displayImage(url, holder.imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // A row that an earlier bind hid becomes visible again only once its image has
                    // loaded, and the overlay gains its tint at the same time.
                    currentHolder.imageView.setVisibility(View.VISIBLE);
                    currentHolder.overlayView.setBackgroundResource(R.color.overlay);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
            holder.imageView.setVisibility(View.GONE);
        }


        // The listener is rebuilt on every bind, so it captures this row's position and option
        // rather than those of the row's earlier use.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = i;
                ((PollItemActivity) context).setSelectedOption(option.getId());
                notifyDataSetChanged();
            }
        });
        // Selection is reapplied on every bind so recycled rows lose a stale highlight. For
        // example, after a tap at position 2 and the redraw, only the row at 2 shows as selected.
        if (selectedPosition == i) {
            holder.overlayView.setSelected(true);

        } else {
            holder.overlayView.setSelected(false);
        }
        return view;
    }

    class ViewHolder {
        FFTextView titleView;
        FFImageView imageView;
        RelativeLayout itemLayout;
        View overlayView;
    }

}
