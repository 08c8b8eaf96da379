package mobi.ixtevan.baladiyatibase;

import android.graphics.Typeface;

import com.google.android.gms.b.c;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;

import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.utils.AppConfig;
import mobi.ixtevan.framework.ModularApplication;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.storage.SessionManager;

/**
 * Subclasses supply onInitialize, which runs during module registration.
 */
public abstract class BaseApplication extends ModularApplication {
    private static FirebaseAnalytics firebaseAnalytics;
    private com.google.android.gms.b.f tracker;
    public static Typeface boldTypeface;
    public static Typeface romanTypeface;
    public static Typeface semiBoldTypeface;
    public static Typeface regularTypeface;
    public boolean isReady = false;
    protected abstract void onInitialize();


    protected void performInitialize() {
        onInitialize();
    }

    @Override
    public void registerModules(ModuleRegistry registry) {
        // onInitialize runs before AppConfig is read for the subdomain.
        performInitialize();
        ApiRequests.setSubdomain(AppConfig.getInstance().getTermsUrl());
    }

    /**
     * Synchronized so that concurrent first calls create a single tracker.
     */
    synchronized public com.google.android.gms.b.f getTracker() {
        if (tracker == null) {
            tracker = c.a(this).a(AppConfig.getInstance().getServerUrl());
        }
        return tracker;
    }

    /**
     * Created once and kept in a static field shared by every caller.
     */
    synchronized public FirebaseAnalytics getFirebaseAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return firebaseAnalytics;
    }

    @Override
    public void initialize() {
        // SessionManager must be initialised first, because Session.getInstance reads the stored
        // session from it.
        SessionManager.init(this);
        Session.getInstance(this);
        initApi();
        // The typefaces are static and stay null until initialize() has run.
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Bd.otf");
        romanTypeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Roman.otf");
        semiBoldTypeface = Typeface.createFromAsset(getAssets(), "fonts/kaff_semi_bold.otf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/kaff_regular.otf");
    }

    public void initApi() {

        ApiRequest.setSessionKey("https://api.municipal-app.example/api/v1/");
        ApiRequest.setApiKey("https://api.municipal-app.example/api/v1/");
        ApiRequest.setCertHosts(new ArrayList<>(Arrays.asList(getResources().getStringArray(AppResourceIds.ArrayIds.petition_public_keys))));
    }
}
