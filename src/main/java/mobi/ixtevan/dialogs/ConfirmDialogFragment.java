/*
 * Extends the configurable dialog with positive and negative buttons. ConfirmBuilder stores the
 * two extra button texts in the arguments, and configureBuilder reads them back to add the
 * buttons. Each click reports to the host's ConfirmCallback with the request code, choosing the
 * activity or the target fragment by the host flag.
 */
package mobi.ixtevan.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ConfirmDialogFragment extends ConfigurableDialogFragment {
    /**
     * These keys use this class's name as prefix, so they cannot clash with the base keys that
     * share the same suffix letters.
     */
    protected static final String ARG_POSITIVE_TEXT = (ConfirmDialogFragment.class.getName() + "y");
    protected static final String ARG_NEGATIVE_TEXT = (ConfirmDialogFragment.class.getName() + "n");

    public static class ConfirmBuilder extends Builder {
        String negativeText;
        String positiveText;

        public ConfirmBuilder(boolean hostIsActivity, int requestCode) {
            super(hostIsActivity, requestCode);
        }


        public ConfirmBuilder setPositiveText(String text) {
            positiveText = text;
            return this;
        }

        public ConfirmBuilder setNegativeText(String text) {
            negativeText = text;
            return this;
        }

        @Override
        protected DialogFragment newFragment() {
            return new ConfirmDialogFragment();
        }


        @Override
        protected Bundle fillArguments(Bundle bundle) {
            // The base writes its keys, including the built flag, first, so getArgString reads
            // these texts as plain strings.
            super.fillArguments(bundle);
            bundle.putString(ARG_POSITIVE_TEXT, positiveText);
            bundle.putString(ARG_NEGATIVE_TEXT, negativeText);
            return bundle;
        }
    }

    public interface ConfirmCallback extends Callback {
        void onNegative(int requestCode);

        void onPositive(int requestCode);
    }

    @Override
    protected void configureBuilder(AlertDialog.Builder builder) {
        super.configureBuilder(builder);
        // Read through getArgString, so a missing or null text gives null.
        String positiveText = getArgString(ARG_POSITIVE_TEXT);
        String negativeText = getArgString(ARG_NEGATIVE_TEXT);
        // A null text adds no button; with neither text set, the dialog shows only the base
        // buttons, if any.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onPositiveClick();
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onNegativeClick();
                }
            });
        }
    }

    protected void onNegativeClick() {
        // The host must implement ConfirmCallback, not only Callback, or the cast throws.
        if (getArguments().getBoolean(ARG_HOST_IS_ACTIVITY)) {
            ((ConfirmCallback) getActivity()).onNegative(getArguments().getInt(ARG_REQUEST_CODE));
        } else {
            ((ConfirmCallback) getTargetFragment()).onNegative(getArguments().getInt(ARG_REQUEST_CODE));
        }
    }

    protected void onPositiveClick() {
        // Same routing as the negative button, with onPositive and the same request code.
        if (getArguments().getBoolean(ARG_HOST_IS_ACTIVITY)) {
            ((ConfirmCallback) getActivity()).onPositive(getArguments().getInt(ARG_REQUEST_CODE));
        } else {
            ((ConfirmCallback) getTargetFragment()).onPositive(getArguments().getInt(ARG_REQUEST_CODE));
        }
    }
}
