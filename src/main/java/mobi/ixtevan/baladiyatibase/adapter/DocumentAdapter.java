/*
 * List adapter for submitted form applications. Each row shows the service name, the application
 * number, the creation date and a coloured status badge with an icon. Rows are recycled through a
 * ViewHolder stored as the view's tag. setDocuments swaps the backing list and redraws, and
 * getItem and getDocument both read by position.
 */
package mobi.ixtevan.baladiyatibase.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.model.FormApplication;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.ui.FFTextView;

public class DocumentAdapter extends BaseAdapter {

    LayoutInflater inflater;

    ArrayList<FormApplication> documents;

    public DocumentAdapter(LayoutInflater inflater, ArrayList<FormApplication> documents) {
        this.inflater = inflater;
        this.documents = documents;
    }

    public ArrayList<FormApplication> getDocuments() {
        return documents;
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    public void setDocuments(ArrayList<FormApplication> documents) {
        this.documents = documents;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return getDocument(i);
    }

    public FormApplication getDocument(int i) {
        return documents.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no row is available for reuse. The new row gets its holder as its tag,
        // so a later reuse skips the lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.item_document, viewGroup, false);
            holder = new ViewHolder();
            holder.titleView = (FFTextView) view.findViewById(R.id.title);
            holder.numberView = (FFTextView) view.findViewById(R.id.document_number);
            holder.appliedDateView = (FFTextView) view.findViewById(R.id.applied_date);
            holder.issuedDateView = (FFTextView) view.findViewById(R.id.issued_date);
            holder.expiryDateView = (FFTextView) view.findViewById(R.id.expiry_date);
            holder.statusView = (FFTextView) view.findViewById(R.id.status);
            holder.statusLayout = view.findViewById(R.id.status_layout);
            holder.iconView = (ImageView) view.findViewById(R.id.icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }



        FormApplication document = getDocument(i);
        if (document != null) {
            // A document with no service shows "--" as its title.
            if (document.getServices() != null) {
                holder.titleView.setText(document.getServices().getName());
            } else {
                holder.titleView.setText("--");
            }

            // Empty strings become "--", so a number "" shows as "--", while a number "A12" is
            // shown unchanged.
            holder.appliedDateView.setText(document.getCreatedDate().equals("")?"--":document.getCreatedDate());
            holder.numberView.setText(document.getAppNumber().equals("")?"--":document.getAppNumber());

            int icon;

            // Status is matched case-insensitively, so "pending" and "PENDING" both give the grey
            // badge and "ready" gives green. Any other value, including an unknown one, falls to
            // the red rejected badge.
            if (document.getFormStatus().equalsIgnoreCase("Pending")) {

                holder.statusView.setText(view.getResources().getString(R.string.pending));
                holder.statusLayout.setBackgroundColor(view.getResources().getColor(R.color.dark_grey));
                icon = R.drawable.pending;
            } else if (document.getFormStatus().equalsIgnoreCase("Ready")) {
                holder.statusView.setText(view.getResources().getString(R.string.ready));
                holder.statusLayout.setBackgroundColor(view.getResources().getColor(R.color.green));
                icon = R.drawable.done;
            } else {
                holder.statusView.setText( view.getResources().getString(R.string.rejected));
                holder.statusLayout.setBackgroundColor(view.getResources().getColor(R.color.red));
                icon = R.drawable.refused;
            }

            // For Arabic the icon is placed to the right of the status text, otherwise to its
            // left. The arguments are left, top, right, bottom.
            if(LanguageHelper.getLanguage().equals("ar")) {
                holder.statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
            }else{
                holder.statusView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            }
        }


        return view;
    }

    private class ViewHolder {
        FFTextView titleView;
        FFTextView numberView;
        FFTextView appliedDateView;
        FFTextView issuedDateView;
        FFTextView expiryDateView;
        FFTextView statusView;
        View statusLayout;
        ImageView iconView;
    }

}
