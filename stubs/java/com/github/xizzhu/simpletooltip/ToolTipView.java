/*
 * Replacement for the simple-tool-tip library's ToolTipView (not served here), written from the app's
 * calls: shows a ToolTip in a popup beside its anchor view (above it for Gravity.TOP, else below),
 * tells a listener when it is tapped, and is removed on request.
 */
package com.github.xizzhu.simpletooltip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ToolTipView {

	public interface OnToolTipClickedListener {
		void onToolTipClicked(ToolTipView toolTipView);
	}

	private final View anchor;
	private final int gravity;
	private final PopupWindow popup;
	private final TextView textView;
	private OnToolTipClickedListener listener;

	private ToolTipView(Builder b) {
		anchor = b.anchor;
		gravity = b.gravity;
		ToolTip toolTip = b.toolTip;
		textView = new TextView(b.context);
		textView.setText(toolTip.text);
		textView.setTextColor(toolTip.textColor);
		if (toolTip.textSize > 0)
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolTip.textSize);
		textView.setPadding(toolTip.left, toolTip.top, toolTip.right, toolTip.bottom);
		GradientDrawable background = new GradientDrawable();
		background.setColor(toolTip.backgroundColor);
		background.setCornerRadius(toolTip.cornerRadius);
		textView.setBackgroundDrawable(background);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onToolTipClicked(ToolTipView.this);
			}
		});
		popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setOnToolTipClickedListener(OnToolTipClickedListener listener) {
		this.listener = listener;
	}

	public void show() {
		textView.measure(View.MeasureSpec.makeMeasureSpec(anchor.getRootView().getWidth(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		int x = location[0] + (anchor.getWidth() - textView.getMeasuredWidth()) / 2;
		int y = gravity == Gravity.TOP ? location[1] - textView.getMeasuredHeight()
				: location[1] + anchor.getHeight();
		popup.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
	}

	public void remove() {
		popup.dismiss();
	}

	public boolean isShown() {
		return popup.isShowing();
	}

	public static class Builder {
		private final Context context;
		private View anchor;
		private ToolTip toolTip;
		private int gravity = Gravity.TOP;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder withAnchor(View anchor) {
			this.anchor = anchor;
			return this;
		}

		public Builder withToolTip(ToolTip toolTip) {
			this.toolTip = toolTip;
			return this;
		}

		public Builder withGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public ToolTipView build() {
			return new ToolTipView(this);
		}
	}
}
