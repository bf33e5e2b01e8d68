/*
 * Drives the settings screen and the screens it opens under Robolectric, checking that choices
 * take effect and, for several, survive a simulated restart. row() and click() find a settings row
 * by title prefix and click it. restart() clears SettingItem's static instance and re-runs
 * MarketApplication's private initConfig, so later reads come from what was stored. Singletons
 * outlive a test, so tests that change global values such as the root path, version code, task
 * count, brightness or login put them back at the end, some in finally blocks. Network-backed
 * steps are polled with waitFor or waitLong.
 */
package cn.com.zennerio.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.DownFileBean;
import cn.com.zennerio.domian.DownInfo;
import cn.com.zennerio.domian.LocalDir;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.utils.DownLoadUtils;
import cn.com.zennerio.utils.SettingUtil;

public class SettingAcTest extends MarketTestBase {

	/**
	 * Builds each row with no recycled view and returns the first whose title starts with the
	 * given text; the AssertionError makes a renamed title fail with its name.
	 */
	private static int row(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (((TextView) v.findViewById(R.id.title)).getText().toString().startsWith(title))
				return i;
		}
		throw new AssertionError("no row " + title);
	}

	/**
	 * A new view is built after the click so the caller sees the row's state afterwards, such as a
	 * toggled checkbox.
	 */
	private static View click(SettingAc activity, String title) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		int i = row(list, title);
		View v = list.getAdapter().getView(i, null, list);
		list.performItemClick(v, i, 0);
		return list.getAdapter().getView(i, null, list);
	}

	/** waitFor with room for a cold start (the first HTTP call of a fresh JVM loads and instruments the client). */
	private static boolean waitLong(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Returns true at the first waitFor that succeeds, so the total wait is up to four times
		// waitFor's own limit.
		for (int i = 0; i < 4; i++)
			if (waitFor(condition))
				return true;
		return false;
	}

	/** The process ends (the settings held in memory are gone) and MarketApplication reads them back. */
	private static void restart() throws Exception {
		// Clearing the instance before initConfig runs means the values checked afterwards come
		// from that run, not from the old object; both names must match the private members or
		// reflection throws.
		Field instance = SettingItem.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Method initConfig = MarketApplication.class.getDeclaredMethod("initConfig");
		initConfig.setAccessible(true);
		initConfig.invoke(RuntimeEnvironment.getApplication());
	}

	@Test
	public void toggleIsKeptOverRestart() throws Exception {
		SettingAc activity = Robolectric.buildActivity(SettingAc.class).setup().get();
		// The test works from the current value, so it passes whatever the default is; the second
		// click and restart below put it back.
		boolean before = SettingItem.getInstance().isDownloadAfterPromptAudio();
		View row = click(activity, "下载完成声音提示");
		assertEquals(!before, ((AppCompatCheckBox) row.findViewById(R.id.checkbox)).isChecked());
		restart();
		assertEquals(!before, SettingItem.getInstance().isDownloadAfterPromptAudio());
		SettingAc again = Robolectric.buildActivity(SettingAc.class).setup().get();
		ListView list = (ListView) again.findViewById(R.id.listview);
		View shown = list.getAdapter().getView(row(list, "下载完成声音提示"), null, list);
		assertEquals(!before, ((AppCompatCheckBox) shown.findViewById(R.id.checkbox)).isChecked());
		click(again, "下载完成声音提示");
		restart();
		assertEquals(before, SettingItem.getInstance().isDownloadAfterPromptAudio());
	}

	@Test
	public void storageChooserOnAVolumeWhoseParentCannotBeListedKeepsThePath() throws Exception {
		String root = LocalDir.getInstance().getRootPath();
		// The parent of this path does not exist, so it cannot be listed; the real root is
		// restored in finally because LocalDir is a singleton.
		LocalDir.getInstance().setRootPath("/no-such-volume/0");
		try {
			SettingAc activity = Robolectric.buildActivity(SettingAc.class).setup().get();
			click(activity, "存储磁盘");
			assertEquals("手机仅检测到一张可读写的存储卡，不能更改安装包存储路径", ShadowToast.getTextOfLatestToast());
		} finally {
			LocalDir.getInstance().setRootPath(root);
		}
	}

	@Test
	public void chosenTaskCountLimitsRunningDownloads() throws Exception {
		SettingAc activity = Robolectric.buildActivity(SettingAc.class).setup().get();
		int before = SettingItem.getInstance().getMaxDonwloadTaskCount();
		click(activity, "最大任务数");
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		// Index 0 is expected to mean a limit of one task, shown as "1" on the row and kept over
		// restart.
		dialog.setSelectedIndex(0);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		View row = list.getAdapter().getView(row(list, "最大任务数"), null, list);
		assertEquals("1", ((TextView) row.findViewById(R.id.explain)).getText().toString());
		restart();
		assertEquals(1, SettingItem.getInstance().getMaxDonwloadTaskCount());

		DownLoadUtils downloads = DownLoadUtils.getInstance(activity);
		String first = "http://wap.appmarket.example/down/cn.sample.filebox_12.apk";
		String second = "http://wap.appmarket.example/down/cn.sample.pinyin_31.apk";
		DownFileBean a, b;
		// Held so that a finished first task cannot start the second before the states are read.
		synchronized (downloads) {
			// With the limit at one, the first prepared download is expected to run and the second
			// to wait.
			downloads.prepareDownload(first, null);
			downloads.prepareDownload(second, null);
			a = downloads.getDownFileBeans().get(first);
			b = downloads.getDownFileBeans().get(second);
			assertEquals(DownInfo.DOWNLOADING, a.getState());
			assertEquals(DownInfo.WAIT, b.getState());
		}
		// Cleanup: both downloads are cancelled, and the old limit is restored in SettingUtil and
		// in the in-memory SettingItem so later tests see it.
		downloads.cancelDownload(first);
		downloads.cancelDownload(second);
		SettingUtil.getInstance(activity).setDownCount(before);
		SettingItem.getInstance().setMaxDonwloadTaskCount(before);
	}

	@Test
	public void brightnessAppliesToOpenScreensAndIsSaved() throws Exception {
		// Opened first so the test can check that a brightness change reaches another open
		// screen's window.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ActivityController<Brightness> controller = Robolectric.buildActivity(Brightness.class).setup();
		Brightness brightness = controller.get();
		AppCompatCheckBox follow = (AppCompatCheckBox) brightness.findViewById(R.id.checkbox);
		AppCompatSeekBar seek = (AppCompatSeekBar) brightness.findViewById(R.id.seek);
		// Follow-system is switched off first, since the assertions below need manual brightness.
		if (follow.isChecked())
			brightness.findViewById(R.id.check_area).performClick();
		assertFalse(AppConfig.getInstance().isSystemBrightness());
		// Two steps make sure progress really changes to 50: from 50 it goes to 40 and back to 50;
		// from 30 it goes to 50 and the second call changes nothing. Progress 50 is expected to
		// give 0.55f.
		seek.setProgress(seek.getProgress() == 50 ? 40 : 50);
		seek.setProgress(50);
		assertEquals(0.55f, index.getWindow().getAttributes().screenBrightness, 0.001f);
		// Tearing the screen down is expected to save both the brightness and the follow-system
		// flag.
		controller.pause().stop().destroy();
		SettingUtil util = SettingUtil.getInstance(brightness);
		assertEquals(0.55f, util.getBrightness(), 0.001f);
		assertFalse(util.getSystemBrightness());

		Brightness reopened = Robolectric.buildActivity(Brightness.class).setup().get();
		assertEquals(50, ((AppCompatSeekBar) reopened.findViewById(R.id.seek)).getProgress());
		// Turning follow-system back on is expected to disable the slider.
		reopened.findViewById(R.id.check_area).performClick();
		assertTrue(AppConfig.getInstance().isSystemBrightness());
		assertFalse(reopened.findViewById(R.id.seek).isEnabled());
		reopened.finish();
		// Puts the stored follow-system flag back for later tests.
		util.setSystemBrightness(true);
	}

	@Test
	public void marketUpdateShownWhenServerHasNewerVersion() throws Exception {
		SettingAc activity = Robolectric.buildActivity(SettingAc.class).setup().get();
		click(activity, "市场升级");
		// peek leaves the intent in place; getNextStartedActivity below then takes it.
		assertTrue(waitLong(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null));
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(MarketUpdate.class.getName(), intent.getComponent().getClassName());
		MarketUpdate update = Robolectric.buildActivity(MarketUpdate.class, intent).setup().get();
		TextView title = (TextView) update.findViewById(R.id.title);
		assertTrue(waitFor(() -> title.getText().toString().equals("发现新版本 v2.0.5")));
		assertTrue(((TextView) update.findViewById(R.id.content)).getText().toString().endsWith("下载中断后可续传\n更新列表按时间排序更快\n修复若干问题"));
		update.findViewById(R.id.download).performClick();
		String apk = "http://update.market.example/down/cn.com.zennerio.market_91.apk";
		assertTrue(DownLoadUtils.getInstance(update).getDownFileBeans().containsKey(apk));
		DownLoadUtils.getInstance(update).cancelDownload(apk);
	}

	@Test
	public void marketUpdateSaysLatestWhenServerHasNoNewerVersion() throws Exception {
		int code = AppConfig.getInstance().getVersionCode();
		// 91 matches the version code of the catalogue's market APK, so the server has nothing
		// newer; the real code is restored in finally.
		AppConfig.getInstance().setVersionCode(91);
		try {
			SettingAc activity = Robolectric.buildActivity(SettingAc.class).setup().get();
			click(activity, "市场升级");
			assertTrue(waitLong(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
			assertEquals(null, Shadows.shadowOf(activity).peekNextStartedActivity());
		} finally {
			AppConfig.getInstance().setVersionCode(code);
		}
	}

	@Test
	public void feedbackOpensTheMarketsDetailWhereACommentIsListed() throws Exception {
		PostingTest.logIn("xiaoming", "xm123456");
		SettingAc activity = Robolectric.buildActivity(SettingAc.class).setup().get();
		click(activity, "意见反馈");
		Detail detail = Robolectric.buildActivity(Detail.class, Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
		assertTrue("the market's own detail", waitLong(() -> ((TextView) detail.findViewById(R.id.info)).getText().toString().startsWith("v2.0.5 | ")));
		detail.findViewById(R.id.send_content).performClick();
		SubmitReview review = Robolectric.buildActivity(SubmitReview.class, Shadows.shadowOf(detail).getNextStartedActivity()).setup().get();
		((EditText) review.findViewById(R.id.input)).setText("希望能按大小筛选应用");
		review.findViewById(R.id.send).performClick();
		// The review screen is expected to close after sending, and the comment to appear as the
		// detail's first post.
		assertTrue(waitFor(review::isFinishing));
		assertTrue(waitFor(() -> firstPost(detail).contains("希望能按大小筛选应用")));
		// Logs out so later tests start without a user.
		SjlyUserInfo.setUserInfo(null);
	}
}
