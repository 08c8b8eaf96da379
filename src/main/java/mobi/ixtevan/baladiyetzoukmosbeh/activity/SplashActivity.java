/*
 * Keeps the base splash setup, but applyImages has an empty body, so the base version of
 * applyImages does not run.
 */
package mobi.ixtevan.baladiyetzoukmosbeh.activity;

import android.os.Bundle;

import mobi.ixtevan.baladiyatibase.activity.SplashActivityBase;

public class SplashActivity extends SplashActivityBase {

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
	}

	@Override
	public void applyImages() {

	}

}
