/*
 * Tests the update list, the installed-app list, batch updates and the update notification against
 * packages registered on Robolectric's package manager shadow. install() writes an APK file of a
 * given size and modification time into the cache directory and registers a PackageInfo pointing
 * at it. added() sends the package-added broadcast, after which LocalAppCache is reloaded
 * asynchronously, so tests poll with waitFor before reading it. Each test first clears the
 * SharedPreferencesUtils singleton and sets Wi-Fi as the active network. The list helpers read
 * StickyListHeadersListView rows through the adapter with freshly built views and mostly locate
 * apps by package rather than by fixed position.
 */
package cn.com.zennerio.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.zennerio.cache.LocalAppCache;
import cn.com.zennerio.cache.LocalFileCache;
import cn.com.zennerio.domian.ApplicationItemInfo;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.utils.DownLoadUtils;
import cn.com.zennerio.utils.SharedPreferencesUtils;
import cn.com.zennerio.utils.Tools;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Updates and installed apps: packages installed on the host's package manager, the update check of
 * the stand-in server (catalogue versions: filebox 1.2.0/12, pinyin 3.1/31, musicbox 2.0.1/201, runner 2.2/22).
 */
public class UpdatesTest extends MarketTestBase {
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms; the long factor keeps the product in long arithmetic.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** The device is on Wi-Fi; SharedPreferencesUtils keeps the context of the first test's application: each test starts a new one. */
	@Before
	public void freshPreferences() throws Exception {
		// Only SharedPreferencesUtils is reset; a class added to this array must also hold its
		// singleton in a static field named instance.
		for (Class<?> singleton : new Class<?>[] { SharedPreferencesUtils.class }) {
			java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Registers a connected, available Wi-Fi network, subtype 0, as the active one.
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * setLength makes a file of exactly size bytes, so 3 << 20 gives 3,145,728 bytes, shown as
	 * 3.00M on the installed list; the modification time is set to time, and sourceDir points the
	 * package at this file.
	 */
	private static void install(String pkg, String label, String versionName, int versionCode, long size, long time, boolean system) throws Exception {
		File apk = new File(context().getCacheDir(), pkg + ".apk");
		try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
			f.setLength(size);
		}
		apk.setLastModified(time);
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = versionName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = apk.getPath();
		// FLAG_SYSTEM marks a system app, which the installed list is expected to show as not
		// uninstallable, with its button disabled.
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		Shadows.shadowOf(context().getPackageManager()).installPackage(info);
	}

	/** The system's broadcast after an install; InstallAndUninstallListener runs the update check. */
	private static void added(String pkg) {
		// Uses the package: URI form the system sends.
		context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
	}

	/**
	 * Each of the three is one version behind the catalogue (10 vs 12, 30 vs 31, 200 vs 201); a
	 * single broadcast is enough, because the expected count already covers all of them.
	 */
	private static void installOldApps() throws Exception {
		long now = System.currentTimeMillis();
		install("cn.sample.filebox", "文件盒子", "1.0.0", 10, 3 << 20, now - 2 * DAY, false);
		install("cn.sample.pinyin", "简拼输入法", "3.0", 30, 20 << 20, now - 400 * DAY, false);
		install("cn.sample.musicbox", "小听音乐", "2.0", 200, 1 << 20, now - DAY / 24, false);
		added("cn.sample.musicbox");
		// and the market itself (2.0.4 installed, 2.0.5 in the catalogue)
		assertTrue(waitFor(() -> LocalAppCache.getInstance().getAppUpdateCount() == 4));
	}

	/** The download of the catalogue's APK is queued (or already done: the stand-in server answers fast). */
	private static boolean downloading(String apk) {
		// startsWith matches both a queued path and a finished bean whose path begins with this
		// URL.
		String url = "http://wap.appmarket.example/down/" + apk + ".apk";
		return DownLoadUtils.getInstance(context()).getPaths().stream().anyMatch(p -> p.startsWith(url))
				|| LocalFileCache.getInstance().getDownSuccessFileBeans().stream().anyMatch(b -> b.getPath().startsWith(url));
	}

	private static BaseAdapter adapter(android.app.Activity activity) throws Exception {
		StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.list);
		// The list fills asynchronously, so this waits for a non-empty adapter before handing it
		// back.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		return (BaseAdapter) list.getAdapter();
	}

