/*
 * Customizes the shared about screen: after the base setup runs, it sets the logo_onwhite drawable
 * as the logo and white as the background color.
 */
package mobi.ixtevan.baladiyetzoukmosbeh.activity;

import android.os.Bundle;

import mobi.ixtevan.baladiyatibase.activity.AboutActivityBase;
import mobi.ixtevan.baladiyetzoukmosbeh.R;

public class AboutActivity extends AboutActivityBase {
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setLogoResource(R.drawable.logo_onwhite);
        setBackgroundColorRes(	R.color.white);

    }
}
