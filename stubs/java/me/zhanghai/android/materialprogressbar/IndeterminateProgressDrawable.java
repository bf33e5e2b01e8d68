/*
 * Replacement: material-dialogs 0.8.x builds its progress dialogs with this drawable of the older
 * materialprogressbar; the served 1.4.2 calls the same circular drawable IndeterminateCircularProgressDrawable.
 */
package me.zhanghai.android.materialprogressbar;

import android.content.Context;

public class IndeterminateProgressDrawable extends IndeterminateCircularProgressDrawable {

	public IndeterminateProgressDrawable(Context context) {
		super(context);
	}
}