	private static int position(BaseAdapter adapter, String pkg) {
		int position = 0;
		while (!((ApplicationItemInfo) adapter.getItem(position)).getPackageName().equals(pkg))
			position++;
		return position;
	}

	private static View row(BaseAdapter adapter, int position) {
		return adapter.getView(position, null, null);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Names of the rows of the given packages in list order, each with the header above it. */
	private static List<String> rows(BaseAdapter adapter, List<String> packages) {
		// A header view is requested for every position; only rows of the given packages are kept,
		// as "header:name", so other listed apps such as the market itself do not affect the
		// comparison.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ApplicationItemInfo info = (ApplicationItemInfo) adapter.getItem(i);
			View header = ((se.emilsjolander.stickylistheaders.StickyListHeadersAdapter) adapter).getHeaderView(i, null, null);
			if (packages.contains(info.getPackageName()))
				rows.add(text(header, R.id.text) + ":" + info.getName());
		}
		return rows;
	}

	@Test
	public void olderInstalledAppShowsWithVersionsAndAPackageAddedReloads() throws Exception {
		// runner is two versions behind (20 vs 22); clipvideo has no catalogue entry, so the
		// expected count of 2 is runner plus the market.
		install("cn.sample.runner", "极速跑酷", "2.0", 20, 100000, System.currentTimeMillis(), false);
		install("cn.sample.clipvideo", "剪影视频", "1.0.5", 105, 100000, System.currentTimeMillis(), false);
		added("cn.sample.runner");
		assertTrue(waitFor(() -> LocalAppCache.getInstance().getAppUpdateCount() == 2));
		AppUpdateActivity activity = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
		BaseAdapter adapter = adapter(activity);
		assertEquals("可更新:2", activity.getTitle().toString());
		View row = row(adapter, position(adapter, "cn.sample.runner"));
		assertEquals("极速跑酷", text(row, R.id.name));
		assertEquals("2.0 -> 2.2", text(row, R.id.middle));
		assertEquals("382.8KB", text(row, R.id.down_2));
		assertEquals("新增夜间场景", text(row, R.id.tv1));

		// The row's button is expected to queue the catalogue APK for version 22.
		row.findViewById(R.id.button).performClick();
		assertTrue(downloading("cn.sample.runner_22"));

		// A second out-of-date install is expected to reach the open screen without reopening it.
		install("cn.sample.pinyin", "简拼输入法", "3.0", 30, 100000, System.currentTimeMillis(), false);
		added("cn.sample.pinyin");
		assertTrue(waitFor(() -> adapter.getCount() == 3 && activity.getTitle().toString().equals("可更新:3")));
	}

	/** After an install the next look-up sees the new app, even before the listener's reload thread has run. */
	@Test
	public void packageAddedIsSeenByTheNextInstalledCheck() throws Exception {
		// Checked first, so the later true can only come from this install.
		assertFalse(Tools.checkInstalled(context(), "cn.sample.notes"));
		install("cn.sample.notes", "便签", "1.0", 10, 100000, System.currentTimeMillis(), false);
		// while the test holds the cache, the reload thread that the broadcast starts waits
		synchronized (LocalAppCache.getInstance()) {
			added("cn.sample.notes");
			ShadowLooper.idleMainLooper();
			assertTrue(Tools.checkInstalled(context(), "cn.sample.notes"));
		}
		// then the reload lists it (and ends within this test)
		assertTrue(waitFor(() -> LocalAppCache.getInstance().getApplicationItemInfoByPackageID("cn.sample.notes") != null));
	}

