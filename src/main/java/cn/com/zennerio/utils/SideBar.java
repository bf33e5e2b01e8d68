/*
 * Draws the 27 labels in equal bands that fill the view's height and maps each touch's y to one
 * band. The field choose is shared by drawing and touch handling: it marks the band last reported,
 * drawn bold, and -1 means none. The listener fires only when the band changes, so sliding within
 * one letter reports it once.
 */
package cn.com.zennerio.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.zennerio.market.R;

/**
 * A vertical A-Z and # index. Touching or sliding over it reports the letter under the finger to
 * the listener and shows it in the given TextView until the finger is lifted.
 */
public class SideBar extends View {
	public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each label gets an equal slice of the height; for example, a 540px view gives 20px per
		// letter.
		float cell = (float) getHeight() / LETTERS.length;
		float density = getResources().getDisplayMetrics().density;
		// Capping the size at 12dp and at 80% of the band keeps neighbouring letters from
		// overlapping on short views.
		paint.setTextSize(Math.min(12 * density, cell * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			if (i == choose) {
				paint.setColor(getResources().getColor(R.color.black));
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setColor(getResources().getColor(R.color.gray_second));
				paint.setTypeface(Typeface.DEFAULT);
			}
			// ascent is negative and descent positive, so subtracting their mean moves the
			// baseline until the glyph is centred in its band.
			float y = cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(LETTERS[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Example: y=250 on a 540px view gives 250/540*27=12.5, cast to 12, which is "M"; y past
		// the bottom edge gives 27 or more.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setBackgroundColor(Color.TRANSPARENT);
				choose = -1;
				if (textDialog != null) {
					textDialog.setVisibility(View.INVISIBLE);
				}
				invalidate();
				break;
			default:
				setBackgroundColor(0x22000000);
				// The range check drops drags beyond the edges, and the equality check stops
				// repeat reports for the same band.
				if (index != choose && index >= 0 && index < LETTERS.length) {
					choose = index;
					if (listener != null) {
						listener.onTouchingLetterChanged(LETTERS[index]);
					}
					if (textDialog != null) {
						textDialog.setText(LETTERS[index]);
						textDialog.setVisibility(View.VISIBLE);
					}
					invalidate();
				}
				break;
		}
		// Returning true consumes every event, so this view keeps receiving the rest of the
		// gesture.
		return true;
	}
}
