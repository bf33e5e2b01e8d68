/*
 * Reads and writes the app's user settings in one private SharedPreferences file, each setting
 * under a fixed key with its own default. getInstance must run first with a Context: it opens the
 * file into the static settings field that every getter and setter uses, and keeps the Context for
 * reading the system brightness. Most getters catch read errors, print the stack trace and return
 * the local variable's starting value, which for some settings differs from the default used when
 * the key is unset. Setters open a fresh editor and commit synchronously, and three of them also
 * copy the new value into the AppConfig singleton.
 */
package cn.com.zennerio.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.domian.MSGInfo;

public class SettingUtil {
	/**
	 * Null until the first getInstance call, and every getter and setter dereferences it.
	 */
	private static SharedPreferences settings = null;
	/**
	 * Replaced by a new editor in each setter, so no state carries between calls.
	 */
	private SharedPreferences.Editor editor;
	private static SettingUtil instance = null;
	/**
	 * The Context from the first getInstance call, which getScreenBrightness uses to reach the
	 * system settings.
	 */
	private static Context context;

	public static synchronized SettingUtil getInstance(Context ctx) {
		// The check is on settings, not instance, and is synchronized. The first Context
		// passed wins, and later calls keep that one even if they pass another.
		if (settings == null) {
			instance = new SettingUtil();
			context = ctx;
			// If this line throws, settings stays null and the next call repeats the whole setup
			// with the Context it is given.
			settings = context.getSharedPreferences("cn.com.zennerio.market_preferences", Context.MODE_PRIVATE);

		}
		return instance;
	}

