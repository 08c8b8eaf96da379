/*
 * Sets up a municipal app's configuration, API endpoints, session, analytics and fonts before the
 * rest of the app runs. registerModules calls performInitialize, which runs initConfig and then
 * onInitialize, and afterwards sets the API subdomain from the AppConfig push-app value, so
 * AppConfig must be filled in by then. initialize prepares the session store, loads the saved
 * Session, sets API URLs and certificate hosts, and then loads four typefaces into static fields.
 * The analytics Tracker and FirebaseAnalytics are each created on first request, inside a
 * synchronized getter.
 */
package mobi.ixtevan.baladiyatibase;

import android.graphics.Typeface;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;

import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.utils.AppConfig;
import mobi.ixtevan.framework.ModularApplication;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.session.SessionManager;

public abstract class BaseApplication extends ModularApplication {
    /**
     * Static, so one instance is shared by every application object; it is created on the first
     * getFirebaseAnalytics call.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    private Tracker tracker;
    /**
     * These typefaces stay null until initialize has run, so views that read them earlier get
     * null.
     */
    public static Typeface boldTypeface;
    public static Typeface romanTypeface;
    public static Typeface semiBoldTypeface;
    public static Typeface regularTypeface;
    public boolean isReady = false;
    protected abstract void onInitialize();


    /**
     * Builds the app config. Subclasses override it; it runs before registerModules reads
     * AppConfig.
     */
    protected void initConfig() {
    }

    protected void performInitialize() {
        // Config comes first so that the subclass's onInitialize can already read it.
        initConfig();
        onInitialize();
    }

    @Override
    public void registerModules(ModuleRegistry registry) {
        // initConfig and onInitialize run before AppConfig is read for the subdomain.
        performInitialize();
        ApiRequests.setSubdomain(AppConfig.getInstance().getPushApp());
    }

    synchronized public Tracker getTracker() {
        if (tracker == null) {
            // The tracking id is read only when the tracker is first built, so later changes to
            // AppConfig do not affect this tracker.
            tracker = GoogleAnalytics.getInstance(this).newTracker(AppConfig.getInstance().getTrackingId());
        }
        return tracker;
    }

    synchronized public FirebaseAnalytics getFirebaseAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return firebaseAnalytics;
    }

    @Override
    public void initialize() {
        // SessionManager must be initialized first, because Session.getInstance loads the stored
        // session through SessionManager.getInstance().
        SessionManager.init(this);
        Session.getInstance(this);
        initApi();
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Bd.otf");
        romanTypeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Roman.otf");
        semiBoldTypeface = Typeface.createFromAsset(getAssets(), "fonts/kaff_semi_bold.otf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/kaff_regular.otf");
    }

    public void initApi() {

        // Release and debug builds point at the same base URL.
        ApiRequest.setApiUrl("https://api.municipal-app.example/api/v1/");
        ApiRequest.setDebugApiUrl("https://api.municipal-app.example/api/v1/");
        // The certificate host list comes from a string-array resource and is copied into a
        // mutable ArrayList.
        ApiRequest.setCertHosts(new ArrayList<>(Arrays.asList(getResources().getStringArray(AppResourceIds.ArrayIds.petition_public_keys))));
    }
}
