/*
 * Runs the base login setup, then sets the logo_onwhite drawable as the logo shown by the base
 * screen.
 */
package mobi.ixtevan.baladiyetzoukmosbeh.activity;

import android.os.Bundle;

import mobi.ixtevan.baladiyatibase.activity.LoginActivityBase;
import mobi.ixtevan.baladiyetzoukmosbeh.R;

public class LoginActivity extends LoginActivityBase {
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setLogoResource(R.drawable.logo_onwhite);
    }
}
