/*
 * Hides the favorites row of the base profile screen instead of binding a click to it.
 */
package mobi.ixtevan.baladiyetzoukmosbeh.activity;

import android.view.View;

import mobi.ixtevan.baladiyatibase.activity.ProfileActivityBase;

public class ProfileActivity extends ProfileActivityBase {

	@Override
	protected void bindFavoriteClick() {
		favoriteLayout.setVisibility(View.GONE);
	}
}
