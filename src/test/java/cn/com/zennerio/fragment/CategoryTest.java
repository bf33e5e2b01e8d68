/*
 * Tests of WrapContentActivity's category screens against the stub server, building intents with
 * AppListTest.wrap. A "dir" tag shows category rows, each holding a grid of subcategories. A tap
 * in that grid opens another WrapContentActivity with an "app" tag. An "fxtag" tag shows topic
 * chips whose tap opens a "faxian" tag for that topic. When a load fails, the spinner gives way to
 * the error prompt, and a tap on undefinded retries once the server is back.
 */
package cn.com.zennerio.fragment;

import static cn.com.zennerio.fragment.AppListTest.wrap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.WrapInfo;
import cn.com.zennerio.market.MarketTestBase;
import cn.com.zennerio.market.R;
import cn.com.zennerio.market.WrapContentActivity;
import stubs.server.MarketServer;

public class CategoryTest extends MarketTestBase {

	/**
	 * Null until the list is visible, has an adapter and has laid out at least one child, so it
	 * can be polled through waitFor and getChildAt(0) is then safe to call.
	 */
	static RecyclerView shown(WrapContentActivity activity) {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
		return list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getChildCount() > 0 ? list : null;
	}

	@Test
	public void categoryGridOpensTheCategoryList() throws Exception {
		WrapContentActivity activity = Robolectric.buildActivity(WrapContentActivity.class,
				wrap("软件", "dir", SJLYURLS.getInstance().getSofCategorytUrl())).setup().get();
		assertTrue(waitFor(() -> shown(activity) != null));
		View row = shown(activity).getChildAt(0);
		// The stub's first software category row is 系统工具, holding two subcategories.
		assertEquals("系统工具", ((TextView) row.findViewById(R.id.first_title)).getText().toString());
		GridView grid = (GridView) row.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// performItemClick needs a view, so a view freshly built by the adapter for position 0 is
		// passed as the clicked one.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		WrapInfo info = (WrapInfo) next.getSerializableExtra("data");
		assertEquals("文件管理", info.getName());
		assertEquals("app", info.getTags().get(0).getType());
		// The started intent is fed to a new activity to check that the subcategory's list loads,
		// with 文件盒子 as its first app.
		WrapContentActivity list = Robolectric.buildActivity(WrapContentActivity.class, next).setup().get();
		assertTrue(waitFor(() -> shown(list) != null));
		assertEquals("文件盒子", ((TextView) shown(list).getChildAt(0).findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void topicTagsOpenTheTagsPosts() throws Exception {
		WrapContentActivity activity = Robolectric.buildActivity(WrapContentActivity.class,
				wrap("话题", "fxtag", "http://wap.tagmarket.example/android/faxian_tag_category.jsp")).setup().get();
		assertTrue(waitFor(() -> shown(activity) != null));
		TextView chip = (TextView) shown(activity).getChildAt(0).findViewById(R.id.tag);
		chip.performClick();
		WrapInfo info = (WrapInfo) Shadows.shadowOf(activity).getNextStartedActivity().getSerializableExtra("data");
		// The chip's text becomes the new screen's name, and its tag URL asks faxian.jsp for posts
		// by that tagname.
		assertEquals(chip.getText().toString(), info.getName());
		assertEquals("faxian", info.getTags().get(0).getType());
		assertTrue(info.getTags().get(0).getUrl().contains("faxian.jsp?tagname="));
	}

	@Test
	public void failedCategoryLoadShowsRetryAndTapLoadsIt() throws Exception {
		MarketServer.stop();
		WrapContentActivity activity;
		try {
			activity = Robolectric.buildActivity(WrapContentActivity.class, wrap("游戏", "dir", SJLYURLS.getInstance().getGameCategoryUrl())).setup().get();
			TextView prompt = (TextView) activity.findViewById(R.id.prompt);
			assertTrue("the spinner gives way to the error", waitFor(() -> prompt.getVisibility() == View.VISIBLE));
			// Only the end of the prompt is checked against load_error.
			assertTrue(prompt.getText().toString().endsWith(activity.getString(R.string.load_error)));
			assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
		} finally {
			MarketServer.start();
		}
		// With the server running again, a tap on undefinded reloads the category list.
		activity.findViewById(R.id.undefinded).performClick();
		assertTrue(waitFor(() -> shown(activity) != null));
	}
}