	public String getImageSaveDir() {
		String returnValue = "";
		try {
			// An unset key returns an empty string, not null.
			returnValue = settings.getString("image_save_dir", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	public void setImageSaveDir(String value) {
		try {
			// commit() writes to disk before returning, so the new value is stored by the time the
			// setter ends.
			editor = settings.edit();
			editor.putString("image_save_dir", value);
			editor.commit();
			// The AppConfig copy is updated only after the commit, which keeps the in-memory value
			// in step with the stored one.
			AppConfig.getInstance().setImageSaveDir(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getCheckShowAuto() {
		boolean checkautoShow = true;
		try {
			checkautoShow = settings.getBoolean("checkbox_showauto", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checkautoShow;
	}

	public void setCheckShowAuto(boolean checkautoShow) {
		try {
			editor = settings.edit();
			editor.putBoolean("checkbox_showauto", checkautoShow);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getShowSquareFloat() {
		boolean value = true;
		try {
			// An unset key yields false, and the true assigned above is returned only if the read
			// throws.
			value = settings.getBoolean("square_float", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setShowSquareFloat(boolean value) {
		try {
			editor = settings.edit();
			editor.putBoolean("square_float", value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getUserID() {
		String returnValue = "";
		try {
			returnValue = settings.getString("userid", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty or unset id comes back as null, so callers must test for null rather than for
		// an empty string.
		if (returnValue.length() == 0) {
			returnValue = null;
		}
		return returnValue;
	}

	public float getBrightness() {
		// The default when no brightness is stored is the system brightness (0 to 255) scaled to
		// 0–1 plus 0.01. For example, 128 gives 128/255 + 0.01 ≈ 0.512 and 255 gives 1.01. If the
		// system value can't be read it is 0, so the default becomes 0.01.
		float brightness = getScreenBrightness() / 255.0f + 0.01f;
		try {
			brightness = settings.getFloat("brightness", brightness);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return brightness;
	}

	/**
	 * Reads the system-wide screen brightness through the stored Context, and any failure is
	 * printed and yields 0.
	 */
	private int getScreenBrightness() {
		int nowBrightnessValue = 0;
		ContentResolver contentResolver = context.getContentResolver();
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(
					contentResolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}

	public int getVersionCode() {
		// -1 is returned both when no version has been stored and when the read fails.
		int code = -1;
		try {
			code = settings.getInt("version_code", -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	public void setVersionCode(int code) {
		try {
			editor = settings.edit();
			editor.putInt("version_code", code);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setBrightness(float brightness) {
		try {
			editor = settings.edit();
			editor.putFloat("brightness", brightness);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getRunTimes1() {
		// An unset key yields 0, and the 1 assigned here is returned only when the read throws.
		int run_times = 1;
		try {
			run_times = settings.getInt("run_times", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return run_times;
	};

	public void setRunTimes(int time) {
		try {
			editor = settings.edit();
			editor.putInt("run_times", time);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSystemBrightness(boolean systemBrightness) {
		try {
			editor = settings.edit();
			editor.putBoolean("system_brightness", systemBrightness);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getSystemBrightness() {
		// An unset key yields true, and false appears only if the read throws.
		boolean systemBrightness = false;
		try {
			systemBrightness = settings.getBoolean("system_brightness", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return systemBrightness;
	}

	public boolean getCheckIcon() {
		boolean checkicon = true;
		try {
			checkicon = settings.getBoolean("checkbox_showicon", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checkicon;
	}

	public void setCheckIcon(boolean checkicon) {
		try {
			editor = settings.edit();
			editor.putBoolean("checkbox_showicon", checkicon);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getAutoDel() {
		boolean autoDel = true;
		try {
			autoDel = settings.getBoolean("checkbox_apk_auto_del", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return autoDel;
	}

	public void setAutoDel(boolean autoDel) {
		try {
			editor = settings.edit();
			editor.putBoolean("checkbox_apk_auto_del", autoDel);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getSilentInstall() {
		boolean silentInstall = true;
		try {
			silentInstall = settings.getBoolean("checkbox_silent_install", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return silentInstall;
	}

	public void setSilentInstall(boolean silentInstall) {
		try {
			editor = settings.edit();
			editor.putBoolean("checkbox_silent_install", silentInstall);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getShowDownNotice() {
		boolean showDownNotice = true;
		try {
			showDownNotice = settings.getBoolean("checkbox_downnotice", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return showDownNotice;
	}

	public void setShowDownNotice(boolean setValue) {
		try {
			editor = settings.edit();
			editor.putBoolean("checkbox_downnotice", setValue);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getDownByExplor() {
		boolean download_by_explor = true;
		try {
			download_by_explor = settings.getBoolean("download_by_explor",false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return download_by_explor;
	}

	public void setDownByExplor(boolean setValue) {
		try {
			editor = settings.edit();
			editor.putBoolean("download_by_explor", setValue);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getCheckPlaySound() {
		boolean checksound = true;
		try {
			checksound = settings.getBoolean("checkbox_play_sound", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checksound;
	}

	/**
	 * The result is always true, whether or not the commit succeeded.
	 */
	public boolean setCheckPlaySound(boolean isPlaySound) {
		boolean checksound = true;
		try {
			editor = settings.edit();
			editor.putBoolean("checkbox_play_sound", isPlaySound);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checksound;
	}

	public boolean getShowNotify() {
		boolean showNotify = false;
		try {
			showNotify = settings.getBoolean("checkbox_show_notify", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return showNotify;
	}

	public boolean getCheckAutoInstall() {
		boolean checkauto = true;
		try {
			checkauto = settings.getBoolean("checkbox_autoinstall", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checkauto;
	}

	public void setCheckAutoInstall(boolean checkauto) {
		try {
			editor = settings.edit();
			editor.putBoolean("checkbox_autoinstall", checkauto);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getDownCount() {
		int downcount = 3;
		try {
			// 3 is returned both when the key is unset and when the read fails.
			downcount = settings.getInt("DownCount", 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downcount;
	}

	public void setDownCount(int downcount) {
		try {
			editor = settings.edit();
			editor.putInt("DownCount", downcount);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getCheckDownloadInNet() {
		boolean checkdownlinnet = true;
		try {
			checkdownlinnet = settings.getBoolean("checkbox_download_net",
					false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checkdownlinnet;
	}

	public int getUninstallApp() {
		// Returns one of the MSGInfo sort constants, which is Sort_Name when the key is unset or
		// the read fails.
		int sortApp = MSGInfo.Sort_Name;
		try {
			sortApp = settings.getInt("uninstall_sort",
					MSGInfo.Sort_Name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sortApp;
	}

	public int getUpdateApp() {
		// An unset key yields MSGInfo.Sort_Time, while a failed read returns the Sort_Name
		// assigned here.
		int sortApp = MSGInfo.Sort_Name;
		try {
			sortApp = settings.getInt("update_sort",
					MSGInfo.Sort_Time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sortApp;
	}

	public int getLocalFileSort() {
		int sortApk = MSGInfo.Sort_Time;
		try {
			sortApk = settings.getInt("local_file_sort",
					MSGInfo.Sort_Time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sortApk;
	}

	public void setCheckDownloadInNet(boolean checkdownlinnet) {
		try {
			editor = settings.edit();
			editor.putBoolean("checkbox_download_net", checkdownlinnet);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getClientUpdateTime() {
		// Returns 0 when unset, and this class only reads this key and never writes it.
		long returnValue = 0;
		try {
			returnValue = settings.getLong("clientupdate", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	public boolean getRsyncFav() {
		boolean returnValue = false;
		try {
			returnValue = settings.getBoolean("rsyncfav", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	public boolean getShowListPicNoWifi() {
		boolean returnValue = false;
		try {
			returnValue = settings.getBoolean("showlistpic", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	public void setShowListPicNoWifi(boolean setValue) {
		try {
			editor = settings.edit();
			editor.putBoolean("showlistpic", setValue);
			editor.commit();
			AppConfig.getInstance().setShowListPicNotWifi(setValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public String getOverPassPackageName() {
		String packageNames = "";
		try {
			packageNames = settings.getString("overpass_packagename", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Never returns null, because a null result is turned into an empty string.
		if (packageNames == null)
			packageNames = "";
		return packageNames;
	}

	public String getSysPackage() {
		String packageNames = "";
		try {
			packageNames = settings.getString("sys_app", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (packageNames == null)
			packageNames = "";
		return packageNames;
	}

	public String getJsessionID() {
		String returnValue = "";
		try {
			returnValue = settings.getString("jsessionid", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same convention as getUserID: an empty stored value is reported as null.
		if (returnValue.length() == 0) {
			returnValue = null;
		}
		return returnValue;
	}

	public String getUserName() {
		String returnValue = "";
		try {
			returnValue = settings.getString("username", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (returnValue.length() == 0) {
			returnValue = null;
		}
		return returnValue;
	}

	public String getYunUser() {
		String returnValue = "";
		try {
			returnValue = settings.getString("yunuser", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (returnValue.length() == 0) {
			returnValue = null;
		}
		return returnValue;
	}

	public boolean getShowNotifyForPush() {
		boolean showNotify = false;
		try {
			// An unset key yields true, and the false above applies only when the read throws.
			showNotify = settings.getBoolean("checkbox_show_notify_push", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return showNotify;
	}

	public void setShowNotifyForPush(boolean setValue) {
		try {
			editor = settings.edit();
			editor.putBoolean("checkbox_show_notify_push", setValue);
			editor.commit();
			AppConfig.getInstance().setUpdateNotiForPush(setValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getYunDown() {
		boolean returnValue = true;
		try {
			returnValue = settings.getBoolean("checkbox_push", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	public void setShowNotify(boolean showNotify) {
		try {
			editor = settings.edit();
			editor.putBoolean("checkbox_show_notify", showNotify);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getRootPath() {
		String returnValue = "";
		try {
			returnValue = settings.getString("storepath", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null or empty stored path resolves to the device's external storage directory, so
		// callers get that path when nothing was set.
		if (returnValue == null)
			returnValue = "";
		if (returnValue.length() == 0) {
			returnValue = Environment.getExternalStorageDirectory().getPath();
		}
		return returnValue;
	}

	public void setRootPath(String rootPath) {
		// Unlike most setters this one has no try block, so an exception from the editor reaches
		// the caller.
		editor = settings.edit();
		editor.putString("storepath", rootPath);
		editor.commit();
	}
	
	/**
	 * As in setRootPath, exceptions here are not caught.
	 */
	public void setTaskNum(int taskNum){
		editor = settings.edit();
		editor.putInt("TaskNum", taskNum);
		editor.commit();
	}
	
	public int getTaskNum(){
		int taskNum = 1;
		try{
			// An unset key yields 2, and the 1 assigned above is returned only when the read
			// throws.
			taskNum = settings.getInt("TaskNum", 2);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return taskNum;
	}
}
