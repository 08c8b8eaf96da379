/*
 * Turns the presenter's request callbacks into empty hooks, so a screen overrides only the ones it
 * needs. Every ending path, whether content, failure or offline cancel, calls onFinish once after
 * the result or failure hook. The type parameter is only a cast target, so the caller must pick
 * the T that the request's parser produces.
 */
package mobi.ixtevan.baladiyatibase.base;

import android.app.Activity;

import mobi.ixtevan.http.CachingRequestTask;
import mobi.ixtevan.http.api.ApiResponse;
import mobi.ixtevan.http.presenter.BaseActivityPresenter;

/**
 * The screens' request listener: the presenter shows the loader and the server's error dialogs,
 * and this class hands the outcome to small hooks. A parsed answer goes to onResponse, which
 * passes it on as T to onSuccess; a failed request goes to onFailure, which calls onError. Both
 * end with onFinish, and so does a request dropped while offline. onStart runs when the request
 * starts.
 */
public class ErrorHandler<T> extends BaseActivityPresenter {

    public ErrorHandler(Activity activity) {
        // The public constructor always shows server errors. Only subclasses can turn them off.
        this(activity, true);
    }

    protected ErrorHandler(Activity activity, boolean showServerError) {
        super(activity, showServerError);
    }

    public void onStart() {
    }

    @SuppressWarnings("unchecked")
    public void onResponse(Object response, boolean isCached) {
        // The cast is unchecked under erasure. A response of another type passes here and fails
        // with ClassCastException only where an override uses it as T.
        onSuccess((T) response, isCached);
    }

    public void onSuccess(T result, boolean fromCache) {
    }

    public void onFailure() {
        // An override of onFailure that does not call super skips onError.
        onError();
    }

    public void onError() {
    }

    public void onFinish() {
    }

    @Override
    public void onStart(CachingRequestTask<String> asyncTask) {
        // super runs first, so the presenter's own start handling happens before the screen's
        // hook.
        super.onStart(asyncTask);
        onStart();
    }

    /**
     * A request dropped for want of a network ends like a failed one.
     */
    @Override
    public void onCancel(CachingRequestTask<String> asyncTask) {
        refresh();
    }

    @Override
    public void showContent(Object response, boolean fromCache) {
        onResponse(response, fromCache);
        // onFinish comes after onResponse, so cleanup code sees the result already applied.
        onFinish();
    }

    @Override
    public void refresh() {
        onFailure();
        onFinish();
    }

    /**
     * Named exceptions other than the ones the presenter broadcasts get its error dialog, with the
     * server's message.
     */
    @Override
    protected boolean handleException(String exception, ApiResponse response) {
        return false;
    }
}
