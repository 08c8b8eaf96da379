/*
 * Lists Department entries, each row showing a logo, the department name and its number, with an
 * icon that opens the phone dialer prefilled with that number. Rows are recycled through an
 * EmergencyHolder kept in the view's tag. setItems only swaps the list reference and does not call
 * notifyDataSetChanged, so visible rows keep their old content until the list rebinds them.
 */
package mobi.ixtevan.baladiyatibase.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.model.Department;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.AppUtils;
import mobi.ixtevan.ui.FFImageView;

public class EmergencyNumbersAdapter extends BaseAdapter {

    ArrayList<Department> items;
    Context context;
    LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public EmergencyNumbersAdapter(Context context, LayoutInflater inflater, ArrayList<Department> items) {
        this.context = context;
        this.inflater = inflater;
        this.items = items;
    }

    public void setItems(ArrayList<Department> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public Department getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Declared final so the click listener created below captures the department for this
        // position.
        final Department department = getItemAt(i);
        EmergencyHolder holder;
        if (view == null) {
            view = inflater.inflate(ResourceIds.layout.item_emergency_numbers_listview, viewGroup, false);
            holder = new EmergencyHolder();
            holder.logoImage = (FFImageView) view.findViewById(ResourceIds.id.logo1);
            holder.iconImage = (ImageView)view.findViewById(ResourceIds.id.icon1);
            holder.titleTxt = (TextView) view.findViewById(ResourceIds.id.item_emerg_num_title);
            holder.numberTxt = (TextView) view.findViewById(ResourceIds.id.item_emerg_num_number);

            view.setTag(holder);
        } else {
            holder = (EmergencyHolder) view.getTag();
        }

        holder.logoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is loaded with options built around the emergency_general_icon drawable.
        holder.logoImage.loadImage(department.getIconUrl(), AppUtils.createImageOptions(ResourceIds.drawable.emergency_general_icon));
        holder.titleTxt.setText(department.getName());
        holder.numberTxt.setText(department.getNumber());
        // The colour is reset on every bind so a recycled row never carries another colour over.
        holder.numberTxt.setTextColor(ContextCompat.getColor(context, ResourceIds.color.black));
        // A new listener replaces the old one on every bind, so a recycled row dials the
        // department it now shows, not the one it showed before.
        holder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Concatenating with "" turns the number into a String whatever its declared type.
                dial(department.getNumber() + "");
            }
        });

        return view;
    }

    private void dial(String number) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call. For
        // "112" the data URI is "tel:112".
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    class EmergencyHolder {
        FFImageView logoImage;
        ImageView iconImage;
        TextView titleTxt;
        TextView numberTxt;
    }

}
