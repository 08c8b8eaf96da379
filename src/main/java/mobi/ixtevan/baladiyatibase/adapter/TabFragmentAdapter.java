/*
 * Holds the fragments and titles for a tabbed ViewPager in two parallel lists. addFragment appends
 * to both lists together, so each index gives a page and its title; it does not notify the pager
 * of the change.
 */
package mobi.ixtevan.baladiyatibase.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentAdapter extends FragmentStatePagerAdapter {
	private final List<Fragment> fragments = new
            ArrayList<Fragment>();
	private final List<String> titles = new ArrayList<String>();

	public TabFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	public void addFragment(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Relies on addFragment keeping titles the same length as fragments.
		return titles.get(position);
	}
}
