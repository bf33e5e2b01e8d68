/*
 * Starts the app process. It sets up the Fresco image pipeline, the utilities and the skin,
 * restores settings and the saved login, prepares download records and registers the install
 * listener. initConfig loads configuration and the user session before the download databases are
 * touched, and AppConfig is marked as initialised only at the end. initConfig finishes by starting
 * rsyncUser, which checks the saved session on a worker thread and then either refreshes the user
 * data or wipes an expired session.
 */
package cn.com.zennerio.market;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.DownloadDB;
import cn.com.zennerio.cache.LocalFileDB;
import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.LollipopBitmapMemoryCacheParamsSupplier;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.service.InstallAndUninstallListener;
import cn.com.zennerio.utils.HttpUtil;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.SettingUtil;
import cn.com.zennerio.utils.SharedPreferencesUtils;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.Tools;
import cn.com.zennerio.utils.UploadResult;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import facedemo.FaceConversionUtil;

import java.net.URLEncoder;

/**
 * 程序入口: 初始化图片加载、配置、保存的设置与登录信息、下载记录和安装监听
 */
public class MarketApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Bitmap memory cache sizes come from LollipopBitmapMemoryCacheParamsSupplier, which is
		// given the ActivityManager.
		ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
				.setBitmapMemoryCacheParamsSupplier(new LollipopBitmapMemoryCacheParamsSupplier(
						(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)))
				.build();
		Fresco.initialize(this, config);
		JUtils.initialize(this);
		SkinManager.init(this);
		initConfig();
		// Both databases get the context before initDownloadBeans runs.
		DownloadDB.getInstance().setContext(this);
		LocalFileDB.getInstance().setContext(this);
		DownloadDB.getInstance().initDownloadBeans();
		FaceConversionUtil.getInstace();
		InstallAndUninstallListener.registerReceiver(this);
		// Set last, after every step above has run.
		AppConfig.getInstance().setIsInit(true);
	}

	/**
	 * 读回保存的设置和登录信息
	 */
	private void initConfig() {
		SettingUtil util = SettingUtil.getInstance(this);
		AppConfig config = AppConfig.getInstance();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		config.setPhoneWidth(dm.widthPixels);
		config.setPhoneHeight(dm.heightPixels);
		// The SD card counts as present only when external storage reports MEDIA_MOUNTED; a
		// read-only mount gives false.
		config.setIsExistsSDCard(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
		config.setVersionCode(BuildConfig.VERSION_CODE);
		// Saved values from SettingUtil are copied into the AppConfig and SettingItem singletons,
		// and the rest of the app reads them from there.
		config.setBrightness(util.getBrightness());
		config.setSystemBrightness(util.getSystemBrightness());
		config.setShowSquareFloat(util.getShowSquareFloat());
		config.setShowListPicNotWifi(util.getShowListPicNoWifi());
		config.setRsyncFav(util.getRsyncFav());
		config.setOverPassPackageName(util.getOverPassPackageName());
		config.setSysPackage(util.getSysPackage());
		config.setUpdate_sort(util.getUpdateApp());
		config.setUninstall_sort(util.getUninstallApp());

		SettingItem setting = SettingItem.getInstance();
		setting.setSimple(util.getCheckShowAuto());
		setting.setShowIcon(util.getCheckIcon());
		setting.setOnlyWifiDownload(util.getCheckDownloadInNet());
		setting.setInstallAfterDel(util.getAutoDel());
		setting.setDownloadAfterPromptInstall(util.getCheckAutoInstall());
		setting.setDownloadAfterPromptAudio(util.getCheckPlaySound());
		setting.setShowDownloadProgress(util.getShowDownNotice());
		setting.setQuickInstall(util.getSilentInstall());
		setting.setUsePhoneWebDownload(util.getDownByExplor());
		setting.setShowCanUpdateCount(util.getShowNotify());
		setting.setMaxDonwloadTaskCount(util.getDownCount());
		setting.setMaxDownloadThreadCount(util.getTaskNum());

		SjlyUserInfo userInfo = SjlyUserInfo.getInstance();
		// Restores the session that LoginActivity saved; the session id may be null if no one has
		// logged in.
		userInfo.setJsessionID(util.getJsessionID());
		userInfo.setName(util.getUserName());
		userInfo.setId(util.getUserID());
		userInfo.setYunUserName(util.getYunUser());
		// Runs last, so it checks the session id restored just above.
		rsyncUser();
	}

	/**
	 * 用保存的会话取回会员信息(头像、昵称、签到等，isLogined()要用头像)，成功则通知各页面；会话过期则清除保存的会话
	 */
	private void rsyncUser() {
		final String session = SjlyUserInfo.getInstance().getJsessionID();
		// With no saved session there is no login to check, so no request is made.
		if (session == null)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HttpUtil.getHttp(SJLYURLS.getInstance().getUserRsync() + URLEncoder.encode(session));
				UploadResult upload = new UploadResult();
				upload.parseResult(result);
				// On success the user data is refreshed and MAIN_OBJECT gets LOGIN_SUCCESS, just
				// as after a manual login.
				if (upload.isResult()) {
					Tools.initUserInfo(result);
					EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.LOGIN_SUCCESS);
				} else if (upload.getText().contains("登陆过期")) {
					// Only a reply saying the login has expired wipes the session: the singleton
					// is reset, the four keys that LoginActivity writes are set to null, and
					// MAIN_OBJECT gets EXIT_LOGIN. Any other failure keeps the saved session.
					SjlyUserInfo.getInstance().resetField();
					SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(MarketApplication.this);
					for (String key : new String[] { "jsessionid", "username", "userid", "yunuser" })
						prefs.putExtra(key, null);
					EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.EXIT_LOGIN);
				}
			}
		}).start();
	}
}
