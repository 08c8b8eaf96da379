/*
 * Lists news file attachments in a ListView with single-choice selection. Each row shows the file
 * name and a radio image whose selected state mirrors the file's own selected flag. Tapping an
 * unselected row marks that file selected and clears the flag on every file with a different id,
 * then redraws the list. Tapping a row that is already selected changes nothing.
 */
package mobi.ixtevan.baladiyatibase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.model.NewsFile;
import mobi.ixtevan.ui.FFTextView;

public class PdfListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<NewsFile> items;

    public PdfListAdapter(Context ctx, LayoutInflater inflater, ArrayList<NewsFile> items) {
        this.context = ctx;
        this.inflater = inflater;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public NewsFile getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PdfViewHolder holder;
        // Child views are looked up once per inflated row and kept in its tag for reuse.
        if (convertView == null) {
            holder = new PdfViewHolder();
            convertView = inflater.inflate(ResourceIds.layout.item_pdf, parent, false);
            holder.checkBox = (ImageView) convertView.findViewById(ResourceIds.id.imageview_radio_button);
            holder.nameView = (FFTextView) convertView.findViewById(ResourceIds.id.textview_pdf_name);
            convertView.setTag(holder);
        } else
            holder = (PdfViewHolder) convertView.getTag();

        final NewsFile file = getItemAt(position);
        holder.checkBox.setSelected(file.isSelected());
        holder.nameView.setText(file.getFileName());


        final PdfViewHolder clickHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check reads the radio view, which shows the state of the file last bound to
                // this row. For three files with the second tapped, the second becomes selected
                // and the first and third are cleared.
                if (!clickHolder.checkBox.isSelected()) {
                    file.setSelected(true);
                    for (int i = 0; i < items.size(); i++) {
                        // Files are matched by id, so any other file that shares the tapped file's
                        // id keeps its current flag.
                        if (items.get(i).getId() != file.getId()) {
                            items.get(i).setSelected(false);
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    class PdfViewHolder {
        FFTextView nameView;
        ImageView checkBox;
    }
}
