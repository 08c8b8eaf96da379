package mobi.ixtevan.baladiyatibase.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import mobi.ixtevan.baladiyatibase.utils.VoidCallback;

/**
 * An abstract adapter to be used as a load more helper, if a class extends this class, the
 * sub-classes must call {@link #getView(int, View, ViewGroup)}
 */
public abstract class LoadMoreBaseAdapter extends BaseAdapter {

	private VoidCallback callback;

	public LoadMoreBaseAdapter(VoidCallback callback) {
		this.callback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Binding the last row fires the callback to load more. This happens on every bind of that
		// row, so the callback must tolerate repeats.
		if(position == getCount()-1){
			callback.invoke();
		}
		return convertView;
	}

}
