// Stand-in for text.view.util.TextViewHelper (a small text-view helper no registry serves),
// written from its one call in PollResultsAdapter: a single-line label is cut with an ellipsis at
// its end.
package text.view.util;

import android.text.TextUtils;
import android.widget.TextView;

public final class TextViewHelper {

    private TextViewHelper() {
    }

    public static void setup(TextView textView) {
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }
}
