/*
 * Drives the friend, fan and private-message features against the test server, with fresh members
 * registered in each test. newMember registers a uniquely named account. as() switches the
 * signed-in user by clearing SjlyUserInfo and feeding a login answer to Tools.initUserInfo, so a
 * test can act as one member and then check the other member's view. Drawer entries from
 * IndexActivity only queue an intent, which drawer() builds into MyPrivateMessage or
 * WrapContentActivity. rows() lays out a RecyclerView so that its child rows exist to read and
 * click. After each test the signed-in user and the reply drafts held in AppField are cleared.
 */
package cn.com.zennerio.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.com.zennerio.domian.AppField;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.utils.HttpUtil;
import cn.com.zennerio.utils.Tools;

public class FriendsTest extends MarketTestBase {
	/**
	 * Counter added to names so that two members created in the same millisecond still get
	 * different names.
	 */
	private static final AtomicInteger serial = new AtomicInteger();

	@After
	public void logOut() {
		SjlyUserInfo.setUserInfo(null);
		AppField.replyLocalImages = null;
		AppField.replyText = null;
	}

	/** A new member (registered on the server); returns its name. */
	private static String newMember(String nick) {
		// The name is f, then the clock modulo 10000000, then the counter; a clock ending in
		// 1234567 with counter 3 gives f12345673.
		String name = "f" + (System.currentTimeMillis() % 10000000) + serial.incrementAndGet();
		// The registration answer is ignored. The password is fixed, the email is the name with
		// %40 (an encoded @), and the nickname is URL-encoded because it may be Chinese.
		HttpUtil.getHttp(SJLYURLS.getInstance().getRegisterURL() + "m=" + name + "&p=secret1&MemberEmail=" + name + "%40mail.example&n=" + URLEncoder.encode(nick));
		return name;
	}

	/** Signs in as this member (its counts as the login answer gives them); returns its id. */
	private static String as(String name) {
		// Clears the current user first, so the login state comes only from this answer.
		SjlyUserInfo.setUserInfo(null);
		Tools.initUserInfo(HttpUtil.getHttp(SJLYURLS.getInstance().getLoginURL() + "?m=" + name + "&p=secret1"));
		// Fails at once if the login answer did not sign the member in.
		assertTrue(SjlyUserInfo.getInstance().isLogined());
		return SjlyUserInfo.getInstance().getId();
	}

	private static MenuItem entry(IndexActivity index, int entry) {
		return ((NavigationView) index.findViewById(R.id.navigation)).getMenu().findItem(entry);
	}

	/** The screen a drawer entry opens. */
	private static Activity drawer(int entry) {
		return drawer(Robolectric.buildActivity(IndexActivity.class).setup().get(), entry);
	}

	private static Activity drawer(IndexActivity index, int entry) {
		index.onNavigationItemSelected(entry(index, entry));
		Intent next = Shadows.shadowOf(index).getNextStartedActivity();
		// Only the message entry opens MyPrivateMessage; every other entry used here opens
		// WrapContentActivity.
		Class<? extends Activity> type = entry == R.id.nav_message ? MyPrivateMessage.class : WrapContentActivity.class;
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The rows of the activity's list, laid out, once it shows at least min rows. */
	private static List<View> rows(Activity activity, int id, int min) throws Exception {
		List<View> rows = new ArrayList<View>();
		// The result of waitFor is not checked, so if the list never reaches min rows an empty
		// list is returned.
		waitFor(() -> {
			RecyclerView list = (RecyclerView) activity.findViewById(id);
			if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() < min)
				return false;
			// Measured and laid out at a fixed 480 by 1600 so that the RecyclerView creates child
			// views; without a layout it has no children to read.
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 1600);
			for (int i = 0; i < list.getChildCount(); i++)
				rows.add(list.getChildAt(i));
			return true;
		});
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void followSeenAsFanThenDeleted() throws Exception {
		String fan = newMember("粉丝甲"), star = newMember("明星乙");
		String starId = as(star);
		as(fan);
		// the star's page: +好友
		IndexActivity launcher = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Tools.watchMember(launcher, "明星乙", starId, null);
		Activity page = Robolectric.buildActivity(WrapContentActivity.class, Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
		// rows() with min 0 only lays out the page's list, and the add button is looked for after
		// each layout.
		assertTrue(waitFor(() -> { rows(page, R.id.recyclerview, 0); return page.findViewById(R.id.add) != null; }));
		TextView add = (TextView) page.findViewById(R.id.add);
		assertEquals("+好友", add.getText().toString());
		add.performClick();
		// After the follow, the same button reads 私信.
		assertTrue(waitFor(() -> { rows(page, R.id.recyclerview, 0); return "私信".equals(((TextView) page.findViewById(R.id.add)).getText().toString()); }));

		Activity concern = drawer(launcher, R.id.nav_concern);
		// The fan's concern list must show exactly one followed member.
		List<View> followed = rows(concern, R.id.recyclerview, 1);
		assertEquals(1, followed.size());
		assertEquals("明星乙", text(followed.get(0), R.id.name));
		// The row's message button opens FriendChat with the star's id.
		followed.get(0).findViewById(R.id.message).performClick();
		Intent chat = Shadows.shadowOf(concern).getNextStartedActivity();
		assertEquals(FriendChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(starId, chat.getStringExtra("id"));

		// the star's side: one new fan at sign-in, shown marked in the fan list
		as(star);
		// The star's login answer counts one new fan.
		assertEquals(1, SjlyUserInfo.getInstance().getNewFriendCount());
		List<View> fans = rows(drawer(R.id.nav_fans), R.id.recyclerview, 1);
		assertEquals("粉丝甲", text(fans.get(0), R.id.name));
		assertEquals(View.VISIBLE, fans.get(0).findViewById(R.id.new_friend).getVisibility());
		// Opening the fan list resets the new-fan count to zero.
		assertEquals(0, SjlyUserInfo.getInstance().getNewFriendCount());

		// the fan deletes the friend with a long press on the row
		as(fan);
		// Uses the concern screen still open from before the role changes, with the fan signed in
		// again so the delete runs as the fan.
		RecyclerView list = (RecyclerView) concern.findViewById(R.id.recyclerview);
		followed.get(0).performLongClick();
		MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		// Menu entry 0 deletes the friend.
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 0));
		as(star);
		// Checked on the server: the first element of getMyFriends' result, the star's fan list,
		// is empty.
		assertEquals(0, ((List<?>) Tools.getMyFriends(HttpUtil.getHttp(SJLYURLS.getInstance().getConcernMe() + SjlyUserInfo.getInstance().getJsessionID())).get(0)).size());
	}

