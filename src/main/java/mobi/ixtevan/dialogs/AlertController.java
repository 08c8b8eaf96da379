/*
 * Holds an alert's title, message and, for each of the three buttons, its text, listener and
 * message, then copies them into the content views. Setters may be called before or after
 * installContent. Before it, bind returns at once and the stored values are applied when the
 * content is installed. After it, every change is bound again at once. Key events go to the
 * ScrollView that holds the message view, so keys can scroll a long message.
 */
package mobi.ixtevan.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import mobi.ixtevan.framework.ResourceIds;

/**
 * Puts an alert's title, message and buttons into the alert_dialog_* views of its content: the
 * custom view when one is set, otherwise R.layout.alert_dialog. A button without text is hidden; a
 * click reports to its listener (or sends its message) and then dismisses the dialog.
 */
class AlertController {
    private final Context context;
    private final AppCompatDialog dialog;
    private final Window window;
    private View content;
    private View customView;
    private ScrollView scrollView;
    private CharSequence title;
    private CharSequence message;
    // Indexed by -which - 1: positive, negative, neutral.
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
    private final Message[] buttonMessages = new Message[3];

    public static class AlertParams {
        public final Context context;
        public View customView;
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnKeyListener onKeyListener;

        public AlertParams(Context context) {
            this.context = context;
        }

        public void apply(AlertController controller) {
            if (customView != null) {
                controller.setView(customView);
            }
        }
    }

    AlertController(Context context, AppCompatDialog dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
    }

    /**
     * Only stored. installContent reads customView once, so a view set after that call is never
     * shown.
     */
    void setView(View view) {
        customView = view;
    }

    void setTitle(CharSequence title) {
        this.title = title;
        bind();
    }

    void setMessage(CharSequence message) {
        this.message = message;
        bind();
    }

    /**
     * which is DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
     */
    void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
        // BUTTON_NEGATIVE is -2, so the index is 1. Any which outside -1..-3 falls outside 0..2
        // and throws ArrayIndexOutOfBoundsException.
        int index = -which - 1;
        buttonTexts[index] = text;
        buttonListeners[index] = listener;
        buttonMessages[index] = msg;
        bind();
    }

    void installContent() {
        // A custom view replaces the whole layout, so it must carry the alert_dialog_* ids itself.
        // Ids it lacks are skipped by setText and bindButton.
        content = customView != null ? customView
                : LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
        // As an alert dialog does: no window title, the title shows in the content's title view only.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature has to be requested before the content is set, so these two steps
        // must stay in this order.
        window.setContentView(content);
        // Applies the title, message and buttons that were set before any content existed.
        bind();
    }

    boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no ScrollView around the message this returns false, and the dialog handles the key
        // its usual way.
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    boolean onKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    private void bind() {
        // Before installContent there are no views yet; the values stay stored until
        // installContent binds them.
        if (content == null) {
            return;
        }
        setText(ResourceIds.ViewIds.alert_dialog_title, title);
        TextView messageView = setText(ResourceIds.ViewIds.alert_dialog_message, message);
        // The ScrollView is found only when it is the message view's direct parent; otherwise key
        // events are not forwarded.
        if (messageView != null && messageView.getParent() instanceof ScrollView) {
            scrollView = (ScrollView) messageView.getParent();
        }
        bindButton(DialogInterface.BUTTON_POSITIVE, ResourceIds.ViewIds.alert_dialog_positive,
                ResourceIds.ViewIds.alert_dialog_positive_txt);
        bindButton(DialogInterface.BUTTON_NEGATIVE, ResourceIds.ViewIds.alert_dialog_negative,
                ResourceIds.ViewIds.alert_dialog_negative_txt);
        bindButton(DialogInterface.BUTTON_NEUTRAL, ResourceIds.ViewIds.alert_dialog_neutral,
                ResourceIds.ViewIds.alert_dialog_neutral_txt);
    }

    private TextView setText(int id, CharSequence text) {
        TextView view = (TextView) content.findViewById(id);
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        return view;
    }

    private void bindButton(final int which, int buttonId, int textId) {
        final int index = -which - 1;
        View button = content.findViewById(buttonId);
        if (button == null) {
            return;
        }
        // Only null text hides the button. Setting text later shows it again on the next bind.
        if (buttonTexts[index] == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        TextView label = (TextView) content.findViewById(textId);
        if (label != null) {
            label.setText(buttonTexts[index]);
        }
        // Every bind puts a new click listener in place. It reads the arrays when clicked, so the
        // latest listener or message is used.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListeners[index] != null) {
                    buttonListeners[index].onClick(dialog, which);
                } else if (buttonMessages[index] != null) {
                    // Message.obtain makes a copy. The stored message can then be sent again on a
                    // later click, since one Message instance can be sent only once.
                    Message.obtain(buttonMessages[index]).sendToTarget();
                }
                // Dismisses after the listener, after the message, or when neither is set.
                dialog.dismiss();
            }
        });
    }
}
