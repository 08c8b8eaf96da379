/*
 * Shows NewsItem entries as rows holding a main image and a title, recycling rows through an
 * InMunicipalityHolder stored in each view's tag. The items and inflater fields have no
 * constructor here, so both must be assigned before the list asks for rows. getCount reads
 * items.size() with no null check.
 */
package mobi.ixtevan.baladiyatibase.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.model.NewsItem;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class InMunicipalityAdapter extends BaseAdapter {
    ArrayList<NewsItem> items;
    LayoutInflater inflater;

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        InMunicipalityHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the row root takes no layout params from the
            // list.
            convertView = inflater.inflate(ResourceIds.layout.item_in_municipality, null);
            holder = new InMunicipalityHolder();
            holder.titleTxt = (FFTextView) convertView.findViewById(ResourceIds.id.about_municipality_adapter_title);
            holder.image = (FFImageView) convertView.findViewById(ResourceIds.id.about_municipality_adapter_image);
            convertView.setTag(holder);
        } else {
            holder = (InMunicipalityHolder) convertView.getTag();
        }
        // Image URL and title are set on every bind so a recycled row shows the current item.
        holder.image.setImageUrl(items.get(i).getMainImageUrl());
        holder.titleTxt.setText(items.get(i).getTitle());

        return convertView;
    }

    static class InMunicipalityHolder {
        private FFImageView image;
        private FFTextView titleTxt;
    }
}
