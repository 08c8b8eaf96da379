package mobi.ixtevan.baladiyatibase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * GridView that, when expanded, measures itself to the full height of its content.
 * <pre>
 * ExpandableHeightGridView gridView = (ExpandableHeightGridView) findViewById(R.id.gridview);
 * gridView.setAdapter(adapter);
 * gridView.setExpanded(true);
 * </pre>
 */
public class ExpandableHeightGridView extends GridView {

    boolean expanded = false;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Never consumes touches and lets the parent intercept them, so the enclosing scroll container
     * handles the drags.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Let the parent intercept touches and don't consume them here
        requestDisallowInterceptTouchEvent(false);

        return false;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When expanded, the grid is measured with an AT_MOST bound of MEASURED_SIZE_MASK, so
        // every row is laid out and the grid is as tall as all its content.
        if (isExpanded()) {
            // Calculate entire height by providing a very large height hint.
            // View.MEASURED_SIZE_MASK represents the largest height possible.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                    MeasureSpec.AT_MOST));

            // The full height is written back into the layout params so later layout passes keep
            // it. The view therefore needs layout params from its parent before it is measured.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Nothing is relaid out here; the new value is used at the next measure pass.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
