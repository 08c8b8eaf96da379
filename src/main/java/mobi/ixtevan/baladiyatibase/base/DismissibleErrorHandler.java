/*
 * A presenter that shows no server error dialog and treats every named exception as a handled
 * failure.
 */
package mobi.ixtevan.baladiyatibase.base;

import android.app.Activity;

import mobi.ixtevan.http.api.ApiResponse;

/**
 * An ErrorHandler that shows no error dialog: a failed answer goes straight to onFailure, for
 * requests whose failure the screen can ignore.
 */
public class DismissibleErrorHandler extends ErrorHandler<Object> {

    public DismissibleErrorHandler(Activity activity) {
        super(activity, false);
    }

    @Override
    protected boolean handleException(String exception, ApiResponse response) {
        // refresh runs onFailure then onFinish. Returning true tells the presenter the exception
        // is dealt with.
        refresh();
        return true;
    }
}
