/*
 * Walks a view tree depth-first and sets the resolver's typeface on each non-group TextView,
 * including subclasses such as Button, skipping null results.
 */
package mobi.ixtevan.framework.feature.typeface;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class TypefaceApplier
{

	public static void apply(View view, TypefaceResolver viewFilter)
	{
		applyToView(view, viewFilter);
	}

	private static void applyToView(View view, TypefaceResolver viewFilter)
	{
		if (view == null)
			return;

		if (view instanceof ViewGroup) {
			applyToGroup((ViewGroup)view, viewFilter);
		} else if (view != null && view instanceof TextView) {
			Typeface tf = viewFilter.getTypeface(view);
			if (tf != null)
				((TextView) view).setTypeface(tf);
		}
	}

	private static void applyToGroup(ViewGroup parent, TypefaceResolver viewFilter)
	{
		// Nested groups recurse directly, without passing through applyToView.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (v instanceof ViewGroup)
				applyToGroup((ViewGroup) v, viewFilter);
			else
				applyToView(v, viewFilter);
		}
	}



}
