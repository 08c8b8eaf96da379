/*
 * Binds a list of Assessment records to rows of the dues-requests layout, reusing inflated rows
 * through a DuesHolder kept as each row's tag. setItems swaps the list and asks the attached list
 * view to redraw, getCount treats a null list as empty, and getView reads each row through
 * getItemAt. Each row shows a request number, a creation date, the property number and the
 * estimate with its currency. A paid marker and the background colours are switched by the
 * record's status and seen flag.
 */
package mobi.ixtevan.baladiyatibase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

import lib.ui.text.TextStyler;
import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.model.Assessment;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.AppUtils;
import mobi.ixtevan.ui.FFTextView;

public class DuesRequestsAdapter
        extends BaseAdapter {

    /**
     * May be null: getCount then reports zero, so the list never asks getView for a row.
     */
    ArrayList<Assessment> items;
    LayoutInflater inflater;
    Context context;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public DuesRequestsAdapter(Context context, LayoutInflater inflater, ArrayList<Assessment> items) {
        this.context = context;
        this.inflater = inflater;
        this.items = items;
    }

    public void setItems(ArrayList<Assessment> items) {
        this.items = items;
        // notifyDataSetChanged makes the attached list query getCount again and rebind its visible
        // rows; without it the old rows stay on screen.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
     */
    public Assessment getItemAt(int position){
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DuesHolder holder;
        if (view == null) {
            // Passing the parent with attachToRoot false applies the parent's layout params to the
            // row root but leaves attaching the row to the list.
            view = inflater.inflate(ResourceIds.layout.item_dues_requests, viewGroup, false);
            holder = new DuesHolder();
            holder.requestNumberTxt = (FFTextView) view.findViewById(ResourceIds.id.item_dues_request_number_txt);
            holder.dateTxt = (FFTextView) view.findViewById(ResourceIds.id.item_dues_date_txt);
            holder.municipalityNameTxt = (FFTextView) view.findViewById(ResourceIds.id.item_dues_municipality_name_txt);
            holder.municipalityValueTxt = (FFTextView) view.findViewById(ResourceIds.id.item_dues_municipality_name_value_txt);
            holder.propertyNumberTxt = (FFTextView) view.findViewById(ResourceIds.id.item_dues_proprety_number_txt);
            holder.propertyValueTxt = (FFTextView) view.findViewById(ResourceIds.id.item_dues_proprety_number_value_txt);
            holder.feesTxt = (FFTextView) view.findViewById(ResourceIds.id.item_dues_fees_txt);
            holder.feesValueTxt = (FFTextView) view.findViewById(ResourceIds.id.item_dues_fees_value_txt);
            holder.payedTxt = (FFTextView) view.findViewById(ResourceIds.id.payed_txt);
            holder.contentLayout = (LinearLayout)view.findViewById(ResourceIds.id.linear_1);
            holder.payedLayout = (LinearLayout)view.findViewById(ResourceIds.id.payed_layout);

            // Caching the holder in the tag lets a recycled row skip every findViewById lookup.
            view.setTag(holder);
        } else {
            holder = (DuesHolder) view.getTag();
        }
        final Assessment requestItem = getItemAt(i);

        // The default-format result is used only as an emptiness test: when it is "" the row shows
        // "--", otherwise the timestamp is formatted again with "dd MMM yyyy".
        String startDateStr = AppUtils.formatTimestampDefault(requestItem.getCreatedAt(), 1000L);
        holder.dateTxt.setText((startDateStr.equals(""))? "--":AppUtils.formatTimestamp(requestItem.getCreatedAt(), 1000L, "dd MMM yyyy"));

        // For id 42 the text is the request_number string, a space, then "42".
        holder.requestNumberTxt.setText(this.context.getString(ResourceIds.string.request_number).concat(" ".concat(requestItem.getId() + "")));
        holder.propertyValueTxt.setText(requestItem.getPropertyNumber());
        // The estimate goes through formatDecimal, then " \n" and the currency string are
        // appended, so the currency sits on a second line.
        holder.feesValueTxt.setText(AppUtils.formatDecimal(requestItem.getEstimate().doubleValue()).concat(" \n").concat(view.getContext().getString(ResourceIds.string.lebanese_currency)));
        // Status "1" shows the paid layout on a grey content background, and any other status
        // hides it on white. Both branches set both properties because a recycled row still holds
        // the previous record's state.
        if(requestItem.getStatus().equals("1")){
            holder.payedLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setBackgroundResource(ResourceIds.color.light_grey);
        } else {
            holder.payedLayout.setVisibility(View.GONE);
            holder.contentLayout.setBackgroundResource(ResourceIds.color.white);
        }
        // Seen flag 1 colours the whole row light grey and any other value white. This sets the
        // outer row view, while the status check above sets the inner content layout.
        if (requestItem.getSeen() == 1) {
            view.setBackgroundColor(view.getContext().getResources().getColor(ResourceIds.color.light_grey));
        }else {
            view.setBackgroundColor(view.getContext().getResources().getColor(ResourceIds.color.white));
        }
        TextStyler.apply(holder.payedTxt);
        return view;
    }

    /**
     * Built once per inflated row and reused for every record bound to that row.
     */
    private class DuesHolder {

        LinearLayout contentLayout;
        LinearLayout payedLayout;
        FFTextView requestNumberTxt;
        FFTextView dateTxt;
        FFTextView municipalityNameTxt;
        FFTextView municipalityValueTxt;
        FFTextView propertyNumberTxt;
        FFTextView propertyValueTxt;
        FFTextView feesTxt;
        FFTextView feesValueTxt;
        FFTextView payedTxt;

    }
}
