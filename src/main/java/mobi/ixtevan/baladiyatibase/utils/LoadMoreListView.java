/*
 * A ListView whose footer is always present. Only the spinner inside it is toggled, and it is GONE
 * at first, so the wrap-content footer takes no height until showLoader.
 */
package mobi.ixtevan.baladiyatibase.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView with a loading footer, shown while the next page of the list is requested.
 */
public class LoadMoreListView extends ListView {

    private View loader;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The footer is added in the constructor, before any adapter can be set. Older platform
        // versions require that order for addFooterView.
        FrameLayout footer = new FrameLayout(context);
        loader = new ProgressBar(context);
        loader.setVisibility(GONE);
        footer.addView(loader, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The footer cannot be selected, so taps on it reach no item listener.
        addFooterView(footer, null, false);
    }

    public void showLoader() {
        // These change view visibility, so call them on the UI thread.
        loader.setVisibility(VISIBLE);
    }

    public void hideLoader() {
        loader.setVisibility(GONE);
    }
}
