/*
 * Abstract fragment base whose subclasses must support scroll-to-top and swipe-to-refresh
 * toggling.
 */
package cn.com.zennerio.fragment;

import android.support.v4.app.Fragment;

public abstract  class BaseFragment extends Fragment {
	public abstract  void scrollToTop();

	public abstract void setSwipeToRefreshEnabled(Boolean value);

}
