package cn.com.zennerio.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

public class IndexActivityTest extends MarketTestBase {

	@Test
	public void launcherShowsHomeTabsFromServerAndOpensDrawerEntry() throws Exception {
		ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
		final IndexActivity activity = controller.get();
		TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
		assertEquals(7, tabs.getTabCount());
		assertTrue("first tab filled from the server", waitFor(() -> {
			RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
			return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
		}));
		NavigationView navigation = (NavigationView) activity.findViewById(R.id.navigation);
		activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_download));
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(DownloadStateActivity.class.getName(), next.getComponent().getClassName());
	}
}
