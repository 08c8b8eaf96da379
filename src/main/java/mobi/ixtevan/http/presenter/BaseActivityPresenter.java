/*
 * Receives request lifecycle callbacks as a ResponseListener and turns each API result into screen
 * behavior: a loading overlay, content, error or update dialogs, local broadcasts for
 * session-level failures, and closing the screen. A result flows through onResult, which sorts it
 * by success, exception name and attached action. From there it goes to handleResponse or
 * handleApiError, whose dialog dismiss listeners call back into refresh, showContent and
 * closeScreen. Subclasses decide what content and refreshing mean and may claim unknown exceptions
 * through handleException. Dialogs and screen closing are posted to handlers created in the
 * constructor, so it must be built on a thread with a Looper.
 */
package mobi.ixtevan.http.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import mobi.ixtevan.session.SessionManager;
import mobi.ixtevan.dialogs.AppAlertDialog;
import mobi.ixtevan.framework.Framework;
import mobi.ixtevan.framework.ResourceIds;
import mobi.ixtevan.framework.feature.loadingoverlay.LoadingOverlayFeature;
import mobi.ixtevan.http.CachingRequestTask;
import mobi.ixtevan.http.ResponseListener;
import mobi.ixtevan.http.RequestResult;
import mobi.ixtevan.http.api.ApiResponse;
import mobi.ixtevan.http.json.dialog.ConfirmDialogData;
import mobi.ixtevan.http.json.dialog.ErrorDialogData;

public abstract class BaseActivityPresenter implements ResponseListener<String> {

	/**
	 * Return true when the subclass has dealt with the exception; false lets the default branch of
	 * handleApiError show a connection error dialog if the response carries no action.
	 */
	protected abstract boolean handleException(String exception, ApiResponse response);
	public abstract void refresh();
	public abstract void showContent(Object response, boolean fromCache);
	
	/**
	 * Set after the first update prompt that is not an outdated-version prompt, so optional
	 * updates are offered once per presenter; outdated prompts leave it false and appear on every
	 * changed result.
	 */
	public boolean updateDialogShown = false;

	/**
	 * Both handlers use the Looper of the constructing thread; uiHandler shows dialogs and
	 * mainHandler runs postToMain work.
	 */
	private Handler uiHandler;
	private Handler mainHandler;
	private Activity activity;
    private Fragment fragment;

	// finish the activity when the screen is closed
	private boolean finishOnBack = false;
	// go back when the screen is closed, even if not requested
	private boolean backPressEnabled = false;

    /**
     * Static and shared by all presenters; loading text is applied only while featureId equals
     * this id.
     */
    public static int overlayLoaderId = ResourceIds.ViewIds.feature_overlay_loader;

    private int featureId = overlayLoaderId;
    private String loadingText;
    /**
     * While true, showLoading and hideLoading return at once.
     */
    private boolean paused;
    /**
     * Chooses between the generic server error dialog and a silent refresh-and-close for failures
     * that have no exception name and no action.
     */
    private boolean showServerError = true;

	/**
	 * Stores fromCache as the paused flag, so with fromCache true the overlay is left untouched;
	 * returns this for chaining.
	 */
	@Override
	public ResponseListener setFromCache(boolean fromCache) {
		return applyPaused( fromCache );
	}

	public BaseActivityPresenter(Activity activity, boolean showServerError) {
        this.activity = activity;
        this.showServerError = showServerError;
		this.mainHandler = new Handler();
		this.uiHandler = new Handler();
	}

	/**
	 * Target of every error dialog dismissal in this class; it only triggers refresh.
	 */
	public void onSuccess(Object response) {
		refresh();
	}

	protected Activity getActivity() {
		return activity;
	}

	@Override
	public void onStart(CachingRequestTask<String> asyncTask) {
		showLoading();
	}

