/*
 * Item decoration for evenly spaced lists: with Gravity.LEFT and interval 8, each item after the
 * first gets an 8 px left offset, leaving no leading gap.
 */
package cn.com.zennerio.domian;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

public class RecyclerViewDecoration extends RecyclerView.ItemDecoration {
	private int interval;
	private int gravity;

	public RecyclerViewDecoration(int interval, int gravity) {
		this.interval = interval;
		this.gravity = gravity;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		// 除第一项外，在gravity指定的一侧添加interval间距

		if (parent.getChildPosition(view) != 0) {
			// gravity must be exactly one of the four constants; a combined value such as LEFT |
			// TOP, or START, matches no case and adds no space.
			switch (gravity) {
			case Gravity.LEFT:
				outRect.left = interval;
				break;
			case Gravity.RIGHT:
				outRect.right = interval;
				break;
			case Gravity.TOP:
				outRect.top = interval;
				break;
			case Gravity.BOTTOM:
				outRect.bottom = interval;
				break;
			}
		}
	}
}
