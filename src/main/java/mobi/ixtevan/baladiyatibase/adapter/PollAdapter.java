/*
 * List adapter that shows one title line per poll. Rows are recycled through a ViewHolder kept in
 * each view's tag. getItem and getPoll both return the poll at a position, and getItemId returns 0
 * for every row.
 */
package mobi.ixtevan.baladiyatibase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.model.Poll;
import mobi.ixtevan.ui.FFTextView;

public class PollAdapter extends BaseAdapter {

    LayoutInflater inflater;
    ArrayList<Poll> polls;
    Context context;

    public PollAdapter(Context context, LayoutInflater inflater, ArrayList<Poll> polls) {
        this.context = context;
        this.inflater = inflater;
        this.polls = polls;
    }

    @Override
    public int getCount() {
        return polls.size();
    }

    @Override
    public Object getItem(int i) {
        return getPoll(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public Poll getPoll(int i) {
        return polls.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_poll, viewGroup, false);
            holder = new ViewHolder();
            holder.textView = (FFTextView) view.findViewById(R.id.text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The text is set on every bind, so a reused row never keeps the previous poll's title.
        holder.textView.setText(getPoll(i).getTitleText());
        return view;
    }


    class ViewHolder {
        FFTextView textView;
    }

}
