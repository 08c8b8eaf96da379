/*
 * A TextView that, outside the layout editor, mirrors left or right gravity when the locale
 * feature reports RTL, and applies the typeface feature when one is registered. The setup runs
 * after super in each constructor, so gravity from XML or a style is already in place. Helpers set
 * the text or hide the view in one call, and autofill is disabled.
 */
package mobi.ixtevan.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import mobi.ixtevan.framework.Framework;
import mobi.ixtevan.framework.feature.locale.LocaleFeature;
import mobi.ixtevan.framework.feature.typeface.TypefaceFeature;

public class FFTextView extends TextView {
    public FFTextView(Context context) {
        super(context);

        applyTextSettings(context, null, -1, -1);
    }

    public FFTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTextSettings(context, attrs, -1, -1);
    }

    public FFTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyTextSettings(context, attrs, defStyle, -1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FFTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        applyTextSettings(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The multilanguage module is used without a null check and must be registered before
     * inflation; the fonts module may be absent.
     */
    private void applyTextSettings(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (!isInEditMode()) {
            LocaleFeature localeFeature = ((LocaleFeature) Framework.getModule(R.id.feature_multilanguage));
            if (localeFeature.isRtl()) {
                // In RTL, left or start gravity becomes RIGHT and right or end gravity becomes
                // LEFT; the vertical bits are kept.
                if ((getGravity() & Gravity.LEFT) == Gravity.LEFT) {
                    // Example: CENTER_VERTICAL|LEFT is 0x13; clearing the relative mask 0x00800007
                    // gives 0x10, and OR with RIGHT 0x05 yields 0x15. FILL_HORIZONTAL also passes
                    // the LEFT test and becomes RIGHT.
                    setGravity(getGravity() & ~Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK | Gravity.RIGHT);
                }
                else if ((getGravity() & Gravity.RIGHT) == Gravity.RIGHT) {
                    setGravity(getGravity() & ~Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK | Gravity.LEFT);
                }
            }

            if (Framework.getModule(R.id.feature_fonts) != null) {
                ((TypefaceFeature) Framework.getModule(R.id.feature_fonts)).applyTypeface(this);
            }
        }
    }


    public void setTextOrInvisible(String text) {
        setTextOrVisibility(this, text, View.INVISIBLE);
    }

    public void setTextOrGone(String text) {
        setTextOrVisibility(this, text, View.GONE);
    }

    public static void setTextOrVisibility(TextView view, String text, int visibility) {
        // Only null hides the view, using the given INVISIBLE or GONE; any other string is shown
        // and the view is made visible again.
        if (text == null) {
            view.setVisibility(visibility);
        }
        else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getAutofillType() {
        return View.AUTOFILL_TYPE_NONE;
    }
}
