/*
 * Uses the base inbox screen unchanged; initData only defers to the base setup.
 */
package mobi.ixtevan.baladiyetzoukmosbeh.activity;

import android.os.Bundle;

import mobi.ixtevan.baladiyatibase.activity.InboxActivityBase;

public class InboxActivity extends InboxActivityBase {
	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
	}
}
