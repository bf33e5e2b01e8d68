/*
 * Tests the file list (FileManager) built over the download directory, and the unpacking of data
 * packs done by MarketService. Each test first clears LocalAppCache and empties the download
 * directory. It then fills the directory with stub apks copied from target/stub-apks and with zip
 * packs built here, some of them registered in LocalFileDB. Unpacking starts when MarketService is
 * built with a dir extra. The tests then check where the entries land under external storage, that
 * the pack is removed, and whether the installer opens.
 */
package cn.com.zennerio.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.com.zennerio.cache.LocalAppCache;
import cn.com.zennerio.cache.LocalFileDB;
import cn.com.zennerio.domian.APKFileInfo;
import cn.com.zennerio.domian.LocalDir;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.service.MarketService;

/** My files (FileManager) and data packs (MarketService). */
public class FileManagerTest extends MarketTestBase {
	/**
	 * The download directory from LocalDir; every file the tests create goes here.
	 */
	private File down;

	@Before
	public void emptyDownloadFolder() {
		// the installed-package list is cached across tests in this JVM
		LocalAppCache.getInstance().clearCache();
		down = new File(LocalDir.getInstance().getDownDir());
		// Deletes only direct children. A subdirectory that is not empty stays, because
		// File.delete fails on it.
		for (File f : down.listFiles())
			f.delete();
	}

	private File stubApk(String pkg, String name, long time) throws Exception {
		File f = new File(down, name);
		Files.copy(new File("target/stub-apks/" + pkg + ".apk").toPath(), f.toPath());
		// Sets the modified time that the list sorts by and shows as the date.
		f.setLastModified(time);
		return f;
	}

