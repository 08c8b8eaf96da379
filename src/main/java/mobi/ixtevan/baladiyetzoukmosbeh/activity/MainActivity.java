/*
 * Keeps the base main screen; the municipality picker override only calls the base version.
 */
package mobi.ixtevan.baladiyetzoukmosbeh.activity;

import mobi.ixtevan.baladiyatibase.activity.MainActivityBase;

public class MainActivity extends MainActivityBase {

	@Override
	protected void setupMunicipalityPicker(){


		super.setupMunicipalityPicker();

	}

}