	@Test
	public void ignoredUpdateLeavesUntilRestored() throws Exception {
		installOldApps();
		AppUpdateActivity activity = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
		BaseAdapter adapter = adapter(activity);
		// Ignoring filebox is expected to drop it at once from the list, the title and the update
		// count, and to store it in overpass_packagename with a trailing bar.
		row(adapter, position(adapter, "cn.sample.filebox")).findViewById(R.id.ignore).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, adapter.getCount());
		assertEquals("可更新:3", activity.getTitle().toString());
		assertEquals(3, LocalAppCache.getInstance().getAppUpdateCount());
		assertEquals("cn.sample.filebox|", context().getSharedPreferences("cn.com.zennerio.market_preferences", 0).getString("overpass_packagename", ""));
		// a new sort reads the cache again: the ignored app stays out
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.size));
		ShadowLooper.idleMainLooper();
		assertEquals(3, adapter.getCount());

		// Edit mode exposes the button that lists ignored apps; the dialog holds only filebox, and
		// confirming it restores the list to four and empties the stored string.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.watch_overpass).performClick();
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, dialog.getListView().getCount());
		dialog.setSelectedIndices(new Integer[] { 0 });
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		assertTrue(waitFor(() -> adapter.getCount() == 4 && activity.getTitle().toString().equals("可更新:4")));
		assertEquals("", context().getSharedPreferences("cn.com.zennerio.market_preferences", 0).getString("overpass_packagename", null));

	}

	/** Sorts by name, time and size through the menu; returns the rows of the three apps after each. */
	private static List<List<String>> sortThrough(android.app.Activity activity) throws Exception {
		List<String> packages = Arrays.asList("cn.sample.filebox", "cn.sample.pinyin", "cn.sample.musicbox");
		List<List<String>> orders = new ArrayList<List<String>>();
		// For each sort, the menu item is chosen, the main looper is idled so the sort applies,
		// and the rows are read; the letter sidebar should show only for the name sort.
		for (int id : new int[] { R.id.title, R.id.time, R.id.size }) {
			activity.onOptionsItemSelected(new RoboMenuItem(id));
			ShadowLooper.idleMainLooper();
			orders.add(rows(adapter(activity), packages));
			assertEquals(id == R.id.title ? View.VISIBLE : View.GONE, activity.findViewById(R.id.sidrbar).getVisibility());
		}
		return orders;
	}

	@Test
	public void eachSortOrderOfBothLists() throws Exception {
		installOldApps();
		AppUpdateActivity updates = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
		// Name headers are the Latin initials J, W and X of each label's first character. On the
		// update list all three sit in the 0~10m size bucket although pinyin's installed file is
		// 20 << 20 bytes, so that bucket does not follow the installed file size.
		assertEquals(Arrays.asList(Arrays.asList("J:简拼输入法", "W:文件盒子", "X:小听音乐"),
				Arrays.asList("一年前:文件盒子", "一年前:小听音乐", "一年前:简拼输入法"),
				Arrays.asList("更新包0~10m:文件盒子", "更新包0~10m:简拼输入法", "更新包0~10m:小听音乐")), sortThrough(updates));
		// After the last sort, by size, update_sort is expected to hold 90.
		assertEquals(90, context().getSharedPreferences("cn.com.zennerio.market_preferences", 0).getInt("update_sort", 0));

		UninstallActivity installed = Robolectric.buildActivity(UninstallActivity.class).setup().get();
		// On the installed list the time headers follow the times given to install(): one hour,
		// two days and 400 days ago. Size groups follow the files: 1 MiB and 3 MiB fall under 10m
		// and pinyin's 20 MiB falls in 10~50m, smallest first.
		assertEquals(Arrays.asList(Arrays.asList("J:简拼输入法", "W:文件盒子", "X:小听音乐"),
				Arrays.asList("一天内:小听音乐", "一周内:文件盒子", "一年前:简拼输入法"),
				Arrays.asList("安装包大小0~10m:小听音乐", "安装包大小0~10m:文件盒子", "安装包大小10~50m:简拼输入法")), sortThrough(installed));
		assertEquals(90, context().getSharedPreferences("cn.com.zennerio.market_preferences", 0).getInt("uninstall_sort", 0));
	}

	@Test
	public void installedAppsAndUninstallRequests() throws Exception {
		// filebox and musicbox are at catalogue versions, so they have no update; runner is
		// flagged as a system app.
		install("cn.sample.filebox", "文件盒子", "1.2.0", 12, 3 << 20, System.currentTimeMillis(), false);
		install("cn.sample.musicbox", "小听音乐", "2.0.1", 201, 1 << 20, System.currentTimeMillis(), false);
		install("cn.sample.runner", "极速跑酷", "2.2", 22, 1 << 20, System.currentTimeMillis(), true);
		added("cn.sample.runner");
		assertTrue(waitFor(() -> LocalAppCache.getInstance().getApplicationItemInfoByPackageID("cn.sample.runner") != null));
		UninstallActivity activity = Robolectric.buildActivity(UninstallActivity.class).setup().get();
		BaseAdapter adapter = adapter(activity);
		// The title counts every installed package listed, so rows are found by package below
		// rather than by fixed position.
		assertEquals("已安装:" + adapter.getCount(), activity.getTitle().toString());
		List<String> packages = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			packages.add(((ApplicationItemInfo) adapter.getItem(i)).getPackageName());
		View filebox = row(adapter, packages.indexOf("cn.sample.filebox"));
		assertEquals("v1.2.0", text(filebox, R.id.middle));
		// 3 << 20 bytes divided by 1,048,576 is 3.00, hence 3.00M.
		assertEquals("3.00M", text(filebox, R.id.down));
		View runner = row(adapter, packages.indexOf("cn.sample.runner"));
		assertEquals("不可卸载", text(runner, R.id.button));
		assertFalse(runner.findViewById(R.id.button).isEnabled());

		filebox.findViewById(R.id.button).performClick();
		Intent delete = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:cn.sample.filebox", delete.getDataString());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
		ShadowLooper.idleMainLooper();
		for (String pkg : Arrays.asList("cn.sample.filebox", "cn.sample.musicbox"))
			activity.onItemClick(null, row(adapter, packages.indexOf(pkg)), packages.indexOf(pkg), 0);
		activity.findViewById(R.id.uninstall).performClick();
		List<String> requests = new ArrayList<String>();
		// Drains every started intent; one delete request per selected app is expected, in list
		// order.
		for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null;)
			requests.add(next.getAction() + " " + next.getDataString());
		assertEquals(Arrays.asList(Intent.ACTION_DELETE + " package:cn.sample.filebox", Intent.ACTION_DELETE + " package:cn.sample.musicbox"), requests);
	}

	@Test
	public void batchUpdateDownloadsEverySelectedApp() throws Exception {
		installOldApps();
		AppUpdateActivity activity = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
		adapter(activity);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
		ShadowLooper.idleMainLooper();
		// Selects every update, the market's own included, and starts the batch screen.
		activity.findViewById(R.id.all_selecte).performClick();
		activity.findViewById(R.id.update).performClick();
		Intent batch = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(UpdateAcitivty.class.getName(), batch.getComponent().getClassName());
		UpdateAcitivty downloads = Robolectric.buildActivity(UpdateAcitivty.class, batch).setup().get();
		// each download is in the queue or, once the stand-in server has served it, in the finished list
		List<String> apks = Arrays.asList("cn.sample.filebox_12", "cn.sample.pinyin_31", "cn.sample.musicbox_201", "cn.com.zennerio.market_91");
		for (String apk : apks)
			assertTrue(apk, downloading(apk));
		android.widget.ListView list = (android.widget.ListView) downloads.findViewById(R.id.list);
		assertEquals(4, list.getAdapter().getCount());
		// Waits until all four APKs are in the finished list; each row then shows 下载完成 in text2.
		assertTrue(waitFor(() -> apks.stream().allMatch(apk -> LocalFileCache.getInstance()
				.getDownSuccessFileBean("http://wap.appmarket.example/down/" + apk + ".apk") != null)));
		for (int i = 0; i < 4; i++)
			assertEquals("下载完成", text(list.getAdapter().getView(i, null, list), android.R.id.text2));
	}

	/** With 通知栏显示可更新应用数 on, an update check that finds updates posts 3001; its action turns the setting off. */
	@Test
	public void updateCheckPostsTheUpdateNotification() throws Exception {
		SettingItem.getInstance().setShowCanUpdateCount(true);
		install("cn.sample.runner", "极速跑酷", "2.0", 20, 100000, System.currentTimeMillis(), false);
		added("cn.sample.runner");
		android.app.NotificationManager manager = (android.app.NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted from the asynchronous update check, so it is polled for.
		assertTrue(waitFor(() -> Shadows.shadowOf(manager).getNotification(3001) != null));
		android.app.Notification notification = Shadows.shadowOf(manager).getNotification(3001);
		// getSavedIntent reads the intent wrapped by the PendingIntent without sending it.
		Intent open = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AppUpdateActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(3001, open.getIntExtra("from", 0));

		// Sending the first action and idling the main looper lets its handling run before the
		// checks.
		notification.actions[0].actionIntent.send();
		ShadowLooper.idleMainLooper();
		assertEquals(null, Shadows.shadowOf(manager).getNotification(3001));
		assertFalse(SettingItem.getInstance().isShowCanUpdateCount());
	}
}
