/*
 * An EditText that, outside the layout editor, mirrors its left or right gravity when the locale
 * feature reports RTL, and applies the typeface feature when one is registered. Each constructor
 * runs this setup after super, so gravity from XML or a style is already set when it is flipped.
 * Autofill is turned off for the view.
 */
package mobi.ixtevan.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import mobi.ixtevan.framework.Framework;
import mobi.ixtevan.framework.feature.locale.LocaleFeature;
import mobi.ixtevan.framework.feature.typeface.TypefaceFeature;

@SuppressLint("AppCompatCustomView")
public class FFEditText extends EditText {
    public FFEditText(Context context) {
        super(context);

        applyTextSettings(context, null, -1, -1);
    }

    public FFEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTextSettings(context, attrs, -1, -1);
    }

    public FFEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyTextSettings(context, attrs, defStyle, -1);
    }

    public FFEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        applyTextSettings(context, attrs, defStyleAttr, -1);
    }

    /**
     * The multilanguage module is cast and used without a null check, so it must be registered
     * before any instance is created; the fonts module is optional.
     */
    private void applyTextSettings(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        if (!isInEditMode()) {

            LocaleFeature localeFeature = ((LocaleFeature) Framework.getModule(R.id.feature_multilanguage));
            if (localeFeature.isRtl()) {
                // In RTL, left or start gravity becomes RIGHT and right or end gravity becomes
                // LEFT; the vertical bits are kept. LEFT is checked first.
                if ((getGravity() & Gravity.LEFT) == Gravity.LEFT) {
                    // Example: TOP|START is 0x00800033; clearing the relative horizontal mask
                    // 0x00800007 leaves 0x30, and OR with RIGHT 0x05 gives 0x35, which is
                    // TOP|RIGHT.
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

    @Override
    public int getAutofillType() {
        return View.AUTOFILL_TYPE_NONE;
    }
}
