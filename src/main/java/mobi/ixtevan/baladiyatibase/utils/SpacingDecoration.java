package mobi.ixtevan.baladiyatibase.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Each item gets spacing on the left, right and bottom, and only the first item also gets it on
 * top, so every gap equals one spacing.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
	private int spacing;

	public SpacingDecoration(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view,
							   RecyclerView parent, RecyclerView.State state) {
		outRect.left = spacing;
		outRect.right = spacing;
		outRect.bottom = spacing;

		// Add top margin only for the first item to avoid double space between items
		if (parent.getChildAdapterPosition(view) == 0) {
			outRect.top = spacing;
		} else {
			outRect.top = 0;
		}
	}
}
