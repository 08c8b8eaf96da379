package mobi.ixtevan.framework.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.ixtevan.framework.Framework;

/**
 * Common class for Fragments
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;

    protected View rootView;

    protected boolean initialized = false;

    /**
     * rootView is only set in the onCreateView override. Calling
     * this earlier throws NullPointerException.
     */
    protected final View findViewInRoot(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Returns layout resource id of the Fragment.
     *
     * @param savedInstanceState Instance state if activity has been created after shutdown
     * @return Returns layout reource id
     */
    public abstract int getLayoutResId(Bundle savedInstanceState);

    /**
     * Callback where Fragment should initialize inflated views
     *
     * @param savedInstanceState Instance state if activity has been created after shutdown
     */
    public abstract void initViews(Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference here pairs with the assignment in onAttach(Context).
        this.context = null;
    }

    public void onFragmentCreated(Bundle savedInstanceState) {

    }

    /**
     * This callback method will be called after initViews()
     * @param savedInstanceState Instance state if activity has been created after shutdown
     */
    public void onViewReady(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onFragmentCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate Fragment view
        if (null == this.context) {
            // Falls back to the inflater's context when onAttach(Context) has not set one.
            this.context = inflater.getContext();
        }
        // Passing false for attachToRoot means parent only supplies layout params; the caller
        // attaches the returned view.
        rootView = inflater.inflate(getLayoutResId(savedInstanceState), parent, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view is dispatched to the framework before initViews runs.
        Framework.ViewDispatcher.dispatchView(view);

        // inits subviews
        initViews(savedInstanceState);

        onViewReady(savedInstanceState);
    }
}
