/*
 * Adapts a list of municipalities for a ListView in a picker, with a case-insensitive name filter
 * and an optional favorite star per row. Two lists are kept: items holds the rows on screen, and
 * allItems holds a full copy that every filter pass rebuilds items from. The last filter text is
 * remembered, so setItems reapplies it to new data. Tapping a row hands the municipality id either
 * to the picker fragment or to the picker activity, depending on how the adapter was created. The
 * row whose id matches the stored selected municipality gets a grey background.
 */
package mobi.ixtevan.baladiyatibase.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.Session;
import mobi.ixtevan.baladiyatibase.activity.MainActivityBase;
import mobi.ixtevan.baladiyatibase.activity.PickFavoriteMunicipalityActivity;
import mobi.ixtevan.baladiyatibase.model.Contact;
import mobi.ixtevan.baladiyatibase.fragment.PickFavoriteMunicipalityFragment;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class MunicipalityListAdapter extends BaseAdapter {
    /**
     * The rows on screen. This is the caller's own list object, so filtering clears and refills
     * the caller's list too.
     */
    ArrayList<Contact> items = new ArrayList<Contact>();
    /**
     * Unfiltered copy of the municipalities. It is the source that filter draws from, so it must
     * hold every item whatever the current filter is.
     */
    ArrayList<Contact> allItems = new ArrayList<Contact>();
    Context context;
    LayoutInflater inflater;
    private boolean selectable = false;
    private boolean fromMainScreen = false;
    /**
     * Lower-cased text of the last filter call; it stays empty until filter is called.
     */
    String filterText = "";

    public MunicipalityListAdapter(Context context, ArrayList<Contact> items, boolean fromMainScreen, boolean isSelectable) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.allItems.addAll(items);
        this.fromMainScreen = fromMainScreen;
        this.selectable = isSelectable;
    }

    /**
     * Replaces the data and keeps the current filter. allItems is refilled before filter runs,
     * because filter clears items, which is this same new list. In the other order the new data
     * would be lost.
     */
    public void setItems(ArrayList<Contact> items) {
        this.items = items;
        this.allItems.clear();
        this.allItems.addAll(items);

        if (TextUtils.isEmpty(filterText))
            notifyDataSetChanged();
        else filter(filterText);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public Contact getMunicipalityAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMunicipalityAt(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageLoader.getInstance();
        // Read once per row. It is compared with the row id below to pick the background colour.
        String favoriteId = LanguageHelper.PreferenceStore.getSelectedMunicipality(context);
        final FavoriteViewHolder holder;
        // A recycled row already has its view holder in its tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceIds.layout.item_pick_fav_municipality, null);
            holder = new FavoriteViewHolder();
            holder.nameView = (FFTextView) convertView.findViewById(ResourceIds.id.pick_fav_mun_adapter_name);
            holder.starView = (FFImageView) convertView.findViewById(ResourceIds.id.pick_fav_mun_adapter_star);

            holder.rootLayout = (RelativeLayout) convertView.findViewById(ResourceIds.id.pick_fav_mun_adapter_layout);
            holder.clickLayout = (RelativeLayout) convertView.findViewById(ResourceIds.id.pick_fav_mun_adapter_layout1);
            holder.arrowView = (FFImageView) convertView.findViewById(ResourceIds.id.pick_fav_mun_adapter_arrow_img);
            convertView.setTag(holder);
        } else
            holder = (FavoriteViewHolder) convertView.getTag();

        // Both branches set visibility, so a recycled row never keeps the arrow or star state of
        // the row it showed before.
        if (selectable)
            holder.arrowView.setVisibility(View.GONE);
        else
            holder.arrowView.setVisibility(View.VISIBLE);

        if (!selectable) {
            holder.starView.setVisibility(View.GONE);
            LanguageHelper.AppUtils.setPaddingDp(convertView.getContext(), holder.clickLayout, 10, 10, 10, 10);
        } else {
            holder.starView.setVisibility(View.VISIBLE);
            // The listener is set again on each bind, so it acts on the position this view now
            // shows. It flips the favorite flag in place, and the redraw updates the star and text
            // colour.
            holder.starView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set favorite/unfavorite and refresh view
                    if (getMunicipalityAt(position).isFavorite())
                        getMunicipalityAt(position).setFavorite(false);
                    else
                        getMunicipalityAt(position).setFavorite(true);
                    notifyDataSetChanged();
                }
            });
        }

        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Requires context to be a MainActivityBase whose fragment manager holds a
                // PickFavoriteMunicipalityFragment tagged with its class name. Otherwise the cast
                // or the null result throws when the row is tapped.
                if (fromMainScreen)
                    ((PickFavoriteMunicipalityFragment) ((MainActivityBase) context).getSupportFragmentManager().findFragmentByTag(PickFavoriteMunicipalityFragment.class.getName())).selectMunicipality(getMunicipalityAt(position).getId());

                // Set Selected and exit
                else {
                    ((PickFavoriteMunicipalityActivity) context).saveFavoriteAndExit(getMunicipalityAt(position).getId());
                }
            }
        });

        // The id is turned into a string to match the stored value, e.g. id 12 becomes "12". A
        // null or empty stored value highlights no row.
        if (favoriteId != null && !favoriteId.equals("") && favoriteId.equals("" + getItemId(position))) {
            holder.rootLayout.setBackgroundColor(convertView.getResources().getColor(ResourceIds.color.light_grey));
        } else
            holder.rootLayout.setBackgroundColor(convertView.getResources().getColor(ResourceIds.color.white));

        holder.nameView.setText(getMunicipalityAt(position).getName());
        // A favorite is drawn blue with a filled star only while the current session is not
        // remembered. In every other case the row uses black text and an empty star.
        if (getMunicipalityAt(position).isFavorite() && !Session.getCurrent().isRemembered()) {
            holder.nameView.setTextColor(context.getResources().getColor(ResourceIds.color.blue));
            holder.starView.setImageDrawable(context.getResources().getDrawable(ResourceIds.drawable.star_selected));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(ResourceIds.color.black));
            holder.starView.setImageDrawable(context.getResources().getDrawable(ResourceIds.drawable.star_unselected));

        }
        return convertView;
    }

    /**
     * Filters the list by name, ignoring case.
     */
    public void filter(String charText) {
        // Uses the default locale. The lower-cased text is stored so that setItems can run the
        // same filter on new data. For example "Ba" keeps every name whose lower-case form
        // contains "ba".
        charText = charText.toLowerCase();
        filterText = charText;

        this.items.clear();
        // An empty query restores every item from allItems.
        if (charText.length() == 0)
            items.addAll(allItems);
        else {
            for (Contact cn : allItems) {
                if (cn.getName().toLowerCase().contains(charText)) {
                    items.add(cn);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views in the row's tag, so getView does not look them up again for
     * recycled rows.
     */
    static class FavoriteViewHolder {
        private FFTextView nameView;
        private FFImageView starView;
        private FFImageView arrowView;
        private RelativeLayout rootLayout;
        private RelativeLayout clickLayout;

    }
}
