/*
 * Binds Notification entries to inbox rows showing a date and a title, and asks the caller for
 * more data through a callback whenever the last row is bound. The date formatter and the language
 * code are created once in the constructor and reused for every row. The date's typeface depends
 * on the notification's seen flag and on the language.
 */
package mobi.ixtevan.baladiyatibase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import mobi.ixtevan.baladiyatibase.BaseApplication;
import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.model.Notification;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.baladiyatibase.utils.VoidCallback;
import mobi.ixtevan.ui.FFRelativeLayout;
import mobi.ixtevan.ui.FFTextView;

public class InboxAdapter extends BaseAdapter {
    /**
     * The empty list is replaced by the constructor argument; getCount has no null check, so a
     * null list throws there.
     */
    ArrayList<Notification> items = new ArrayList<Notification>();
    Context context;
    private VoidCallback callback;
    private SimpleDateFormat dateFormat;
    String locale;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public InboxAdapter(Context context, ArrayList<Notification> items,  VoidCallback callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
        // The pattern gives a two-digit day and month and a four-digit year separated by " - ",
        // with a trailing space, in the default locale and time zone.
        this.dateFormat = new SimpleDateFormat("dd - MM - yyyy ");
        // Cached here, so a language change after construction does not reach the later "en"/"fr"
        // checks.
        this.locale = LanguageHelper.getLanguage();
    }

    public void setItems(ArrayList<Notification> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    public Notification getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Notification item = getItemAt(position);
        InboxHolder holder;
        if (convertView == null) {
            holder = new InboxHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceIds.layout.item_inbox, parent, false);
            holder.rootLayout = (FFRelativeLayout) convertView.findViewById(ResourceIds.id.rlMain);
            holder.dateTxt = (FFTextView) convertView.findViewById(ResourceIds.id.notificationDate);
            holder.contentTxt = (FFTextView) convertView.findViewById(ResourceIds.id.notificationContent);
            convertView.setTag(holder);
        } else {
            holder = (InboxHolder) convertView.getTag();
        }
        // createdAt is taken as seconds; multiplying by the long 1000L gives milliseconds in long
        // arithmetic, so large second counts cannot overflow an int.
        Date notificationDate = new Date(item.createdAt * 1000L);
        String date = dateFormat.format(notificationDate);
        holder.dateTxt.setText(date);

        holder.contentTxt.setText(item.title);

        // Seen 0 gets a heavier typeface and seen 1 a regular one, chosen per language. The unseen
        // Arabic test reads the language live, while every other test uses the cached locale. No
        // typeface is set for other seen values or languages.
        if(item.seen == 0){
            if(LanguageHelper.getLanguage().equals("ar")){
                holder.dateTxt.setTypeface(BaseApplication.semiBoldTypeface);
            }
            else if(locale.equals("en") || locale.equals("fr")){
                holder.dateTxt.setTypeface(BaseApplication.boldTypeface);
            }

        }
        else if(item.seen == 1){
            if(locale.equals("ar")){
                holder.dateTxt.setTypeface(BaseApplication.regularTypeface);
            }
            else if(locale.equals("en") || locale.equals("fr")){
                holder.dateTxt.setTypeface(BaseApplication.romanTypeface);
            }

        }

        // The callback fires on every bind of the last position, so scrolling back to the end can
        // call it again. The callback must be non-null.
        if (position == this.getCount() - 1) {
            callback.invoke();
        }
        return convertView;
    }

    static class InboxHolder {
        private FFRelativeLayout rootLayout;
        private FFTextView dateTxt;
        private FFTextView contentTxt;
    }
}
