/*
 * Builds the About screen. Once the layout from getLayoutResId is inflated, initData binds the
 * views, sets the title and the version name, and wires the back button and the developer icon. A
 * long press on the icon shows a toast with the numeric build code and the device identifier
 * stored in the push feature's preferences. A plain tap opens a web page through setupIconClick,
 * which subclasses may override. setLogoResource and setBackgroundColorRes restyle the screen and
 * depend on initData having bound the views first.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.framework.feature.push.PushFeature;
import mobi.ixtevan.session.SessionManager;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class AboutActivityBase extends BaseActivity {

    View backButton,developerIcon;
    protected RelativeLayout mainLayout;
    private FFTextView titleView, versionText;
    private FFImageView  logoView;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        trackScreen("About App");

        backButton = findViewById(R.id.back);
        titleView = (FFTextView) findViewById(R.id.page_title);
        versionText = (FFTextView) findViewById(R.id.activity_about_version_number_txt);
        logoView = (FFImageView) findViewById(R.id.view3);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout_about);
        developerIcon =  findViewById(R.id.imageView_figjam_icon);
        titleView.setText(getString(R.string.about));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Puts the label and the human-readable version name on two lines, for example the label,
        // a newline, then the name.
        versionText.setText(getString(R.string.app_version) + "\n" + LanguageHelper.AppUtils.getPackageInfo(this).versionName);

        developerIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                String version = "";
                // When no device id was ever saved, devid is null and string concatenation shows
                // it in the toast as the text "null".
                String devid = SessionManager.getPreferences(PushFeature.class).getString("deviceid", null);
                try {
                    // versionCode is the integer build number, unlike the versionName shown on
                    // screen.
                    version = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException ex) {
                    // version stays empty
                }

                Toast.makeText(hostContext, "Build: " + version+"\nDevice ID: " + devid, Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so the plain click listener set in
                // setupIconClick does not also fire.
                return true;
            }
        });

        // Called last so that developerIcon is already bound when an override runs.
        setupIconClick();
    }

    protected void setupIconClick() {
        developerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LanguageHelper.AppUtils.openUrl(hostContext, "https://developer.example/");
            }
        });
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_about;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Works only after initData has bound logoView.
     */
    public void setLogoResource(int res) {
        logoView.setImageResource(res);
    }

    public void setBackgroundColorRes(int res) {
        // Clearing the background resource first drops any drawable set by the layout, so the
        // plain colour replaces it. res must be a colour resource id, not a colour value.
        mainLayout.setBackgroundResource(0);
        mainLayout.setBackgroundColor(ContextCompat.getColor(hostContext, res));
    }

}
