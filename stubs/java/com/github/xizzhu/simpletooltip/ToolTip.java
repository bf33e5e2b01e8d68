/*
 * Replacement for the simple-tool-tip library's ToolTip (not served here), written from the app's
 * calls: the text and look of a tooltip. Sizes are in pixels.
 */
package com.github.xizzhu.simpletooltip;

public class ToolTip {

	final CharSequence text;
	final int textColor;
	final int backgroundColor;
	final int left, top, right, bottom;
	final float textSize;
	final float cornerRadius;

	private ToolTip(Builder b) {
		text = b.text;
		textColor = b.textColor;
		backgroundColor = b.backgroundColor;
		left = b.left;
		top = b.top;
		right = b.right;
		bottom = b.bottom;
		textSize = b.textSize;
		cornerRadius = b.cornerRadius;
	}

	public static class Builder {
		private CharSequence text;
		private int textColor = 0xFFFFFFFF;
		private int backgroundColor = 0xFF424242;
		private int left, top, right, bottom;
		private float textSize;
		private float cornerRadius;

		public Builder withText(CharSequence text) {
			this.text = text;
			return this;
		}

		public Builder withTextColor(int color) {
			textColor = color;
			return this;
		}

		public Builder withBackgroundColor(int color) {
			backgroundColor = color;
			return this;
		}

		public Builder withPadding(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			return this;
		}

		public Builder withTextSize(float size) {
			textSize = size;
			return this;
		}

		public Builder withCornerRadius(float radius) {
			cornerRadius = radius;
			return this;
		}

		public ToolTip build() {
			return new ToolTip(this);
		}
	}
}
