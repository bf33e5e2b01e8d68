package cn.com.zennerio.market;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.DownloadDB;
import cn.com.zennerio.cache.LocalFileDB;
import cn.com.zennerio.domian.LollipopBitmapMemoryCacheParamsSupplier;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.service.InstallAndUninstallListener;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.SettingUtil;
import cn.com.zennerio.utils.SkinManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import facedemo.FaceConversionUtil;

/**
 * 程序入口: 初始化图片加载、配置、保存的设置与登录信息、下载记录和安装监听
 */
public class MarketApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
				.setBitmapMemoryCacheParamsSupplier(new LollipopBitmapMemoryCacheParamsSupplier(
						(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)))
				.build();
		Fresco.initialize(this, config);
		JUtils.initialize(this);
		SkinManager.init(this);
		initConfig();
		DownloadDB.getInstance().setContext(this);
		LocalFileDB.getInstance().setContext(this);
		DownloadDB.getInstance().initDownloadBeans();
		FaceConversionUtil.getInstace();
		InstallAndUninstallListener.registerReceiver(this);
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
		config.setIsExistsSDCard(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
		config.setVersionCode(BuildConfig.VERSION_CODE);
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
		userInfo.setJsessionID(util.getJsessionID());
		userInfo.setName(util.getUserName());
		userInfo.setId(util.getUserID());
	}
}
