/*
 * Exercises the download pipeline against the test server: DownLoadUtils queueing, pausing and
 * cancelling, the DownloadDB record kept while a file is unfinished, and LocalFileCache's list of
 * finished files. It also covers the screens that start or show downloads: detail, source list,
 * DownloadStateActivity, DownloadInfo and PromptSingatrue. Because those classes are process-wide
 * singletons, restart() replaces their static instances by reflection before each test. One test
 * calls restart() part-way through to mimic a relaunch that restores saved records. Downloaded
 * bytes are compared with the stub apks under target/stub-apks, and several tests end by waiting
 * for the installer's ACTION_VIEW intent.
 */
package cn.com.zennerio.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipFile;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.DownFileBean;
import cn.com.zennerio.cache.DownFileCache;
import cn.com.zennerio.cache.DownloadDB;
import cn.com.zennerio.cache.LocalFileCache;
import cn.com.zennerio.domian.DownInfo;
import cn.com.zennerio.domian.LocalDir;
import cn.com.zennerio.utils.DownLoadUtils;

public class DownloadTest extends MarketTestBase {
	/**
	 * The Robolectric application, set again in setUp. It is used for preferences, for checks on
	 * started activities and as the singletons' context.
	 */
	private Application app;

	/** The download singletons live as long as the process: a new test (or a restart) starts them again. */
	private void restart() throws Exception {
		// Order matters here. The static instances are cleared or replaced first, then DownloadDB
		// gets its context, and DownLoadUtils is rebuilt last, so its restore of saved downloads
		// reads the fresh database.
		reset(DownLoadUtils.class, "instance", null);
		reset(LocalDir.class, "instance", null);
		reset(DownloadDB.class, "instance", newInstance(DownloadDB.class));
		// m_dirty is a static field, so it is set to true separately; creating a new DownloadDB
		// instance does not touch it.
		reset(DownloadDB.class, "m_dirty", true);
		reset(LocalFileCache.class, "instance", newInstance(LocalFileCache.class));
		reset(DownFileCache.class, "instance", newInstance(DownFileCache.class));
		DownloadDB.getInstance().setContext(app);
		DownLoadUtils.getInstance(app);
	}

