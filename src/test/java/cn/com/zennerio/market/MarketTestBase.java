package cn.com.zennerio.market;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import cn.com.zennerio.domian.AdvancedRecyclerView;
import cn.com.zennerio.fragment.Community;
import stubs.server.MarketServer;

/**
 * The tests' shared start: the stand-in server runs in this JVM, the app (MarketApplication) is
 * started by Robolectric from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class MarketTestBase {

	/**
	 * Runs once per test class. A test that stops the server must start it again, as
	 * tagListThatFailsToLoadSaysSo does in its finally block.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		MarketServer.start();
	}

	/** Runs the main looper until the condition holds or the time is out (network answers come from other threads). */
	protected static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// 15 s at 50 ms a round, so about 300 checks at most before giving up.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// In PAUSED looper mode, work posted to the main thread runs only when the looper is
			// idled here.
			ShadowLooper.idleMainLooper();
			if (condition.call())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** The texts of the first row of the community feed on the screen's shown page, or "" before it has loaded. */
	protected static String firstPost(FragmentActivity activity) {
		// Only the community fragment whose page is shown counts; other pages of the pager can
		// hold views too.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof Community && f.getUserVisibleHint() && f.getView() != null) {
				RecyclerView list = ((AdvancedRecyclerView) f.getView()).getRecyclerView();
				if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0)
					return "";
				// The row is created and bound straight from the adapter, so this works whether or
				// not the list has been laid out.
				RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
				list.getAdapter().bindViewHolder(row, 0);
				return DetailTest.texts(row.itemView);
			}
		return "";
	}
}
