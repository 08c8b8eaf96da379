/*
 * A RelativeLayout that can mirror its children for right-to-left locales. shouldFlip is read from
 * the FFRelativeLayout styleable attribute when attributes are present. On the first attach with
 * the flag set and the locale feature reporting RTL, each child's left/right rules, horizontal
 * margins and padding are swapped, and the flipped flag blocks a second pass.
 */
package mobi.ixtevan.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import mobi.ixtevan.framework.Framework;
import mobi.ixtevan.framework.feature.locale.LocaleFeature;

public class FFRelativeLayout extends RelativeLayout {

    /**
     * False unless the XML attribute sets it; it is consulted only when the view attaches.
     */
    protected boolean shouldFlip = false;
    private boolean flipped = false;

    public FFRelativeLayout(Context context) {
        super(context);

        readAttributes(context, null, -1, -1);
    }

    public FFRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs, -1, -1);
    }

    public FFRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs, defStyleAttr, -1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FFRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Skipped in the layout editor and for views built in code, so shouldFlip then stays
        // false.
        if ((!isInEditMode()) && (attrs != null)) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FFRelativeLayout,
                    0, 0);

            try {
                shouldFlip = array.getBoolean(R.styleable.FFRelativeLayout_shouldFlip, false);
            } finally {
                array.recycle();
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        // Mirrors on the first attach only, so a later attach keeps the rules and spacing.
        // Children added after that are never flipped.
        super.onAttachedToWindow();

        // The multilanguage module must be registered, because it is cast and queried with no null
        // check.
        if (shouldFlip && !flipped && ((LocaleFeature) Framework.getModule(R.id.feature_multilanguage)).isRtl()) {
            flipChildren();
            flipped = true;
        }
    }

    // Mirrors the horizontal rules, margins and padding of every child.
    private void flipChildren() {
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();

            // Zero means no rule; a slot that receives zero in the swap has its rule cleared by
            // addRule.
            int align_left = 0, align_right = 0, align_parent_right = 0, align_parent_left = 0, right_of = 0, left_of = 0;

            int r = params.rightMargin;
            int l = params.leftMargin;
            int pr = child.getPaddingRight();
            int pl = child.getPaddingLeft();
            int pt = child.getPaddingTop();
            int pb = child.getPaddingBottom();

            // Rule values are anchor view ids, or RelativeLayout.TRUE for the parent rules.
            int ps[] = params.getRules();

            // All six values are read before any addRule, so writing one side of a pair cannot
            // feed that side's new value back into the other.
            if (ps[RelativeLayout.ALIGN_LEFT] != 0) {
                align_left = ps[RelativeLayout.ALIGN_LEFT];
            }
            if (ps[RelativeLayout.ALIGN_RIGHT] != 0) {
                align_right = ps[RelativeLayout.ALIGN_RIGHT];
            }
            if (ps[RelativeLayout.ALIGN_PARENT_LEFT] != 0) {
                align_parent_left = ps[RelativeLayout.ALIGN_PARENT_LEFT];
            }
            if (ps[RelativeLayout.ALIGN_PARENT_RIGHT] != 0) {
                align_parent_right = ps[RelativeLayout.ALIGN_PARENT_RIGHT];
            }
            if (ps[RelativeLayout.LEFT_OF] != 0) {
                left_of = ps[RelativeLayout.LEFT_OF];
            }
            if (ps[RelativeLayout.RIGHT_OF] != 0) {
                right_of = ps[RelativeLayout.RIGHT_OF];
            }

            // Example: a child with ALIGN_PARENT_LEFT set to TRUE and LEFT_OF some anchor ends
            // with ALIGN_PARENT_RIGHT set to TRUE and RIGHT_OF that anchor, and its old left rules
            // are cleared to zero. Rules outside these six stay as they were.
            params.addRule(RelativeLayout.ALIGN_LEFT, align_right);
            params.addRule(RelativeLayout.ALIGN_RIGHT, align_left);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, align_parent_right);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, align_parent_left);
            params.addRule(RelativeLayout.LEFT_OF, right_of);
            params.addRule(RelativeLayout.RIGHT_OF, left_of);

            params.leftMargin = r;
            params.rightMargin = l;
            child.setPadding(pr, pt, pl, pb);

            // Reapplying the params makes the child request layout with the mirrored rules.
            child.setLayoutParams(params);
        }
    }
}
