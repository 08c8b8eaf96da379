/*
 * A FrameLayout whose four constructors each call the matching platform constructor and then one
 * shared setup method, passing -1 for any default style value the caller did not give.
 */
package mobi.ixtevan.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FFFrameLayout extends FrameLayout {
    public FFFrameLayout(Context context) {
        super(context);

        initAttributes(context, null, -1, -1);
    }

    public FFFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs, -1, -1);
    }

    public FFFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(context, attrs, defStyle, -1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FFFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The body is empty, so the view behaves exactly like a plain FrameLayout; the arguments are
     * the ones the constructor received.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    }

}
