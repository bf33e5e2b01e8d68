/*
 * Keeps the app's caches, version-update info, screens and an update-count notification in step
 * with packages being installed or removed on the device. registerReceiver builds a filter and
 * registers one shared static receiver; unregisterReceiver has to be given that same instance. On
 * an install, onReceive may start a thread that deletes the downloaded APK matching the new
 * package and version, then clears the app caches. On both install and removal, reloadCache starts
 * another thread that re-reads version info, rebuilds the installed-app list, refreshes the
 * notification and messages whichever handlers are registered. The delete thread and the reload
 * thread run with no ordering between them.
 */
package cn.com.zennerio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.com.zennerio.cache.AppVersionRequestCache;
import cn.com.zennerio.cache.LocalAppBeanCache;
import cn.com.zennerio.cache.LocalAppCache;
import cn.com.zennerio.cache.LocalAppMD5Cache;
import cn.com.zennerio.cache.LocalFileCache;
import cn.com.zennerio.cache.LocalFileDB;
import cn.com.zennerio.domian.APKFileInfo;
import cn.com.zennerio.domian.AllHandler;
import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.LocalDir;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.market.AppUpdateActivity;
import cn.com.zennerio.utils.MD5Util;
import cn.com.zennerio.utils.MyLog;
import cn.com.zennerio.utils.Tools;

import java.io.File;

public class InstallAndUninstallListener extends BroadcastReceiver {
	/**
	 * Both registerReceiver and unregisterReceiver use this one instance, because Android
	 * unregisters a receiver by the object passed in.
	 */
	private static InstallAndUninstallListener mReceiver = new InstallAndUninstallListener();
	private static IntentFilter mIntentFilter;

	public static void registerReceiver(Context context) {
		// 实例化过滤器
		mIntentFilter = new IntentFilter();

		// 添加动作

		mIntentFilter.addDataScheme("package");
		mIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		mIntentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		mIntentFilter.addAction("MARKET_DISABLE_APP_UPDATE_NOTIFY");

		// 注册广播
		context.registerReceiver(mReceiver, mIntentFilter);
	}

