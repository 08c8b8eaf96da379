/*
 * Rounds the corners of its children by painting over them. After the normal draw, a cached bitmap
 * mask is drawn on top whose only opaque pixels are the white areas outside a rounded rectangle.
 * The mask is built on the first draw at the canvas size, and setWillNotDraw(false) ensures draw
 * runs for this layout.
 */
package mobi.ixtevan.baladiyatibase.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.AppUtils;

public class RoundedCornerLayout extends RelativeLayout {
    private Paint paint;

    private float cornerRadius;
    private Bitmap maskBitmap;

    public RoundedCornerLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The default is 10dp converted to pixels, for example 30 px at density 3.
        cornerRadius = AppUtils.dpToPx(getContext(), 10.0F);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(
                    attrs, ResourceIds.styleable.RoundedCornerLayout);

            // The radius is read as a plain float in pixels.
            cornerRadius = a.getFloat(ResourceIds.styleable.RoundedCornerLayout_corner_radius, cornerRadius);
            a.recycle();

        }

        setWillNotDraw(false);
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The mask is created once, from the canvas size seen on the first draw, and is reused for
        // every later frame.
        if (maskBitmap == null) {
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }

        canvas.drawBitmap(maskBitmap, 0f, 0f, paint);
    }


    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        canvas.drawRect(0, 0, width, height, paint);

        // CLEAR erases the rounded rectangle back to transparent, leaving white only in the four
        // corner areas. For a 200 by 100 mask with radius 30, pixel (0,0) stays white while
        // (100,50) becomes clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);

        return mask;
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
    }
}
