/*
 * Watches the soft keyboard for a container by polling the container's bottom edge on screen from
 * a background thread. The constructor hooks every EditText under the container, so the first
 * focus gain, or a showKeyboard call, records the current bottom edge as anchorY and wakes the
 * watcher. The watcher waits for that edge to move away and come back, calling the listener's
 * onHidden and then onShown along the way. It then posts to focusHandler so the focused EditText
 * loses focus on the handler's thread. keyboardShown and anchorY are shared between the UI
 * callbacks and the watcher thread.
 */
package mobi.ixtevan.baladiyatibase.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class KeyboardHelper implements View.OnFocusChangeListener {

    private ViewGroup container;
    private List<EditText> editTexts;
    private InputMethodManager inputMethodManager;
    private View focusedView;

    private KeyboardWatcher watcher;

    /**
     * Guards showKeyboard and onFocusChange so each cycle snapshots anchorY and wakes the watcher
     * once; the watcher and hideKeyboard set it back to false.
     */
    private boolean keyboardShown;
    private int[] location;
    /**
     * Screen y of the container's bottom edge taken just before a wake; the watcher compares each
     * fresh reading against it.
     */
    private int anchorY;

    public KeyboardHelper(ViewGroup container, InputMethodManager inputMethodManager) {
        this.container = container;
        makeFocusable();
        registerEditTexts(container);
        this.inputMethodManager = inputMethodManager;
        location = new int[2];
        keyboardShown = false;
        // The watcher thread starts here and stays blocked in wait() until showKeyboard or a focus
        // change wakes it. It ends when the container leaves its window, as when the screen goes.
        watcher = new KeyboardWatcher();
        watcher.start();
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                watcher.quit();
            }
        });
    }

    public void showKeyboard() {
        if (!keyboardShown) {
            anchorY = getAnchorY();
            // toggleSoftInput flips the current input state, so this call relies on keyboardShown
            // to avoid toggling twice for one cycle.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            watcher.wake();
            keyboardShown = true;
        }
    }

    public void hideKeyboard() {
        if (keyboardShown) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            keyboardShown = false;
        }
    }

    public void setListener(KeyboardListener listener) {
        watcher.setListener(listener);
    }

    /**
     * Adds the height to the top y, so a container at screen y 200 that is 1000 tall gives 1200.
     */
    private int getAnchorY() {
        container.getLocationOnScreen(location);
        return location[1] + container.getHeight();
    }

    public interface KeyboardListener {
        void onShown();
        void onHidden();
    }

    private class KeyboardWatcher extends Thread {

        private KeyboardListener listener;
        private AtomicBoolean running;
        private boolean woken;

        public KeyboardWatcher() {
            running = new AtomicBoolean(true);
        }

        public void setListener(KeyboardListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            while (running.get()) {

                synchronized (this) {
                    try {
                        while (!woken) {
                            wait();
                        }
                        woken = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Spins without sleeping until the bottom edge leaves anchorY; with anchorY 1200
                // this exits at the first reading other than 1200, or when quit clears running.
                int y = getAnchorY();
                while (y == anchorY && running.get()) {
                    y = getAnchorY();
                }

                if (running.get()) {
                    // listener is called without a null check, so setListener must run before the
                    // first wake reaches this point.
                    listener.onHidden();
                }

                // Keeps reading while the edge is still at or below the anchor on screen, leaving
                // once y drops under it, for example to 700.
                while (y >= anchorY && running.get()) {
                    y = getAnchorY();
                }

                // Then polls every 500 ms until the edge is back at exactly anchorY, 1200 in the
                // running example.
                while (y != anchorY && running.get()) {
                    synchronized (this) {
                        try {
                            wait(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    y = getAnchorY();
                }

                if (running.get()) {
                    listener.onShown();
                }

                if (keyboardShown && running.get()) {
                    keyboardShown = false;
                }

                if (running.get()) {
                    // Message 0 makes focusHandler clear focus on its looper thread rather than on
                    // this one, since Android views are touched on the thread that owns them.
                    focusHandler.obtainMessage(0).sendToTarget();
                }

            }
        }

        /**
         * The wake is kept in woken until the watcher next waits, so one sent before the watcher
         * reaches wait() or during a running cycle starts the next cycle.
         */
        public void wake() {
            synchronized (this) {
                woken = true;
                notify();
            }
        }

        public void quit() {
            running.set(false);
            wake();
        }

    }

    private void makeFocusable() {
        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
    }

    /**
     * Walks the view tree depth first and hooks each EditText found; only views present when the
     * constructor runs are registered.
     */
    private void registerEditTexts(ViewGroup container) {
        if (editTexts == null) {
            editTexts = new ArrayList<>();
        }
        int childCount = container.getChildCount();
        for (int i = 0; i <= childCount - 1; i++) {
            View curView = container.getChildAt(i);

            if (curView instanceof ViewGroup) {
                registerEditTexts((ViewGroup) curView);
            }

            if (curView instanceof EditText) {
                EditText editText = (EditText) curView;
                editText.setOnFocusChangeListener(this);
                editText.setCursorVisible(true);
                editTexts.add(editText);
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Every focus gain updates focusedView, but only the first one while keyboardShown is
            // false snapshots anchorY and starts a watcher cycle.
            focusedView = view;
            if (!keyboardShown) {
                anchorY = getAnchorY();
                watcher.wake();
                keyboardShown = true;
            }
        }
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * KeyboardHelper; field initializers run before the constructor body.
     */
    private final Handler focusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (focusedView != null) {
                        focusedView.clearFocus();
                        focusedView = null;
                    }
                    break;
            }
        }
    };

}
