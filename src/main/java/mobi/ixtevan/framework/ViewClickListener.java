/*
 * Callback contract: one method receiving the View that was clicked.
 */
package mobi.ixtevan.framework;

import android.view.View;

public interface ViewClickListener {
    void onClick(View view);
}
