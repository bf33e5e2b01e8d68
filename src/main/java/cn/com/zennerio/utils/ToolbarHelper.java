/*
 * Puts a badge over a menu icon by stacking both in a LayerDrawable, which gives each layer the
 * same bounds. BadgeDrawable then measures its circle in pixels from the screen density and pins
 * it to the top-right corner of those bounds.
 */
package cn.com.zennerio.utils;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MenuItem;

/**
 * Sets a toolbar menu icon with an optional badge in its top-right corner.
 */
public class ToolbarHelper {

	/**
	 * badge null: the plain icon; "": a red dot; other text: a red circle with the text. A null
	 * menu item (menu not created yet) is left alone.
	 */
	public static void update(Activity activity, MenuItem item, Drawable icon, String badge) {
		if (item == null) {
			return;
		}
		if (badge == null) {
			item.setIcon(icon);
			return;
		}
		float density = activity.getResources().getDisplayMetrics().density;
		// A new LayerDrawable is built on each call, with the badge as the top layer so it is
		// drawn over the icon.
		LayerDrawable layer = new LayerDrawable(new Drawable[]{icon, new BadgeDrawable(badge, density)});
		item.setIcon(layer);
	}

	private static class BadgeDrawable extends Drawable {
		private final String text;
		private final float density;
		private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		BadgeDrawable(String text, float density) {
			this.text = text;
			this.density = density;
			circle.setColor(Color.RED);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTextSize(9 * density);
			textPaint.setFakeBoldText(true);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			// Example: at density 2, an empty badge is a dot of radius 7px and a text badge is a
			// circle of radius 14px. Either way, the centre sits one radius in from the right and
			// top edges, so the circle touches both.
			float radius = (text.length() == 0 ? 3.5f : 7f) * density;
			float cx = bounds.right - radius;
			float cy = bounds.top + radius;
			canvas.drawCircle(cx, cy, radius, circle);
			if (text.length() > 0) {
				Rect textBounds = new Rect();
				textPaint.getTextBounds(text, 0, text.length(), textBounds);
				// The baseline is set half the text height below the circle's centre, which
				// roughly centres the text vertically.
				canvas.drawText(text, cx, cy + textBounds.height() / 2f, textPaint);
			}
		}

		@Override
		public void setAlpha(int alpha) {
			circle.setAlpha(alpha);
			textPaint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			// Only the circle takes the filter; the text keeps its white paint.
			circle.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			// Reported as translucent because only a corner of the bounds is painted.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
