/*
 * Tracks one ClickSpan from finger down to finger up: the span hit on ACTION_DOWN is kept in a
 * field, held while moves stay on it, and clicked only if the finger lifts while it is still held.
 * Any event not consumed this way goes to Touch.onTouchEvent for scrolling.
 */
package cn.com.zennerio.domian;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.com.zennerio.utils.SpannableUtils.ClickSpan;

/**
 * Touch handling of a post's clickable spans: a finger down on a ClickSpan presses and selects it,
 * moving off or cancelling releases it, lifting on it releases it and runs its click. Touches
 * outside the spans only scroll.
 */
public class MyLinkMovementMethod extends LinkMovementMethod {
	
	/**
	 * One shared instance, created lazily without locking; pressedSpan is therefore shared by
	 * every TextView using it.
	 */
	private static MyLinkMovementMethod instance;
	private ClickSpan pressedSpan;
	
	public static MovementMethod getInstance() {
		if (instance == null) {
			instance = new MyLinkMovementMethod();
		}
		return instance;
	}
	
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			pressedSpan = getPressedSpan(widget, buffer, event);
			if (pressedSpan != null) {
				pressedSpan.setPressed(true);
				Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
				return true;
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (pressedSpan != null) {
				// Moving onto another span or off all spans releases the press; the event then
				// falls through to scrolling.
				if (getPressedSpan(widget, buffer, event) == pressedSpan) {
					return true;
				}
				release(buffer);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (pressedSpan != null) {
				// Kept in a local because release clears the field before the click runs.
				ClickSpan span = pressedSpan;
				release(buffer);
				if (action == MotionEvent.ACTION_UP) {
					span.onClick(widget);
				}
				return true;
			}
		}
		return Touch.onTouchEvent(widget, buffer, event);
	}
	
	private void release(Spannable buffer) {
		pressedSpan.setPressed(false);
		pressedSpan = null;
		Selection.removeSelection(buffer);
	}
	
	private ClickSpan getPressedSpan(TextView widget, Spannable buffer, MotionEvent event) {
		Layout layout = widget.getLayout();
		if (layout == null) {
			return null;
		}
		// Converts the touch point to layout coordinates: padding removed, scroll added.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		int line = layout.getLineForVertical(y);
		// Touches left or right of the line's text hit no span, though getOffsetForHorizontal
		// would still snap to the nearest character.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickSpan[] spans = buffer.getSpans(offset, offset, ClickSpan.class);
		return spans.length > 0 ? spans[0] : null;
	}
}
