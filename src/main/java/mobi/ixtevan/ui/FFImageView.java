/*
 * Displays a remote image through the shared ImageLoader and passes the loader's callbacks on to
 * optional listeners. Both load methods store the URL and options in fields and start a display
 * task that names this view as both loading and progress listener, so each callback arrives here
 * and is forwarded only when a listener is set. A string key, read from XML attributes or set in
 * code, travels with the view.
 */
package mobi.ixtevan.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class FFImageView extends android.widget.ImageView implements ImageLoadingListener, ImageLoadingProgressListener
{

    public FFImageView(Context context) {
        super(context);

        readAttributes(context, null, -1, -1);
    }

    public FFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs, -1, -1);
    }

    public FFImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs, defStyle, -1);
    }

    /**
     * Last URL handed to the loader; setImageUrl compares against it to skip a repeated request.
     */
    String imageUrl = null;
    DisplayImageOptions displayOptions = null;

    public void setDisplayImageOptions(DisplayImageOptions options) {
        displayOptions = options;
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleAttr) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                mobi.ixtevan.framework.feature.imageloader.R.styleable.Key, 0, 0);
        try {
            key = ta.getString(mobi.ixtevan.framework.feature.imageloader.R.styleable.Key_key);
        }
        finally {
            // Recycled in finally so the array goes back to the pool even if reading the key
            // throws.
            ta.recycle();
        }
    }

    public void setImageUrl(String url) {
        // Options set earlier by setDisplayImageOptions are dropped here, so this path always
        // loads with null options; use loadImage to keep options.
        displayOptions = null;
        // A null stored URL always reloads, while an equal URL keeps the current image and task;
        // otherwise the view is cleared and its pending task cancelled before the new load starts.
        if (imageUrl == null || !imageUrl.equals(url)) {
            setImageResource(0);
            ImageLoader.getInstance().cancelDisplayTask(this);
            imageUrl = url;
            startLoad();
        }
    }

    /**
     * Always starts a load, even for the same URL, and keeps the given options; it neither clears
     * the image nor cancels a running task first.
     */
    public void loadImage(String url, DisplayImageOptions options) {
        imageUrl = url;
        displayOptions = options;
        startLoad();
    }

    private void startLoad() {
        ImageLoader.getInstance().displayImage(imageUrl, this, displayOptions, this, this);
    }

    private ImageLoadingProgressListener progressListener = null;

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        if (progressListener != null) {
            progressListener.onProgressUpdate(imageUri, view, current, total);
        }
    }

    private ImageLoadingListener loadingListener = null;
    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        if (loadingListener != null) { loadingListener.onLoadingCancelled(imageUri, view); }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadingListener != null) { loadingListener.onLoadingComplete(imageUri, view, loadedImage); }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (loadingListener != null) { loadingListener.onLoadingFailed(imageUri, view, failReason); }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        if (loadingListener != null) { loadingListener.onLoadingStarted(imageUri, view); }
    }

    public void setLoadingListener(ImageLoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * Receives the load progress this view gets; null stops forwarding.
     */
    public void setProgressListener(ImageLoadingProgressListener listener) {
        progressListener = listener;
    }

    private String key;
    public String getKey() { return key; }
    public void setKey(String value) { key = value; }
}