	/**
	 * Hides the overlay before anything else, so it is cleared even when the response is then
	 * dropped. The result must be an ApiResponse, since it is cast unconditionally. Success is
	 * posted to the main handler, failures are handled at once, and the update check runs
	 * afterwards whatever the status.
	 */
	@Override
	public void onResult(CachingRequestTask<String> asyncTask, final RequestResult<String> response, boolean changed) {
		hideLoading();

		// When fragment is set and isAdded() returns false, the response is dropped.
		if ( (fragment != null) && !fragment.isAdded() ) return;

		final ApiResponse apiResponse = (ApiResponse) response;
		// A response with changed false gets no further handling here.
		if ( changed ) {
			if (apiResponse.isOk()) {
				postToMain( new Runnable() {
					@Override
					public void run() {
						if (apiResponse.hasAction()) {
							handleResponse(response, false);
						} else {
							showContent(response, false);
						}
					}
				} );
			} else {
				// A named exception goes to the action dialog if one is attached, else to
				// handleApiError.
				if ( (apiResponse.getException() != null) && !apiResponse.getException().isEmpty() ) {
					if (apiResponse.hasAction()) {
						handleResponse(response, true);
					} else {
						handleApiError(apiResponse);
					}
				} else {
					// With no exception name, an attached action wins; otherwise showServerError
					// picks between an error dialog and a silent onSuccess plus
					// closeScreen(false).
					if (apiResponse.hasAction()) {
						handleResponse(response, true);
					} else if (showServerError) {
						showErrorDialog(activity.getString(ResourceIds.StringIds.server_error), activity.getString(ResourceIds.StringIds.server_error_message), new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								onSuccess(response);
								closeScreen(false);
							}
						});
					} else {
						onSuccess(response);
						closeScreen(false);
					}
				}
			}
			if (apiResponse.hasUpdate() && !updateDialogShown) {
				final ConfirmDialogData confirmData = apiResponse.getUpdate();
				boolean isOutdated = false;
				// Example: exception "OutdatedVersionException" makes the prompt non-dismissable
				// and finishes the activity on dismiss, and updateDialogShown stays false.
				if (apiResponse.getException() != null)
					isOutdated = apiResponse.getException().equals("OutdatedVersionException");

				if (!isOutdated)
					updateDialogShown = true;

				final boolean outdatedFinal = isOutdated;
				// isOutdated is passed as the cancelable flag, which in showDialog locks the
				// dialog against back press and outside touches.
				showDialog(confirmData.title, confirmData.message, confirmData.ok, confirmData.cancel, isOutdated,
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A non-empty url from the update data is opened; otherwise the
								// store page for this package.
								if (confirmData.url != null && !confirmData.url.isEmpty())
									openUrl(confirmData.url);
								else
									openAppStore();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (outdatedFinal) {
									if (activity != null && !activity.isFinishing()) {
										activity.finish();
									}
								}
							}
						});
			}
		}
	}
	
	/**
	 * Maps exception names to actions: six names send a local broadcast carrying the server
	 * message, and InvalidDeviceException also clears the session after broadcasting.
	 * OutdatedVersionException does nothing here; onResult's update check is where that name is
	 * read. Any other name goes first to the subclass hook.
	 */
	private void handleApiError(final ApiResponse apiResponse) {
		if (apiResponse.getException() == null)
			return;
		
		switch (apiResponse.getException()) {
		case "NotAuthorizedException":
			broadcastLogout(apiResponse.getMessage());
			break;
		case "BlockedDeviceException":
			broadcastBlockDevice(apiResponse.getMessage());
			break;
		case "BlockedException":
			broadcastBlocked(apiResponse.getMessage());
			break;
		case "InvalidDeviceException":
			broadcastInvalidDevice(apiResponse.getMessage());
			SessionManager.getInstance().clearSession();
			break;
		case "MaintenanceModeException":
			broadcastMaintenance(apiResponse.getMessage());
			break;
		case "BadRequestException":
			broadcastBadRequest(apiResponse.getMessage());
			break;
		case "OutdatedVersionException":
			break;
		default:
			if (!handleException(apiResponse.getException(), apiResponse)) {
				if (!apiResponse.hasAction()) {
					String message = apiResponse.getMessage();
					// A null or empty server message falls back to the generic connection error
					// text.
					showErrorDialog(activity.getString(ResourceIds.StringIds.error_connection), message == null || message.isEmpty() ? activity.getString(ResourceIds.StringIds.error_connection_message) : message, new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							onSuccess(apiResponse);
							closeScreen(false);
						}
					});
				}
			}
			break;
		}
	}
	
	/**
	 * Cached results skip all status and action checks and go straight to showContent with
	 * fromCache true.
	 */
	@Override
	public void onSuccess(CachingRequestTask<String> asyncTask, RequestResult<String> response) {
		showContent(response, true);
	}

	/**
	 * A failed request refreshes and then closes the screen only if the close flags allow it.
	 */
	@Override
	public void onError(CachingRequestTask<String> asyncTask) {
		hideLoading();
		
		refresh();
		closeScreen(false);
	}

	/**
	 * Returns quietly if the activity is gone, the presenter is paused, or no overlay module is
	 * registered under featureId.
	 */
	public void showLoading() {
		if ( (activity == null) || activity.isFinishing() || paused ) return;

		LoadingOverlayFeature loader = (LoadingOverlayFeature) Framework.getModule( featureId );
		if ( loader == null ) return;

        // Custom text is set only for the default overlay id; a missing text view is skipped.
        if ((featureId == overlayLoaderId) && (loadingText != null)) {
            TextView tvLoading = (TextView) loader.getOverlayView( activity ).findViewById( ResourceIds.ViewIds.textView1 );
            if ( tvLoading != null ) tvLoading.setText( loadingText );
        }
		
		loader.show( activity );
	}
	
	public void hideLoading() {
		if ( (activity == null) || activity.isFinishing() || paused ) return;

        LoadingOverlayFeature loader = (LoadingOverlayFeature) Framework.getModule( featureId );
        if (loader == null) return;

		loader.hide( activity );
	}

	/**
	 * finishOnBack takes priority and finishes the activity; otherwise a back press is simulated
	 * when backPressEnabled or esc is true. Example: closeScreen(false) with both flags false does
	 * nothing. The action is posted, so it runs after the current callback returns.
	 */
	public void closeScreen(boolean esc) {
		if (activity == null || activity.isFinishing())
			return;

		if (finishOnBack) {
			postToMain( new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			} );
		} else if (backPressEnabled || esc) {
			postToMain( new Runnable() {
				@Override
				public void run() {
					activity.onBackPressed();
				}
			} );
		}
	}

    /**
     * With no usable activity the listener is called directly with null so follow-up steps still
     * run; the listener must be non-null in that case.
     */
    public void showErrorDialog(String title, String msg, final OnDismissListener listener) {
        if ((activity != null) && !activity.isFinishing()) {
            OnClickListener ok = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            showDialog(title, msg, activity.getString(ResourceIds.StringIds.ok), null, false, ok, null, listener);
        } else
            listener.onDismiss(null);
    }

    /**
     * When the activity is missing or finishing, onDismiss runs at once with a null dialog and
     * nothing is shown. Otherwise the dialog is built later on uiHandler, so the caller returns
     * before it appears.
     */
    public void showDialog(final String title, final String message,
                           final String btnText, final String negText, final boolean cancelable, final OnClickListener listener, final OnClickListener listenerNeg, final OnDismissListener onDismiss) {
        if (this.activity == null || this.activity.isFinishing()) {
            if (onDismiss != null)
                onDismiss.onDismiss(null);
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                AppAlertDialog dialog = new AppAlertDialog.Builder(activity).create();
                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, btnText, listener);
                if (onDismiss != null) {
                    dialog.setOnDismissListener(onDismiss);
                }

                // "cancelable" set means the dialog must not be dismissed by the user
                if (cancelable) {
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                }
                // The negative button needs both its text and its listener; showErrorDialog passes
                // neither.
                if (negText != null && listenerNeg != null) {
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negText, listenerNeg);
                }
                dialog.show();
            }
        });
    }
	
	/**
	 * Failures such as no app able to open the link are printed and ignored.
	 */
	public void openUrl(String url) {
		if ((activity == null) || activity.isFinishing()) return;

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void openAppStore() {
		if ((activity == null) || activity.isFinishing()) return;

		String appPackageName = activity.getPackageName();
		try {
			// Tries the store app's market scheme first and falls back to the web page when no
			// activity handles that scheme.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (android.content.ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void postToMain( Runnable r ) {
		mainHandler.post( r );
	}

    /**
     * Sends in-process broadcasts through LocalBroadcastManager; each broadcast method uses its
     * own action name, puts the server message under the "message" extra, and sends nothing once
     * the activity is finishing.
     */
    protected void broadcastLogout( String message ) {
        if ((activity == null) || activity.isFinishing()) return;

        Intent intent = new Intent( "logout" );
        intent.putExtra( "message", message );

		LocalBroadcastManager.getInstance( activity ).sendBroadcast( intent );
    }

	protected void broadcastBlockDevice( String message ) {
		if ((activity == null) || activity.isFinishing()) return;

		Intent intent = new Intent( "blockDevice" );
		intent.putExtra( "message", message );

		LocalBroadcastManager.getInstance( activity ).sendBroadcast( intent );
	}

	protected void broadcastBlocked( String message ) {
		if ((activity == null) || activity.isFinishing()) return;

		Intent intent = new Intent( "blocked" );
		intent.putExtra( "message", message );

		LocalBroadcastManager.getInstance( activity ).sendBroadcast( intent );
	}

	protected void broadcastInvalidDevice( String message ) {
		if ((activity == null) || activity.isFinishing()) return;

		Intent intent = new Intent( "invalidDevice" );
		intent.putExtra( "message", message );

		LocalBroadcastManager.getInstance( activity ).sendBroadcast( intent );
	}

	protected void broadcastMaintenance( String message ) {
		if ((activity == null) || activity.isFinishing()) return;

		Intent intent = new Intent( "maintenanceMode" );
		intent.putExtra( "message", message );

		LocalBroadcastManager.getInstance( activity ).sendBroadcast( intent );
	}

	protected void broadcastBadRequest( String message ) {
		if ((activity == null) || activity.isFinishing()) return;

		Intent intent = new Intent( "badRequest" );
		intent.putExtra( "message", message );

		LocalBroadcastManager.getInstance( activity ).sendBroadcast( intent );
	}

    /**
     * Does nothing when the response carries no action data, so no content or error handling
     * follows. The result is cast to ApiResponse and must be one.
     */
    protected void handleResponse(final RequestResult<String> response, boolean failed) {
		final ApiResponse apiResponse = (ApiResponse) response;
		final ErrorDialogData errorData = apiResponse.getAction();
		if (errorData != null) {
            // With failed false, dismissing leads to the content. Otherwise dismissal runs the
            // error handling, then onSuccess, then closes, going back when the action's back flag
            // is set.
            if (!failed) {
                showErrorDialog(errorData.title, errorData.message, new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showContent(response, false);
                    }
                });
            } else {
                showErrorDialog(errorData.title, errorData.message, new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        handleApiError(apiResponse);
                        onSuccess(response);
                        closeScreen(errorData.back);
                    }
                });
            }
		}
	}

	/**
	 * Returns this so the call can be chained, as setFromCache does.
	 */
	public BaseActivityPresenter applyPaused( boolean paused ) {
		this.paused = paused;
		return this;
	}
}
