// Stand-in for lib.ui.text.TextStyler (a small text-styling helper no registry serves), written
// from its one call in DuesRequestsAdapter on the "paid" label: the label is drawn bold.
package lib.ui.text;

import android.graphics.Typeface;
import android.widget.TextView;

public final class TextStyler {

    private TextStyler() {
    }

    public static void apply(TextView textView) {
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }
}
