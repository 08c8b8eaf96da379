/*
 * Shows a single-choice list inside the configurable dialog. ListBuilder turns each item into a
 * string with toString and stores the list and an optional preselected index in the arguments.
 * createCustomView builds a ListView from those strings, marks the preselected row once the list
 * is laid out, and on a tap reports the checked position to the host's ListCallback and then
 * dismisses. The type parameter only affects what setItems accepts; the fragment itself handles
 * only strings.
 */
package mobi.ixtevan.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ListDialogFragment<T> extends ConfigurableDialogFragment {
    protected static final String ARG_ITEMS = (ListDialogFragment.class.getName() + "i");
    protected static final String ARG_SELECTED_INDEX = (ListDialogFragment.class.getName() + "s");
    /**
     * Cached, so repeated calls to createCustomView return the same view.
     */
    ListView listView;

    public static class ListBuilder<T> extends Builder {
        ArrayList<String> items;
        /**
         * -1 means no row is preselected, and createCustomView then skips the selection step.
         */
        int selectedIndex = -1;

        public ListBuilder(boolean hostIsActivity, int requestCode) {
            super(hostIsActivity, requestCode);
        }

        public ListBuilder<T> setItems(ArrayList<T> values) {
            // Each call replaces the earlier items; a null element throws on toString.
            items = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                items.add(values.get(i).toString());
            }
            return this;
        }

        @Override
        protected DialogFragment newFragment() {
            return new ListDialogFragment();
        }


        @Override
        protected Bundle fillArguments(Bundle bundle) {
            Bundle arguments = super.fillArguments(bundle);
            arguments.putInt(ARG_SELECTED_INDEX, selectedIndex);
            // The strings are stored as a Serializable ArrayList and read back under the same key
            // in createCustomView.
            arguments.putSerializable(ARG_ITEMS, items);
            return arguments;
        }
    }

    public interface ListCallback extends Callback {
        void onItemSelected(int position, int requestCode);
    }


    @Override
    protected View createCustomView() {
        if (listView != null) {
            return listView;
        }
        listView = new ListView(LayoutInflater.from(getActivity()).getContext());
        listView.setId(android.R.id.list);
        listView.setItemsCanFocus(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A fully transparent cache hint, so the list takes no solid background while scrolling.
        listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
        listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, (ArrayList) getArguments().getSerializable(ARG_ITEMS)));
        listView.requestFocusFromTouch();
        if (getArguments().getInt(ARG_SELECTED_INDEX) != -1) {
            // Posting defers the selection until the list has been attached and filled. For
            // example, index 2 selects row 2, checks it and scrolls to it.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(getArguments().getInt(ARG_SELECTED_INDEX));
                    listView.setItemChecked(getArguments().getInt(ARG_SELECTED_INDEX), true);
                    listView.smoothScrollToPosition(getArguments().getInt(ARG_SELECTED_INDEX));
                }
            });
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getArguments().getBoolean(ARG_HOST_IS_ACTIVITY)) {
                    ((ListCallback) getActivity()).onItemSelected(listView.getCheckedItemPosition(), getArguments().getInt(ARG_REQUEST_CODE));
                } else {
                    ((ListCallback) getTargetFragment()).onItemSelected(listView.getCheckedItemPosition(), getArguments().getInt(ARG_REQUEST_CODE));
                }
                // The dialog closes only after the host has received the selection.
                dismiss();
            }
        });
        return listView;
    }
}
