/*
 * A Gallery meant to sit inside a ViewPager: every touch it sees asks the pager not to intercept,
 * and only a lifted finger hands interception back, so horizontal flings move the gallery rather
 * than the pages.
 */
package cn.com.zennerio.domian;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MyGallery extends Gallery {

	private ViewPager pager;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPager getPager() {
		return pager;
	}

	public void setPager(ViewPager pager) {
		this.pager = pager;
	}


    /**
     * setPager must be called before the first touch reaches this view, since each handler calls
     * pager without a null check.
     */
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//通知viewpager停止对touch事件的拦截
		pager.requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//通知viewpager停止对touch事件的拦截
		pager.requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//当松开触点时，通知viewpager开始拦截touch事件
		if (MotionEvent.ACTION_UP == event.getAction()) {
			pager.requestDisallowInterceptTouchEvent(false);
		} else {
			pager.requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);

	}
}
