/*
 * Checks the launcher screen end to end under Robolectric. The first test builds IndexActivity and
 * waits for the first home tab's list to fill from the server. It then routes a drawer entry to
 * the download screen and checks that the drawer header stays on EventBus only while its activity
 * lives. The second test picks a colour in the drawer's skin dialog and checks the toolbar takes
 * it. It then drops the SkinManager singleton by reflection and initialises it again, so a newly
 * built settings screen must get the colour from what init reads back.
 */
package cn.com.zennerio.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import cn.com.zennerio.domian.NavigationHead;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import cn.com.zennerio.utils.SkinManager;

public class IndexActivityTest extends MarketTestBase {

	@Test
	public void launcherShowsHomeTabsFromServerAndOpensDrawerEntry() throws Exception {
		ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
		final IndexActivity activity = controller.get();
		TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
		// The launcher is expected to build seven tabs, so adding or removing a home category
		// changes this number.
		assertEquals(7, tabs.getTabCount());
		// waitFor pumps the main looper because the server's answer arrives on another thread; the
		// adapter is null until the first page binds, so both nulls are checked.
		assertTrue("first tab filled from the server", waitFor(() -> {
			RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
			return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
		}));
		NavigationView navigation = (NavigationView) activity.findViewById(R.id.navigation);
		// The listener is called directly, so no drawer click or animation is involved; the intent
		// it starts is read back from the shadow's queue.
		activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_download));
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(DownloadStateActivity.class.getName(), next.getComponent().getClassName());

		NavigationHead head = (NavigationHead) navigation.getHeaderView(0);
		// Header 0 is the NavigationHead, which must be registered on the process-wide default bus
		// while the activity is alive.
		assertTrue(EventBus.getDefault().isRegistered(head));
		// The full pause, stop and destroy sequence is what should unregister the header; a
		// registration left behind would keep the destroyed header in the shared bus and fail the
		// next check.
		controller.pause().stop().destroy();
		assertFalse("the drawer header leaves EventBus with its screen", EventBus.getDefault().isRegistered(head));
	}

	@Test
	public void skinChosenFromTheDrawerColoursTheScreensAndIsKeptOverARestart() throws Exception {
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		NavigationView navigation = (NavigationView) activity.findViewById(R.id.navigation);
		activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_skin));
		activity.getSupportFragmentManager().executePendingTransactions();
		// The pending transaction runs first so the colour dialog fragment is attached before
		// findVisible looks it up by its tag.
		MaterialDialog dialog = (MaterialDialog) ColorChooserDialog.findVisible(activity, ColorChooserDialog.TAG_PRIMARY).getDialog();
		GridView grid = (GridView) dialog.getCustomView().findViewById(R.id.grid);
		// getView with a null convert view builds a fresh cell for position 4, the fifth swatch,
		// and its click selects that colour before the positive button confirms it.
		grid.getAdapter().getView(4, null, grid).performClick();
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		int chosen = SkinManager.getManager().getColor();
		// The pick must differ from #96AA39, so the toolbar comparison cannot pass on that colour
		// alone.
		assertNotEquals(Color.parseColor("#96AA39"), chosen);
		assertEquals(chosen, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());

		// the process ends: the colour is read back at the next start
		Field manager = SkinManager.class.getDeclaredField("skinManager");
		manager.setAccessible(true);
		// Setting the static field to null makes init build a new manager, so any colour seen
		// afterwards was not held in the old instance.
		manager.set(null, null);
		SkinManager.init(RuntimeEnvironment.getApplication());
		// A different screen, built after the reset, must show the same colour on its toolbar.
		SettingAc settings = Robolectric.buildActivity(SettingAc.class).setup().get();
		assertEquals(chosen, ((ColorDrawable) settings.findViewById(R.id.toolbar).getBackground()).getColor());
	}
}
