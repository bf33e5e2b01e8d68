package cn.com.zennerio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.zennerio.domian.AdvancedRecyclerView;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.domian.Tag;
import cn.com.zennerio.domian.WrapInfo;
import cn.com.zennerio.market.Detail;
import cn.com.zennerio.market.LoginActivity;
import cn.com.zennerio.market.MarketTestBase;
import cn.com.zennerio.market.R;
import cn.com.zennerio.market.RatingActivity;
import cn.com.zennerio.market.WrapContentActivity;
import cn.com.zennerio.market.ZanPeople;
import cn.com.zennerio.utils.Tools;
import stubs.server.CommunityRoutes;
import stubs.server.MarketServer;

public class CommunityTest extends MarketTestBase {
	private static final AtomicInteger serial = new AtomicInteger();
	private static final String WAP = "http://wap.appmarket.example/";
	private String word;

	@Before
	public void logIn() throws Exception {
		// Unique per test, so each test finds only its own posts among the shared stub server's
		// data.
		word = "词" + System.nanoTime() % 1000000 + serial.incrementAndGet();
		// Every test starts logged in as xiaoming.
		logIn("xiaoming", "xm123456");
	}

	private static void logIn(String name, String password) throws Exception {
		// Clearing the saved user makes the login screen submit afresh.
		SjlyUserInfo.setUserInfo(null);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.user)).setText(name);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		// LoginActivity finishes only when the login succeeds, so a refused login fails here.
		assertTrue(waitFor(() -> login.isFinishing()));
	}

	@After
	public void logOut() {
		// Clearing the user after each test keeps its session from reaching the next one.
		SjlyUserInfo.setUserInfo(null);
	}

	private static String session() {
		// The session id is appended to URLs that act as the logged-in member.
		return SjlyUserInfo.getInstance().getJsessionID();
	}

	/** A WrapContentActivity with one tab, as the app opens feeds and lists. */
	private static WrapContentActivity open(String type, String title, String url) {
		return controller(type, title, url).get();
	}

	/**
	 * visible() attaches the window, so rows can be laid out and clicked as on a screen.
	 */
	private static ActivityController<WrapContentActivity> controller(String type, String title, String url) {
		Tag tag = new Tag();
		tag.setType(type);
		tag.setName(title);
		tag.setUrl(url);
		WrapInfo info = new WrapInfo();
		info.setName(title);
		info.setTags(new ArrayList<Tag>(Arrays.asList(tag)));
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", info);
		return Robolectric.buildActivity(WrapContentActivity.class, new Intent().putExtras(bundle)).setup().visible();
	}

	/**
	 * Depth-first search; returns the first match in child order.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static AdvancedRecyclerView feed(Activity activity) {
		// Searched by class from the decor view, so this is the first AdvancedRecyclerView in the
		// window.
		return find(activity.getWindow().getDecorView(), AdvancedRecyclerView.class);
	}

	private static int rows(Activity activity) {
		RecyclerView list = feed(activity) == null ? null : feed(activity).getRecyclerView();
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
	}

	private static View row(Activity activity, int position) {
		RecyclerView list = feed(activity).getRecyclerView();
		// A 480x4000 layout binds the wanted row even if it would be off screen.
		// findViewHolderForAdapterPosition is null for unbound positions.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Long-presses a row and picks an entry of its menu. */
	private static void choose(Activity activity, int position, String entry) {
		// A long press on the row's "relative" view opens the MaterialDialog menu.
		row(activity, position).findViewById(R.id.relative).performLongClick();
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		ListView menu = dialog.getListView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (((MaterialSimpleListItem) menu.getAdapter().getItem(i)).getContent().toString().equals(entry)) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
				return;
			}
		// deleteOwnPostOnlyAndModeratorRecommends relies on this AssertionError to tell that an
		// entry is missing.
		throw new AssertionError("no " + entry + " in the menu");
	}

	private String post(String member, String text) {
		// Creates the post directly on the stub server for the member on app 1001, with text
		// prefixed by word, and returns its id.
		return CommunityRoutes.addDiscussion(member, "1001", new ArrayList<String>(), word + " " + text, new ArrayList<String>());
	}

	@Test
	public void feedPageThenNextPage() throws Exception {
		List<String> ids = new ArrayList<String>();
		// Seven posts fill a 5-row first page and a 2-row second page.
		for (int i = 0; i < 7; i++)
			ids.add(post("502", "第" + i + "条"));
		final WrapContentActivity activity = open("faxian", "发现", WAP + "app/faxian.jsp?s=" + java.net.URLEncoder.encode(word, "UTF-8"));
		assertTrue(waitFor(() -> rows(activity) == 5));
		// Calls the bottom listener directly instead of scrolling.
		feed(activity).getOnScrollToBottom().scrollToBottom();
		assertTrue(waitFor(() -> rows(activity) == 7));
		// Row 6, the oldest post, belongs to member 502, shown as 蓝蓝.
		assertEquals("蓝蓝", ((TextView) row(activity, 6).findViewById(R.id.user)).getText().toString());

		// newest first; a post opens its thread: the post, then its replies
		assertTrue(((TextView) row(activity, 0).findViewById(R.id.content)).getText().toString().endsWith("第6条"));
		// Member 503 replies to the newest post, ids index 6.
		CommunityRoutes.addReply("503", ids.get(6), null, "同意", new ArrayList<String>());
		row(activity, 0).findViewById(R.id.relative).performClick();
		// The started thread intent is replayed to open the thread screen.
		final WrapContentActivity thread = Robolectric.buildActivity(WrapContentActivity.class, Shadows.shadowOf(activity).getNextStartedActivity())
				.setup().visible().get();
		assertTrue(waitFor(() -> rows(thread) == 2));
		// A trailing parenthesised part is stripped before comparing.
		assertEquals("老张 回复 蓝蓝：同意", ((TextView) row(thread, 1).findViewById(R.id.content)).getText().toString().replaceAll("\\(.*\\)$", ""));
	}

	@Test
	public void unreadLikesClearedWhenTheFeedCloses() throws Exception {
		post("501", "被赞");
		// lanlan likes xiaoming's post (member 501).
		logIn("lanlan", "lanlan88");
		final WrapContentActivity feed = open("faxian", "发现", WAP + "app/faxian.jsp?s=" + word);
		assertTrue(waitFor(() -> rows(feed) == 1));
		row(feed, 0).findViewById(R.id.good).performClick();
		assertTrue(waitFor(() -> "取消".equals(((TextView) row(feed, 0).findViewById(R.id.good)).getText().toString())));

		logIn("xiaoming", "xm123456");
		// Logging in again brings the unread like count from the server.
		assertEquals(1, SjlyUserInfo.getInstance().getNewGoodCount());
		ActivityController<WrapContentActivity> controller = controller("community", "收到的赞", SJLYURLS.getInstance().getPeopleZanMe() + session());
		assertTrue(waitFor(() -> rows(controller.get()) > 0));
		assertEquals("蓝蓝", ((TextView) row(controller.get(), 0).findViewById(R.id.user)).getText().toString());
		assertEquals(View.VISIBLE, row(controller.get(), 0).findViewById(R.id.new_message).getVisibility());
		// Closing the list must clear the count locally and on the server. The server side is
		// asynchronous, hence the waitFor below.
		controller.pause().stop().destroy();
		assertEquals(0, SjlyUserInfo.getInstance().getNewGoodCount());
		assertTrue(waitFor(() -> CommunityRoutes.unread(SjlyUserInfo.getInstance().getId(), "flower") == 0));
	}

	@Test
	public void likeThenUnlikeWithLikerList() throws Exception {
		post("502", "点赞");
		final WrapContentActivity activity = open("faxian", "发现", WAP + "app/faxian.jsp?s=" + word);
		assertTrue(waitFor(() -> rows(activity) == 1));
		row(activity, 0).findViewById(R.id.good).performClick();
		assertTrue(waitFor(() -> "取消".equals(((TextView) row(activity, 0).findViewById(R.id.good)).getText().toString())));
		TextView likers = (TextView) row(activity, 0).findViewById(R.id.good_poeple);
		assertEquals("点赞人(1):", likers.getText().toString());
		// The like raised the post owner's unread flower count on the server.
		assertEquals(1, CommunityRoutes.unread("502", "flower"));

		likers.performClick();
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		final ZanPeople people = Robolectric.buildActivity(ZanPeople.class, next).setup().get();
		assertTrue(waitFor(() -> ((ListView) people.findViewById(R.id.listview)).getAdapter() != null));
		assertEquals(1, ((ListView) people.findViewById(R.id.listview)).getAdapter().getCount());

		row(activity, 0).findViewById(R.id.good).performClick();
		assertTrue(waitFor(() -> "赞".equals(((TextView) row(activity, 0).findViewById(R.id.good)).getText().toString())));
		// With no likes left, the liker line is hidden.
		assertEquals(View.GONE, row(activity, 0).findViewById(R.id.good_poeple).getVisibility());

		// an expired session: the answer has no <flower>; its text is shown and the button stays usable
		SjlyUserInfo.getInstance().setJsessionID("expired");
		row(activity, 0).findViewById(R.id.good).performClick();
		assertTrue(waitFor(() -> "登陆过期，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
		// Checks that the button is enabled again after the refused like.
		assertTrue(row(activity, 0).findViewById(R.id.good).isEnabled());
	}

	@Test
	public void likerListLeftBeforeItLoads() throws Exception {
		String id = post("502", "没等加载完");
		// the app's loaders all busy, so the list's load waits until the screen is gone
		java.util.concurrent.ThreadPoolExecutor loads = (java.util.concurrent.ThreadPoolExecutor) cn.com.zennerio.cache.AppConfig.getInstance().getExecutorService();
		java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
		// Fills every worker of the app's pool with tasks blocked on busy, so ZanPeople's load is
		// only queued.
		for (int i = 0; i < loads.getMaximumPoolSize(); i++)
			loads.execute(() -> { try { busy.await(); } catch (InterruptedException e) { } });
		Intent open = new Intent().putExtra("url", SJLYURLS.getInstance().getZanPeople() + session() + "&type=discuss&id=" + id);
		// The screen is destroyed before its load has run.
		Robolectric.buildActivity(ZanPeople.class, open).setup().pause().stop().destroy();
		// Releases the pool so the queued load now runs after the screen is gone.
		busy.countDown();
		assertTrue(waitFor(() -> loads.getActiveCount() == 0 && loads.getQueue().isEmpty()));
		// Runs whatever the late load posted to the main thread. The test fails if that throws
		// against the destroyed screen.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	@Test
	public void deleteOwnPostOnlyAndModeratorRecommends() throws Exception {
		post("501", "我的");
		post("502", "别人的");
		final WrapContentActivity activity = open("faxian", "发现", WAP + "app/faxian.jsp?s=" + word);
		assertTrue(waitFor(() -> rows(activity) == 2));
		// The two posts' order is not relied on; this finds which row is 小明's (member 501).
		int mine = ((TextView) row(activity, 0).findViewById(R.id.user)).getText().toString().equals("小明") ? 0 : 1;
		try {
			// choose throws AssertionError when 删除 is missing, so reaching the next line means
			// delete was offered on another member's post.
			choose(activity, 1 - mine, "删除");
			throw new IllegalStateException("delete offered on another member's post");
		} catch (AssertionError expected) {
			// Closes the menu that choose left open.
			ShadowDialog.getLatestDialog().dismiss();
		}
		choose(activity, mine, "删除");
		assertTrue(waitFor(() -> rows(activity) == 1));
		assertEquals("蓝蓝", ((TextView) row(activity, 0).findViewById(R.id.user)).getText().toString());

		// a moderator is offered 推荐 on others' posts, and the server takes it
		logIn("laozhang", "lz654321");
		// The moderator's session is passed in the feed URL.
		final WrapContentActivity moderated = open("faxian", "发现", WAP + "app/faxian.jsp?s=" + word + "&jsessionid=" + session());
		assertTrue(waitFor(() -> rows(moderated) == 1));
		choose(moderated, 0, "推荐");
		assertTrue(waitFor(() -> "推荐成功".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void reportOnceOnly() throws Exception {
		post("503", "举报");
		// The controller is kept so the feed can be destroyed later.
		ActivityController<WrapContentActivity> controller = controller("faxian", "发现", WAP + "app/faxian.jsp?s=" + word);
		final WrapContentActivity activity = controller.get();
		assertTrue(waitFor(() -> rows(activity) == 1));
		choose(activity, 0, "举报");
		assertTrue(waitFor(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast())));
		choose(activity, 0, "举报");
		assertTrue(waitFor(() -> "你已经举报过了".equals(ShadowToast.getTextOfLatestToast())));

		// a report that fails on the network after the feed was closed
		MarketServer.stop();
		try {
			// Passes if the network failure arriving after destroy does not crash; the wait below
			// gives it 1 s to arrive.
			choose(activity, 0, "举报");
			controller.pause().stop().destroy();
			long end = System.currentTimeMillis() + 1000;
			waitFor(() -> System.currentTimeMillis() > end);
		} finally {
			MarketServer.start();
		}
	}

	/** The app detail for app 1001, its header bound. */
	private static Detail detail() throws Exception {
		Item item = new Item();
		item.setID("1001");
		item.setAppType("soft");
		item.setName("文件盒子");
		Bundle bundle = new Bundle();
		bundle.putSerializable("item", item);
		final Detail activity = Robolectric.buildActivity(Detail.class, new Intent().putExtras(bundle)).setup().visible().get();
		// favorite_text exists only once the detail header is bound.
		assertTrue(waitFor(() -> activity.findViewById(R.id.favorite_text) != null));
		return activity;
	}

	@Test
	public void rateAnAppAndTheDetailFollows() throws Exception {
		final Detail activity = detail();
		// App 1001 starts at 4.5 on the stub server.
		assertEquals("4.5", ((TextView) activity.findViewById(R.id.rating_value)).getText().toString());
		activity.findViewById(R.id.rating).performClick();
		Intent next = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		final RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, next).setup().get();
		((android.widget.RatingBar) rating.findViewById(R.id.bar)).setProgress(3);
		rating.findViewById(R.id.submit).performClick();
		assertTrue(waitFor(() -> rating.isFinishing()));
		assertEquals("评分成功!", ShadowToast.getTextOfLatestToast());
		Intent result = Shadows.shadowOf(rating).getResultIntent();
		// The server's new average comes back in the result.
		assertEquals("3.8", result.getStringExtra("value"));
		// Hands the result to the detail as the system would.
		Shadows.shadowOf(activity).receiveResult(next, Activity.RESULT_OK, result);
		assertTrue(waitFor(() -> "3.8".equals(((TextView) activity.findViewById(R.id.rating_value)).getText().toString())));

		// a second score for the same app is refused with the server's text
		final RatingActivity again = Robolectric.buildActivity(RatingActivity.class, next).setup().get();
		((android.widget.RatingBar) again.findViewById(R.id.bar)).setProgress(5);
		// The same intent is reused for a second score on the same app.
		again.findViewById(R.id.submit).performClick();
		assertTrue(waitFor(() -> "你已经评过分了".equals(ShadowToast.getTextOfLatestToast())));
		// A refused score keeps the rating screen open.
		assertFalse(again.isFinishing());
	}

	@Test
	public void favouriteAnAppThenRemoveItFromMyCollections() throws Exception {
		final Detail activity = detail();
		assertTrue(waitFor(() -> "收藏".equals(((TextView) activity.findViewById(R.id.favorite_text)).getText().toString())));
		activity.findViewById(R.id.favorite).performClick();
		assertTrue(waitFor(() -> "已收藏".equals(((TextView) activity.findViewById(R.id.favorite_text)).getText().toString())));

		final WrapContentActivity mine = open("app", "应用", SJLYURLS.getInstance().getMyCollectionApp() + session());
		assertTrue(waitFor(() -> rows(mine) == 1));
		// The list is captured first, so the check below watches the same adapter.
		RecyclerView list = feed(mine).getRecyclerView();
		row(mine, 0).performLongClick();
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		// The first menu entry removes the app from the collection.
		dialog.getListView().performItemClick(dialog.getListView().getAdapter().getView(0, null, dialog.getListView()), 0, 0);
		assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 0));

		final WrapContentActivity again = open("app", "应用", SJLYURLS.getInstance().getMyCollectionApp() + session());
		// A reopened empty collection shows the prompt instead of rows.
		assertTrue(waitFor(() -> feed(again).findViewById(R.id.prompt).getVisibility() == View.VISIBLE));
		assertEquals(0, rows(again));

		// a special, from the button on its list, is listed in my specials
		final WrapContentActivity special = open("list", "装机必备", WAP + "android/special_list_xml.jsp?id=1");
		// The private specailListID field is read by reflection, so the tap waits until the
		// special's id has loaded.
		final Object fragment = special.getSupportFragmentManager().getFragments().get(0);
		final Field id = AppsRecyclerviewFragment.class.getDeclaredField("specailListID");
		id.setAccessible(true);
		assertTrue(waitFor(() -> id.get(fragment) != null));
		final ImageView button = (ImageView) special.findViewById(R.id.collection);
		button.performClick();
		// The button's drawable changes to the favorited resource once the server accepts.
		assertTrue(waitFor(() -> Shadows.shadowOf(button.getDrawable()).getCreatedFromResId() == R.mipmap.action_favorited));
		final WrapContentActivity specials = open("list", "专题", SJLYURLS.getInstance().getMyCollectionSpecial() + session());
		assertTrue(waitFor(() -> rows(specials) == 1));
	}

	@Test
	public void memberPageAddFriend() throws Exception {
		// Any activity can serve as the host that starts the member page.
		Activity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Tools.watchMember(host, "老张", "503", null);
		Intent next = Shadows.shadowOf(host).getNextStartedActivity();
		final WrapContentActivity activity = Robolectric.buildActivity(WrapContentActivity.class, next).setup().visible().get();
		assertTrue(waitFor(() -> rows(activity) > 0));
		final View head = row(activity, 0);
		assertEquals("老张", ((TextView) head.findViewById(R.id.member_name)).getText().toString());
		assertEquals("+好友", ((TextView) head.findViewById(R.id.add)).getText().toString());
		// The fan count is read first, so earlier data on member 503 does not matter.
		int fans = CommunityRoutes.fans("503").size();
		head.findViewById(R.id.add).performClick();
		assertTrue(waitFor(() -> "私信".equals(((TextView) row(activity, 0).findViewById(R.id.add)).getText().toString())));
		assertEquals(fans + 1, CommunityRoutes.fans("503").size());
		assertTrue(CommunityRoutes.isFriend(SjlyUserInfo.getInstance().getId(), "503"));

		// the header's buttons work on a rebound header too
		feed(activity).getRecyclerView().getAdapter().notifyDataSetChanged();
		// After notifyDataSetChanged the header is rebound, so this checks that the listeners
		// still work on the rebound header.
		row(activity, 0).findViewById(R.id.trend).performClick();
		Intent trend = Shadows.shadowOf(activity).getNextStartedActivity();
		WrapInfo info = (WrapInfo) trend.getExtras().getSerializable("data");
		assertEquals("老张的动态", info.getName());
	}
}
