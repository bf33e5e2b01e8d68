/*
 * Keeps a process-wide, lazily built list of the apk and zip files in the download directory, plus
 * a newest-first list of downloads finished while the process runs. getFileList scans on first use
 * or after clearCache, and rechecks install state only after clearInstallCache.
 * saveDownSuccessFileBean hashes and signs a finished file, saves it to LocalFileDB and
 * LocalAppBeanCache, then updates both lists under the lock.
 */
package cn.com.zennerio.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import cn.com.zennerio.domian.APKFileInfo;
import cn.com.zennerio.domian.LocalDir;
import cn.com.zennerio.utils.FileUtil;
import cn.com.zennerio.utils.MD5Util;
import cn.com.zennerio.utils.PinYinUtil;
import cn.com.zennerio.utils.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 下载目录中的安装包和数据包（我的文件），以及本次下载完成的文件；记录存于LocalFileDB。
 */
public final class LocalFileCache {
	/**
	 * Created when the class loads, so getInstance needs no locking.
	 */
	private static LocalFileCache instance = new LocalFileCache();
	// 下载目录扫描结果，null表示需要重新扫描
	private ArrayList<APKFileInfo> fileList;
	// 安装状态需要重新检查
	private boolean installDirty = false;
	/**
	 * Newest first: saveDownSuccessFileBean removes any entry with the same save path, then
	 * inserts at index 0.
	 */
	private ArrayList<DownFileBean> downSuccessFileBeans = new ArrayList<DownFileBean>();

	public static LocalFileCache getInstance() {
		return instance;
	}

	/**
	 * 应用安装或卸载后，文件的安装状态要重新检查
	 */
	public synchronized void clearInstallCache() {
		// Only sets the flag; the recheck runs on the next getFileList, and only if the list is
		// already built, since a fresh scan reads install state anyway.
		installDirty = true;
	}

	/**
	 * 存储目录改变等情况，下次重新扫描
	 */
	public synchronized void clearCache() {
		fileList = null;
	}

	/**
	 * 下载目录中的apk和zip文件
	 */
	public synchronized ArrayList<APKFileInfo> getFileList(Context context) {
		if (fileList == null) {
			fileList = new ArrayList<APKFileInfo>();
			// listFiles gives null for a missing or unreadable directory; the list then stays
			// empty but non-null, so no rescan happens until clearCache.
			File[] files = new File(LocalDir.getInstance().getDownDir()).listFiles();
			if (files != null) {
				for (File file : files) {
					String name = file.getName().toLowerCase();
					// The extension test ignores case, so "Game.APK" passes; directories are
					// skipped.
					if (file.isFile() && (name.endsWith(".apk") || name.endsWith(".zip"))) {
						APKFileInfo info = getAPKFileInfo(context, file.getPath());
						if (info != null)
							fileList.add(info);
					}
				}
			}
		} else if (installDirty) {
			for (APKFileInfo info : fileList) {
				if (info.getPackageName() != null)
					info.setInstall(isInstalled(context, info.getPackageName(), info.getPversion()));
			}
		}
		installDirty = false;
		// A copy, so callers can iterate while the cache changes; the APKFileInfo objects inside
		// are shared.
		return new ArrayList<APKFileInfo>(fileList);
	}

