/*
 * Shows ServiceItem entries as rows with a title and an icon, reading each item as a Form, and
 * routes taps by the adapter's type and category. With a category, "list" and "service" items open
 * a menu through AppUtils.openMenu; every other tap opens ItemDetailActivity with the item, the
 * type and the logged-in flag. Load-more comes from LoadMoreBaseAdapter: getView calls
 * super.getView, which invokes the callback when the last row is bound. The extras map is used
 * only to resolve each item's raw JSON before a menu opens.
 */
package mobi.ixtevan.baladiyatibase.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.activity.ItemDetailActivity;
import mobi.ixtevan.baladiyatibase.model.ApiSource;
import mobi.ixtevan.baladiyatibase.model.Form;
import mobi.ixtevan.baladiyatibase.model.ServiceItem;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.AppUtils;
import mobi.ixtevan.baladiyatibase.utils.VoidCallback;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

/*
 * Items are kept as ServiceItem; the rows read them as Forms.
 */
public class ItemListAdapter extends LoadMoreBaseAdapter {

    /**
     * getCount reads this list with no null check, so it must be non-null.
     */
    private ArrayList<ServiceItem> items;
    private String type;
    private ApiSource category;
    private Activity activity;
    private HashMap<String, Object> extras;
    private boolean loggedIn;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ItemListAdapter(Activity activity, ArrayList<ServiceItem> serviceItems,
                           String type, ApiSource category, HashMap<String, Object> extras, boolean loggedIn, VoidCallback callback) {
        // LoadMoreBaseAdapter keeps this callback and invokes it when the last position is bound.
        super(callback);
        this.activity = activity;
        this.items = serviceItems;
        this.type = type;
        this.category = category;
        this.extras = extras;
        this.loggedIn = loggedIn;
    }

    public void setItems(ArrayList<ServiceItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ServiceItem getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ServiceItem serviceItem = getItemAt(position);
        // Every type builds the same row, and every ServiceItem must be a Form, or the cast
        // throws ClassCastException.
        final Form form = (Form) serviceItem;
        ItemListHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the row root takes no layout params from the
            // list.
            convertView = activity.getLayoutInflater().inflate(ResourceIds.layout.item_list, null);
            holder = new ItemListHolder();
            holder.titleTxt = (FFTextView) convertView.findViewById(ResourceIds.id.title);
            holder.iconImage = (FFImageView) convertView.findViewById(ResourceIds.id.item_list_icon);
            holder.arrowImage = (FFImageView) convertView.findViewById(ResourceIds.id.arrowRight);
            convertView.setTag(holder);
        } else {
            holder = (ItemListHolder) convertView.getTag();
        }
        // Only "en" aligns the title left; any other language aligns it right.
        if (LanguageHelper.getLanguage().equals("en")) {
            holder.titleTxt.setGravity(Gravity.LEFT);
        } else {
            holder.titleTxt.setGravity(Gravity.RIGHT);
        }
        holder.titleTxt.setText(form.getTitle());
        holder.iconImage.setImageUrl(form.getImage());
        // Logs the image URL and the description joined with no separator.
        AppUtils.logDebug(form.getImage() + form.getDescription());
        // A new listener is set on every bind, capturing this item, so a recycled row opens the
        // item it now shows.
        convertView.setOnClickListener(new ItemClickListener(serviceItem));

        // The superclass only checks whether this is the last position and invokes the callback;
        // for 20 items, binding position 19 asks for more. Its return value is ignored because it
        // just returns the view passed in.
        super.getView(position, convertView, parent);
        return convertView;
    }

    private class ItemClickListener implements View.OnClickListener {

        private ServiceItem item;

        public ItemClickListener(ServiceItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // With a null category every tap goes to the detail screen whatever the type. With a
            // category, "list" and "service" differ only in the mode string passed to openMenu,
            // and any other type falls through to the detail screen.
            if (category != null && type.equals("list")) {
                // Open the menu of the list item
                AppUtils.openMenu(
                        activity, category,
                        AppUtils.resolveJsonParams(item.getRaw(), extras), item, "list"
                );
            } else if (category != null && type.equals("service")){
                // Open the menu of the service item
                AppUtils.openMenu(
                        activity, category,
                        AppUtils.resolveJsonParams(item.getRaw(), extras), item, "service"
                );
            } else {
                Intent intent = new Intent(activity,
                        ItemDetailActivity.class);
                // putExtra takes an object only as Serializable or Parcelable, so ServiceItem must
                // be one of those.
                intent.putExtra("item_to_show", item);
                // Pass the item type to the details screen
                intent.putExtra("item_type", type);
                // The flag is the value captured at construction, not the login state at the time
                // of the tap.
                intent.putExtra("logged_in_item_details", loggedIn);
                activity.startActivity(intent);
            }
        }

    }

    /**
     * Looked up once per inflated row and reused for every item bound to it.
     */
    class ItemListHolder {
        FFTextView titleTxt;
        FFImageView iconImage;
        FFImageView arrowImage;
    }
}
