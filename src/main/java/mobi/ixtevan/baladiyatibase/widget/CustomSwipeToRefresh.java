/*
 * Keeps pull-to-refresh from taking over horizontal swipes. The touch X is stored on ACTION_DOWN,
 * and once a move drifts sideways by more than the scaled touch slop, the layout declines to
 * intercept and leaves the gesture to its children.
 */
package mobi.ixtevan.baladiyatibase.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomSwipeToRefresh extends SwipeRefreshLayout {
   private int touchSlop;
   private float prevX;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }


    // Disable on swipe horizontally
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                prevX = MotionEvent.obtain(event).getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float eventX = event.getX();
                float xDiff = Math.abs(eventX - prevX);
                // For example, with a slop of 24 px a 30 px sideways drift returns false, while a
                // 10 px drift falls through to the normal refresh handling.
                if (xDiff > touchSlop) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(event);
    }
}
