/*
 * Adapter for poll results. Each cell shows an option title on one line and an icon filled with
 * the option's colour string. Cells are recycled through a ViewHolder, and the title view is
 * configured once when its cell is inflated.
 */
package mobi.ixtevan.baladiyatibase.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.model.PollOption;
import mobi.ixtevan.ui.FFTextView;
import text.view.util.TextViewHelper;

public class PollResultsAdapter extends BaseAdapter {

    LayoutInflater inflater;
    ArrayList<PollOption> results;
    Context context;

    public PollResultsAdapter(Context context, LayoutInflater inflater, ArrayList<PollOption> results) {
        this.context = context;
        this.inflater = inflater;
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int i) {
        return getResult(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public PollOption getResult(int i) {
        return results.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_poll_result_gridview, viewGroup, false);
            holder = new ViewHolder();
            holder.titleView = (FFTextView) view.findViewById(R.id.item_pollresults_icon_title);
            holder.iconView = view.findViewById(R.id.item_pollresults_icon);
            // Single-line mode and the TextViewHelper setup persist on the view, so they run only
            // at inflation and carry over to recycled cells.
            holder.titleView.setSingleLine();
            TextViewHelper.setup(holder.titleView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The icon background must be a GradientDrawable, and getColor() must return a string
        // Color.parseColor accepts, such as "#FF0000". Otherwise the next line throws. The
        // drawable is mutated so each row keeps its own colour.
        holder.titleView.setText(getResult(i).getTitle());
        ((GradientDrawable) holder.iconView.getBackground().mutate()).setColor(Color.parseColor(getResult(i).getColor()));

        return view;
    }


    class ViewHolder {
        View iconView;
        FFTextView titleView;
    }

}
