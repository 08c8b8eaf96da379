/*
 * A LinearLayout that can mirror its children for right-to-left locales. The shouldFlip flag comes
 * from the FFLinearLayout styleable attribute when attributes are given. On attach, if the flag is
 * set and the locale feature reports RTL, each child's horizontal margins, padding and LEFT/RIGHT
 * gravity are swapped once, and the flipped flag stops a second swap.
 */
package mobi.ixtevan.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import mobi.ixtevan.framework.Framework;
import mobi.ixtevan.framework.feature.locale.LocaleFeature;

public class FFLinearLayout extends LinearLayout {

    /**
     * False unless the XML attribute says otherwise; it is read again only by onAttachedToWindow.
     */
    protected boolean shouldFlip = false;
    private boolean flipped = false;

    public FFLinearLayout(Context context) {
        super(context);

        readAttributes(context, null, -1, -1);
    }

    public FFLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs, -1, -1);
    }

    public FFLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs, defStyleAttr, -1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FFLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Skipped in the layout editor and when the view is built from code, which leaves
        // shouldFlip false.
        if ((!isInEditMode()) && (attrs != null)) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FFLinearLayout,
                    0, 0);

            try {
                shouldFlip = array.getBoolean(R.styleable.FFLinearLayout_shouldFlip, false);
            } finally {
                array.recycle();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Flips on the first attach only, so a later attach keeps the sides. Children added after
        // that are never flipped.
        super.onAttachedToWindow();

        // The multilanguage module is cast without a null check, so it must be registered whenever
        // a flipping layout is attached.
        if (shouldFlip && !flipped && ((LocaleFeature) Framework.getModule(R.id.feature_multilanguage)).isRtl()) {
            flipChildren();
            flipped = true;
        }
    }

    // Swaps the horizontal margins and padding of every child.
    private void flipChildren() {
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            // The cast holds for children laid out by this LinearLayout; each child's params
            // object is edited in place.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();

            int r = params.rightMargin;
            int l = params.leftMargin;
            int pr = child.getPaddingRight();
            int pl = child.getPaddingLeft();
            int pt = child.getPaddingTop();
            int pb = child.getPaddingBottom();

            int g = params.gravity;
            // LEFT and RIGHT differ in two bits, so toggling those turns one into the other.
            if ((params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT
                    || (params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                // Example: CENTER_VERTICAL|LEFT is 0x13 and becomes 0x15, CENTER_VERTICAL|RIGHT;
                // START keeps its relative bit, so it turns into END.
                g ^= Gravity.LEFT ^ Gravity.RIGHT;
            }

            params.leftMargin = r;
            params.rightMargin = l;
            params.gravity = g;
            child.setPadding(pr, pt, pl, pb);

            // Setting the params back makes the child request a new layout with the edited values.
            child.setLayoutParams(params);
        }
    }
}
