/*
 * Turns three fragment callbacks into empty hooks that subclasses override, calling super first
 * each time so the platform's own work is done before the hook runs. Tracking is passed to the
 * host activity, so screen names reach the same analytics as the activity's.
 */
package mobi.ixtevan.baladiyatibase.base;

import android.os.Bundle;

/**
 * Base of the app's fragments: adds hooks for saving and restoring state and for the fragment
 * becoming visible or hidden in a pager, and screen tracking through the host activity.
 */
public abstract class BaseFragment extends mobi.ixtevan.framework.ui.BaseFragment {

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // savedInstanceState is null on a first creation, so onRestoreState overrides must handle
        // null.
        onRestoreState(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every call, even when the value is unchanged, because no previous value is
        // compared.
        onVisibilityChanged(isVisibleToUser);
    }

    /**
     * Records a screen view for this fragment, as BaseActivity.trackScreen does.
     */
    public void trackScreen(String screenName) {
        // Fails, and nothing is recorded, when the fragment is detached and getActivity is null,
        // or when the host is not a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).trackScreen(screenName);
        }
    }

    public void onSaveState(Bundle outState) {
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    public void onVisibilityChanged(boolean isVisible) {
    }
}
