/*
 * Configures the application for one municipality. initConfig builds the shared AppConfig,
 * registerModules wires the framework features, and onInitialize fills ActivityRegistry with this
 * app's screens. When its builder runs, the push module reads the push app id from AppConfig and
 * the launcher class from ActivityRegistry. Widgets elsewhere look modules up by id, such as
 * CustomTextField fetching the typeface feature under feature_fonts, so those ids must be
 * registered here.
 */
package mobi.ixtevan.baladiyetzoukmosbeh;

import java.util.HashMap;

import mobi.ixtevan.baladiyatibase.BaseApplication;
import mobi.ixtevan.baladiyatibase.push.PushHandler;
import mobi.ixtevan.baladiyatibase.utils.ActivityRegistry;
import mobi.ixtevan.baladiyatibase.utils.AppConfig;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.PreferenceStore;
import mobi.ixtevan.baladiyatibase.utils.MunicipalitySettings;
import mobi.ixtevan.baladiyatibase.utils.SplashOverlay;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.AboutActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.InboxActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.InboxDetailsActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.LoginActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.MainActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.ProfileActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.SignUpActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.SplashActivity;
import mobi.ixtevan.framework.ModularApplication.ModuleRegistry;
import mobi.ixtevan.framework.feature.errorreporting.ErrorReportingFeature;
import mobi.ixtevan.framework.feature.imageloader.ImageLoaderFeature;
import mobi.ixtevan.framework.feature.push.PushFeature;
import mobi.ixtevan.framework.feature.typeface.TypefaceFeature;

public class App extends BaseApplication {


    @Override
    protected void initConfig() {
        super.initConfig();
        // The push registration below reads AppConfig.getInstance().getPushApp(), so this config
        // must already be built when registerModules runs.
        new AppConfig.ConfigBuilder().setVerbose(true)
                .setLoginRequired(true)
                .setPushApp(getString(R.string.push_app_id))
                .setMunicipalityId(19)
                .setMunicipalityName("زوق مصبح")
                .setFileProviderAuthority("mobi.ixtevan.baladiyetzoukmosbeh.provider")
                .build();
    }

    @Override
    public void registerModules(ModuleRegistry moduleRegistry) {
        super.registerModules(moduleRegistry);


        // This is assigned after the superclass registration, so it overrides any value set there.
        debugEnabled = false;

        // Error Reporting
        moduleRegistry.register(R.id.feature_errorreporting, ErrorReportingFeature.class,
                ErrorReportingFeature.createArgs(R.string.errorreporting_title, R.string.errorreporting_message, R.mipmap.ic_launcher));

        // ImageLoader
        moduleRegistry.register(R.id.feature_imageloading, ImageLoaderFeature.class, ImageLoaderFeature.emptyArgs());


        // The two arrays line up by position: "ar" with true, and "en" and "fr" with false.
        String[] languages = new String[]{"ar", "en", "fr"};

        boolean[] languageFlags = new boolean[]{true, false, false};
        // Multi language
        moduleRegistry.register(R.id.feature_multilanguage, MunicipalitySettings.class, MunicipalitySettings.createArgs(
                languages, languageFlags, "ar", "en", PreferenceStore.getSelectedMunicipality(getApplicationContext())
        ));


        // Push
        moduleRegistry.register(R.id.feature_push, PushFeature.class,
                new PushFeature.Builder(getString(R.string.push_id), AppConfig.getInstance().getPushApp(), ActivityRegistry.launcherActivity)
                        .setIcon(R.mipmap.ic_launcher)
                        .setSmallIcon(R.mipmap.ic_silouhette)
                        .setHandler(PushHandler.class).setTitle(getString(R.string.app_name))
                        .setDebug(false).build());


        // Overlay
        int[] loaderIds = new int[]{R.drawable.loader_zouk_01, R.drawable.loader_zouk_03, R.drawable.loader_zouk_05,
                R.drawable.loader_zouk_07, R.drawable.loader_zouk_09, R.drawable.loader_zouk_11,
                R.drawable.loader_zouk_13, R.drawable.loader_zouk_15, R.drawable.loader_zouk_17,
                R.drawable.loader_zouk_19, R.drawable.loader_zouk_21, R.drawable.loader_zouk_23, R.drawable.loader_zouk_25};
        // The loader overlay uses the animated layout and plays the loader drawable in
        // animationView. The retry overlay below registers the same SplashOverlay class under a
        // second id with a plain layout.
        moduleRegistry.register(R.id.feature_overlay_loader, SplashOverlay.class,
                new SplashOverlay.OverlayArgsBuilder(R.layout.layout_loader)
                        .setLayoutId(R.layout.layout_animation_loader)
                        .setAnimated(true)
                        .setAnimId(R.drawable.loader)
                        .setAnimViewId(R.id.animationView)
                        .build());

        moduleRegistry.register(R.id.feature_overlay_retry, SplashOverlay.class,
                SplashOverlay.createArgs(R.layout.layout_retry));


        // Keys select a font by role and language: "default" and the _ar keys use the Kaff files,
        // while "regular" and "bold" use Helvetica Neue. The map is passed to TypefaceFeature
        // below.
        HashMap<String, String> fonts = new HashMap<>();

        //region Fonts
        fonts.put("default", "fonts/kaff_regular.otf");
        fonts.put("regular_ar", "fonts/kaff_regular.otf");
        fonts.put("bold_ar", "fonts/kaff_semi_bold.otf");
        fonts.put("regular", "fonts/HelveticaNeueLTStd-Roman.otf");
        fonts.put("bold", "fonts/HelveticaNeueLTStd-Bd.otf");

        //endregion

        //region Feature typefaces

        moduleRegistry.register(R.id.feature_fonts, TypefaceFeature.class,
                TypefaceFeature.createDefaultFontBundle(fonts));

        //endregion
    }

    @Override
    public void initialize() {
        super.initialize();

    }

    @Override
    public void onInitialize() {
        //region Registering Activity

        ActivityRegistry.launcherActivity = SplashActivity.class;
        // Each registry field is set to this app's own activity class for its role. The launcher
        // value set just above is the one the push builder reads, and it is taken at the moment
        // that builder runs.
        ActivityRegistry.loginActivity = LoginActivity.class;
        ActivityRegistry.mainActivity = MainActivity.class;
        ActivityRegistry.signUpActivity = SignUpActivity.class;
        ActivityRegistry.aboutActivity = AboutActivity.class;
        ActivityRegistry.profileActivity = ProfileActivity.class;
        ActivityRegistry.inboxActivity = InboxActivity.class;
        ActivityRegistry.inboxDetailsActivity = InboxDetailsActivity.class;

        //endregion

    }
}