	/**
	 * 读取安装包信息（名称、包名、版本、图标、大小、日期）
	 */
	public APKFileInfo getAPKFileInfo(Context context, String path) {
		File file = new File(path);
		if (!file.exists())
			return null;
		APKFileInfo info = new APKFileInfo();
		info.setPpath(path);
		info.setFileSize(file.length());
		info.setApksize(FileUtil.getHumanSize(file.length()));
		info.setTime(file.lastModified());
		// A new SimpleDateFormat on each call, since that class is not thread-safe and this method
		// takes no lock.
		info.setApkDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(file.lastModified())));
		String name = file.getName();
		if (name.toLowerCase().endsWith(".apk")) {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				ApplicationInfo appInfo = packageInfo.applicationInfo;
				if (appInfo != null) {
					// Pointing both source paths at the archive lets getApplicationLabel and
					// getApplicationIcon load resources from the uninstalled file.
					appInfo.sourceDir = path;
					appInfo.publicSourceDir = path;
					name = pm.getApplicationLabel(appInfo).toString();
					info.setIcon(pm.getApplicationIcon(appInfo));
				}
				info.setPackageName(packageInfo.packageName);
				info.setPname(packageInfo.packageName);
				info.setPversion(packageInfo.versionName);
				info.setInstall(isInstalled(context, packageInfo.packageName, packageInfo.versionName));
			}
		} else if (name.startsWith("Data_")) {
			// 数据包：Data_包名_版本号_....zip
			String pkg = StringUtil.CutStringDoSomething(name, "Data_", "_");
			// The package goes only into pname; setPackageName is not called for data packs, so
			// the install recheck and getApkFileInfo skip them.
			info.setPname(pkg);
			info.setPversion(StringUtil.CutStringDoSomething(name, pkg + "_", "_"));
		}
		info.setName(name);
		info.setPinyin(PinYinUtil.getPinYin(name) + name.toLowerCase());
		// MD5, signature and icon path are not computed here; they come from an earlier save in
		// LocalFileDB, looked up by path.
		APKFileInfo stored = LocalFileDB.getInstance().getAPKFileInfo(path);
		if (stored != null) {
			info.setMD5(stored.getMD5());
			info.setApksign(stored.getApksign());
			info.setIconpath(stored.getIconpath());
		}
		return info;
	}

	private boolean isInstalled(Context context, String packageName, String versionName) {
		try {
			PackageInfo installed = context.getPackageManager().getPackageInfo(packageName, 0);
			// A null archive version counts as installed whenever the package exists; any lookup
			// failure, such as an absent package, gives false.
			return versionName == null || versionName.equals(installed.versionName);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 已扫描的文件中找指定包名和版本的安装包
	 */
	public synchronized APKFileInfo getApkFileInfo(String packageName, String versionName) {
		// Before the first scan this finds nothing instead of scanning, as no Context is given.
		if (fileList == null)
			return null;
		for (APKFileInfo info : fileList) {
			// packageName must not be null; a null versionName never matches.
			if (packageName.equals(info.getPackageName()) && versionName != null && versionName.equals(info.getPversion()))
				return info;
		}
		return null;
	}

	/**
	 * 下载完成：记入完成列表、LocalFileDB和文件列表
	 */
	public void saveDownSuccessFileBean(Context context, DownFileBean bean) {
		String path = bean.getSaveFile();
		APKFileInfo info = getAPKFileInfo(context, path);
		if (info == null)
			return;
		if (path.toLowerCase().endsWith(".apk")) {
			bean.setApkName(info.getName());
			bean.setPackageName(info.getPackageName());
		}
		info.setMD5(MD5Util.getMD5(path));
		info.setApksign(getUninstallAPKSignatures(context, path));
		// Saved before the lists change, so a later rescan's getAPKFileInfo finds this MD5 and
		// signature.
		LocalFileDB.getInstance().save(path, info.getMD5(), info.getPackageName(), info.getName(), info.getIconpath(), info.getApksign());
		LocalAppBeanCache.getInstance().saveDownloadFileInfo(info);
		synchronized (this) {
			// Removing first keeps one entry per save path; deleteFileCache likewise drops an
			// older file-list entry for the same path.
			removeDownSuccessFileBeans(path);
			downSuccessFileBeans.add(0, bean);
			// An unscanned list gets nothing added; the next scan finds the file on disk.
			if (fileList != null) {
				deleteFileCache(path);
				fileList.add(info);
			}
		}
	}

	public synchronized ArrayList<DownFileBean> getDownSuccessFileBeans() {
		return new ArrayList<DownFileBean>(downSuccessFileBeans);
	}

	/**
	 * 按下载地址找已完成的下载
	 */
	public synchronized DownFileBean getDownSuccessFileBean(String url) {
		for (DownFileBean bean : downSuccessFileBeans) {
			if (url.equals(bean.getPath()))
				return bean;
		}
		return null;
	}

	/**
	 * 文件已删除：从完成列表去掉
	 */
	public synchronized void removeDownSuccessFileBeans(String filePath) {
		// Walks backwards so removing index i does not skip the next entry; paths compare ignoring
		// case.
		for (int i = downSuccessFileBeans.size() - 1; i >= 0; i--) {
			if (downSuccessFileBeans.get(i).getSaveFile().equalsIgnoreCase(filePath))
				downSuccessFileBeans.remove(i);
		}
	}

	/**
	 * 文件已删除：从文件列表去掉
	 */
	public synchronized void deleteFileCache(String filePath) {
		if (fileList == null)
			return;
		for (int i = fileList.size() - 1; i >= 0; i--) {
			if (fileList.get(i).getPpath().equalsIgnoreCase(filePath))
				fileList.remove(i);
		}
	}

	/**
	 * 未安装的apk文件的签名，与getAppSignature格式相同
	 */
	public String getUninstallAPKSignatures(Context context, String apkPath) {
		try {
			// Any failure, such as an unparsable archive or no signatures, gives "".
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			return signatures[0].toCharsString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 已安装应用的签名，未安装返回""
	 */
	public String getAppSignature(Context context, String packageName) {
		try {
			// Same hex string form as getUninstallAPKSignatures, so the two can be compared
			// directly.
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			return info.signatures[0].toCharsString();
		} catch (Exception e) {
			return "";
		}
	}
}
