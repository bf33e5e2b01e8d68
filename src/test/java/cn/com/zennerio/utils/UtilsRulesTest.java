/*
 * Checks the small helpers with Robolectric. UploadResult is read from tagged text, PinYinUtil and
 * CharacterParser give sort letters, and MD5Util hashes files. FileUtil formats sizes and adds up
 * split downloads. A null put in SharedPreferencesUtils is seen as a missing key through
 * SettingUtil, and AppManager finishes activities.
 */
package cn.com.zennerio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.market.MarketTestBase;

/** The rules of the project's small helpers that the jobs rest on. */
public class UtilsRulesTest extends MarketTestBase {

	@Test
	public void uploadResultReadsSuccessFailureAndReviewFields() {
		UploadResult ok = new UploadResult();
		// Each value is read from its tag; "success" sets the result flag and "true" sets
		// uploaded.
		ok.parseResult("<result>success</result><info>发布成功</info><reviewid>42</reviewid><uploaded>true</uploaded>");
		assertTrue(ok.isResult());
		assertEquals("发布成功", ok.getText());
		assertEquals("42", ok.getReviewID());
		assertTrue(ok.getUploaded());

		UploadResult failed = new UploadResult();
		failed.parseResult("<result>fail</result><info>请先登录</info>");
		assertFalse(failed.isResult());
		assertEquals("请先登录", failed.getText());
		// A missing tag gives null for the review id but false for uploaded.
		assertNull(failed.getReviewID());
		assertFalse(failed.getUploaded());

		UploadResult none = new UploadResult();
		// With null input the text is an empty string, not null.
		none.parseResult(null);
		assertFalse(none.isResult());
		assertEquals("", none.getText());
	}

	@Test
	public void pinyinInitialsSortChineseLatinAndOthers() {
		assertEquals("W", PinYinUtil.getPinYin("微信"));
		assertEquals("B", PinYinUtil.getPinYin("百度地图"));
		assertEquals("Z", PinYinUtil.getPinYin("支付宝"));
		// The non-breaking spaces around the name are passed over before the first character is
		// taken.
		assertEquals("A", PinYinUtil.getPinYin("\u00A0阿里旺旺\u00A0"));
		// A Latin first letter is uppercased.
		assertEquals("Q", PinYinUtil.getPinYin("qq音乐"));
		// A digit, an empty string and null all fall into the "#" group.
		assertEquals("#", PinYinUtil.getPinYin("1号店"));
		assertEquals("#", PinYinUtil.getPinYin(""));
		assertEquals("#", PinYinUtil.getPinYin(null));
		// Each of the four Chinese characters becomes one lowercase letter, and "-abc" passes
		// through unchanged.
		assertEquals("zgyd-abc", CharacterParser.getInstance().getSelling("中国移动-abc"));
	}

	@Test
	public void md5OfAFileOrEmptyWhenUnreadable() throws Exception {
		File file = File.createTempFile("md5", ".apk");
		FileOutputStream out = new FileOutputStream(file);
		out.write("abc".getBytes("US-ASCII"));
		out.close();
		// The well-known MD5 digest of the three bytes "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getMD5(file.getPath()));
		// A missing file and a null path both give an empty string rather than throwing.
		assertEquals("", MD5Util.getMD5(file.getPath() + ".missing"));
		assertEquals("", MD5Util.getMD5(null));
		file.delete();
	}

	@Test
	public void sizesAsTextAndBytesOfASplitDownload() throws Exception {
		// Below 1024 bytes the size is whole bytes; above that it is two decimals of the next
		// unit, so 1536/1024 gives "1.50K".
		assertEquals("1023B", FileUtil.getHumanSize(1023));
		assertEquals("1.50K", FileUtil.getHumanSize(1536));
		assertEquals("1.00M", FileUtil.getHumanSize(1024L * 1024));
		assertEquals("3.00G", FileUtil.getHumanSize(3L * 1024 * 1024 * 1024));

		File save = File.createTempFile("down", ".apk");
		write(save, 10);
		write(new File(save.getPath() + "_0"), 5);
		write(new File(save.getPath() + "_2"), 7);
		// Adds the main file to the parts _0 to _(n-1) that exist. With 3 parts that is
		// 10+5+0+7=22, since _1 is missing. With 1 part only _0 counts: 10+5=15.
		assertEquals(22, FileUtil.getDownFileSize(save.getPath(), 3));
		assertEquals(15, FileUtil.getDownFileSize(save.getPath(), 1));
	}

	@Test
	public void preferencesNullRemovesTheKeySettingUtilReads() {
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
		SettingUtil setting = SettingUtil.getInstance(RuntimeEnvironment.getApplication());
		prefs.putExtra("sys_app", "com.android.|com.miui.|");
		assertEquals("com.android.|com.miui.|", setting.getSysPackage());
		// A null value removes the key, so getSysPackage falls back to its empty default.
		prefs.putExtra("sys_app", null);
		assertEquals("", setting.getSysPackage());
		prefs.putExtra("TaskNum", 3);
		// The stored 3 is returned and the default 1 goes unused.
		assertEquals(3, prefs.queryInt("TaskNum", 1));
	}

	@Test
	public void appManagerFinishesAddedActivitiesAndToleratesOthers() {
		Activity added = Robolectric.buildActivity(Activity.class).create().get();
		Activity never = Robolectric.buildActivity(Activity.class).create().get();
		AppManager.getAppManager().addActivity(added);
		// An activity that was never added is still finished, and the added one is left open.
		AppManager.getAppManager().finishActivity(never);
		assertTrue(never.isFinishing());
		assertFalse(added.isFinishing());
		AppManager.getAppManager().finishAllActivity();
		assertTrue(added.isFinishing());
	}

	private static void write(File file, int bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
		// The split parts are never deleted by the test, so they are removed when the JVM exits.
		file.deleteOnExit();
	}
}