	private File zip(String name, String[] entries, byte[][] data) throws Exception {
		File f = new File(down, name);
		// Entries are written in array order, each entries[i] with data[i], so both arrays must
		// have the same length.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		for (int i = 0; i < entries.length; i++) {
			out.putNextEntry(new ZipEntry(entries[i]));
			out.write(data[i]);
			out.closeEntry();
		}
		// Closing writes the zip's central directory; without it ZipFile could not open the pack
		// later.
		out.close();
		return f;
	}

	private static String[] names(ListView list) {
		ListAdapter adapter = list.getAdapter();
		String[] names = new String[adapter.getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((APKFileInfo) adapter.getItem(i)).getName();
		return names;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void myFilesListsSortsInstallsAndDeletes() throws Exception {
		File box = stubApk("cn.sample.filebox", "filebox.apk", 1700000000000L);
		File pinyin = stubApk("cn.sample.pinyin", "pinyin.apk", 1709985600000L);
		File pack = zip("Data_cn.sample.runner_2.2_full.zip", new String[]{"readme.txt"}, new byte[][]{"x".getBytes()});
		pack.setLastModified(1690000000000L);
		// Registered so that the delete below can be checked to remove this LocalFileDB entry too.
		LocalFileDB.getInstance().save(pinyin.getPath(), "0123456789abcdef", "cn.sample.pinyin", "简拼输入法", "", "");

		FileManager activity = Robolectric.buildActivity(FileManager.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		// Loading is asynchronous, and three rows mean all three files have been read.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
		// 89 (time, newest first) is the default
		assertArrayEquals(new String[]{"简拼输入法", "文件盒子", pack.getName()}, names(list));
		View first = row(list, 0);
		assertEquals("版本: 3.1", ((TextView) first.findViewById(R.id.version)).getText().toString());
		// The date comes from the modified time set in stubApk. Only the first ten characters, the
		// date part, are compared.
		assertEquals("2024-03-09", ((TextView) first.findViewById(R.id.date)).getText().toString().substring(0, 10));
		// For a pack, the version comes from its name Data_<pkg>_<version>_..., which here gives
		// 2.2.
		assertEquals("数据包 v2.2", ((TextView) row(list, 2).findViewById(R.id.version)).getText().toString());

		// Menu item 90 reverses the order to oldest first, as the next assertion expects.
		Shadows.shadowOf(activity).clickMenuItem(90);
		assertArrayEquals(new String[]{pack.getName(), "文件盒子", "简拼输入法"}, names(list));

		// Row 1 is the filebox apk, and its install button opens the installer view on the apk's
		// path.
		row(list, 1).findViewById(R.id.install).performClick();
		Intent installer = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(box.getPath(), installer.getData().getPath());
		// Row 0 is now the pack. Its install button starts MarketService with the pack's path as
		// dir instead of opening an activity.
		row(list, 0).findViewById(R.id.install).performClick();
		Intent service = Shadows.shadowOf(activity).getNextStartedService();
		assertEquals(MarketService.class.getName(), service.getComponent().getClassName());
		assertEquals(pack.getPath(), service.getStringExtra("dir"));

		// Row 2 is pinyin, and the deletion happens only after the confirmation dialog's positive
		// button is clicked.
		row(list, 2).findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work the delete posted before the file, the LocalFileDB entry and
		// the rows are checked.
		ShadowLooper.idleMainLooper();
		assertFalse(pinyin.exists());
		assertNull(LocalFileDB.getInstance().getAPKFileInfo(pinyin.getPath()));
		assertArrayEquals(new String[]{pack.getName(), "文件盒子"}, names(list));
	}

	private static MarketService unpack(File pack) {
		// install true asks for the installer once unpacking ends.
		Intent intent = new Intent().putExtra("dir", pack.getPath()).putExtra("name", "极速跑酷 数据包").putExtra("install", true);
		// startCommand runs onStartCommand with flags 0 and start id 1. Unpacking goes on after it
		// returns, so callers wait for its effects.
		return Robolectric.buildService(MarketService.class, intent).create().startCommand(0, 1).get();
	}

	@Test
	public void dataPackUnpacksToItsPlacesRefusesEscapesAndInstalls() throws Exception {
		byte[] apk = Files.readAllBytes(new File("target/stub-apks/cn.sample.runner.apk").toPath());
		// Four entries: the apk, a file under android/data, a file outside android/ and a path
		// whose .. climbs above the storage root.
		final File pack = zip("Data_cn.sample.runner_2.2_full.zip",
				new String[]{"runner.apk", "android/data/cn.sample.runner/files/level1.dat", "readme.txt", "android/../../escape.dat"},
				new byte[][]{apk, "level one".getBytes(), "read me".getBytes(), "escaped".getBytes()});
		LocalFileDB.getInstance().save(pack.getPath(), "0123456789abcdef", "cn.sample.runner", "极速跑酷", "", "");
		FileManager activity = Robolectric.buildActivity(FileManager.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));

		unpack(pack);
		// FileManager reloads (message 6) and then lists the unpacked apk instead of the zip
		assertTrue(waitFor(() -> !pack.exists() && names(list).length == 1 && names(list)[0].equals("极速跑酷")));
		File root = Environment.getExternalStorageDirectory();
		// The apk entry is saved in the download directory as package_version.apk, with both parts
		// taken from the pack's name.
		assertArrayEquals(apk, Files.readAllBytes(new File(down, "cn.sample.runner_2.2.apk").toPath()));
		assertEquals("level one", new String(Files.readAllBytes(new File(root, "android/data/cn.sample.runner/files/level1.dat").toPath())));
		// readme.txt lies outside android/ and is not extracted.
		assertFalse(new File(root, "readme.txt").exists());
		// The .. entry would resolve above external storage, and nothing may be written there.
		assertFalse(new File(root.getParentFile(), "escape.dat").exists());
		assertNull(LocalFileDB.getInstance().getAPKFileInfo(pack.getPath()));
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with id 101 must carry a content intent.
		assertNotNull(Shadows.shadowOf(nm).getNotification(101).contentIntent);
		Intent installer = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(new File(down, "cn.sample.runner_2.2.apk").getPath(), installer.getData().getPath());
	}

	/** A request without "install", with 下载完成后自动安装 off: the apk is unpacked and kept, no installer opens. */
	@Test
	public void dataPackUnpackedWithoutInstallWhenNeitherRequestNorSettingAsks() throws Exception {
		// The setting is turned off so that only the missing install extra decides, and it is
		// switched back on after the wait for later tests.
		SettingItem.getInstance().setDownloadAfterPromptInstall(false);
		File pack = zip("Data_cn.sample.runner_2.2_full.zip", new String[]{"runner.apk"},
				new byte[][]{Files.readAllBytes(new File("target/stub-apks/cn.sample.runner.apk").toPath())});
		Robolectric.buildService(MarketService.class, new Intent().putExtra("dir", pack.getPath())).create().startCommand(0, 1);
		// Waits for every MarketService worker thread to finish, because the service unpacks off
		// the main thread.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof MarketService.MyThread)
				t.join();
		SettingItem.getInstance().setDownloadAfterPromptInstall(true);
		assertTrue(new File(down, "cn.sample.runner_2.2.apk").exists());
		// No installer view was queued.
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void dataPackOfTheInstalledVersionKeepsNoApk() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "cn.sample.runner";
		// The installed version 2.2 equals the pack's version, so the unpacked apk is not kept and
		// no installer opens.
		installed.versionName = "2.2";
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		File pack = zip("Data_cn.sample.runner_2.2_full.zip", new String[]{"runner.apk"},
				new byte[][]{Files.readAllBytes(new File("target/stub-apks/cn.sample.runner.apk").toPath())});
		final File apk = new File(down, "cn.sample.runner_2.2.apk");
		unpack(pack);
		// Both the pack and the apk that would have been unpacked must be gone.
		assertTrue(waitFor(() -> !pack.exists() && !apk.exists()));
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
