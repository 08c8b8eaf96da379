/*
 * Shows a platform AlertDialog whose content travels entirely in the fragment's arguments Bundle,
 * so the fragment can be re-created from those arguments alone. Builder writes the title, message,
 * neutral text, icon, request code and host flag under keys prefixed with the class name.
 * onCreateDialog reads them back to build the dialog. Subclasses extend it on two sides:
 * newFragment and fillArguments on the builder, and createCustomView and configureBuilder on the
 * fragment. Button clicks reach the host, either the activity or the target fragment, through
 * Callback together with the request code.
 */
package mobi.ixtevan.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public class ConfigurableDialogFragment extends DialogFragment {
    /**
     * Each key is the class name plus a short suffix, so subclasses that use their own class name
     * cannot clash with these keys.
     */
    protected static final String ARG_REQUEST_CODE = (ConfigurableDialogFragment.class.getName() + "id");
    /**
     * Marks a Bundle written by Builder; getArgString then reads texts as strings instead of
     * resource ids.
     */
    protected static final String ARG_FLAG_BUILT = (ConfigurableDialogFragment.class.getName() + "p");
    protected static final String ARG_TITLE = (ConfigurableDialogFragment.class.getName() + "t");
    protected static final String ARG_NEUTRAL_TEXT = (ConfigurableDialogFragment.class.getName() + "c");
    protected static final String ARG_MESSAGE = (ConfigurableDialogFragment.class.getName() + "m");
    protected static final String ARG_ICON = (ConfigurableDialogFragment.class.getName() + "i");
    /**
     * Decides whether callbacks go to the hosting activity or to the target fragment.
     */
    protected static final String ARG_HOST_IS_ACTIVITY = (ConfigurableDialogFragment.class.getName() + "b");

    public static class Builder {
        boolean hostIsActivity;
        String message;
        String neutralText;
        String title;
        /**
         * -1 means no icon, and onCreateDialog then skips setIcon.
         */
        int icon = -1;
        /**
         * Returned with every callback, so one host can tell its dialogs apart.
         */
        int requestCode;


        public Builder(boolean hostIsActivity, int requestCode) {
            this.hostIsActivity = hostIsActivity;
            this.requestCode = requestCode;
        }

        public Builder setTitle(String text) {
            title = text;
            return this;
        }

        public Builder setNeutralText(String text) {
            neutralText = text;
            return this;
        }

        public Builder setMessage(String text) {
            message = text;
            return this;
        }

        public DialogFragment build() {
            // Arguments are set before the fragment is shown, as the fragment API requires.
            DialogFragment fragment = newFragment();
            fragment.setArguments(fillArguments(new Bundle()));
            return fragment;
        }

        public DialogFragment show(FragmentManager fragmentManager) {
            return show(fragmentManager, null);
        }

        public DialogFragment show(FragmentManager fragmentManager, String tag) {
            DialogFragment fragment = build();
            fragment.show(fragmentManager, tag);
            return fragment;
        }

        /**
         * Subclasses override this to return their own fragment type, and override fillArguments,
         * calling super first, to add their keys.
         */
        protected DialogFragment newFragment() {
            return new ConfigurableDialogFragment();
        }

        protected Bundle fillArguments(Bundle bundle) {
            bundle.putInt(ConfigurableDialogFragment.ARG_FLAG_BUILT, 1);
            bundle.putInt(ConfigurableDialogFragment.ARG_REQUEST_CODE, requestCode);
            bundle.putString(ConfigurableDialogFragment.ARG_TITLE, title);
            bundle.putString(ConfigurableDialogFragment.ARG_NEUTRAL_TEXT, neutralText);
            bundle.putString(ConfigurableDialogFragment.ARG_MESSAGE, message);
            bundle.putInt(ConfigurableDialogFragment.ARG_ICON, icon);
            bundle.putBoolean(ConfigurableDialogFragment.ARG_HOST_IS_ACTIVITY, hostIsActivity);
            return bundle;
        }
    }

    public interface Callback {
        void onNeutral(int requestCode);
    }

    // Reads a text argument, either as a string or as a string resource id.
    protected String getArgString(String key) {
        String value = null;
        try {
            // Builder writes every text key, even null ones, so a built bundle with no title
            // returns null here. In a bundle without the flag, a missing key reads as 0, so
            // getString(0) throws, the catch swallows it and null is returned; null arguments end
            // the same way.
            if (getArguments().getInt(ARG_FLAG_BUILT) == 1 && getArguments().containsKey(key)) {
                value = getArguments().getString(key);
            } else if (getArguments().getInt(key) != -1) {
                value = getString(getArguments().getInt(key));
            }
        } catch (Exception e) {
        }
        return value;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int iconId = getArguments().getInt(ARG_ICON);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The custom view is created before the texts are read, and it becomes the dialog's view
        // only when it is not null.
        View customView = createCustomView();
        if (iconId != -1) {
            builder.setIcon(iconId);
        }
        String title = getArgString(ARG_TITLE);
        String neutralText = getArgString(ARG_NEUTRAL_TEXT);
        String message = getArgString(ARG_MESSAGE);
        if (customView != null) {
            builder.setView(customView);
        }
        // Each null text leaves its part out; for example, without neutral text no neutral button
        // is added.
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (neutralText != null) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onNeutralClick();
                }
            });
        }
        // Runs last, so subclasses can add buttons or override anything set above.
        configureBuilder(builder);
        return builder.create();
    }

    protected void configureBuilder(AlertDialog.Builder builder) {
    }

    protected View createCustomView() {
        return null;
    }

    protected void onNeutralClick() {
        // The chosen host must implement Callback, or the cast throws; when the flag is false, a
        // target fragment must have been set.
        if (getArguments().getBoolean(ARG_HOST_IS_ACTIVITY)) {
            ((Callback) getActivity()).onNeutral(getArguments().getInt(ARG_REQUEST_CODE));
        } else {
            ((Callback) getTargetFragment()).onNeutral(getArguments().getInt(ARG_REQUEST_CODE));
        }
    }
}
