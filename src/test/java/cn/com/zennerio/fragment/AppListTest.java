/*
 * Robolectric tests of WrapContentActivity showing an app list served by the stub MarketServer.
 * Rows appear, a tap opens Detail, and scrolling to the end loads further pages until the list
 * stays at seven rows. Load failures are simulated by stopping the server, which each test
 * restarts in a finally block so later tests find it running. The counts follow the stub's answers
 * for LIST: five rows on the first page and two more on the last. wrap is also used by
 * CategoryTest.
 */
package cn.com.zennerio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.Tag;
import cn.com.zennerio.domian.WrapInfo;
import cn.com.zennerio.market.Detail;
import cn.com.zennerio.market.MarketTestBase;
import cn.com.zennerio.market.R;
import cn.com.zennerio.market.WrapContentActivity;
import stubs.server.MarketServer;

public class AppListTest extends MarketTestBase {
	/**
	 * List endpoint whose stub answers give a first page of five apps and a second page of two.
	 */
	static final String LIST = "http://wap.appmarket.example/android/app_list_xml.jsp";

	/**
	 * Wraps one Tag in a WrapInfo under the "data" extra; the tag's type and url decide what the
	 * screen loads, and its name also names the WrapInfo.
	 */
	static Intent wrap(String name, String type, String url) {
		Tag tag = new Tag();
		tag.setName(name);
		tag.setType(type);
		tag.setUrl(url);
		ArrayList<Tag> tags = new ArrayList<Tag>();
		tags.add(tag);
		WrapInfo info = new WrapInfo();
		info.setName(name);
		info.setTags(tags);
		return new Intent(RuntimeEnvironment.getApplication(), WrapContentActivity.class).putExtra("data", info);
	}

	static int rows(WrapContentActivity activity) {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
		// Counts as zero when the list is missing, has no adapter or is hidden, so a spinner or
		// error prompt over a stale list is not taken for loaded rows.
		return list == null || list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getItemCount();
	}

	/** Scrolls the list to its end as a user would: the scroll state change asks for the next page. */
	static void scrollToEnd(WrapContentActivity activity) throws Exception {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
		// Jumping to the top first makes the smooth scroll a real movement even when the list
		// already sits at its end, so each call changes the scroll state that requests the next
		// page.
		list.scrollToPosition(0);
		pause(200);
		list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
		// Returns once scrolling has settled; the page request may still be in flight, so callers
		// wait on the row count.
		waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
	}

	static void pause(long millis) throws Exception {
		// A plain delay built on waitFor: the condition becomes true only after millis have
		// passed.
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void listShowsRowsPagesToTheEndAndOpensDetail() throws Exception {
		WrapContentActivity activity = Robolectric.buildActivity(WrapContentActivity.class, wrap("最新", "app", LIST)).setup().get();
		assertTrue(waitFor(() -> rows(activity) == 5));
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
		View first = list.getLayoutManager().findViewByPosition(0);
		String name = ((TextView) first.findViewById(R.id.name)).getText().toString();
		assertTrue(name.length() > 0);
		assertTrue(((TextView) first.findViewById(R.id.left)).getText().toString().startsWith("v"));
		first.performClick();
		// A tap starts Detail with the row's Item serialized under "item", and its title must
		// equal the name shown in the row.
		Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals(name, ((Item) detail.getSerializableExtra("item")).getTitle());

		scrollToEnd(activity);
		// The second page adds two rows, 5 + 2 = 7.
		assertTrue("second and last page", waitFor(() -> rows(activity) == 7));
		scrollToEnd(activity);
		// A further scroll past the last page must ask for nothing, so after a second the count is
		// still 7.
		pause(1000);
		assertEquals("no page after the last", 7, rows(activity));
	}

	@Test
	public void failedFirstPageShowsRetryAndTapLoadsIt() throws Exception {
		MarketServer.stop();
		WrapContentActivity activity;
		TextView prompt;
		try {
			activity = Robolectric.buildActivity(WrapContentActivity.class, wrap("最新", "app", LIST)).setup().get();
			prompt = (TextView) activity.findViewById(R.id.prompt);
			// With the server down, the first load fails and the prompt shows the load_error
			// string.
			assertTrue(waitFor(() -> prompt.getVisibility() == View.VISIBLE));
			assertEquals(activity.getString(R.string.load_error), prompt.getText().toString());
		} finally {
			MarketServer.start();
		}
		// A tap on advancedrecyclerview retries the load, and with the server back the five rows
		// arrive.
		activity.findViewById(R.id.advancedrecyclerview).performClick();
		assertTrue(waitFor(() -> rows(activity) == 5));
	}

	@Test
	public void failedNextPageIsAskedForAgainOnTheNextScroll() throws Exception {
		WrapContentActivity activity = Robolectric.buildActivity(WrapContentActivity.class, wrap("最新", "app", LIST)).setup().get();
		assertTrue(waitFor(() -> rows(activity) == 5));
		MarketServer.stop();
		try {
			// The page request fails while the server is down, and the first five rows stay.
			scrollToEnd(activity);
			pause(1500);
			assertEquals(5, rows(activity));
		} finally {
			MarketServer.start();
		}
		// The failed page was not counted as loaded, so the next scroll asks for it again and
		// reaches seven rows.
		scrollToEnd(activity);
		assertTrue(waitFor(() -> rows(activity) == 7));
	}

	@Test
	public void tagOfAnUnknownKindIsLeftOut() throws Exception {
		WrapInfo info = (WrapInfo) wrap("最新", "app", LIST).getSerializableExtra("data");
		Tag unknown = new Tag();
		unknown.setName("未知");
		unknown.setType("nosuch");
		// An unknown tag type at index 0 is skipped, and the "app" tag after it still loads its
		// five rows.
		info.getTags().add(0, unknown);
		WrapContentActivity activity = Robolectric.buildActivity(WrapContentActivity.class, new Intent().putExtra("data", info)).setup().get();
		assertTrue(waitFor(() -> rows(activity) == 5));
	}
}
