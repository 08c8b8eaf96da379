package mobi.ixtevan.framework.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import mobi.ixtevan.framework.Framework;
import mobi.ixtevan.framework.ResourceIds;
import mobi.ixtevan.framework.feature.loadingoverlay.LoadingOverlayFeature;
import mobi.ixtevan.framework.feature.locale.LocaleFeature;
import mobi.ixtevan.http.ApiRequest;

/**
 * Common class for Activities
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Points at this activity unless a subclass reassigns it.
     */
    protected Context hostContext = this;

    /**
     * Each receiver forwards to one hook. They are registered in onResume and unregistered in
     * onPause, so broadcasts sent while the activity is paused never reach these hooks.
     */
    protected BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLogout(intent);
        }
    };

    protected BroadcastReceiver blockDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBlockDevice(intent);
        }
    };

    protected BroadcastReceiver blockedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBlocked(intent);
        }
    };

    protected BroadcastReceiver invalidDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onInvalidDevice(intent);
        }
    };

    protected BroadcastReceiver maintenanceModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMaintenanceMode(intent);
        }
    };

    protected BroadcastReceiver badRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBadRequest(intent);
        }
    };

    /**
     * Returns layout resource id of the Activity.
     *
     * @param savedInstanceState Instance state if activity has been created after shutdown
     * @return Returns layout reource id
     */
    public abstract int getLayoutResId(Bundle savedInstanceState);

    /**
     * Callback where Activity should initialize itself
     *
     * @param savedInstanceState Instance state if activity has been created after shutdown
     */
    public abstract void initData(Bundle savedInstanceState);

    /**
     * Method will be called when a local "logout" broadcast is received
     * @param intent {@link Intent} instance that was broadcasted
     */
    protected abstract void onLogout(Intent intent);

    /**
     * Method will be called when a local "blockDevice" broadcast is received
     * @param intent {@link Intent} instance that was broadcasted
     */
    protected abstract void onBlockDevice(Intent intent);

    /**
     * Method will be called when a local "blocked" broadcast is received
     * @param intent {@link Intent} instance that was broadcasted
     */
    protected abstract void onBlocked(Intent intent);

    /**
     * Method will be called when a local "invalidDevice" broadcast is received
     * @param intent {@link Intent} instance that was broadcasted
     */
    protected abstract void onInvalidDevice(Intent intent);

    /**
     * Method will be called when a local "maintenanceMode" broadcast is received
     * @param intent {@link Intent} instance that was broadcasted
     */
    protected abstract void onMaintenanceMode(Intent intent);

    /**
     * Unlike the other hooks this one is optional; by default a "badRequest" broadcast is ignored.
     */
    protected void onBadRequest(Intent intent) {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale wrapping only happens on API 17 and above; below that the base context is
        // used as given. This runs before onCreate, so nothing set up in onCreate is available
        // yet.
        if (Build.VERSION.SDK_INT >= 17) {
            newBase = new ContextWrapper(((LocaleFeature) Framework.getModule(ResourceIds.ViewIds
                    .feature_multilanguage)).wrapContext(newBase));
        }

        // Passing the wrapped context to super is what makes every later resource lookup in this
        // activity use it.
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Debug tools attach before the layout is set.
        initDebugTools(savedInstanceState);
        // init activity UI
        setContentView(getLayoutResId(savedInstanceState));

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Order matters here: the layout is set, then listeners are told the activity was created,
        // then initData runs, then afterCreate. Listeners therefore see the inflated views but
        // none of the subclass data.
        Framework.ActivityDispatcher.dispatchActivityCreated(this, savedInstanceState);

        // load activity data
        initData(savedInstanceState);

        afterCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are notified after super on the way up and before super on the way down. They
        // therefore always see the activity in its started or resumed state.
        Framework.ActivityDispatcher.dispatchActivityStarted(this);
    }

    @Override
    protected void onStop() {
        Framework.ActivityDispatcher.dispatchActivityStopped(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Framework.ActivityDispatcher.dispatchActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Framework.ActivityDispatcher.dispatchActivityPaused(this);
        // These six calls pair with the registrations in onResume; any receiver added there needs
        // a matching call here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(blockDeviceReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(blockedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(invalidDeviceReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(maintenanceModeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(badRequestReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Framework.ActivityDispatcher.dispatchActivityResumed(this);
        // These action strings must match exactly what senders broadcast through
        // LocalBroadcastManager. Only broadcasts sent within this process reach these receivers.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("logout"));
        LocalBroadcastManager.getInstance(this).registerReceiver(blockDeviceReceiver, new IntentFilter("blockDevice"));
        LocalBroadcastManager.getInstance(this).registerReceiver(blockedReceiver, new IntentFilter("blocked"));
        LocalBroadcastManager.getInstance(this).registerReceiver(invalidDeviceReceiver, new IntentFilter("invalidDevice"));
        LocalBroadcastManager.getInstance(this).registerReceiver(maintenanceModeReceiver, new IntentFilter(
                "maintenanceMode"));
        LocalBroadcastManager.getInstance(this).registerReceiver(badRequestReceiver, new IntentFilter(
                "badRequest"));
    }

    /**
     * Method to callback from {@link #requestPermissions(String[], int)} method
     * @param requestCode Permission request code
     * @param permissions Permissions set
     * @param grantResults Permissions grant results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Framework.ActivityDispatcher.dispatchRequestPermissionsResult(this, requestCode, permissions,
                grantResults);
    }

    /**
     * Does nothing unless ApiRequest reports debug mode; savedInstanceState is not read.
     */
    public void initDebugTools(Bundle savedInstanceState) {
        if (ApiRequest.isDebugMode()) {
            ApiRequest.attachDebugTools(this);
        }
    }

    /**
     * Called after {@link #initData(Bundle)}
     *
     * @param savedInstanceState Instance state if activity has been created after shutdown
     */
    public void afterCreate(Bundle savedInstanceState) {

    }

    /**
     * Requires a LoadingOverlayFeature under feature_overlay_loader; show and hide both receive
     * this activity.
     */
    public void showLoadingOverlay() {
        ((LoadingOverlayFeature) Framework.getModule(ResourceIds.ViewIds.feature_overlay_loader))
                .show(this);
    }

    public void hideLoadingOverlay() {
        ((LoadingOverlayFeature) Framework.getModule(ResourceIds.ViewIds.feature_overlay_loader))
                .hide(this);
    }

    /**
     * show given fragment
     *
     * @param fragment Fragment to place into the container
     * @param addToBackStack Whether the transaction is added to the back stack
     * @param animate Whether slide animations are used
     */
    public void showFragment(final Fragment fragment, final boolean addToBackStack, boolean
            animate) {
        // The fragment's class name is used as the tag and, when added, as the back stack name.
        // Two fragments of the same class therefore share both.
        FragmentTransaction transaction = beginFragmentTransaction(animate)
                .replace(ResourceIds.ViewIds.container, fragment, fragment.getClass().getName());

        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }

    private FragmentTransaction beginFragmentTransaction(boolean animate) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        if (animate) {
            // Without animate, no animations are set on the transaction.
            trans.setCustomAnimations(ResourceIds.AnimIds.slide_in_left, ResourceIds.AnimIds.slide_out_right
                    , ResourceIds.AnimIds.back_slide_in_left, ResourceIds.AnimIds.back_slide_out_right);
        }

        return trans;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Framework.ActivityDispatcher.dispatchActivityResult(this, requestCode, resultCode, data);
    }
}