	@Test
	public void heldRowOpensOnlyTheDeleteMenuAndItsAnswerMayComeAfterLeaving() throws Exception {
		String star = newMember("明星丙"), fan = newMember("粉丝丁");
		String starId = as(star);
		as(fan);
		// Follows directly through the server, so the concern list has one row without going
		// through the UI.
		HttpUtil.getHttp(SJLYURLS.getInstance().getAddFriend() + starId + "&jsessionid=" + SjlyUserInfo.getInstance().getJsessionID());
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.onNavigationItemSelected(entry(index, R.id.nav_concern));
		ActivityController<WrapContentActivity> concern = Robolectric.buildActivity(WrapContentActivity.class, Shadows.shadowOf(index).getNextStartedActivity()).setup();
		View row = rows(concern.get(), R.id.recyclerview, 1).get(0);
		// the finger held on the row until the long press, then lifted: the menu, no member page
		long down = SystemClock.uptimeMillis();
		// Down and up at the same spot, with the main looper advanced 200 ms past the long-press
		// timeout between them, so the view sees a long press and not a tap.
		row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// No member page was started, so the lift after the long press did not count as a click.
		assertNull(Shadows.shadowOf(concern.get()).getNextStartedActivity());

		// delete, and the list is closed before the answer comes
		ListView menu = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		// Destroyed right after the delete request, before its answer is handled.
		concern.pause().stop().destroy();
		as(star);
		// The deletion still reaches the server.
		assertTrue(waitFor(() -> ((List<?>) Tools.getMyFriends(HttpUtil.getHttp(SJLYURLS.getInstance().getConcernMe() + SjlyUserInfo.getInstance().getJsessionID())).get(0)).isEmpty()));
		// Keeps the test running about one more second so that a late answer for the destroyed
		// screen is handled within this test.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void messageReadInTheOthersInboxAndChat() throws Exception {
		String sender = newMember("写信人"), reader = newMember("收信人");
		// Both ids are taken while signing in, and the sender stays signed in.
		String readerId = as(reader), senderId = as(sender);
		// a picture waiting in the composer's draft, then the text with an emoji typed
		File picture = File.createTempFile("pic", ".png");
		Files.write(picture.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		// The draft picture list is read when sending, so the message carries one picture.
		AppField.replyLocalImages = new ArrayList<String>(Arrays.asList(picture.getPath()));
		Intent open = new Intent().putExtra("id", readerId).putExtra("nickname", "收信人");
		FriendChat chat = Robolectric.buildActivity(FriendChat.class, open).setup().get();
		// A visible prompt means the empty conversation has loaded.
		assertTrue(waitFor(() -> chat.findViewById(R.id.prompt).getVisibility() == View.VISIBLE));
		((AppCompatEditText) chat.findViewById(R.id.input)).setText("你好[微笑]");
		chat.findViewById(R.id.send).performClick();
		List<View> sent = rows(chat, R.id.recyclerview, 1);
		assertEquals("你好[微笑]", text(sent.get(0), R.id.content));
		assertEquals(1, ((ViewGroup) sent.get(0).findViewById(R.id.pics)).getChildCount());

		// the other side: one unread at sign-in, the conversation marked in the inbox, the count cleared on open
		as(reader);
		assertEquals(1, SjlyUserInfo.getInstance().getNewPrivateMessageCount());
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// The drawer title carries the unread count in parentheses.
		assertEquals("私信(1)", entry(index, R.id.nav_message).getTitle().toString());
		Activity inbox = drawer(index, R.id.nav_message);
		List<View> conversations = rows(inbox, R.id.recyclerview, 1);
		assertEquals("写信人", text(conversations.get(0), R.id.name));
		assertEquals("你好[微笑]", text(conversations.get(0), R.id.content));
		assertEquals(View.VISIBLE, conversations.get(0).findViewById(R.id.new_message).getVisibility());
		// Opening the inbox clears the count from the title.
		assertTrue(waitFor(() -> entry(index, R.id.nav_message).getTitle().toString().equals("私信")));

		conversations.get(0).performClick();
		Intent reply = Shadows.shadowOf(inbox).getNextStartedActivity();
		// Clicking the conversation opens a reply chat aimed at the sender.
		assertEquals(senderId, reply.getStringExtra("id"));
		FriendChat read = Robolectric.buildActivity(FriendChat.class, reply).setup().get();
		List<View> received = rows(read, R.id.recyclerview, 1);
		assertEquals("你好[微笑]", text(received.get(0), R.id.content));
		assertEquals(1, ((ViewGroup) received.get(0).findViewById(R.id.pics)).getChildCount());
		// Reading the chat clears the unread count.
		assertEquals(0, SjlyUserInfo.getInstance().getNewPrivateMessageCount());
	}

	@Test
	public void chatPhotoSentShrunkAndTheNextReplyKeptAsDraft() throws Exception {
		String readerId = as(newMember("看图人"));
		as(newMember("发图人"));
		// The draft is a 1000 by 1000 picture made by PostingTest.photo.
		AppField.replyLocalImages = new ArrayList<String>(Arrays.asList(PostingTest.photo("square.png", 1000, 1000)));
		ActivityController<FriendChat> controller = Robolectric.buildActivity(FriendChat.class, new Intent().putExtra("id", readerId).putExtra("nickname", "看图人")).setup();
		FriendChat chat = controller.get();
		assertTrue(waitFor(() -> chat.findViewById(R.id.prompt).getVisibility() == View.VISIBLE));
		AppCompatEditText input = (AppCompatEditText) chat.findViewById(R.id.input);
		input.setText("大图");
		chat.findViewById(R.id.send).performClick();
		// The input empties once the send has gone through.
		assertTrue("sent", waitFor(() -> input.length() == 0));
		// Reads the conversation from the server and takes the content of the first <pic> element,
		// which PostingTest.fetch then loads.
		Matcher pic = Pattern.compile("<pic>(.*?)</pic>").matcher(HttpUtil.getHttp(SJLYURLS.getInstance().getMemberMessage() + SjlyUserInfo.getInstance().getJsessionID() + "&mmid=" + readerId));
		assertTrue(pic.find());
		// The stored picture must be at most 500 wide, half the original's 1000.
		assertTrue("sampled down", PostingTest.width(PostingTest.fetch(pic.group(1))) <= 500);

		// the next reply typed, a lone ']' taken back with the emoji delete key, then the chat left unsent
		input.setText("还有一张]");
		// The cursor goes to the end so that the delete key acts on the last character.
		input.setSelection(input.length());
		PostingTest.deleteKey(chat.getWindow().getDecorView());
		controller.pause().stop().destroy();
		// Destroying a chat with unsent text keeps that text in AppField.replyText.
		assertEquals("还有一张", AppField.replyText);
	}

	@Test
	public void inboxWithAnExpiredSessionOffersRetry() throws Exception {
		as(newMember("过期者"));
		// A session id the server does not know.
		SjlyUserInfo.getInstance().setJsessionID("expired");
		Activity inbox = Robolectric.buildActivity(MyPrivateMessage.class).setup().get();
		TextView prompt = (TextView) inbox.findViewById(R.id.prompt);
		assertTrue(waitFor(() -> prompt.getVisibility() == View.VISIBLE));
		// The failure shows in the prompt instead of in the list.
		assertTrue(prompt.getText().toString().contains("重试"));
	}
}
