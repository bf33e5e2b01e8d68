/*
 * Drives the Search activity and the result screen it launches under Robolectric, and checks the
 * search history that HistorySearchUtils keeps in shared preferences. Started intents are read
 * from shadows and fed by hand into the next activity. The history singleton is reset by
 * reflection before each test and once mid-test, so later reads must come from stored preferences.
 * Assertions compare view text flattened by texts() with the raw string returned by stored().
 */
package cn.com.zennerio.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;

import cn.com.zennerio.domian.WrapInfo;
import cn.com.zennerio.utils.HistorySearchUtils;

public class SearchTest extends MarketTestBase {

	/** The history is a process-wide singleton: each test starts as a fresh process would. */
	@Before
	public void newProcess() throws Exception {
		// The name must match HistorySearchUtils' private static field, or every test fails in
		// setup; set takes a null target because the field is static.
		Field instance = HistorySearchUtils.class.getDeclaredField("historySearch");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void searchFindsAppsByNameInTabsAndHeaderOpensSearchAgain() throws Exception {
		final Search search = Robolectric.buildActivity(Search.class).setup().get();
		((EditText) search.findViewById(R.id.input)).setText("消消");
		// texts() ends each visible TextView with a bar, so this exact string means a single
		// suggestion row holding a name and a button label.
		assertTrue("suggestions from the server", waitFor(() -> texts(search.findViewById(R.id.list)).equals("宝石消消乐|下载|")));
		search.search();
		Intent next = Shadows.shadowOf(search).getNextStartedActivity();
		assertTrue(((WrapInfo) next.getExtras().getSerializable("data")).isSearch());
		assertTrue(search.isFinishing());

		// Robolectric records started intents without launching them, so the result screen is
		// built from that intent by hand.
		final WrapContentActivity result = Robolectric.buildActivity(WrapContentActivity.class, next).setup().get();
		assertEquals(3, ((TabLayout) result.findViewById(R.id.tabs)).getTabCount());
		final ViewPager pager = (ViewPager) result.findViewById(R.id.viewpager);
		assertTrue("apps found by name", waitFor(() -> texts(pager.getChildAt(0)).contains("宝石消消乐|")));
		assertFalse(texts(pager.getChildAt(0)).contains("极速跑酷"));
		pager.setCurrentItem(2);
		assertTrue("community posts found", waitFor(() -> texts(pager.getChildAt(2)).contains("宝石消消乐第120关")));

		result.findViewById(R.id.textview).performClick();
		Intent again = Shadows.shadowOf(result).getNextStartedActivity();
		Search second = Robolectric.buildActivity(Search.class, again).setup().get();
		assertEquals("消消", ((EditText) second.findViewById(R.id.input)).getText().toString());
	}

	@Test
	public void searchResultsMarkedToHideTheToolbarHideIt() throws Exception {
		searchFor("消消");
		// searchFor keeps no reference to its activity, so the intent it started is taken from the
		// application's shadow.
		WrapInfo info = (WrapInfo) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getSerializableExtra("data");
		info.setHideToolbar(true);
		WrapContentActivity result = Robolectric.buildActivity(WrapContentActivity.class, new Intent().putExtra("data", info)).setup().get();
		assertEquals(View.GONE, result.findViewById(R.id.toolbar).getVisibility());
	}

	@Test
	public void historyKeptRerunDeletedAndCleared() throws Exception {
		searchFor("极速");
		searchFor("文件");
		// Drops the in-memory history, so the list is rebuilt from preferences: newest term first,
		// then the clear-all row.
		newProcess();
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.list);
		assertEquals("文件|极速|清除全部搜索记录|", texts(list));

		// Position 1 is the older term; re-running it is expected to move it to the front of the
		// stored string, where each term ends with a comma.
		list.performItemClick(null, 1, 0);
		WrapInfo rerun = (WrapInfo) Shadows.shadowOf(search).getNextStartedActivity().getExtras().getSerializable("data");
		assertEquals("极速", rerun.getName());
		assertEquals("极速,文件,", stored());

		search = Robolectric.buildActivity(Search.class).setup().get();
		list = (ListView) search.findViewById(R.id.list);
		// Row 0 is the term just re-run; its delete button is clicked on a row freshly built by
		// the adapter.
		list.getAdapter().getView(0, null, list).findViewById(R.id.del).performClick();
		assertEquals("文件,", stored());
		assertEquals("文件|清除全部搜索记录|", texts(list));
		// One term is left, so position 1 is now the clear-all row; clearing stores an empty
		// string and hides the list.
		list.performItemClick(null, 1, 0);
		assertEquals("", stored());
		assertEquals(View.INVISIBLE, list.getVisibility());

		// at most 20 kept, the oldest dropped; a repeated term moves to the front
		HistorySearchUtils history = HistorySearchUtils.getIntance(search);
		// i runs from 0 to 20 inclusive, so 21 terms go in, and with the limit of 20 the oldest,
		// k0, must drop.
		for (int i = 0; i <= 20; i++)
			history.addHistorySearch("k" + i);
		// Upper-case K5 is expected to count as a repeat of k5: k5 moves to the front and the size
		// stays 20.
		history.addHistorySearch("K5");
		ArrayList<String> kept = history.getHistorySearch();
		assertEquals(20, kept.size());
		assertEquals("k5", kept.get(0));
		assertFalse(kept.contains("k0"));
	}

	@Test
	public void emptyTermDoesNotSearch() throws Exception {
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		search.setInputValue("   ");
		search.search();
		assertNull(Shadows.shadowOf(search).getNextStartedActivity());
		assertFalse(search.isFinishing());
		assertEquals(0, HistorySearchUtils.getIntance(search).getHistorySearch().size());
	}

	private static void searchFor(String key) {
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		search.setInputValue(key);
		search.search();
	}

	private static String stored() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("cn.com.zennerio.market_preferences", Context.MODE_PRIVATE)
				.getString("search_listview", null);
	}

	/** The texts a view shows: a list's rows as its adapter makes them, or the visible TextViews under it. */
	private static String texts(View v) {
		StringBuilder b = new StringBuilder();
		// Rows come from the adapter with no recycled view, so off-screen rows count too; groups
		// are descended whatever their visibility, but only visible TextViews, buttons included,
		// add text.
		if (v instanceof ListView) {
			ListAdapter adapter = ((ListView) v).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
				b.append(texts(adapter.getView(i, null, (ListView) v)));
		} else if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			b.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}
}
