package cn.com.zennerio.domian;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The image viewer's pager. A zoomable page may hand the pager a multi-touch event whose pointer
 * index no longer exists, and ViewPager then throws IllegalArgumentException: such an event is
 * dropped.
 */
public class HackyViewPager extends ViewPager {
	
	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false drops only this event; the pager's state is left as it was.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
	
	/** MaxImageViewpager saves this with its state; nothing in the app locks the pager. */
	public boolean isLocked() {
		// Always false.
		return false;
	}
}
