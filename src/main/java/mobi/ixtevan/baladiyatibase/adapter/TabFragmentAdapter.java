package mobi.ixtevan.baladiyatibase.adapter;

import android.support.v4.a.s;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments and titles are kept in parallel lists. addFragment appends to both, so index i in each
 * always refers to the same tab.
 */
public class TabFragmentAdapter extends s {
	private final List<android.support.v4.a.i> fragments = new
            ArrayList<android.support.v4.a.i>();
	private final List<String> titles = new ArrayList<String>();

	public TabFragmentAdapter(android.support.v4.a.n fm) {
		super(fm);
	}

	@Override
	public android.support.v4.a.i a(int position) {
		return fragments.get(position);
	}

	@Override
	public int b() {
		return fragments.size();
	}

	public void addFragment(android.support.v4.a.i fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}

	@Override
	public CharSequence b(int position) {
		return titles.get(position);
	}
}
