/*
 * Picks the first real screen at launch and then finishes, so the splash never stays behind the
 * screen it opens. With login required, the Session's active, verified and remembered flags decide
 * between home and login. Without it, the stored municipality choice decides between home and the
 * picker.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.Session;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.utils.ActivityRegistry;
import mobi.ixtevan.baladiyatibase.utils.AppConfig;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.PreferenceStore;

/**
 * Launcher screen. It opens the home screen when a signed-in or guest session is stored, and the
 * login screen otherwise. An app without required login goes home once a municipality is chosen,
 * and to the municipality picker before that.
 */
public class SplashActivityBase extends BaseActivity {

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_splash;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        applyImages();

        Session session = Session.getInstance(this);
        Class<? extends Activity> next;
        if (AppConfig.getInstance().getLoginRequired()) {
            // Either flag counts as signed in: e.g. active false with verified true goes to the
            // main screen.
            boolean signedIn = session.isActiveFlag() || session.isVerifiedFlag();
            next = signedIn || session.isRemembered() ? ActivityRegistry.mainActivity : ActivityRegistry.loginActivity;
        } else {
            // An empty stored municipality means none has been chosen yet, so the picker comes
            // first.
            next = PreferenceStore.getSelectedMunicipality(this).isEmpty() ? PickFavoriteMunicipalityActivity.class
                    : ActivityRegistry.mainActivity;
        }

        startActivity(new Intent(this, next));
        // Finishing removes the splash, so back from the next screen does not return here.
        finish();
    }

    /**
     * Shows the app icon on the splash screen.
     */
    public void applyImages() {
        ((ImageView) findViewById(R.id.splash_image)).setImageResource(getApplicationInfo().icon);
    }
}
