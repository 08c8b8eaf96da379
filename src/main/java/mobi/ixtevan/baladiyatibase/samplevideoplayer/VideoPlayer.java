/*
 * Wraps VideoView's completion and error callbacks into one optional listener, installed at
 * construction by every constructor, and adds play, which starts playback and reports it. Each
 * callback checks for a null listener, so the view works with no listener set. The listener can be
 * changed at any time, and later events go to the new one.
 */
package mobi.ixtevan.baladiyatibase.samplevideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video view shared by ads and content (id videoplayer in fragment_video). The listener hears
 * onStart when play() starts playback, onCompleted when playback reaches its end, and onError when
 * playback stops on an error.
 */
public class VideoPlayer extends VideoView {

    private PlayerListener listener;

    public VideoPlayer(Context context) {
        super(context);
        init();
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Installed once at construction. A later setOnCompletionListener call on this view
        // replaces it, and the listener then stops hearing onCompleted.
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    listener.onError();
                }
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the completion listener is not called for this error.
                return true;
            }
        });
    }

    public void play() {
        // onStart fires right after start() returns, not when frames appear, so the video may
        // still be preparing.
        start();
        if (listener != null) {
            listener.onStart();
        }
    }

    public void setListener(PlayerListener listener) {
        // Passing null detaches the listener. Every callback checks for null first.
        this.listener = listener;
    }

    public interface PlayerListener {
        void onStart();

        void onError();

        void onCompleted();
    }
}
