/*
 * Keeps slideOffset, between 0 and 1, in step with the content's top, which lies between
 * paddingTop and paddingTop plus slideRange. slideRange is the panel's height from the latest
 * layout. Touches flow from onInterceptTouchEvent, which decides when a gesture becomes a drag, to
 * onTouchEvent, which moves the content and settles it on release by fling velocity or by the
 * nearer end. The panel's parallax shift is recomputed from slideOffset after every move and
 * layout.
 */
package mobi.ixtevan.baladiyatibase.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A panel that slides down from the top, like the support SlidingPaneLayout turned vertical. The
 * first child is the panel, laid out at the top with its own height; the second child is the
 * content, which covers the whole layout and moves down by the panel's height to show it.
 * The content can be dragged down and up; a tap on the content while open closes the panel.
 * Drags that start inside the ignore rectangle (in the content's coordinates) move the panel only
 * while shouldDrag is set. Nothing moves while the municipality picker is open.
 */
public class SlidingDownPanelLayout extends ViewGroup {

    /**
     * Milliseconds for each settle or open or close animation, however far the content has left to
     * go.
     */
    private static final int ANIMATION_DURATION = 250;

    /**
     * 0 by default, so the panel does not move unless a distance is set.
     */
    private int parallaxDistance;
    private boolean shouldDrag = true;
    /**
     * While true, both touch methods return false at once, so every touch goes to the children.
     */
    private boolean pickFavOpen;
    /**
     * null means no area is exempt from dragging.
     */
    private Rect ignoreRect;
    /**
     * Set to the target of the last slideTo only. A drag in progress does not change it, so it can
     * differ from slideOffset until release.
     */
    private boolean open;
    /** 0 closed, 1 fully open. */
    private float slideOffset;
    /**
     * The panel's measured height from the latest layout. It is 0 before the first layout or when
     * there is no panel, and then slideTo jumps instead of animating.
     */
    private int slideRange;

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;
    private float downX;
    private float downY;
    /**
     * The content's top when the drag began. Every move is applied relative to it.
     */
    private int dragStartTop;
    private boolean dragging;
    /**
     * True when the down landed on the content while open. It is cleared if the touch turns into a
     * drag.
     */
    private boolean closeOnTap;

    public SlidingDownPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingDownPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingDownPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * How far, in pixels, the panel itself moves up while the content covers it.
     */
    public void setParallaxDistance(int parallaxDistance) {
        this.parallaxDistance = parallaxDistance;
        applyParallax();
    }

    public void setShouldDrag(boolean shouldDrag) {
        this.shouldDrag = shouldDrag;
    }

    public void setIgnoreRect(Rect ignoreRect) {
        this.ignoreRect = ignoreRect;
    }

    public void setPickFavOpen(boolean pickFavOpen) {
        this.pickFavOpen = pickFavOpen;
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        slideTo(1);
    }

    public void close() {
        slideTo(0);
    }

    private View getPanel() {
        return getChildAt(0);
    }

    private View getContent() {
        return getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode, so the layout fills the space it is offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        // The panel's height is capped at the inner height so it keeps its own height. The content
        // fills the inner area exactly.
        if (getPanel() != null)
            measureChild(getPanel(), MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST));
        if (getContent() != null)
            getContent().measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View panel = getPanel();
        if (panel != null) {
            panel.layout(left, top, left + panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
            // Recomputed on every layout, so a taller panel opens further.
            slideRange = panel.getMeasuredHeight();
        }
        View content = getContent();
        if (content != null) {
            // The saved fraction is reapplied, so a relayout keeps the position. With slideOffset
            // 0.5 and a 400 px panel, the content's top is paddingTop + 200.
            int contentTop = top + (int) (slideOffset * slideRange);
            content.layout(left, contentTop, left + content.getMeasuredWidth(), contentTop + content.getMeasuredHeight());
        }
        // Reapplied because a layout can change slideOffset's meaning when the panel height
        // changes.
        applyParallax();
    }

    private void slideTo(float target) {
        // open flips at once, before the animation ends.
        open = target > 0;
        if (animator != null)
            animator.cancel();
        // With no content, no panel height, or no layout yet, the target is stored and onLayout
        // places the content.
        if (getContent() == null || slideRange == 0 || !isLaidOut()) {
            // Not laid out yet: the next layout places the content.
            slideOffset = target;
            requestLayout();
            return;
        }
        // Starts from the current fraction, so a slide begun mid-drag or mid-animation continues
        // from where the content is.
        animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame turns the fraction into pixels: 0.25 of a 400 px range gives
                // paddingTop + 100.
                setContentTop(getPaddingTop() + Math.round((Float) animation.getAnimatedValue() * slideRange));
            }
        });
        animator.start();
    }

    private void setContentTop(int newTop) {
        View content = getContent();
        // Clamps the top to the slide range. With padding 0 and range 400, 450 becomes 400 and -20
        // becomes 0.
        int top = Math.max(getPaddingTop(), Math.min(getPaddingTop() + slideRange, newTop));
        // Moves the content by the difference without a layout pass.
        content.offsetTopAndBottom(top - content.getTop());
        // The zero check avoids a division by zero when there is no panel height.
        slideOffset = slideRange == 0 ? 0 : (float) (top - getPaddingTop()) / slideRange;
        applyParallax();
        invalidate();
    }

    private void applyParallax() {
        if (getPanel() != null)
            getPanel().setTranslationY(-(1 - slideOffset) * parallaxDistance);
    }

    /**
     * A vertical move past the touch slop that can move the content that way. Drags starting in
     * the ignore rectangle count only while shouldDrag is set.
     */
    private boolean canStartDrag(float dx, float dy) {
        // Needs a move past the slop that is mostly vertical. With slop 16, dx 5 and dy 20 pass;
        // dx 25 and dy 20 fail.
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx))
            return false;
        // A downward move when fully open, or an upward one when fully closed, cannot move the
        // content, so it is left to the children.
        if (dy > 0 ? slideOffset >= 1 : slideOffset <= 0)
            return false;
        View content = getContent();
        // downX and downY are in this layout's coordinates. Subtracting the content's left and top
        // puts them in the rectangle's frame.
        if (ignoreRect != null && ignoreRect.contains((int) downX - content.getLeft(), (int) downY - content.getTop()))
            return shouldDrag;
        return true;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        closeOnTap = false;
        // Restarting from the current point keeps the content from jumping by the slop distance.
        downY = ev.getY();
        dragStartTop = getContent().getTop();
        // Any running settle is stopped, so the drag takes over from the content's current
        // position.
        if (animator != null)
            animator.cancel();
        // Keeps scrolling ancestors from taking the rest of the gesture.
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        // Only a down on the content, at or below its top edge, counts as a closing tap. A down on
        // the uncovered panel does not.
        closeOnTap = open && ev.getY() >= getContent().getTop();
        // History is cleared, so the fling velocity measures this gesture only.
        if (velocityTracker != null)
            velocityTracker.clear();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pickFavOpen || getContent() == null)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                trackVelocity(ev);
                // While open, the content takes no touches of its own: a tap closes the panel.
                return closeOnTap;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (!dragging && canStartDrag(ev.getX() - downX, ev.getY() - downY))
                    startDrag(ev);
                // Once this returns true, the rest of the gesture comes to onTouchEvent and the
                // child that had it receives ACTION_CANCEL.
                return dragging;
            default:
                // Up, cancel and any other action end the drag state here.
                dragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pickFavOpen || getContent() == null)
            return false;
        // Tracked before the switch, so the down and the final up are part of the velocity.
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Claims the gesture so the following moves come here. This runs when no child
                // took the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (canStartDrag(ev.getX() - downX, ev.getY() - downY))
                        startDrag(ev);
                    // Moves under the slop are still consumed, so they do not reach the children.
                    return true;
                }
                // The finger's offset is added to the start top, and setContentTop clamps it. A
                // start of 0 and a move of 150 give offset 150/400 = 0.375.
                setContentTop(dragStartTop + (int) (ev.getY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Measures in pixels per second. A positive y velocity means downward.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    // A fling opens or closes whatever the position. A slow release settles to the
                    // nearer end: 0.375 closes, 0.6 opens, and exactly 0.5 closes.
                    if (velocity > minFlingVelocity)
                        open();
                    else if (velocity < -minFlingVelocity)
                        close();
                    else
                        slideTo(slideOffset > 0.5f ? 1 : 0);
                } else if (closeOnTap) {
                    // A tap on the content while open, with no drag, closes the panel.
                    close();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel settles to the nearer end without using velocity.
                if (dragging)
                    slideTo(slideOffset > 0.5f ? 1 : 0);
                dragging = false;
                return true;
        }
        // Other actions, such as a second pointer going down, are consumed too.
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running animation so no update moves a detached view. The tracker is recycled
        // and set to null, so a reattach obtains a fresh one.
        if (animator != null)
            animator.cancel();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
