/*
 * Runs the base sign-up setup, then sets the logo_onwhite drawable as the profile image through
 * the base setter.
 */
package mobi.ixtevan.baladiyetzoukmosbeh.activity;

import android.os.Bundle;

import mobi.ixtevan.baladiyatibase.activity.SignUpActivityBase;
import mobi.ixtevan.baladiyetzoukmosbeh.R;

public class SignUpActivity extends SignUpActivityBase {
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setProfileImage(R.drawable.logo_onwhite);
    }
}
