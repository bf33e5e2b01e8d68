package cn.com.zennerio.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import cn.com.zennerio.cache.DownFileBean;
import cn.com.zennerio.cache.DownFileCache;
import cn.com.zennerio.cache.DownloadDB;
import cn.com.zennerio.cache.LocalFileCache;
import cn.com.zennerio.domian.DownInfo;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.LocalDir;
import cn.com.zennerio.utils.DownLoadUtils;

public class DownloadTest extends MarketTestBase {
	private Application app;

	/** The download singletons live as long as the process: a new test (or a restart) starts them again. */
	private void restart() throws Exception {
		reset(DownLoadUtils.class, "instance", null);
		reset(LocalDir.class, "instance", null);
		reset(DownloadDB.class, "instance", newInstance(DownloadDB.class));
		reset(DownloadDB.class, "m_dirty", true);
		reset(LocalFileCache.class, "instance", newInstance(LocalFileCache.class));
		reset(DownFileCache.class, "instance", newInstance(DownFileCache.class));
		DownloadDB.getInstance().setContext(app);
		DownLoadUtils.getInstance(app);
	}

	private static Object newInstance(Class<?> type) throws Exception {
		java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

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
		return Files.readAllBytes(new File("target/stub-apks/" + pkg + ".apk").toPath());
	}

	private Intent nextStarted() {
		return Shadows.shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void downloadFromDetailEndsAtTheInstallerWithTheFile() throws Exception {
		Item item = new Item();
		item.setID("1001");
		item.setAppType("soft");
		item.setPackageName("cn.sample.filebox");
		Intent open = new Intent(app, Detail.class);
		open.putExtra("item", item);
		final Detail detail = Robolectric.buildActivity(Detail.class, open).setup().get();
		assertTrue("detail loaded", waitFor(() -> detail.findViewById(R.id.download).getVisibility() == View.VISIBLE));
		detail.findViewById(R.id.download).performClick();
		Intent list = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(DownloadListActivity.class.getName(), list.getComponent().getClassName());

		DownloadListActivity sources = Robolectric.buildActivity(DownloadListActivity.class, list).setup().get();
		ListView rows = (ListView) sources.findViewById(R.id.list);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		final Intent[] installer = new Intent[1];
		assertTrue("installer asked", waitFor(() -> {
			Intent next = nextStarted();
			while (next != null && !Intent.ACTION_VIEW.equals(next.getAction()))
				next = nextStarted();
			installer[0] = next;
			return next != null;
		}));
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		File apk = new File(installer[0].getData().getPath());
		assertEquals(new File(LocalDir.getInstance().getDownDir()), apk.getParentFile());
		assertArrayEquals(served("cn.sample.filebox"), Files.readAllBytes(apk.toPath()));
		// the finished download left the queue and its record, and is in the finished list
		assertTrue(DownLoadUtils.getInstance(app).getDownFileBeans().isEmpty());
		assertTrue(app.getSharedPreferences("download", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals(apk.getPath(), LocalFileCache.getInstance().getDownSuccessFileBeans().get(0).getSaveFile());
		assertEquals("cn.sample.filebox", LocalFileCache.getInstance().getDownSuccessFileBeans().get(0).getPackageName());
	}
}