	public static void unregisterReceiver(Context context) {
		// Android throws IllegalArgumentException if this receiver is not currently registered.
		context.unregisterReceiver(mReceiver);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Tools.print("intent.getAction() =" + intent.getAction());
		// Package broadcasts carry data such as "package:com.foo", so dropping the 8 characters of
		// "package:" leaves "com.foo".
		String packageName = intent.getDataString().substring(8);

		// 通过判断Action来获取到底是安装应用应用还是卸载应用
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			// 如果是安装的时候更新应用缓存
			if (SettingItem.getInstance().isInstallAfterDel()) {
				// Deletion runs on its own thread, so it can overlap with the cache reload started
				// below.
				deleteInstallFile(context, packageName);// 删除本地安装文件
			}

			// Drops the installed-app and install caches so the next read rebuilds them with the
			// new package included.
			resetAddCache(context);

			// Set before reloadCache starts its thread so that the thread's version request reads
			// fresh data.
			AppVersionRequestCache.getInstance().setReadFromNet(true); // 需要读取网络信息
			reloadCache(context, packageName);// 更新快速索引缓存、存储更新信息

		} else if (intent.getAction().equals(
				"android.intent.action.PACKAGE_REMOVED")) {
			// 如果是卸载应用的时候
			resetDelCache(context);

			if (packageName != null) {
				// 从已安装的应用的MD5缓存中将数据清理掉
				LocalAppMD5Cache.getInstance().removeByPackage(packageName);

				// The list is prefixed with a comma and searched for ",name|" so only a whole
				// entry matches: for "a|1,b|2", removing "b" finds ",b|", while removing "a."
				// finds nothing. If the removed package has no entry, the network read is switched
				// off.
				if (("," + AppVersionRequestCache.getInstance()
						.getAppVersionV2()).indexOf("," + packageName + "|") == -1) {
					AppVersionRequestCache.getInstance().setReadFromNet(false);
				}

			}
			reloadCache(context, packageName); // 更新快速索引缓存、存储更新信息

		} else if (intent.getAction().equals("MARKET_DISABLE_APP_UPDATE_NOTIFY")) {
			Tools.print("MARKET_DISABLE_APP_UPDATE_NOTIFY");
		}
	}

	/**
	 * Does the same as resetDelCache; the two are kept as separate methods for the add and remove
	 * paths.
	 */
	private void resetAddCache(final Context context) {
		LocalAppCache.getInstance().clearCache();
		LocalFileCache.getInstance().clearInstallCache();
	}

	private void resetDelCache(final Context context) {

		LocalAppCache.getInstance().clearCache();
		LocalFileCache.getInstance().clearInstallCache();
	}

	/* 清缓存 */
	private void reloadCache(final Context context, final String packageName) {
		// 以线程的方式更新本地应用缓存
		new Thread() {
			@Override
			public void run() {

				// Version info is requested with the string built from the local app list, and the
				// installed-app list is reloaded before the count event and notification that
				// depend on them.
				AppVersionRequestCache.getInstance().getAppVersionV2(
						LocalAppCache.getInstance().getRequestVersion(context)); // 重新读写版本更新信息
				LocalAppCache.getInstance().getLocalApplicationInfo(context,
						MSGInfo.APP_INSTALL);

				// Tells the main screen to refresh its counts.
				EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.COUNT);
				// Called after both reloads so getAppUpdateCount reflects the change just
				// received.
				showUpdateNotify(context);

				LocalAppBeanCache.getInstance().clearFileCacheByPackageName(
						packageName); // 移除文件快速索引缓存
				// Each handler is messaged only if it is currently registered; the MyFile handler
				// below is sent to without this check.
				if (AllHandler.getInstance().getDetailUpdate() != null) {
					Tools.sendMessage(AllHandler.getInstance().getDetailUpdate(),
							MSGInfo.SWITCH_INSTALL_STATE, packageName);
				}

				if (AllHandler.getInstance().getUninstallHandler() != null) {
					Tools.sendMessage(AllHandler.getInstance().getUninstallHandler(),
							MSGInfo.REFRESH);
				}
				if (AllHandler.getInstance().getAppUpdateHandler() != null) {
					Tools.sendMessage(AllHandler.getInstance().getAppUpdateHandler(),
							MSGInfo.REFRESH);
				}

				Tools.sendMessage(AllHandler.getInstance().getMyFile(),
						MSGInfo.REFRESH);
			}
		}.start();
	}

	/* 通知栏显示可更新应用数(3001)：点开进入可更新列表，"不再提醒"由NotifyBroadcast关闭 */
	private void showUpdateNotify(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int count = LocalAppCache.getInstance().getAppUpdateCount();
		// A zero count or a disabled setting cancels any notification already showing, for example
		// after the last updatable app has been updated.
		if (count <= 0 || !SettingItem.getInstance().isShowCanUpdateCount()) {
			manager.cancel(EventItem.NOTIFY_APP_UPDATE);
			return;
		}
		Notification.Builder builder = new Notification.Builder(context);
		// From Android O a notification needs a channel; creating a channel that already exists
		// with the same id does not add another.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel("update", "可更新应用", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, "update");
		}
		Intent open = new Intent(context, AppUpdateActivity.class).putExtra("from", EventItem.NOTIFY_APP_UPDATE)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent off = new Intent(context, NotifyBroadcast.class).putExtra("from", EventItem.NOTIFY_APP_UPDATE);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, and
		// FLAG_IMMUTABLE is required from Android 12. Both use the request code NOTIFY_APP_UPDATE,
		// but one is for an activity and one for a broadcast, so they stay distinct.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		manager.notify(EventItem.NOTIFY_APP_UPDATE, builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle(count + "个应用可更新")
				.setContentText("点击查看并更新").setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, EventItem.NOTIFY_APP_UPDATE, open, flags))
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, "不再提醒",
						PendingIntent.getBroadcast(context, EventItem.NOTIFY_APP_UPDATE, off, flags)).build());
	}

	/* 删除本地安装文件 */
	private void deleteInstallFile(final Context context,
			final String packageName) {
		// Without a package name there is nothing to match against, so no thread is started.
		if (packageName == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					// 去取得当前安装包的版本号
					String versionName = context.getPackageManager()
							.getPackageInfo(packageName, 0).versionName;

					// 先在文件缓存中找是否存有对应的安装文件，如果有则直接删除
					APKFileInfo apkFileInfo = LocalFileCache.getInstance()
							.getApkFileInfo(packageName, versionName);
					// The file cache is tried first; the download directory is scanned only when
					// the cache has no entry.
					if (apkFileInfo != null) {
						File file = new File(apkFileInfo.getPpath());
						if (file.exists()) {
							// 这里防治MD数据错误
							String md5 = LocalFileDB.getInstance().getMD5(
									file.getPath());
							// When the stored MD5 is shorter than 10 characters, it is recomputed
							// from the file before deletion.
							if (md5.length() < 10) {
								MD5Util.getFileMD5(file);
							}
							// The DB row, caches and download list are updated only if the file
							// was actually deleted. The file-cache entry at 212 is removed either
							// way.
							if (file.delete()) {

								LocalFileDB.getInstance().delete(file.getPath());
								LocalAppBeanCache.getInstance()
										.clearFileCacheByFilPath(file.getPath());
								LocalFileCache.getInstance()
										.removeDownSuccessFileBeans(
												file.getPath());
								// 通知下载列表
								Tools.sendMessage(
										AllHandler.getInstance()
												.getDownloadStateHandler(),
										MSGInfo.NOTIFY_DATA_SET_CHANGED);
							}
						}
						LocalFileCache.getInstance().deleteFileCache(
								apkFileInfo.getPpath());
						if (AllHandler.getInstance().getMyFile() != null) {
							// 通知我的apk
							Tools.sendMessage(AllHandler.getInstance()
									.getMyFile(), MSGInfo.DELETE_ITEM,
									apkFileInfo);
						}
						// Returning here skips the directory scan.
						return;
					}// 找不到时，则扫描下载目录，根据包名和版本号找是否存在相应的文件，如果存在则删除
					else {

						String filePath = LocalDir.getInstance()
								.getDownDir();
						File downDir = new File(filePath);

						// If the directory cannot be listed, listFiles returns null and the loop's
						// exception goes to the catch below.
						File files[] = downDir.listFiles();

						for (int i = 0; i < files.length; i++) {
							if (files[i].getPath().toLowerCase().endsWith(".apk")) {
								// 这里才是安装文件
								PackageManager pm = context
										.getPackageManager();
								// Reads the package name and version from each APK archive; files
								// that cannot be parsed give null and are skipped.
								PackageInfo info = pm.getPackageArchiveInfo(
										files[i].getPath(),
										PackageManager.GET_ACTIVITIES);
								if (info != null) {
									ApplicationInfo appInfo = info.applicationInfo;
									String pName = appInfo.packageName;
									String VName = info.versionName;
									// Both name and version must match, so an APK of a different
									// version of the same package is kept. The scan stops at the
									// first match.
									if (pName != null && VName != null
											&& pName.equals(packageName)
											&& VName.equals(versionName)) {
										File file = new File(files[i]
												.getPath());
										if (file.exists()) {
											// 这里防治MD数据错误
											String md5 = LocalFileDB
													.getInstance().getMD5(
															file.getPath());
											if (md5.length() < 10) {
												MD5Util.getFileMD5(file);
											}
											if (file.delete()) {

												LocalFileDB.getInstance()
														.delete(file.getPath());
												LocalFileCache
														.getInstance()
														.removeDownSuccessFileBeans(
																file.getPath());
												// 通知下载列表
												Tools.sendMessage(
														AllHandler.getInstance()
																.getDownloadStateHandler(),
														MSGInfo.NOTIFY_DATA_SET_CHANGED);
											}
										}
										LocalFileCache.getInstance()
												.deleteFileCache(file.getPath());
										if (AllHandler.getInstance().getMyFile() != null) {
											// 通知我的apk
											Tools.sendMessage(AllHandler
													.getInstance().getMyFile(),
													MSGInfo.REFRESH);
										}
										return;
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Failures, such as the package having been removed again before
					// getPackageInfo runs, are only logged.
					MyLog.log("InstallAndUninstallListener.deleteInstallFile",
							"deleteInstallFile Error(" + packageName + "):"
									+ e.getMessage());
				}

			}
		}.start();
	}

}
