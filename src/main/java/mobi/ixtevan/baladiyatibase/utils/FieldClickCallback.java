/*
 * Receives a tapped file field together with its row view from FormViews.
 */
package mobi.ixtevan.baladiyatibase.utils;

import android.view.View;
import mobi.ixtevan.baladiyatibase.model.FormField;

public interface FieldClickCallback {
	public void onFieldClick(FormField field, View view);
}
