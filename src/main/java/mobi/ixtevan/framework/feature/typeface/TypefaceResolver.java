/*
 * Supplies a typeface for a view, or null to leave it unchanged.
 */
package mobi.ixtevan.framework.feature.typeface;

import android.graphics.Typeface;
import android.view.View;

interface TypefaceResolver {
    public Typeface getTypeface(View view);
}
