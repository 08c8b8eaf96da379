/*
 * Builds an AppCompat dialog whose title, message, buttons and content are managed by an
 * AlertController. The Builder gathers settings in AlertParams, bound to a context themed for the
 * dialog. create() can swap in a custom view from a registered layout feature, builds the dialog,
 * applies the params to its controller, and copies over the cancel, dismiss and key listeners. The
 * controller installs the content in onCreate and gets the first chance at key events.
 */
package mobi.ixtevan.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;

import mobi.ixtevan.framework.Framework;
import mobi.ixtevan.framework.ResourceIds;
import mobi.ixtevan.framework.feature.layout.LayoutFeature;

public class AppAlertDialog extends AppCompatDialog implements DialogInterface {
    final AlertController controller;

    public static class Builder {
        private boolean customViewLoaded;
        private final AlertController.AlertParams params;
        /**
         * Keeps the raw theme value; the dialog's constructor resolves it again.
         */
        private final int themeResId;

        public Builder(Context context, int themeResId) {
            this.customViewLoaded = false;
            // Wrapping the context in the resolved dialog theme makes views built through params
            // use that theme.
            this.params = new AlertController.AlertParams(new ContextThemeWrapper(context, AppAlertDialog.resolveDialogTheme(context, themeResId)));
            this.themeResId = themeResId;
        }

        public Builder(Context context) {
            // The resolved id is at least 0x01000000 when the theme defines one, so the later
            // resolve returns it unchanged.
            this(context, AppAlertDialog.resolveDialogTheme(context, 0));
        }

        public Builder setCustomView(View view) {
            params.customView = view;
            return this;
        }

        public AppAlertDialog create() {
            if (!customViewLoaded) {
                // A registered layout feature supplies the dialog's custom view
                LayoutFeature layoutFeature = (LayoutFeature) Framework.getModule(ResourceIds.ViewIds.feature_custom_alert_dialog);
                // When the feature is registered, its view replaces any view that was passed to
                // setCustomView.
                if (layoutFeature != null) {
                    setCustomView(layoutFeature.createView());
                }
            }

            AppAlertDialog dialog = new AppAlertDialog(params.context, themeResId);
            // Copies the collected title, message, buttons and view into the new dialog's
            // controller.
            params.apply(dialog.controller);
            dialog.setCancelable(params.cancelable);
            // Cancelable dialogs also close on a touch outside; non-cancelable ones keep the
            // dialog's default.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener);
            }
            return dialog;
        }
    }

    protected AppAlertDialog(Context context, int themeResId) {
        super(context, resolveDialogTheme(context, themeResId));
        // The controller is tied to this dialog's window, but it builds no layout until onCreate.
        controller = new AlertController(getContext(), this, getWindow());
    }

    // Values of 0x01000000 and above are theme resource ids; smaller values fall back to the theme's alert dialog theme.
    static int resolveDialogTheme(Context context, int resId) {
        if (resId >= 16777216) {
            return resId;
        }
        TypedValue typedValue = new TypedValue();
        // For example, resId 0 falls below the threshold, so the theme's alertDialogTheme
        // attribute is resolved and its resource id is returned; an app style id such as
        // 0x7f0e0001 is returned as is.
        context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.alertDialogTheme, typedValue, true);
        return typedValue.resourceId;
    }

    @Override
    public void setTitle(CharSequence title) {
        // super sets the window title, and the controller shows the text in its own layout.
        super.setTitle(title);
        controller.setTitle(title);
    }

    public void setMessage(CharSequence message) {
        controller.setMessage(message);
    }

    public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
        controller.setButton(whichButton, text, listener, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the window is ready for the controller to fill.
        controller.installContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the controller handles the key it returns true, and the dialog's default handling is
        // skipped.
        return controller.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return controller.onKeyUp(keyCode, event) ? true : super.onKeyUp(keyCode, event);
    }
}