	/**
	 * Calls the no-argument constructor even when it is private, for singletons that offer no
	 * public constructor.
	 */
	private static Object newInstance(Class<?> type) throws Exception {
		java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	/**
	 * Writes a static field through set(null, value) regardless of its access modifier. The field
	 * must be declared on type itself; an inherited field makes getDeclaredField throw
	 * NoSuchFieldException.
	 */
	private static void reset(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		restart();
	}

	private static byte[] served(String pkg) throws Exception {
		// The path is relative to the working directory of the test run.
		return Files.readAllBytes(new File("target/stub-apks/" + pkg + ".apk").toPath());
	}

	/**
	 * Each call removes one queued started activity and returns it, or returns null when none are
	 * left, so callers loop to skip intents that do not interest them.
	 */
	private Intent nextStarted() {
		return Shadows.shadowOf(app).getNextStartedActivity();
	}

	/** The detail's download button opens the source list; the row at position is tapped. */
	private void downloadFromSourceList(String id, String type, String pkg, int position) throws Exception {
		// The download button becomes visible only once the detail has loaded the entry named by
		// the intent from DetailTest.detail.
		final Detail detail = Robolectric.buildActivity(Detail.class, DetailTest.detail(id, type, pkg)).setup().get();
		assertTrue("detail loaded", waitFor(() -> detail.findViewById(R.id.download).getVisibility() == View.VISIBLE));
		detail.findViewById(R.id.download).performClick();
		// The click only queues the source-list intent; the source screen is built from it below.
		Intent list = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(DownloadListActivity.class.getName(), list.getComponent().getClassName());

		DownloadListActivity sources = Robolectric.buildActivity(DownloadListActivity.class, list).setup().get();
		ListView rows = (ListView) sources.findViewById(R.id.list);
		// position selects the source row. The tests use 0 to get the apk and 1 to get the data
		// pack.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
	}

	@Test
	public void downloadFromDetailEndsAtTheInstallerWithTheFile() throws Exception {
		downloadFromSourceList("1001", "soft", "cn.sample.filebox", 0);
		final Intent[] installer = new Intent[1];
		assertTrue("installer asked", waitFor(() -> {
			Intent next = nextStarted();
			// Skips started activities that are not installer views, such as screens opened along
			// the way.
			while (next != null && !Intent.ACTION_VIEW.equals(next.getAction()))
				next = nextStarted();
			installer[0] = next;
			return next != null;
		}));
		// This is the MIME type of an Android package archive, which routes the view intent to the
		// system installer.
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		File apk = new File(installer[0].getData().getPath());
		// The file must sit directly in the download directory, not in the temporary directory
		// that holds unfinished files.
		assertEquals(new File(LocalDir.getInstance().getDownDir()), apk.getParentFile());
		assertArrayEquals(served("cn.sample.filebox"), Files.readAllBytes(apk.toPath()));
		// the finished download left the queue and its record, and is in the finished list
		assertTrue(DownLoadUtils.getInstance(app).getDownFileBeans().isEmpty());
		// Empty "download" preferences mean no record of an unfinished download is left.
		assertTrue(app.getSharedPreferences("download", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals(apk.getPath(), LocalFileCache.getInstance().getDownSuccessFileBeans().get(0).getSaveFile());
		assertEquals("cn.sample.filebox", LocalFileCache.getInstance().getDownSuccessFileBeans().get(0).getPackageName());
	}

	@Test
	public void dataPackFromTheSourceListLandsInTheDownloadsUnderItsName() throws Exception {
		// 下次不再提示 chosen on the NeedZip prompt
		app.getSharedPreferences("cn.com.zennerio.market_preferences", Context.MODE_PRIVATE).edit().putBoolean("no_zip_prompt", true).commit();
		downloadFromSourceList("2001", "game", "cn.sample.gemmatch", 1);
		// The file name is built from Data_, the package, the version and a trailing _1. Inside
		// the zip the apk is named package_version.apk.
		File pack = new File(LocalDir.getInstance().getDownDir(), "Data_cn.sample.gemmatch_1.4_1.zip");
		assertTrue(waitFor(pack::isFile));
		try (ZipFile zip = new ZipFile(pack)) {
			assertArrayEquals(served("cn.sample.gemmatch"), zip.getInputStream(zip.getEntry("cn.sample.gemmatch_1.4.apk")).readAllBytes());
		}
	}

	private static String apkUrl(String pkg, int code) {
		// Builds a direct apk link ending in pkg_code.apk. For example, cn.sample.pinyin with 31
		// ends in cn.sample.pinyin_31.apk.
		return "http://wap.appmarket.example/down/" + pkg + "_" + code + ".apk";
	}

	/** The installer request that the download ends with, or null. */
	private Intent awaitInstaller() throws Exception {
		final Intent[] installer = new Intent[1];
		// The result of waitFor is ignored here. If no installer appears, installer[0] stays null
		// and null is returned.
		waitFor(() -> {
			// Stops draining once an installer is found, so intents started after it stay queued.
			for (Intent next = nextStarted(); next != null && installer[0] == null; next = nextStarted())
				if (Intent.ACTION_VIEW.equals(next.getAction()))
					installer[0] = next;
			return installer[0] != null;
		});
		return installer[0];
	}

	private static View row(ListView list, int position) {
		// Asks the adapter for a new view for that position, independent of the ListView's
		// laid-out children. Clicks on it reach whatever listeners getView attached.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void pauseAndCancelOnTheDownloadsScreenResumeFromTheNotification() throws Exception {
		DownLoadUtils utils = DownLoadUtils.getInstance(app);
		String pinyin = apkUrl("cn.sample.pinyin", 31), music = apkUrl("cn.sample.musicbox", 201);
		// the queue held, as while the saved downloads are put back: both wait
		utils.setTaskRsync(true);
		// Both downloads are queued while the queue is held, so neither has started when the
		// screen acts on them.
		utils.prepareDownload(pinyin, null);
		utils.prepareDownload(music, null);
		DownloadStateActivity screen = Robolectric.buildActivity(DownloadStateActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the pinyin download, and its action button pauses it. Row 1's cancel button
		// then removes the musicbox download completely.
		row(list, 0).findViewById(R.id.action).performClick();
		row(list, 1).findViewById(R.id.cancel).performClick();
		// Releasing the hold lets the queue act on the pause and the cancel.
		utils.setTaskRsync(false);
		// 继续 is the action button's label for a paused download.
		assertTrue("the screen shows the change", waitFor(() -> list.getAdapter().getCount() == 1
				&& "继续".equals(((TextView) row(list, 0).findViewById(R.id.action)).getText().toString())));
		assertEquals(DownInfo.PAUSE, utils.getDownFileBeans().get(pinyin).getState());
		assertNull(utils.getDownFileBeans().get(music));

		// the paused download's notification offers 继续 (NotifyBroadcast 3003)
		Notification.Action resume = null;
		// Keeps the notification whose first action is titled 继续. Exactly one notification is
		// expected, as the next line checks.
		for (Notification n : Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			if (n.actions != null && "继续".contentEquals(n.actions[0].title))
				resume = n.actions[0];
		assertEquals(1, Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
		// Sending the action's PendingIntent resumes the paused download, which then runs on until
		// the installer opens.
		resume.actionIntent.send();
		Intent installer = awaitInstaller();
		assertArrayEquals(served("cn.sample.pinyin"), Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
		// A finished download leaves the queue.
		assertTrue(utils.getDownFileBeans().isEmpty());
	}

	@Test
	public void restartFindsTheUnfinishedDownloadPausedAndResumesIt() throws Exception {
		String url = apkUrl("cn.sample.filebox", 12);
		byte[] bytes = served("cn.sample.filebox");
		// what the last run left: the first part of the file and its record
		File part = new File(LocalDir.getInstance().getDownTempDir(), "cn.sample.filebox_12.apk");
		// Writes only the first 100000 bytes. The final file can equal the whole stub only if the
		// resume continues from this offset.
		Files.write(part.toPath(), java.util.Arrays.copyOf(bytes, 100000));
		// bytes.length is recorded as the total size, which is larger than the partial file.
		DownloadDB.getInstance().save(url, "", "cn.sample.filebox", "文件盒子", part.getPath(), bytes.length, 1, false);
		// and the record of a download that had finished, which the restore reads first and drops
		String done = apkUrl("cn.sample.pinyin", 32);
		File whole = new File(LocalDir.getInstance().getDownTempDir(), "cn.sample.pinyin_32.apk");
		// This temporary file already reaches its recorded total of 1000 bytes, so it counts as
		// complete.
		Files.write(whole.toPath(), new byte[1000]);
		DownloadDB.getInstance().save(done, "", "cn.sample.pinyin", "简拼输入法", whole.getPath(), 1000, 1, false);
		// Rebuilds the singletons as after a relaunch, so DownLoadUtils restores its queue from
		// the two records just saved.
		restart();
		assertNull(DownLoadUtils.getInstance(app).getDownFileBeans().get(done));
		DownFileBean bean = DownLoadUtils.getInstance(app).getDownFileBeans().get(url);
		// A restored download comes back paused, with its current size taken from the 100000 bytes
		// of the partial file.
		assertEquals(DownInfo.PAUSE, bean.getState());
		assertEquals(100000, bean.getCurrentSize());

		DownloadStateActivity screen = Robolectric.buildActivity(DownloadStateActivity.class).setup().get();
		View row = row((ListView) screen.findViewById(R.id.list), 0);
		assertEquals("继续", ((TextView) row.findViewById(R.id.action)).getText().toString());
		// 继续 resumes the download from the partial file.
		row.findViewById(R.id.action).performClick();
		Intent installer = awaitInstaller();
		assertArrayEquals(bytes, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
		// Completing the download removes its remaining record as well.
		assertTrue(app.getSharedPreferences("download", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void signatureUnlikeTheInstalledAppsOpensThePrompt() throws Exception {
		// A fake installed package whose signature the served apk is expected not to share, so the
		// download ends at the signature prompt instead of the installer.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "cn.sample.runner";
		installed.versionName = "2.1";
		installed.signatures = new Signature[] { new Signature("0a0b0c") };
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = "cn.sample.runner";
		installed.applicationInfo.name = "极速跑酷";
		Shadows.shadowOf(app.getPackageManager()).installPackage(installed);

		DownLoadUtils.getInstance(app).prepareDownload(apkUrl("cn.sample.runner", 22), null);
		final Intent[] prompt = new Intent[1];
		// Any started activity with an explicit component is taken to be the prompt; implicit
		// intents are skipped.
		assertTrue(waitFor(() -> {
			Intent next = nextStarted();
			if (next != null && next.getComponent() != null)
				prompt[0] = next;
			return prompt[0] != null;
		}));
		assertEquals(PromptSingatrue.class.getName(), prompt[0].getComponent().getClassName());
		assertEquals("cn.sample.runner", prompt[0].getStringExtra("package"));
		// installdir points at the downloaded file, which must equal the served apk.
		assertArrayEquals(served("cn.sample.runner"), Files.readAllBytes(new File(prompt[0].getStringExtra("installdir")).toPath()));
		PromptSingatrue screen = Robolectric.buildActivity(PromptSingatrue.class, prompt[0]).setup().get();
		// Uninstall asks the system through ACTION_DELETE with a package: URI naming the installed
		// app.
		screen.findViewById(R.id.uninstall).performClick();
		Intent uninstall = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:cn.sample.runner", uninstall.getDataString());
	}

	@Test
	public void downloadInfoSheetClosedBeforeItsFetchFails() throws Exception {
		// The cast to ThreadPoolExecutor gives access to getActiveCount and the queue, which the
		// wait below needs.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AppConfig.getInstance().getExecutorService();
		// the pool's five threads held, so that the sheet's fetch runs only after it is closed
		CountDownLatch held = new CountDownLatch(1);
		// One blocking task per pool thread, so any later task has to wait in the queue.
		for (int i = 0; i < 5; i++)
			pool.execute(() -> {
				try {
					held.await();
				} catch (InterruptedException e) {
				}
			});
		// an id the server does not know: the fetch fails
		Robolectric.buildActivity(DownloadInfo.class, new Intent(app, DownloadInfo.class).putExtra("id", "9999")).setup().pause().stop().destroy();
		// Released only after destroy, so the queued fetch runs while the activity is already
		// gone.
		held.countDown();
		// The fetch has run once no thread is active and the queue is empty.
		assertTrue(waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()));
		// Runs whatever the failed fetch posted to the main thread, so an error in handling it
		// after destroy would fail this test.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void downloadInfoSheetButtonDownloadsItsApk() throws Exception {
		// Id 1003 is the musicbox entry, as the title and the served file checked below show.
		final DownloadInfo sheet = Robolectric.buildActivity(DownloadInfo.class, new Intent(app, DownloadInfo.class).putExtra("id", "1003")).setup().get();
		// The button becomes enabled only after the sheet's details arrive.
		assertTrue(waitFor(() -> sheet.findViewById(R.id.download).isEnabled()));
		assertEquals("小听音乐", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
		sheet.findViewById(R.id.download).performClick();
		Intent installer = awaitInstaller();
		assertArrayEquals(served("cn.sample.musicbox"), Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
	}
}
