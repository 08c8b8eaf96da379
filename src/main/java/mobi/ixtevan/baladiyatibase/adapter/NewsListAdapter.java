/*
 * Feeds a RecyclerView through a sectioned adapter with a single section: an empty header, one row
 * per news item, and a load-more footer. The viewType given at construction picks the row layout
 * for the whole list, either a news row or a municipality grid cell. When loading is true, each
 * bind of the footer shows a spinner and calls back so the caller can fetch more. The caller then
 * hands over the new list through setItems, which does not refresh the view itself. Tapping any
 * row opens NewsDetailActivity with that item.
 */
package mobi.ixtevan.baladiyatibase.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.activity.NewsDetailActivity;
import mobi.ixtevan.baladiyatibase.model.NewsItem;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.baladiyatibase.utils.VoidCallback;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class NewsListAdapter extends SectionedRecyclerViewAdapter implements Serializable {
    ArrayList<NewsItem> items;
    LayoutInflater inflater;
    Context context;
    /**
     * Called from onBindSectionFooterViewHolder whenever the footer is bound while loading is
     * true. It must not be null in that case.
     */
    VoidCallback callback;
    /**
     * When true, the footer shows its spinner and each footer bind fires the callback. When false,
     * the footer is hidden.
     */
    private boolean loading = false;
    Handler handler = new Handler();
    /**
     * 0 inflates item_news rows and 1 inflates item_in_municipality rows. Any other value makes
     * onCreateItemViewHolder return null.
     */
    private int viewType = 0;


    public NewsListAdapter(Context context, LayoutInflater inflater,
                           ArrayList<NewsItem> items, VoidCallback callback,
                           boolean loading, int viewType) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.callback = callback;
        this.loading = loading;
        this.viewType = viewType;
    }

    /**
     * Only swaps the list and the loading flag. The caller must still notify the adapter before
     * the rows and footer are redrawn.
     */
    public void setItems(ArrayList<NewsItem> items, boolean loading) {
        this.items = items;
        this.loading = loading;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    protected int getSectionCount() {
        // Exactly one section, so the item positions passed to the bind methods are indexes
        // straight into items.
        return 1;
    }

    @Override
    protected int getItemCountForSection(int section) {
        // A null list counts as zero rows, so only the header and footer are shown.
        return (items == null) ? 0 : items.size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return true;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int type) {
        // The header uses an empty layout, so it takes no visible space in the list.
        View v = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.layout.empty, parent, false);
        return new LoaderViewHolder(v);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.layout.item_load_more, parent, false);
        return new LoaderViewHolder(v);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int type) {
        // The type argument from the base adapter is ignored. The field set at construction
        // decides the row layout for every row.
        if(viewType == 0 )
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.layout.item_news, parent, false);
            // Replaces the stored context with the parent's context, which the click handlers
            // later use to start activities.
            context = parent.getContext();
            return new NewsViewHolder(v);

        }
        else if(viewType == 1)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.layout.item_in_municipality, parent, false);
            // The grid is mirrored for Arabic; each item is turned back so its title reads.
            if (LanguageHelper.getLanguage().equals("ar")) {
                v.setRotationY(180);
            }
            context = parent.getContext();
            return new MunicipalityViewHolder(v);
        }
        return null;
    }

    @Override
    protected void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
        LoaderViewHolder vh = (LoaderViewHolder) holder;
        if (loading) {
            vh.loader.setVisibility(View.VISIBLE);
            // Fires on every footer bind while loading is true, so a footer scrolled back into
            // view asks for more again until setItems sets loading to false.
            callback.invoke();
        } else {
            vh.loader.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, final int position) {
        // The holder's class, fixed by viewType in onCreateItemViewHolder, decides which layout is
        // bound.
        if(holder instanceof NewsViewHolder) {
            NewsViewHolder vh = (NewsViewHolder) holder;
            final NewsItem item = items.get(position);

            vh.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            vh.image.loadImage(item.getThumbnailUrl(), LanguageHelper.AppUtils.createImageOptions(ResourceIds.drawable.item_news_thumbnail_placeholder));


            vh.authorView.setText(item.getAuthor());
            // getDate holds seconds as a decimal string. It is converted to milliseconds and back
            // to a string, e.g. "1500000000" becomes "1500000000000". An empty date shows no time;
            // a non-numeric date throws NumberFormatException.
            String timeAgo = item.getDate().isEmpty() ? "" : LanguageHelper.AppUtils.timeAgo("" + (Long.parseLong(item.getDate()) * 1000), context);

            vh.timeView.setText(timeAgo);
            vh.descriptionView.setText(item.getTitle());

            vh.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    // The item is read again at tap time, so after setItems the tap opens whatever
                    // item is now at this index.
                    intent.putExtra("newsItem", items.get(position));
                    context.startActivity(intent);
                }
            });
        }
        else if(holder instanceof MunicipalityViewHolder) {

            MunicipalityViewHolder vh = (MunicipalityViewHolder) holder;
            final NewsItem item = items.get(position);

            vh.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            vh.imageView.loadImage(item.getThumbnailUrl(), LanguageHelper.AppUtils.createImageOptions(ResourceIds.drawable.item_news_thumbnail_placeholder));

            vh.titleView.setText(items.get(position).getTitle());

            vh.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    intent.putExtra("newsItem", items.get(position));
                    context.startActivity(intent);
                }
            });
        }
    }



    /**
     * Holds the image, title and tappable root of an item_in_municipality cell.
     */
    public class MunicipalityViewHolder extends RecyclerView.ViewHolder {


        private FFImageView imageView;
        private FFTextView titleView;
        private RelativeLayout layoutView;

        public MunicipalityViewHolder(View v) {
            super(v);
            titleView = (FFTextView) v.findViewById(ResourceIds.id.about_municipality_adapter_title);
            imageView = (FFImageView) v.findViewById(ResourceIds.id.about_municipality_adapter_image);
            layoutView = (RelativeLayout) v.findViewById(ResourceIds.id.item_inmunicipality_top_layout);
        }

    }

    /**
     * Used for both the header and the footer. In the empty header layout the loader lookup may
     * find nothing, but the header bind never touches it.
     */
    public class LoaderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout loader;

        public LoaderViewHolder(View v) {
            super(v);
            loader = (LinearLayout) v.findViewById(ResourceIds.id.loader);
        }

    }

    /**
     * Holds the child views of an item_news row.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {

        FFImageView image;
        FFTextView authorView, timeView, titleView, descriptionView;
        RelativeLayout layoutView;

        public NewsViewHolder(View v) {
            super(v);
            image = (FFImageView) v.findViewById(ResourceIds.id.news_image);
            authorView = (FFTextView) v.findViewById(ResourceIds.id.author);
            timeView = (FFTextView) v.findViewById(ResourceIds.id.time);
            titleView = (FFTextView) v.findViewById(ResourceIds.id.title);
            descriptionView = (FFTextView) v.findViewById(ResourceIds.id.short_description);

            layoutView = (RelativeLayout) v.findViewById(ResourceIds.id.item_news_top_layout);
        }

    }

}
