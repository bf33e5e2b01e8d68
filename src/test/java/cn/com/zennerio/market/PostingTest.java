/*
 * Drives the app's posting screens against the server running in this JVM, then fetches the
 * server's feeds and reads them through the app's own parser to check what arrived. Helpers log in
 * through LoginActivity, open a Detail screen on a chosen tab and press its send button, write PNG
 * files into the app's files, and serve picture paths through the Pictures provider. Screens are
 * chained by taking each started intent from the shadow's queue and handing results back with
 * receiveResult. Login state and drafts are static fields in SjlyUserInfo and AppField, so logOut
 * clears them after every test.
 */
package cn.com.zennerio.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.com.zennerio.domian.AppField;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.utils.ReviewDialogFragment;
import cn.com.zennerio.utils.Tools;
import stubs.server.MarketServer;

public class PostingTest extends MarketTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void logOut() {
		// These are static, so without this reset a login, a draft text, picked images or tags
		// from one test would reappear in the next screen opened by another test.
		SjlyUserInfo.setUserInfo(null);
		AppField.tempText = AppField.tempPublicText = null;
		AppField.tempLocalImages = AppField.tempPublicLocalImages = null;
		AppField.tempTags = null;
	}

	/**
	 * Fills both fields and presses login; the assertion fails unless LoginActivity finishes
	 * within waitFor's time limit, which the tests treat as a successful login.
	 */
	static void logIn(String user, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		assertTrue(waitFor(() -> login.isFinishing()));
	}

	/**
	 * Takes the next started intent off the shadow's queue, so each intent is seen once; null
	 * means nothing was started, which the permission test relies on.
	 */
	private static Intent nextStarted(Activity a) {
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Builds a "soft" item for the given id and package, waits until the download button shows as
	 * the sign that Detail has loaded, selects the tab and presses send; in these tests tab 1
	 * leads to SubmitReview and tab 2 to Publish.
	 */
	private Detail detail(String id, String pkg, int tab) throws Exception {
		Item item = new Item();
		item.setID(id);
		item.setAppType("soft");
		item.setPackageName(pkg);
		final Detail detail = Robolectric.buildActivity(Detail.class, new Intent(app, Detail.class).putExtra("item", item)).setup().get();
		assertTrue("detail loaded", waitFor(() -> detail.findViewById(R.id.download).getVisibility() == View.VISIBLE));
		((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(tab).select();
		detail.findViewById(R.id.send_content).performClick();
		return detail;
	}

	/** A small PNG of one colour in the app's files. */
	private String picture(String name, int colour) throws Exception {
		File f = new File(app.getFilesDir(), name);
		// A 16 by 16 single-colour bitmap encodes to a small file, so the upload keeps it as it is
		// and its bytes can be compared with what the server returns.
		Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/** A PNG photo of random pixels (a large file) in the app's files. */
	static String photo(String name, int width, int height) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		int[] pixels = new int[width * height];
		// The seed is the pixel count, so the same size gives the same file on every run; random
		// RGB pixels with alpha forced to 0xff compress badly, so 1000 by 1000 yields a large PNG.
		java.util.Random random = new java.util.Random(width * height);
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = 0xff000000 | random.nextInt(0x1000000);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/** The width of an encoded picture. */
	static int width(byte[] picture) {
		android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
		// With inJustDecodeBounds set, only the size is decoded and no pixel memory is allocated.
		bounds.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeByteArray(picture, 0, picture.length, bounds);
		return bounds.outWidth;
	}

	/** Presses the emoji panel's delete key, the last of its first page. */
	static void deleteKey(View screen) {
		android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) screen.findViewById(R.id.viewpager);
		// The page grid is built through the adapter rather than found on screen, so the panel
		// need not be open; the clicked view is null, so the listener must not depend on it.
		android.widget.GridView grid = (android.widget.GridView) ((facedemo.ViewPagerAdapter) pages.getAdapter()).instantiateItem(pages, 1);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole body into memory; readAllBytes needs Java 9 or later.
			return in.readAllBytes();
		}
	}

	/** The items of a community answer as the app's parser reads them. */
	@SuppressWarnings("unchecked")
	private static List<Item> community(String url) throws Exception {
		// Element 1 of the parser's result holds the item list, which the cast assumes.
		return (List<Item>) Tools.getCommunity(new String(fetch(url), "UTF-8")).get(1);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The media store's pictures: the DATA column of each path. */
	public static class Pictures extends android.content.ContentProvider {
		static List<String> paths;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each row holds one value, so this only suits queries asking for exactly one column;
			// the rows follow the order of the static paths list, which a test must set first.
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
			for (String path : paths)
				cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return "image/png";
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			// The picker only reads, so writes are refused.
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}
	}

	/** What ChoseTag hands back: the list with one tag. */
	private static Intent chosenTag(String name, String value) {
		// The tag travels as a serializable ArrayList under the key "list", the shape the posting
		// screens read back from ChoseTag.
		Item tag = new Item();
		tag.setName(name);
		tag.setValue(value);
		ArrayList<Item> tags = new ArrayList<Item>();
		tags.add(tag);
		Bundle back = new Bundle();
		back.putSerializable("list", tags);
		return new Intent().putExtras(back);
	}

	/**
	 * A discuss item whose parent is its own id, so it acts as the root of a thread; sendContent
	 * on it opens SubmitReview as a reply to that nickname.
	 */
	private static Item thread(String id, String memberId, String nickname) {
		Item item = new Item();
		item.setContentType("discuss");
		item.setID(id);
		item.setParent(id);
		item.setMemberID(memberId);
		item.setNickName(nickname);
		return item;
	}

	@Test
	public void commentWithPicturesAndChosenCoverShowsInTheAppsComments() throws Exception {
		logIn("xiaoming", "xm123456");
		// Tab 1 of the app's detail is its comment tab here, and its send button must open
		// SubmitReview.
		Intent open = nextStarted(detail("1003", "cn.sample.musicbox", 1));
		assertEquals(SubmitReview.class.getName(), open.getComponent().getClassName());
		final SubmitReview screen = Robolectric.buildActivity(SubmitReview.class, open).setup().get();
		assertEquals("我来说两句...", ((EditText) screen.findViewById(R.id.input)).getHint().toString());

		screen.findViewById(R.id.image).performClick();
		Intent pick = nextStarted(screen);
		assertEquals(LocalPictrue.class.getName(), pick.getComponent().getClassName());
		// the device's pictures as the media store lists them, both picked
		Pictures.paths = java.util.Arrays.asList(picture("red.png", 0xffff0000), picture("blue.png", 0xff0000ff));
		// Registering under the "media" authority routes the picker's media store queries to
		// Pictures.
		Robolectric.setupContentProvider(Pictures.class, "media");
		Shadows.shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
		LocalPictrue picker = Robolectric.buildActivity(LocalPictrue.class, pick).setup().get();
		final android.widget.GridView shown = (android.widget.GridView) picker.findViewById(R.id.gridview);
		// Both paths must be listed before clicking, since the grid fills after the query runs.
		assertTrue(waitFor(() -> shown.getAdapter().getCount() == 2));
		shown.performItemClick(null, 0, 0);
		shown.performItemClick(null, 1, 1);
		picker.findViewById(R.id.done).performClick();
		// The picker's result is handed back by hand, as Robolectric does not deliver it between
		// separately built activities.
		Shadows.shadowOf(screen).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());

		// the second thumbnail in the viewer's edit mode, made the cover
		android.support.v7.widget.RecyclerView thumbs = (android.support.v7.widget.RecyclerView) screen.findViewById(R.id.recyclerview_image);
		// A RecyclerView creates no children until measured and laid out, so without these two
		// calls getChildAt would return null.
		thumbs.measure(0, 0);
		thumbs.layout(0, 0, 400, 100);
		thumbs.getChildAt(1).performClick();
		Intent view = nextStarted(screen);
		assertTrue(view.getBooleanExtra("editblemode", false));
		MaxImageViewpager viewer = Robolectric.buildActivity(MaxImageViewpager.class, view).setup().get();
		// "2/2" shows the viewer opened on the second of the two pictures.
		assertEquals("2/2", text(viewer, R.id.tv));
		viewer.findViewById(R.id.fab_cover).performClick();
		assertTrue(viewer.isFinishing());
		Shadows.shadowOf(screen).receiveResult(view, Shadows.shadowOf(viewer).getResultCode(), Shadows.shadowOf(viewer).getResultIntent());

		EditText input = (EditText) screen.findViewById(R.id.input);
		input.setText("歌词同步很好");
		// The cursor goes to the end so the emoji is inserted after the text, as the expected
		// string assumes.
		input.setSelection(input.length());
		// an emoji from the panel's first page goes in at the cursor as its [name]
		screen.findViewById(R.id.emoji).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.viewpager_contain).getVisibility());
		android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) screen.findViewById(R.id.viewpager);
		android.widget.GridView grid = (android.widget.GridView) ((facedemo.ViewPagerAdapter) pages.getAdapter()).instantiateItem(pages, 1);
		facedemo.ChatEmoji face = (facedemo.ChatEmoji) grid.getAdapter().getItem(0);
		grid.performItemClick(null, 0, 0);
		// The emoji is written into the text as its character string, so the sent content is the
		// text followed by it.
		String typed = "歌词同步很好" + face.getCharacter();
		assertEquals(typed, input.getText().toString());
		screen.findViewById(R.id.send).performClick();
		assertTrue("posted", waitFor(() -> screen.isFinishing()));
		// the newest in the app's comment tab
		Item c = community("http://wap.appmarket.example/app/comment_index_xml_v5.jsp?id=1003&type=soft").get(0);
		assertEquals(typed, c.getRealContent());
		assertEquals("1003", c.getAppId());
		assertEquals("theme", c.getType());
		assertEquals(2, c.getPics().size());
		// The cover, blue.png at index 1 of the paths, must come back byte for byte as the first
		// picture, so the cover is sent first and small pictures are not re-encoded.
		assertArrayEquals("the cover is sent first", Files.readAllBytes(new File(Pictures.paths.get(1)).toPath()), fetch(c.getPics().get(0)));
	}

	@Test
	public void replyRefusedIsKeptAsDraftThenSentInTheThread() throws Exception {
		logIn("lanlan", "lanlan88");
		Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
		// Thread 424242 does not exist on the server, so the reply is refused with the toast
		// below.
		Tools.sendContent(feed, thread("424242", "503", "老张"));
		ActivityController<SubmitReview> first = Robolectric.buildActivity(SubmitReview.class, nextStarted(feed)).setup();
		assertEquals("回复 老张", ((EditText) first.get().findViewById(R.id.input)).getHint().toString());
		((EditText) first.get().findViewById(R.id.input)).setText("这一关我也卡住了");
		first.get().findViewById(R.id.send).performClick();
		assertTrue(waitFor(() -> "回复的帖子不存在".equals(ShadowToast.getTextOfLatestToast())));
		// A refused post keeps the screen open with its text.
		assertFalse(first.get().isFinishing());
		first.get().onBackPressed();
		// Leaving with back and destroying the activity keeps the unsent text as the draft in
		// AppField.tempText.
		first.pause().stop().destroy();

		// opened again on the real thread: the unsent text is back
		String thread = "http://wap.appmarket.example/app/comment_show_xml_v2.jsp?parent=9001";
		int before = community(thread).size();
		Tools.sendContent(feed, thread("9001", "501", "小明"));
		ActivityController<SubmitReview> second = Robolectric.buildActivity(SubmitReview.class, nextStarted(feed)).setup();
		final SubmitReview again = second.get();
		EditText input = (EditText) again.findViewById(R.id.input);
		// The draft comes back even though this reply goes to a different thread.
		assertEquals("这一关我也卡住了", input.getText().toString());
		// an @ typed opens the followed members, the one picked is named; then an app link
		input.append(" ");
		input.append("@");
		Intent concern = nextStarted(again);
		assertEquals(MyConcernList.class.getName(), concern.getComponent().getClassName());
		// The list of followed members is fetched with the login session, whose id ends its url.
		assertTrue(concern.getStringExtra("url").endsWith(SjlyUserInfo.getInstance().getJsessionID()));
		// The nickname returned is inserted as "@name " after the typed "@".
		Shadows.shadowOf(again).receiveResult(concern, Activity.RESULT_OK, new Intent().putExtra("nickname", "小明"));
		again.findViewById(R.id.web_apk).performClick();
		Intent links = nextStarted(again);
		assertTrue(links.getBooleanExtra("is_web", false));
		// Package names and app names come back as two lists in the same order; the app is
		// inserted as its name followed by its link.
		Shadows.shadowOf(again).receiveResult(links, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("packanames", new ArrayList<String>(java.util.Arrays.asList("cn.sample.gemmatch")))
				.putStringArrayListExtra("appnames", new ArrayList<String>(java.util.Arrays.asList("宝石消消乐"))));
		String typed = "这一关我也卡住了 @小明 宝石消消乐 http://wap.appmarket.example/apk/cn.sample.gemmatch";
		// The input holds the expected text plus a trailing " \n", but the content stored by the
		// server equals the text without them.
		assertEquals(typed + " \n", input.getText().toString());
		again.findViewById(R.id.send).performClick();
		assertTrue(waitFor(() -> again.isFinishing()));
		List<Item> replies = community(thread);
		assertEquals(before + 1, replies.size());
		// Replies in a thread are listed oldest first, so the new one sits at the old count.
		Item c = replies.get(before);
		assertEquals("reply", c.getType());
		assertEquals("9001", c.getParent());
		assertEquals("discuss", c.getContentType());
		assertEquals(typed, c.getRealContent());
		second.pause().stop().destroy();
		// Once sent and destroyed, the reply draft is an empty string rather than the text.
		assertEquals("the draft is gone once sent", "", AppField.tempText);
	}

	@Test
	public void largePicturesInAReplyAreShrunkAndSent() throws Exception {
		logIn("lanlan", "lanlan88");
		String thread = "http://wap.appmarket.example/app/comment_show_xml_v2.jsp?parent=9001";
		int before = community(thread).size();
		// a square photo, and a tall one too detailed to fit the size limit even at the lowest quality
		AppField.tempLocalImages = new ArrayList<String>(java.util.Arrays.asList(photo("square.png", 1000, 1000), photo("tall.png", 1300, 1599)));
		Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
		Tools.sendContent(feed, thread("9001", "501", "小明"));
		final SubmitReview screen = Robolectric.buildActivity(SubmitReview.class, nextStarted(feed)).setup().get();
		((EditText) screen.findViewById(R.id.input)).setText("两张大图");
		screen.findViewById(R.id.send).performClick();
		assertTrue("sent", waitFor(() -> screen.isFinishing()));
		Item c = community(thread).get(before);
		assertEquals(2, c.getPics().size());
		// The 1000 pixel wide square must arrive no wider than 500.
		assertTrue("the square one sampled down", width(fetch(c.getPics().get(0))) <= 500);
	}

	@Test
	public void withoutAnItemTheyCloseElsePublishSendsItsTextAndASquarePhotoShrunk() throws Exception {
		// With no "item" extra both screens finish as soon as they are created.
		assertTrue("nothing to answer", Robolectric.buildActivity(Publish.class).setup().get().isFinishing());
		assertTrue("nothing to answer", Robolectric.buildActivity(SubmitReview.class).setup().get().isFinishing());
		logIn("lanlan", "lanlan88");
		String thread = "http://wap.appmarket.example/app/comment_show_xml_v2.jsp?parent=9001";
		int before = community(thread).size();
		AppField.tempPublicLocalImages = new ArrayList<String>(java.util.Arrays.asList(photo("square.png", 1000, 1000)));
		final Publish publish = Robolectric.buildActivity(Publish.class, new Intent(app, Publish.class).putExtra("item", thread("9001", "501", "小明"))).setup().get();
		EditText input = (EditText) publish.findViewById(R.id.input);
		input.setText("看这张]");
		input.setSelection(input.length());
		deleteKey(publish.getWindow().getDecorView());
		// The delete key removes a bracketed emoji name as a whole, but a lone "]" is removed as
		// one character.
		assertEquals("a ']' with no '[' goes alone", "看这张", input.getText().toString());
		publish.findViewById(R.id.send).performClick();
		assertTrue("sent", waitFor(() -> publish.isFinishing()));
		Item c = community(thread).get(before);
		assertEquals("看这张", c.getRealContent());
		// The 1000 by 1000 photo placed in tempPublicLocalImages is shrunk here too, to at most
		// 500 pixels wide.
		assertTrue("sampled down", width(fetch(c.getPics().get(0))) <= 500);
	}

	@Test
	public void tagListThatFailsToLoadSaysSo() throws Exception {
		// With the server stopped the tag list request fails, and the screen must hide its
		// progress bar and show the network error text.
		MarketServer.stop();
		try {
			final ChoseTag chose = Robolectric.buildActivity(ChoseTag.class).setup().get();
			assertTrue(waitFor(() -> chose.findViewById(R.id.progressbar).getVisibility() == View.GONE));
			assertEquals(chose.getString(R.string.network_error), text(chose, R.id.description));
		} finally {
			// The server is started only once per class, so it is restarted here or the later
			// tests would lose it.
			MarketServer.start();
		}
	}

	@Test
	public void postsRefusedByThePermissionGates() throws Exception {
		logIn("xiaoming", "xm123456");
		// With canPublish false, the discovery tab's send must start nothing.
		SjlyUserInfo.getInstance().setCanPublish(false);
		SjlyUserInfo.getInstance().setReviewInfo("你的账号暂时不能评论");
		Detail detail = detail("1001", "cn.sample.filebox", 2);
		assertNull("no discovery post", nextStarted(detail));
		Item review = thread("1001", "", null);
		review.setContentType("review");
		// With canReview false, a review item opens nothing and the account's reviewInfo text is
		// shown as a toast instead.
		SjlyUserInfo.getInstance().setCanReview(false);
		Tools.sendContent(detail, review);
		assertNull("no comment", nextStarted(detail));
		assertEquals("你的账号暂时不能评论", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void discoveryPostWithTagAndInstalledAppUploadsTheApkInTheBackground() throws Exception {
		logIn("xiaoming", "xm123456");
		File apk = new File(app.getFilesDir(), "musicbox.apk");
		Files.write(apk.toPath(), new byte[300 * 1024]);
		// 300 KiB of zeros plus a time-stamped tail gives the file a new MD5 on every run, so the
		// server has not seen it before this post.
		Files.write(apk.toPath(), ("apk of " + System.nanoTime()).getBytes(), java.nio.file.StandardOpenOption.APPEND);
		PackageInfo installed = new PackageInfo();
		installed.packageName = "cn.sample.musicbox";
		installed.versionName = "2.0.1";
		installed.versionCode = 201;
		installed.signatures = new android.content.pm.Signature[] { new android.content.pm.Signature("30820122300d06092a864886f70d") };
		installed.applicationInfo = new android.content.pm.ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		// sourceDir points at the file just written, so that file is what gets uploaded as the
		// installed app's APK.
		installed.applicationInfo.sourceDir = apk.getPath();
		installed.applicationInfo.name = "小听音乐";
		Shadows.shadowOf(app.getPackageManager()).installPackage(installed);

		Intent open = nextStarted(detail("1003", "cn.sample.musicbox", 2));
		assertEquals(Publish.class.getName(), open.getComponent().getClassName());
		final Publish publish = Robolectric.buildActivity(Publish.class, open).setup().get();
		// With the package installed, the checkbox to send its APK is shown.
		assertEquals(View.VISIBLE, publish.findViewById(R.id.checkbox).getVisibility());
		publish.findViewById(R.id.tag).performClick();
		Intent choose = nextStarted(publish);
		assertEquals(ChoseTag.class.getName(), choose.getComponent().getClassName());
		Shadows.shadowOf(publish).receiveResult(choose, Activity.RESULT_OK, chosenTag("音乐推荐", "2"));
		((android.widget.CheckBox) publish.findViewById(R.id.checkbox)).setChecked(true);
		((EditText) publish.findViewById(R.id.input)).setText("睡前听电台");
		publish.findViewById(R.id.send).performClick();
		// After send, the option to run the upload in the background appears; pressing it closes
		// the screen and shows a toast.
		assertEquals(View.VISIBLE, publish.findViewById(R.id.background_run).getVisibility());
		publish.findViewById(R.id.background_run).performClick();
		assertTrue(publish.isFinishing());
		assertEquals("后台上传中...", ShadowToast.getTextOfLatestToast());
		// the main looper one task at a time: the upload notification shows while the APK goes out
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		boolean notified = false;
		// The main looper runs one task at a time, so the notification can be caught while the
		// upload runs, before it is cleared; the loop ends on the success toast or after 15
		// seconds.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !"发布成功".equals(ShadowToast.getTextOfLatestToast());) {
			if (Shadows.shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(10);
			else
				Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
			// The upload notification carries the installed app's name as its title.
			notified |= Shadows.shadowOf(nm).getAllNotifications().stream()
					.anyMatch(n -> "小听音乐".equals(String.valueOf(n.extras.getCharSequence("android.title"))));
		}
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue("the upload notification", notified);
		assertFalse(AppField.isRunPublic);
		assertTrue("cleared when done", Shadows.shadowOf(nm).getAllNotifications().isEmpty());

		String feed = new String(fetch("http://wap.appmarket.example/app/faxian.jsp?tagname=" + java.net.URLEncoder.encode("音乐推荐", "UTF-8")), "UTF-8");
		// A discovery post is stored with the tag name between # signs in front of its text.
		assertTrue(feed, feed.contains("#音乐推荐# 睡前听电台"));
		assertTrue(feed.contains("<apppackagename>cn.sample.musicbox</apppackagename>"));
		// the server now has that APK: a second post would not send it again
		String check = new String(fetch("http://wap.appmarket.example/app/check_upload_file.jsp?jsessionid="
				+ SjlyUserInfo.getInstance().getJsessionID() + "&md5=" + cn.com.zennerio.utils.MD5Util.getMD5(apk.getPath())), "UTF-8");
		assertTrue(check, check.contains("<result>fail</result>"));
	}

	@Test
	public void circlePostFromTheLauncherNeedsATag() throws Exception {
		logIn("laozhang", "lz654321");
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		((TabLayout) index.findViewById(R.id.tabs)).getTabAt(6).select();
		assertTrue("社区 loaded", waitFor(() -> firstPost(index).length() > 0));
		NavigationView navigation = (NavigationView) index.findViewById(R.id.navigation);
		index.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_publish));
		index.getFragmentManager().executePendingTransactions();
		// The publish dialog is a platform fragment, so it is found through getFragmentManager and
		// not the support manager.
		final ReviewDialogFragment dialog = (ReviewDialogFragment) index.getFragmentManager().findFragmentByTag("publish");
		View root = dialog.getView();
		assertEquals(View.VISIBLE, root.findViewById(R.id.tag).getVisibility());
		EditText input = (EditText) root.findViewById(R.id.input);
		input.setText("有没有好用的记账应用]");
		input.setSelection(input.length());
		deleteKey(root);
		assertEquals("a ']' with no '[' goes alone", "有没有好用的记账应用", input.getText().toString());
		int posts = feedSize();
		root.findViewById(R.id.send).performClick();
		// The pause gives a wrongly sent post time to arrive; an unchanged feed count shows
		// nothing was posted without a tag.
		Thread.sleep(300);
		assertEquals("not sent without a tag", posts, feedSize());

		root.findViewById(R.id.tag).performClick();
		assertEquals(ChoseTag.class.getName(), nextStarted(index).getComponent().getClassName());
		// Request code 100 carries the chosen tag and 99 the picked pictures under "selected", the
		// codes the dialog expects.
		dialog.onActivityResult(100, Activity.RESULT_OK, chosenTag("好用工具", "1"));
		ArrayList<String> photo = new ArrayList<String>();
		photo.add(photo("tall.png", 1300, 1599));
		dialog.onActivityResult(99, Activity.RESULT_OK, new Intent().putExtra("selected", photo));
		root.findViewById(R.id.send).performClick();
		// Send is hidden while the post is on its way, so it cannot be pressed twice.
		assertEquals("send hidden while the post is on its way", View.GONE, root.findViewById(R.id.send).getVisibility());
		// The dialog removes itself once the post is accepted.
		assertTrue("posted", waitFor(() -> !dialog.isAdded()));
		String feed = new String(fetch("http://wap.appmarket.example/app/faxian.jsp?tagname=" + java.net.URLEncoder.encode("好用工具", "UTF-8")), "UTF-8");
		assertTrue(feed, feed.contains("#好用工具# 有没有好用的记账应用"));
		assertEquals("the circle draft emptied", "", AppField.tempPublicText);
		// The community list must show the new post without a manual refresh.
		assertTrue("listed in 社区 without a pull", waitFor(() -> firstPost(index).contains("有没有好用的记账应用")));
	}

	private void install(String pkg, String label) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.versionCode = 1;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// sourceDir is the test app's own code path, so any read of the APK file finds a real
		// file.
		info.applicationInfo.sourceDir = app.getPackageCodePath();
		Shadows.shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void appLinksChosenKeepTheirAppAcrossSearches() throws Exception {
		install("cn.sample.musicbox", "小听音乐");
		install("cn.sample.filebox", "文件盒子");
		// the installed-package list is cached across tests in this JVM
		cn.com.zennerio.cache.LocalAppCache.getInstance().clearCache();
		// the pool's five threads held, so that a search is typed while the apps are still loading
		java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
		// Each task blocks on the latch until countDown, so the search below is typed before the
		// app list can load.
		for (int i = 0; i < 5; i++)
			cn.com.zennerio.cache.AppConfig.getInstance().getExecutorService().execute(() -> {
				try {
					held.await();
				} catch (InterruptedException e) {
				}
			});
		final ChoseApk chose = Robolectric.buildActivity(ChoseApk.class, new Intent(app, ChoseApk.class).putExtra("is_web", true)).setup().get();
		final android.widget.ListView list = (android.widget.ListView) chose.findViewById(R.id.list);
		EditText search = (EditText) chose.findViewById(R.id.et);
		search.setText("x");
		held.countDown();
		// Once released, the loaded list shows at least both installed apps.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2));
		// The same text is typed again so the filter runs on the loaded list: "x" matches one app
		// by the first pinyin letter of its name.
		search.setText("x");
		assertEquals("by the first pinyin letter", 1, list.getAdapter().getCount());
		// Clicking the first match selects it; the selection must survive the next searches.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		search.setText("文件");
		assertEquals("by the name's start", 1, list.getAdapter().getCount());
		search.setText("");
		// Back returns the selection, which holds only the app picked under the first search and
		// not the one merely listed later.
		chose.onBackPressed();
		Intent result = Shadows.shadowOf(chose).getResultIntent();
		assertEquals(java.util.Arrays.asList("cn.sample.musicbox"), result.getStringArrayListExtra("packanames"));
		assertEquals(java.util.Arrays.asList("小听音乐"), result.getStringArrayListExtra("appnames"));
	}

	private static int feedSize() throws Exception {
		// Splitting on "<item>" yields one more part than there are items, for example three parts
		// for two items; callers only compare counts, so the extra part cancels out.
		return new String(fetch("http://wap.appmarket.example/app/faxian.jsp?perpage=100"), "UTF-8").split("<item>").length;
	}
}
