/*
 * Builds and sends backend requests on an AsyncTask. The constructor sets the URL, method and
 * device parameters, then creates an HTTP client whose https trust comes from bundled
 * certificates, pinned hosts or a default factory. send checks the network and the URL, then
 * passes the request, a StringResponseParser and the client to setup, which starts the task. On
 * the background thread HttpRequestTask calls addHeaders to stamp session, device, agent and
 * language headers before the request is performed. The static appContext, set once by init, is
 * shared by every instance and must be set before any request is built.
 */
package mobi.ixtevan.http;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import mobi.ixtevan.framework.DeviceInfo;
import mobi.ixtevan.framework.Framework;
import mobi.ixtevan.framework.ModularApplication;
import mobi.ixtevan.framework.ResourceIds;
import mobi.ixtevan.framework.SessionStore;
import mobi.ixtevan.framework.SystemUtils;
import mobi.ixtevan.framework.feature.locale.LocaleFeature;
import mobi.ixtevan.http.api.StringResponseParser;
import mobi.ixtevan.http.presenter.BaseActivityPresenter;
import mobi.ixtevan.tls.PinnedSocketFactory;
import mobi.ixtevan.tls.SslSocketFactory;
import mobi.ixtevan.logging.Logger;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ApiRequest extends CachingRequestTask<String> {

    /**
     * Application context shared by all requests; addHeaders and getDensityBucket dereference it
     * directly, so init must run before a request is sent.
     */
    public static Context appContext;
    protected static String apiUrl = "";
    protected static String debugApiUrl = "";
    protected static String appPackage = "";
    /**
     * Timeouts in milliseconds (20 s to connect, 60 s per socket read). They are read when each
     * client is built, so changes apply only to requests constructed afterwards.
     */
    protected static int connectTimeout = 20000;
    protected static int socketTimeout = 60000;
    private static boolean enabled = true;
    /**
     * Built per instance in the constructor; stays null if building it threw.
     */
    public AbstractHttpClient client;
    ReentrantLock requestLock = new ReentrantLock();
    protected boolean verifySsl = true;
    /**
     * Raw resource ids of certificates; when non-empty and verifySsl holds, they form the https
     * trust store.
     */
    protected static ArrayList<Integer> certResourceIds = null;
    /**
     * Pinned hosts, used with customKeyStore by PinnedSocketFactory only when no certificate
     * resource ids are set.
     */
    protected static ArrayList<String> certHosts = null;
    protected static KeyStore customKeyStore = null;

    public static String getApiUrl() {
        return apiUrl;
    }

    public static void setApiUrl(String apiUrl) {
        ApiRequest.apiUrl = apiUrl;
    }

    public static void setDebugApiUrl(String debugApiUrl) {
        ApiRequest.debugApiUrl = debugApiUrl;
    }

    public static int getConnectTimeout() {
        return connectTimeout;
    }

    public static int getSocketTimeout() {
        return socketTimeout;
    }

    public static ArrayList<String> getCertHosts() {
        return certHosts;
    }

    public static void setCertHosts(ArrayList<String> certHosts) {
        ApiRequest.certHosts = certHosts;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * True in debug builds (ModularApplication.debugEnabled).
     */
    public static boolean isDebugMode() {
        return ModularApplication.debugEnabled;
    }

    /**
     * Logs which API base the activity's requests go to.
     */
    public static void attachDebugTools(Activity activity) {
        Logger.debug(activity.getClass().getSimpleName() + ": api " + apiUrl + ", debug api " + debugApiUrl);
    }

    /**
     * newGetRequest passes method 1 and newPostRequest passes 2. Device parameters are added here,
     * so they are part of the params that the cache key hashes.
     */
    public ApiRequest(String url, RequestResult<String> response, int method, boolean useCache) {
        getRequest().setUrl(url);
        ((HttpRequestBuilder) getRequest()).setMethod(method);
        this.requestResult = response;

        addDeviceInfo(this.appContext);

        try {
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, getConnectTimeout());
            HttpConnectionParams.setSoTimeout(params, getSocketTimeout());

            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            // Requests use HTTP/1.1 with UTF-8 as the content charset.
            org.apache.http.params.HttpProtocolParams.setVersion(params, org.apache.http.HttpVersion.HTTP_1_1);
            org.apache.http.params.HttpProtocolParams.setContentCharset(params,
                    org.apache.http.protocol.HTTP.UTF_8);

            // Plain http always goes through port 80; only the https scheme depends on the
            // certificate settings.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
                    80));
            // Bundled certificates take precedence over pinned hosts
            if (verifySsl && certResourceIds != null && !certResourceIds.isEmpty()) {
                registry.register(new Scheme("https", new SSLSocketFactory(loadCertificates(appContext, certResourceIds)), 443));
            } else if (verifySsl && certHosts != null && !certHosts.isEmpty()) {
                registry.register(new Scheme("https", new PinnedSocketFactory(certHosts, customKeyStore), 443));
            } else {
                // Reached when verifySsl is false or when neither certificate ids nor pinned hosts
                // are set.
                registry.register(new Scheme("https", new SslSocketFactory(), 443));
            }

            // A thread-safe connection manager, because the request is performed on a pool thread
            // rather than the thread that built the client.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // No client is built without its certificates, so send ends in the listener's onError
            // instead of going out unchecked.
            e.printStackTrace();
        }
    }

    /**
     * Asks Google Play services to install or update the security provider. A repairable failure
     * shows the Play services error dialog with request code 0. When Play services are missing,
     * the failure is only logged. The call returns normally in both cases.
     */
    public static void checkPlayServices(Activity context) {
        try {
            com.google.android.gms.security.ProviderInstaller.installIfNeeded(context);
        } catch (com.google.android.gms.common.GooglePlayServicesRepairableException e) {
            com.google.android.gms.common.GooglePlayServicesUtil.showErrorDialogFragment(e.getConnectionStatusCode(), context, 0);
        } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
            Logger.error("Security Exception: Google Play Services not available.");
        }
    }

    /**
     * Builds an in-memory key store with one trusted X.509 entry per raw resource, aliased "ca"
     * plus the resource id (resource 42 becomes "ca42"). Each stream is closed even when parsing
     * fails. Any failure propagates to the constructor's catch.
     */
    private KeyStore loadCertificates(Context context, ArrayList<Integer> certResourceIds) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with nulls initializes an empty store, which must happen before entries can be
        // set.
        ks.load(null, null);

        InputStream caInput;
        Certificate ca;
        for (Integer resId : certResourceIds) {

            caInput = context.getResources().openRawResource(resId);
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            ks.setCertificateEntry("ca" + resId, ca);
        }

        return ks;
    }

    /**
     * Call at most once per instance: setup starts the underlying AsyncTask, and an AsyncTask
     * refuses a second execution.
     */
    public void send() {

        // Without a network connection the listener is told the request was cancelled
        if (!SystemUtils.isNetworkAvailable(appContext) && getListener() != null) {
            getListener().onCancel(this);
            return;
        }

        // When no listener is set, the network check above does not stop the request. The URL is
        // parsed here only to reject a malformed one before starting the task; it is parsed again
        // on the background thread.
        URL url = null;
        try {
            url = new URL(getRequest().getUrl());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // A malformed URL ends the call silently: the task never starts and no listener callback
        // fires.
        if (url == null)
            return;

        // Both progress listeners are passed as null here.
        setup(getRequest(), new StringResponseParser(), requestResult, this.client, null, null);
    }

    /**
     * Runs on the background thread from HttpRequestTask.doRequest, just before the request is
     * performed. The headers therefore reflect the session and device state at send time, not at
     * construction.
     */
    public void addHeaders(URL url) {
        if (SessionStore.getSession(url.getHost()) != null)
            getRequest().addHeader("x-session", SessionStore.getSession(url.getHost()));

        String deviceId;
        // A device id already known for this host goes out as x-device. Otherwise a fresh id from
        // generateDeviceId is sent under both x-device-uuid and x-device-uid.
        if (DeviceInfo.getDeviceIdFor(url.getHost()) != null) {
            deviceId = DeviceInfo.getDeviceIdFor(url.getHost());
            ApiRequest.this.getRequest().addHeader("x-device", deviceId);
        } else {
            deviceId = DeviceInfo.generateDeviceId(appContext);
            getRequest().addHeader("x-device-uuid", deviceId)
                    .addHeader("x-device-uid", deviceId);
        }

        String device;
        android.content.pm.PackageInfo pInfo = SystemUtils.getPackageInfo(appContext);
        // Masking screenLayout keeps only the size class. Large and xlarge (3 and 4) count as
        // tablet; small and normal count as mobile.
        int screenSize =
                appContext.getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK;

        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            device = "tablet";
        } else {
            device = "mobile";
        }

        // For example, a normal-size phone at 480 dpi yields "android <release>, mobile,
        // <manufacturer> <model>, <versionName>, 3x".
        getRequest().addHeader("x-agent",
                "android " + Build.VERSION.RELEASE + ", " + device + ", " + Build.MANUFACTURER + " " + Build.MODEL + ", " + pInfo.versionName + ", " + getDensityBucket());


        getRequest().addHeader("x-platform", "android");

        // The language comes from the LocaleFeature module, so it can differ from the
        // default-locale code sent in the language and lang params.
        getRequest().addHeader("x-lang", ((LocaleFeature) Framework.getModule(ResourceIds.ViewIds.feature_multilanguage)).getLanguage());

        // An empty appPackage falls back to the installed package name.
        getRequest().addHeader("x-app", appPackage.isEmpty() ? pInfo.packageName : appPackage);

        // Joins the device id and the current time in milliseconds, so two requests from one
        // device differ unless they are sent in the same millisecond.
        getRequest().addHeader("x-foo-request-id", deviceId + "-" + System.currentTimeMillis());
    }

    /**
     * Maps screen density to an asset scale: up to 160 dpi (medium) gives "1x", up to 320 dpi
     * (xhigh) gives "2x", and anything higher gives "3x". For example, 240 dpi gives "2x" and 480
     * dpi gives "3x".
     */
    public static String getDensityBucket() {
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();

        int density = dm.densityDpi;
        if (density <= DisplayMetrics.DENSITY_MEDIUM) {
            return "1x";
        } else if (density <= DisplayMetrics.DENSITY_XHIGH) {
            return "2x";
        }

        return "3x";
    }

    protected static ApiRequest newGetRequest(String api, RequestResult<String> cb, boolean useCache) {
        return new ApiRequest(api, cb, 1, useCache);
    }

    protected static ApiRequest newPostRequest(String api, RequestResult<String> cb, boolean useCache) {
        return new ApiRequest(api, cb, 2, useCache);
    }

    /**
     * Keeps only the first context it receives and ignores later calls. The application context is
     * stored so the static field does not hold on to an activity.
     */
    protected static void init(Context context) {
        if (ApiRequest.appContext == null) {
            ApiRequest.appContext = context.getApplicationContext();
        }
    }

    /**
     * Parameters added after construction join the device parameters and, through getParams, the
     * cache key. Returns this for chaining.
     */
    public ApiRequest addParam(String key, Object value) {
        getRequest().addParam(key, value);
        return this;
    }

    /**
     * sandbox is "1" in debug builds and "0" otherwise. language and lang carry the same
     * default-locale code.
     */
    public void addDeviceInfo(Context context) {
        getRequest().addParam("client", "android");
        getRequest().addParam("sandbox", !ModularApplication.debugEnabled ? "0" : "1");

        android.content.pm.PackageInfo pInfo = SystemUtils.getPackageInfo(context);
        getRequest().addParam("appversion", pInfo.versionName);
        getRequest().addParam("osversion", Build.VERSION.RELEASE);

        String lang = Locale.getDefault().getLanguage();
        getRequest().addParam("language", lang);
        getRequest().addParam("lang", lang);
    }

    /**
     * Registers the presenter as the response listener and returns this for chaining.
     */
    public ApiRequest setCache(BaseActivityPresenter presenter) {
        super.setListener(presenter);
        return this;
    }

    /**
     * Forwards the flag to applyPaused only when the listener is a BaseActivityPresenter; with any
     * other listener, or none, the call has no effect.
     */
    public ApiRequest setCachingEnabled(boolean enabled) {
        if (getListener() != null && getListener() instanceof BaseActivityPresenter) {
            ((BaseActivityPresenter) getListener()).applyPaused(enabled);
        }
        return this;
    }
}
