/*
 * Keeps one process-wide snapshot of the installed packages and turns it into two forms. The first
 * is three delimited strings: package names, package=version pairs, and a request string with
 * version code, label, an md5 slot and a yes/no log flag. The second is lists of
 * ApplicationItemInfo merged with the server version data held by AppVersionRequestCache. Each
 * builder method fills packageInfoList from PackageManager only when it is null, and falls back to
 * packageInfoListOld when the package manager throws a RuntimeException. Each builder rewrites all
 * three strings in one pass, so whichever getter runs first primes the others.
 * getLocalApplicationInfo also reads and writes LocalAppBeanCache and LocalAppMD5Cache, and
 * publishes the packages named in AppConfig's overpass string; clearCache or clearUpdateCache must
 * run before a rescan happens, while the signature, apk-path and launcher helpers at the end do
 * not touch the cached fields.
 */
package cn.com.zennerio.cache;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.view.View;

import cn.com.zennerio.domian.ApplicationItemInfo;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.domian.OverPassInfo;
import cn.com.zennerio.utils.DateUtil;
import cn.com.zennerio.utils.FileUtil;
import cn.com.zennerio.utils.MD5Util;
import cn.com.zennerio.utils.MyLog;
import cn.com.zennerio.utils.PinYinUtil;
import cn.com.zennerio.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地应用列表管理
 */
public final class LocalAppCache {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares the same cached fields.
	 */
	private static LocalAppCache instance = new LocalAppCache();

	/**
	 * Set true once a scan has walked a non-empty package list, and cleared by both clear methods.
	 * Only getLocalApplicationInfo reads it, and it treats false as a reason to enter its refresh
	 * block.
	 */
	private boolean m_dirty = false;// 是否已查询本地
	/**
	 * Becomes false when getInstalledPackages throws a RuntimeException, and true again on the
	 * next successful call. While it is false, every string getter ignores its cached value and
	 * rescans.
	 */
	private boolean m_noerr = true;// 包管理器是否正常
	/**
	 * Comma-terminated entries such as "com.foo=1.2,". Whichever builder method runs writes it,
	 * and only replaces it when the new scan produced text.
	 */
	private String localVersion = null;// 本地app的版本号{packagename=versionname,}
	private String localVersionOld = null;
	private String localPackage = null;// 本地app的packagename{packagename,}
	private String localPackageOld = null;
	private String requestVersion = null;// 版本识别码{packagename=versionname=versioncode=appname=md5=[是否要上传本地安装包log](yes/no),}
	private String requestVersionOld = null;

	/**
	 * Raw PackageManager result, fetched once and reused by every builder until clearCache sets it
	 * to null.
	 */
	private List<PackageInfo> packageInfoList = null;// 获取手机安装的应用,
	/**
	 * Last good list. It is handed back as packageInfoList when the package manager throws, so a
	 * failing call still works from the previous scan.
	 */
	private List<PackageInfo> packageInfoListOld = null;

	/**
	 * Every listed app from the last full scan in getLocalApplicationInfo. It is returned directly
	 * for MSGInfo.APP_INSTALL and filtered to build the update list.
	 */
	private ArrayList<ApplicationItemInfo> applicationItemInfoList = null;

    /**
     * Subset of applicationItemInfoList whose items carry the update flag and are not in the
     * overpass string. After clearUpdateCache it is rebuilt from the full list.
     */
    private ArrayList<ApplicationItemInfo> applicationUpdateItemInfoList = null;


    /**
     * Number of items placed in the update list by the last build. getAppUpdateCount exposes it
     * and setAppUpdateCount can overwrite it.
     */
    private int appupdate =0;
	/**
	 * Private, so the eager instance above is the only one.
	 */
	private LocalAppCache() {
	}

	public static LocalAppCache getInstance() {
		return instance;
	}

	/**
	 * 清除应用列表
	 */
	public synchronized void clearUpdateCache() {
		// Makes the next getLocalApplicationInfo enter its refresh block, where the surviving full
		// list is refiltered into a fresh update list without asking PackageManager again. The
		// package list and the strings are kept, and packageInfoListOld here points at the same
		// list object rather than a copy.
		m_dirty = false;
		localVersionOld = localVersion;
		requestVersionOld = requestVersion;
		packageInfoListOld = packageInfoList;
        // clear() empties the list object itself, so a caller still holding an update list
        // returned earlier sees it become empty.
        if (applicationUpdateItemInfoList!=null){
            applicationUpdateItemInfoList.clear();
            applicationUpdateItemInfoList =null;
        }
	}

	/**
	 * 清除应用列表
	 */
	public synchronized void clearCache() {
		// Drops the cached results so that the next getter queries PackageManager again.
		m_dirty = false;
		localVersionOld = localVersion;
		requestVersionOld = requestVersion;
		// 旧列表存副本，下面清空packageInfoList时不会一并清空
		packageInfoListOld = packageInfoList == null ? null : new ArrayList<PackageInfo>(packageInfoList);

		if (packageInfoList != null)
			packageInfoList.clear();

		// Emptying in place also empties any full list that getLocalApplicationInfo returned
		// earlier for APP_INSTALL.
		if (applicationItemInfoList != null)
			applicationItemInfoList.clear();

		// With these fields null, the three string getters and getLocalApplicationInfo all
		// rebuild. applicationUpdateItemInfoList is left alone, so a non-empty update list is
		// still returned for APP_UPDATE before any rescan.
		localVersion = null;
		requestVersion = null;
		localPackage = null;
		packageInfoList = null;
		applicationItemInfoList = null;
	}

	/**
	 * 获取所有应用的packagename
	 * 
	 * @return 格式: {packagename,}
	 */
	public String getLocalPackage() {
		// Never scans. It returns the string cached by the last builder call through
		// StringUtil.getEmptyStringIfNull, so it reflects nothing until a Context-taking getter
		// has run.
		return StringUtil.getEmptyStringIfNull(localPackage);
	}

	/**
	 * 获取版本识别码
	 * 
	 * @return 格式: packagename=versionname=versioncode=appname=md5=sendlog,
	 */
	public String getRequestVersion() {
		// Like getLocalPackage(), it reads only the cached request string and never touches
		// PackageManager.
		return StringUtil.getEmptyStringIfNull(requestVersion);
	}

	/**
	 * 获取所有应用的packagename
	 * 
	 * @param context
	 *            上下文
	 * @return 格式: {packagename,}
	 */
	public synchronized String getLocalPackage(Context context) {
		// Builds all three strings in one pass but returns only the package-name string. The other
		// two are stored as side effects, so getLocalPackageVersion and getRequestVersion can
		// serve them from cache.
		String returnValue = "";
		String returnVersionValue = "";
		String returnRequestValue = "";
		// A cached value is trusted only while m_noerr is true. After a package manager failure
		// every call rescans, using the fallback list.
		if (m_noerr && localPackage != null) {// 已有缓存且未出错
			returnValue = localPackage;
		} else {
			PackageManager packageManager = context.getPackageManager();
			// 获取手机安装的应用，
			if (packageInfoList == null) {
				// Only the first call after clearCache reaches PackageManager. Flag 0 asks for
				// basic package info, which carries the names, versions and applicationInfo read
				// below.
				try {
					packageInfoList = packageManager.getInstalledPackages(0);
					m_noerr = true;
					packageInfoListOld = packageInfoList;
				} catch (RuntimeException e) {
					MyLog.log("LocalAppCache.getLocalPackage",
							"getLocalPackage Error: Package manager has died ["
									+ e.getMessage() + "]");
					m_noerr = false;
					packageInfoList = packageInfoListOld;
				} catch (Exception e) {
					MyLog.log("LocalAppCache.getLocalPackage",
							"getLocalPackage Error [" + e.getMessage() + "]");
				}
			}
			String appName = "";
			String versionName = "";
			String packageName = "";
			String md5 = "";
			int versionCode = 0;
			if (packageInfoList != null && packageInfoList.size() > 0) {
				// Walks from the last index down to 0, so the output strings list packages in
				// reverse PackageManager order.
				for (int i = packageInfoList.size(); i > 0; i--) {
					if (packageInfoList.get(i - 1) != null) {
						try {
							// Packages starting with com.android., com.sec. or com.mediatek. are
							// left out of all three strings, as are those matching a prefix from
							// AppConfig's system list (isSysPackage).
							packageName = packageInfoList.get(i - 1).packageName;
							// 排除mtk系统自带软件
							if (packageName != null
									&& (!packageName.startsWith("com.android."))
									&& (!packageName.startsWith("com.sec."))
									&& (!packageName.startsWith("com.mediatek."))
									&& !isSysPackage(packageName)) {
								appName = packageManager
										.getApplicationLabel(
												packageInfoList.get(i - 1).applicationInfo)
										.toString();
								versionName = packageInfoList.get(i - 1).versionName;
								versionCode = packageInfoList.get(i - 1).versionCode;
								// Packages with a null versionName are skipped entirely, so no
								// string ever holds a null version.
								if (packageName != null
										&& versionName != null) {
									// Commas become '-' and '=' is removed, because ',' separates
									// entries and '=' separates fields. For example, version
									// "1,2=beta" becomes "1-2beta".
									if (versionName != null)
										versionName = versionName
												.replaceAll(",", "-")
												.replaceAll("=", "");
									if (packageName != null)
										packageName = packageName.replaceAll(
												",", "-").replaceAll("=", "");
									if (appName != null)
										appName = appName
												.replaceAll(",", "-").replaceAll("=", "");
									// Becomes "no" when LocalAppBeanCache already holds a log bean
									// for this package and version code. The md5 slot in these
									// strings stays empty because md5 is never reassigned in this
									// method.
									String sendLog = "yes";
									// 查询写入日志文件缓存
									LocalAppLogBean savedLogBean = LocalAppBeanCache
											.getInstance().getAppLogBean(
													packageName, versionCode);
									if (savedLogBean != null)
										sendLog = "no";
									// Example for package com.foo, version 1.2, code 12, label Foo
									// and no saved log: this appends "com.foo=1.2," and the
									// request string gets "com.foo=1.2=12=Foo==yes,".
									returnVersionValue += packageName + "="
											+ versionName + ",";// 本地app的版本号
									returnRequestValue += packageName + "="
											+ versionName + "=" + versionCode
											+ "=" + appName + "=" + md5 + "="
											+ sendLog + ",";// 版本识别码
									returnValue += packageName + ",";// 本地app的packagename
								}
							}
						} catch (Exception e) {
							// A failure on one package is logged and the loop moves on, so one bad
							// entry does not drop the rest.
							MyLog.log("LocalAppCache.getLocalPackage",
									"getLocalPackage Error:" + e.getMessage());
						}
					}
				}
				// 缓存结果
				if (returnVersionValue.length() > 0)
					localVersion = returnVersionValue;
				// Each string is stored only if non-empty, so a scan that yields nothing leaves
				// the earlier values in place even though this call returns "".
				if (returnRequestValue.length() > 0)
					requestVersion = returnRequestValue;
				if (returnValue.length() > 0)
					localPackage = returnValue;
				// Reached only when the package list was non-empty; with no packages, m_dirty
				// keeps its previous value.
				m_dirty = true;
			}
		}
		// Empty when the list could not be fetched or every package was filtered out.
		return returnValue;
	}

	/**
	 * 获取所有应用的packagename=versionname,
	 * 
	 * @param context
	 *            上下文
	 * @return 格式: packagename=versionname,
	 */
	public synchronized String getLocalPackageVersion(Context context) {
		// Same scan, filter and sanitising as getLocalPackage(Context), but it returns the
		// package=version string and stores the other two as side effects.
		String returnValue = "";
		String returnPackageValue = "";
		String returnRequestValue = "";
		if (m_noerr && localVersion != null) {// 已有缓存且未出错
			returnValue = localVersion;
		} else {
			PackageManager packageManager = context.getPackageManager();
			String appName = "";
			String versionName = "";
			String packageName = "";
			String md5 = "";
			int versionCode = 0;
			// 获取手机安装的应用，
			if (packageInfoList == null) {
				try {
					packageInfoList = packageManager.getInstalledPackages(0);
					m_noerr = true;
					packageInfoListOld = packageInfoList;
				} catch (RuntimeException e) {
					MyLog.log("LocalAppCache.getLocalPackageVersion",
							"getLocalPackageVersion Error: Package manager has died ["
									+ e.getMessage() + "]");
					m_noerr = false;
					packageInfoList = packageInfoListOld;
				} catch (Exception e) {
					MyLog.log("LocalAppCache.getLocalPackageVersion",
							"getLocalPackageVersion Error [" + e.getMessage()
									+ "]");
				}
			}
			if (packageInfoList != null && packageInfoList.size() > 0) {
				// This loop has no per-entry null check. A null element throws inside the try
				// below and is logged like any other failure.
				for (int i = packageInfoList.size(); i > 0; i--) {
					try {
						packageName = packageInfoList.get(i - 1).packageName;
						// 排除mtk系统自带软件
						if (packageName != null
								&& (!packageName.startsWith("com.android."))
								&& (!packageName.startsWith("com.sec."))
								&& (!packageName.startsWith("com.mediatek."))
								&& !isSysPackage(packageName)) {
							appName = packageManager
									.getApplicationLabel(
											packageInfoList.get(i - 1).applicationInfo)
									.toString();
							versionName = packageInfoList.get(i - 1).versionName;
							versionCode = packageInfoList.get(i - 1).versionCode;
							if (packageName != null
									&& versionName != null) {
								if (versionName != null)
									versionName = versionName.replaceAll(",",
											"-").replaceAll("=", "");
								if (packageName != null)
									packageName = packageName.replaceAll(",",
											"-").replaceAll("=", "");
								if (appName != null)
									appName = appName.replaceAll(",", "-")
											.replaceAll("=", "");
								String sendLog = "yes";
								// 查询写入日志文件缓存
								LocalAppLogBean savedLogBean = LocalAppBeanCache
										.getInstance().getAppLogBean(
												packageName, versionCode);
								if (savedLogBean != null)
									sendLog = "no";
								returnValue += packageName + "=" + versionName
										+ ",";// 本地app的版本号
								returnRequestValue += packageName + "="
										+ versionName + "=" + versionCode + "="
										+ appName + "=" + md5 + "=" + sendLog
										+ ",";// 版本识别码
								returnPackageValue += packageName + ",";// 本地app的packagename	
							}
						}
					} catch (Exception e) {
						MyLog.log("LocalAppCache.getLocalPackageVersion",
								"getLocalPackageVersion Error:"
										+ e.getMessage());
					}
				}
				// 缓存结果
				if (returnValue.length() > 0)
					localVersion = returnValue;
				if (returnRequestValue.length() > 0)
					requestVersion = returnRequestValue;
				if (returnPackageValue.length() > 0)
					localPackage = returnPackageValue;
				m_dirty = true;
			}
		}
		return returnValue;
	}

	/**
	 * 获取版本识别码
	 * 
	 * @param context
	 *            上下文
	 * @return 格式: packagename=versionname=versioncode=appname=md5=sendlog,
	 */
	public synchronized String getRequestVersion(Context context) {
		// Third form of the same scan, returning the request string. After any one of the three
		// Context getters has run, the other two answer from cache while m_noerr holds.
		String returnValue = "";
		String returnPackageValue = "";
		String returnVersionValue = "";
		if (m_noerr && requestVersion != null) {// 已有缓存且未出错
			returnValue = requestVersion;
		} else {
			PackageManager packageManager = context.getPackageManager();
			String appName = "";
			String versionName = "";
			String packageName = "";
			String md5 = "";
			int versionCode = 0;
			// 获取手机安装的应用，
			if (packageInfoList == null) {
				try {
					packageInfoList = packageManager.getInstalledPackages(0);
					m_noerr = true;
					packageInfoListOld = packageInfoList;
				} catch (RuntimeException e) {
					MyLog.log("LocalAppCache.getRequestVersion",
							"getRequestVersion Error: Package manager has died ["
									+ e.getMessage() + "]");
					m_noerr = false;
					packageInfoList = packageInfoListOld;
				} catch (Exception e) {
					MyLog.log("LocalAppCache.getRequestVersion",
							"getRequestVersion Error [" + e.getMessage() + "]");
				}
			}
			if (packageInfoList != null && packageInfoList.size() > 0) {
				for (int i = packageInfoList.size(); i > 0; i--) {
					if (packageInfoList.get(i - 1) != null) {
						try {
							packageName = packageInfoList.get(i - 1).packageName;
							// 排除mtk系统自带软件
							if (packageName != null
									&& (!packageName.startsWith("com.android."))
									&& (!packageName.startsWith("com.sec."))
									&& (!packageName.startsWith("com.mediatek."))
									&& !isSysPackage(packageName)) {
								appName = packageManager
										.getApplicationLabel(packageInfoList.get(i - 1).applicationInfo)
										.toString();
								versionName = packageInfoList
										.get(i - 1).versionName;
								versionCode = packageInfoList
										.get(i - 1).versionCode;
								if (packageName != null
										&& versionName != null) {
									if (versionName != null)
										versionName = versionName
												.replaceAll(",", "-")
												.replaceAll("=", "");
									if (packageName != null)
										packageName = packageName.replaceAll(
												",", "-").replaceAll("=", "");
									if (appName != null)
										appName = appName
												.replaceAll(",", "-").replaceAll("=", "");

									String sendLog = "yes";
									// 查询写入日志文件缓存
									LocalAppLogBean savedLogBean = LocalAppBeanCache
											.getInstance().getAppLogBean(
													packageName, versionCode);
									if (savedLogBean != null)
										sendLog = "no";

									// The md5 slot is always empty here, since md5 starts as ""
									// and is not changed in this method.
									returnValue += packageName + "="
											+ versionName + "=" + versionCode
											+ "=" + appName + "=" + md5 + "=" + sendLog + ",";// 版本识别码
									returnVersionValue += packageName + "="
											+ versionName + ",";// 本地app的版本号
									returnPackageValue += packageName + ",";// 本地app的packagename
								}
							}
						} catch (Exception e) {
							MyLog.log("LocalAppCache.getRequestVersion",
									"getLocalPackageVersion Error:"
											+ e.getMessage());
						}
					}
				}
				// 缓存结果
				if (returnValue.length() > 0)
					requestVersion = returnValue;
				if (returnVersionValue.length() > 0)
					localVersion = returnVersionValue;
				if (returnPackageValue.length() > 0)
					localPackage = returnPackageValue;
				m_dirty = true;
			}
		}
		return returnValue;
	}

	/**
	 * 准备本地apk的md5信息
	 * @param packageVersionResult 服务器返回的应用版本信息
	 */
	public synchronized void prepareCacheAppMD5(final String packageVersionResult) {
			// 线程遍历的是此刻的副本，clearCache清空或置空列表不影响它
			final List<PackageInfo> packageInfoList = this.packageInfoList == null ? null : new ArrayList<PackageInfo>(this.packageInfoList);
			// Runs on a new background thread and returns at once. The thread does not hold this
			// object's lock, so it works only on the copied list and on the md5 cache, never on
			// the instance fields.
			Thread myThread = new Thread() {
				@Override
				public void run() {
					if (packageInfoList != null && packageInfoList.size() > 0) {
						// The overpass string is wrapped in '|' so that searching for "|"+name+"|"
						// matches whole names only. For example, "com.a|com.b" becomes
						// "|com.a|com.b|"; strings of length 0 or 1 are left as they are.
						String packageNameOverPass = AppConfig.getInstance().getOverPassPackageName();
						if (packageNameOverPass == null)
							packageNameOverPass = "";
						if (packageNameOverPass.length() > 1) {
							if (!packageNameOverPass.startsWith("|"))
								packageNameOverPass = "|"
										+ packageNameOverPass;
							if (!packageNameOverPass.endsWith("|"))
								packageNameOverPass += "|";
						}
						for (int i = packageInfoList.size(); i > 0; i--) {
							if (packageInfoList != null && packageInfoList.get(i - 1) != null) {
								String packageName = packageInfoList.get(i - 1).packageName;
								// Besides the usual prefix exclusions, a package is processed only
								// if packageVersionResult is longer than 10 characters and
								// contains ",name|". The first entry matches only if the caller's
								// string begins with a comma, and packageVersionResult must be
								// non-null.
								if (packageName != null
										&& !packageName.startsWith("com.android.")
										&& (!packageName.startsWith("com.sec."))
										&& (!packageName.startsWith("com.mediatek."))
										&& !isSysPackage(packageName)
										&& (packageVersionResult.length() > 10)
										&& (packageVersionResult.indexOf("," + packageName + "|") != -1)) {
									// Packages listed in the overpass string are not hashed.
									if (packageNameOverPass.indexOf("|" + packageName + "|") == -1) {
										// Field 7 of the pipe-separated values for this package is
										// the server MD5. With fewer than eight fields it stays
										// empty, and the length check below skips hashing.
										String[] params = StringUtil
												.getUrlParam(
														packageVersionResult,
														packageName)
												.split("\\|");
										String siteMD5 = "";
										if (params.length > 7)
											siteMD5 = params[7];// 服务器文件MD5，用于比较
										try {
											String sourceDir = packageInfoList.get(i - 1).applicationInfo.sourceDir;// apk文件路径
											// 获取本地apk的md5值
											if (sourceDir.length() > 0 
													&& siteMD5.length() > 10) {
												// LocalAppMD5Cache is keyed by apk path. Only a miss
												// (an empty string) triggers
												// MD5Util.getMD5(sourceDir), and only a non-empty
												// result is saved, so a failed hash is tried again
												// next time.
												String md5 = LocalAppMD5Cache.getInstance().getMd5(sourceDir);
												if (md5.length() == 0) {
													md5 = MD5Util.getMD5(sourceDir);
													if (md5.length() > 0) {
														LocalMD5Bean mymd5bean = new LocalMD5Bean();
														mymd5bean.setMD5(md5);
														mymd5bean.setPackageName(packageName);
														mymd5bean.setSourceDir(sourceDir);
														// 保存md5值
														LocalAppMD5Cache.getInstance().saveMD5(mymd5bean);
													}
												}
											}
										} catch (Exception e) {
											// An error for one package is logged with its name and
											// the loop continues.
											MyLog.log("LocalAppCache.prepareCacheAppMD5",
													"prepareCacheAppMD5(" + packageName
															+ ") Error:" + e.getMessage());
										}
									}
								}
							}
						}
					}
				};
			};
			myThread.start();
	}

	/**
	 *  获取本地应用信息
	 * @param context 上下文
	 * @param appType  86-更新列表，87-全部应用
	 * @return  应用信息列表
	 */
	public synchronized ArrayList<ApplicationItemInfo> getLocalApplicationInfo(
			Context context, int appType) {
		// 未查询过本地、出错或联网出错时重新获取
		if (!m_dirty || !m_noerr || applicationItemInfoList == null
				|| applicationItemInfoList.size() <= 0 || AppVersionRequestCache.getInstance().getConnetionError()) {
			// The block is entered when no scan has run, the package manager failed, the full list
			// is missing or empty, or AppVersionRequestCache reports a connection error. When it
			// is skipped, the method returns the cached update or full list at the end. The
			// overpass string is wrapped in '|' as in prepareCacheAppMD5.
			String packageNameOverPass = AppConfig.getInstance().getOverPassPackageName();
			if (packageNameOverPass == null)
				packageNameOverPass = "";
			if (packageNameOverPass.length() > 1) {
				if (!packageNameOverPass.startsWith("|"))
					packageNameOverPass = "|" + packageNameOverPass;
				if (!packageNameOverPass.endsWith("|"))
					packageNameOverPass += "|";
			}
			// 获取本地已缓存应用信息
			if (applicationUpdateItemInfoList != null && applicationUpdateItemInfoList.size() > 0 && appType == MSGInfo.APP_UPDATE) {
				// A non-empty update list survives clearCache, so for APP_UPDATE it is returned
				// here without a rescan.
				return applicationUpdateItemInfoList;
			}

            if (applicationItemInfoList != null
                    && applicationItemInfoList.size() > 0 && appType == MSGInfo.APP_UPDATE) {
                // Rebuilds the update list from the existing full list without touching
                // PackageManager; this is the path taken after clearUpdateCache. Items with the
                // update flag whose package is not in the overpass string are kept, and appupdate
                // counts them.
                applicationUpdateItemInfoList =new ArrayList<ApplicationItemInfo>();
                appupdate =0;
                for (int k=0;k<applicationItemInfoList.size();k++){
                    ApplicationItemInfo myapplicationItemInfo= applicationItemInfoList.get(k);
                    if (myapplicationItemInfo.isUpdateFlag() && (packageNameOverPass.indexOf("|"+myapplicationItemInfo.getPackageName()+"|")==-1)){
                            applicationUpdateItemInfoList.add(myapplicationItemInfo);
                        appupdate++;
                    }
                }

				return applicationUpdateItemInfoList;
			}
			// For APP_INSTALL an existing full list is returned as it is, even when the
			// connection-error flag forced entry into this block. Any other appType value falls
			// through to a full rebuild.
			if (applicationItemInfoList != null && applicationItemInfoList.size() > 0 && appType == MSGInfo.APP_INSTALL) {
				return applicationItemInfoList;
			}

			String returnPackageValue = "";
			String returnVersionValue = "";
			String returnRequestValue = "";
            appupdate =0;
			// Both item lists are replaced with new empty ones before scanning. If PackageManager
			// yields nothing they stay empty and m_dirty is not set.
			applicationItemInfoList = new ArrayList<ApplicationItemInfo>();
			applicationUpdateItemInfoList =new ArrayList<ApplicationItemInfo>();
			ArrayList<OverPassInfo> overpassinfolist = new ArrayList<OverPassInfo>();
			// Two server strings, one for packages with version data and one for packages without.
			// packageWebUrl joins both before either is wrapped in commas.
			String packageVersionResult = AppVersionRequestCache.getInstance().getAppVersionV2();
			String packageNoVersionResult = AppVersionRequestCache.getInstance().getAppNoVersionV2();
			String packageWebUrl = packageVersionResult + ","
					+ packageNoVersionResult;
			// Strings longer than 5 characters are wrapped in commas so every entry can be found
			// as ",name|". For example, "com.a|x|y" becomes ",com.a|x|y,".
			if (packageVersionResult.length() > 5) {
				if (!packageVersionResult.startsWith(","))
					packageVersionResult = "," + packageVersionResult;
				if (!packageVersionResult.endsWith(","))
					packageVersionResult += ",";
			}
			if (packageNoVersionResult.length() > 5) {
				if (!packageNoVersionResult.startsWith(","))
					packageNoVersionResult = "," + packageNoVersionResult;
				if (!packageNoVersionResult.endsWith(","))
					packageNoVersionResult += ",";
			}
			if (packageWebUrl.length() > 5) {
				if (!packageWebUrl.startsWith(","))
					packageWebUrl = "," + packageWebUrl;
				if (!packageWebUrl.endsWith(","))
					packageWebUrl += ",";
			}
			PackageManager packageManager = context.getPackageManager();
			String appName = null;
			String versionName = "";
			String packageName = "";
			String md5 = "";
			int versionCode = 0;
			// 获取手机安装的应用，
			if (packageInfoList == null) {
				// Same lazy fetch and fallback as in the string getters.
				try {
					packageInfoList = packageManager.getInstalledPackages(0);
					m_noerr = true;
					packageInfoListOld = packageInfoList;
				} catch (RuntimeException e) {
					MyLog.log("LocalAppCache.getLocalApplicationInfo",
							"getLocalApplicationInfo Error: Package manager has died ["
									+ e.getMessage() + "]");
					m_noerr = false;
					packageInfoList = packageInfoListOld;
				} catch (Exception e) {
					MyLog.log("LocalAppCache.getLocalApplicationInfo",
							"getLocalApplicationInfo Error ["
									+ e.getMessage() + "]");
				}
			}

			// 清空缓存应用信息
			LocalAppBeanCache.getInstance().clearAppInfoCache();
			// 遍历手机安装的应用
			if (packageInfoList != null && packageInfoList.size() > 0) {
				for (int i = packageInfoList.size(); i > 0; i--) {
					if (packageInfoList.get(i - 1) != null) {
						ApplicationInfo applicationInfo = packageInfoList
								.get(i - 1).applicationInfo;
						// sysFlag and systemApp are true when the FLAG_SYSTEM bit is clear. Flags
						// 0x0 sets them, while flags containing bit 0x1 leaves them false; the
						// item later stores setSysApp(!sysFlag).
						boolean sysFlag = false;
						int flags = applicationInfo.flags;
						boolean systemApp = false;
						try {
							// 非系统程序
							if ((flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
								sysFlag = true;
								systemApp = true;
							}
							ApplicationItemInfo applicationItemInfo = new ApplicationItemInfo();
							// Because && binds tighter than ||, the test below admits every
							// package without FLAG_SYSTEM. Packages with FLAG_SYSTEM pass only if
							// they clear the prefix and isSysPackage exclusions.
							packageName = packageInfoList.get(i - 1).packageName;
							// 验证安装包
							if (packageName != null
									&& (sysFlag
											|| !(packageName
													.startsWith("com.android."))
											&& (!packageName
													.startsWith("com.sec."))
											&& (!packageName
													.startsWith("com.mediatek."))
											&& !isSysPackage(packageName))) {
								appName = packageManager
										.getApplicationLabel(
												packageInfoList.get(i - 1).applicationInfo)
										.toString();
								versionName = packageInfoList.get(i - 1).versionName;
								versionCode = packageInfoList.get(i - 1).versionCode;
								String sourceDir = "";
								// Only packages with a version name add to the three strings, but
								// the item itself is still built.
								if (packageName != null
										&& versionName != null) {
									if (versionName != null)
										versionName = versionName
												.replaceAll(",", "-")
												.replaceAll("=", "");
									if (packageName != null)
										packageName = packageName.replaceAll(
												",", "-").replaceAll("=", "");
									if (appName != null)
										appName = appName
												.replaceAll(",", "-").replaceAll("=", "");

									String sendLog = "yes";
									// 查询写入日志文件缓存
									LocalAppLogBean savedLogBean = LocalAppBeanCache
											.getInstance().getAppLogBean(
													packageName, versionCode);
									if (savedLogBean != null)
										sendLog = "no";
									returnPackageValue += packageName + ",";// 本地app的packagename	
									returnVersionValue += packageName + "="
											+ versionName + ",";// 本地app的版本号
									returnRequestValue += packageName + "="
											+ versionName + "=" + versionCode + "="
											+ appName + "=" + md5 + "=" + sendLog + ",";// 版本识别码
								}

								// updateFlag means the package appears in the version list, and
								// sjlyFlag means it appears in the combined list. Both look for
								// ",name|" in the comma-wrapped strings.
								boolean updateFlag = false;// 本地有新版
								boolean sjlyFlag = false;// 各平台应用也各自点评
								if (packageVersionResult.length() > 10
										&& (packageVersionResult
														.indexOf("," + packageName
																+ "|") != -1))// 需要更新
									updateFlag = true;
								else
									updateFlag = false;
								if (packageWebUrl.length() > 10
										&& (packageWebUrl
														.indexOf("," + packageName + "|") != -1))// 各平台需要各自点评
									sjlyFlag = true;
								else
									sjlyFlag = false;
								// Packages with FLAG_SYSTEM set reach the lists only when one of
								// the server strings mentions them.
								if (systemApp || updateFlag || sjlyFlag) {// 非系统程序或程序有更新
									// The sort letter is the first character of the pinyin, or "#"
									// when PinYinUtil returns an empty string.
									String pinyin = PinYinUtil.getPinYin(appName);// 返回汉字对应的拼音
									applicationItemInfo.setPinyin(pinyin);
									if (pinyin.length() > 0)
										applicationItemInfo
												.setSortLetters(pinyin
														.substring(0, 1));// 返回汉字对应的拼音首字母
									else
										applicationItemInfo
												.setSortLetters("#");// 返回汉字对应的拼音首字母
									// File size and modification time come from the apk at
									// sourceDir. Any failure is ignored and those fields keep
									// their defaults.
									try {
										sourceDir = packageInfoList.get(i - 1).applicationInfo.sourceDir;// apk文件路径
										File apkFile = new File(sourceDir);
										long fileTime = apkFile.lastModified();
										long fileSize = apkFile.length();
										applicationItemInfo.setFileSize(fileSize);
										applicationItemInfo.setAppDate(DateUtil.format(new Date(
												fileTime), "yyyy-MM-dd HH:mm"));// 设置apk文件上次修改时间
										applicationItemInfo.setTime(fileTime);
										applicationItemInfo.setAppsize(FileUtil
												.getHumanSize(fileSize));
									} catch (Exception e) {
									}
									// Hidden by default. When the package is in the overpass
									// string it is shown and recorded in overpassinfolist; the
									// update branch below hides it again, but the record stays.
									applicationItemInfo.setOverPassVisable(View.GONE);
									if (packageNameOverPass
											.indexOf("|"+ packageName + "|") != -1) {
										OverPassInfo overpassinfo = new OverPassInfo();
										overpassinfo
												.setAppname(packageManager
														.getApplicationLabel(
																applicationInfo)
														.toString());
										overpassinfo
												.setPackagename(packageName);
										overpassinfo
												.setAppversion(packageInfoList
														.get(i - 1).versionName);
										overpassinfolist.add(overpassinfo);
										applicationItemInfo
												.setOverPassVisable(View.VISIBLE);
									}
									if (updateFlag) {// 有更新
										String appUrl = "";
										String downUrl = "";
										String lastVersion = "";
										String lastSize = "";
										String saveSize = "";
										String siteMD5 = "";
										int updateFileSize = 0;
										int updateFileSizeMD5 = 0;
										String updateFileDate = "";
										// Fields by index, going by how they are used: 0 page url,
										// 1 download url, 2 new version, 3 size, 4 to 6 the
										// alternative url and sizes, 7 MD5, 8 and 9 file sizes, 10
										// file date, 11 "yes" for date colour, 12 update text.
										// Missing trailing fields leave the defaults above.
										String[] params = StringUtil
												.getUrlParam(
														packageVersionResult,
														packageName)
												.split("\\|");
										if (params.length > 0)
											appUrl = params[0];// 官网页面url
										if (params.length > 1)
											downUrl = params[1];// 下载url
										if (params.length > 2)
											lastVersion = params[2];// 新版本号
										if (params.length > 3)
											lastSize = params[3];// 文件大小
										saveSize = lastSize;
										if (params.length > 7)
											siteMD5 = params[7];// 服务器包文件MD5，用于比较
										// parseInt sits outside the inner try. A non-numeric field
										// 8 or 9 throws to the outer catch, and the whole item is
										// logged and left out of both lists.
										if (params.length > 8)
											updateFileSizeMD5 = Integer.parseInt(params[8]);// 大文件大小md5
										if (params.length > 9)
											updateFileSize = Integer.parseInt(params[9]);// 大文件大小
										if (params.length > 10)
											updateFileDate = params[10];// 大文件时间
										if (params.length > 11 && params[11].equals("yes"))
											applicationItemInfo.setUpdateDateColor(true);
										if (params.length > 12)
											applicationItemInfo.setUpdateText(params[12]);// 更新说明
										try {
											// 获取本地apk的md5值
											if (sourceDir.length() > 0) {
												// The local digest is looked up or computed only
												// when the server supplied an MD5 longer than 10
												// characters.
												if (siteMD5.length() > 10) {
													md5 = LocalAppMD5Cache.getInstance().getMd5(sourceDir);
													if (md5.length() == 0) {
														md5 = MD5Util.getMD5(sourceDir);
														if (md5.length() > 0) {
															LocalMD5Bean mymd5bean = new LocalMD5Bean();
															mymd5bean.setMD5(md5);
															mymd5bean.setPackageName(packageName);
															mymd5bean.setSourceDir(sourceDir);
															// 保存md5值
															LocalAppMD5Cache.getInstance().saveMD5(mymd5bean);
														}
													}
													// When the local digest equals the server one,
													// ignoring case, fields 4 to 6 replace the download
													// url and sizes and field 8 replaces the file size.
													// For example, with matching digests and params[8] =
													// 1024, updateFileSize becomes 1024 instead of the
													// field 9 value.
													if (md5.length() > 0 
															&& md5.equalsIgnoreCase(siteMD5)) {
														if (params.length > 4)
															downUrl = params[4];// 下载url
														if (params.length > 5)
															lastSize = params[5];// 文件大小
														if (params.length > 6)
															saveSize = params[6];// 保存到sd卡文件大小
														updateFileSize = updateFileSizeMD5;
													}
												}
											}
										} catch (Exception e) {
											// On error the item is kept, with an empty path and
											// md5.
											sourceDir  = "";
											md5 = "";
										}
										applicationItemInfo.setUpdateFlag(true);
										applicationItemInfo.setOverPassVisable(View.GONE);
										applicationItemInfo.setReviewVisable(-1);
										applicationItemInfo.setVersion(packageInfoList.get(i - 1).versionName);
										applicationItemInfo.setVersionCode(packageInfoList.get(i - 1).versionCode);
										applicationItemInfo.setPackageName(packageName);
										applicationItemInfo.setSysApp(!sysFlag);
										applicationItemInfo.setSourceDir(sourceDir);
										applicationItemInfo.setMD5(md5);
										applicationItemInfo.setLastSize(lastSize);
										applicationItemInfo.setSaveSize(saveSize);
										applicationItemInfo.setUpdateFileDate(updateFileDate);
										applicationItemInfo.setUpdateFileSize(updateFileSize);
										applicationItemInfo.setLog("暂无新版特性");
										applicationItemInfo.setLogMore(false);
										// 查询写入日志文件
										LocalAppLogBean logbean = LocalAppBeanCache
												.getInstance().getAppLogBean(packageName, versionCode);
										if (logbean != null) {
											applicationItemInfo.setLog(logbean.getLog());
											applicationItemInfo.setLogMore(hasLogMore(logbean.getLog()));
										}
										applicationItemInfo.setWebUrl(appUrl);
										if (!downUrl.startsWith("http://"))
											downUrl = "http://wap.appmarket.example"
													+ downUrl;
										applicationItemInfo.setFileUrl(downUrl);// 下载url
										applicationItemInfo.setLastVersion(lastVersion);// 新版本号

										// 设置icon									
										LocalAppIconBean myappicon = LocalAppBeanCache
												.getInstance()
												.getLocalAppIconBeanByPackageName(
														packageName);
										// Icon and label come from LocalAppBeanCache when present.
										// Otherwise they are loaded from PackageManager and saved
										// there for the next scan.
										if (myappicon == null || myappicon.getIcon() == null) {// 缓存不存在则重新获取
											applicationItemInfo
													.setIcon(packageManager
															.getApplicationIcon(applicationInfo));
											applicationItemInfo
													.setName(packageManager
															.getApplicationLabel(
																	applicationInfo)
															.toString());
											LocalAppIconBean mybean = new LocalAppIconBean();
											mybean.setPackageName(packageName);
											mybean.setName(applicationItemInfo
													.getName());
											mybean.setIcon(applicationItemInfo
													.getIcon());
											// 保存到缓存
											LocalAppBeanCache.getInstance()
													.saveAppIcon(mybean,
															true);
											// 从缓存中获取
										} else if (myappicon.getIcon() != null) {
											applicationItemInfo
													.setIcon(myappicon.getIcon());
											applicationItemInfo.setName(myappicon
													.getName());
										}
										// Overpass packages stay in the full list but are neither
										// counted nor added to the update list.
										if (packageNameOverPass
												.indexOf("|" + packageName
														+ "|") == -1){
											appupdate++;
                                            applicationUpdateItemInfoList.add(applicationItemInfo);
                                        }
									} else {// 无更新
										// Packages found in the combined list but not in the
										// version list take their page url from field 0 of
										// packageWebUrl. Their download url and new version stay
										// empty.
										if (sjlyFlag) {
											String appUrl = "";
											String downUrl = "";
											String lastVersion = "";
											String[] params = StringUtil
													.getUrlParam(
															packageWebUrl,
															packageName)
													.split("\\|");
											if (params.length > 0)
												appUrl = params[0];
											applicationItemInfo
													.setWebUrl(appUrl);// 官网页面url
											applicationItemInfo
													.setFileUrl(downUrl);// 下载url
											applicationItemInfo
													.setLastVersion(lastVersion);// 新版本号
											applicationItemInfo
													.setReviewEnable(true);
										} else {
											applicationItemInfo.setWebUrl("");// 官网页面url
											applicationItemInfo.setFileUrl("");// 下载url
											applicationItemInfo
													.setLastVersion("");// 新版本号
											applicationItemInfo
													.setReviewEnable(true);
										}
										applicationItemInfo.setVisable(-1);
										applicationItemInfo.setLog("");
										applicationItemInfo.setVersion(packageInfoList.get(i - 1).versionName);
										applicationItemInfo.setVersionCode(packageInfoList.get(i - 1).versionCode);
										applicationItemInfo.setPackageName(packageName);
										applicationItemInfo.setSysApp(!sysFlag);
										applicationItemInfo.setSourceDir(sourceDir);
										applicationItemInfo.setMD5(md5);
										applicationItemInfo.setUpdateFileDate("");
										applicationItemInfo.setUpdateFileSize(0);

										// 设置icon									
										LocalAppIconBean myappicon = LocalAppBeanCache
												.getInstance()
												.getLocalAppIconBeanByPackageName(
														packageName);
										if (myappicon == null || myappicon.getIcon() == null) {// 缓存不存在则重新获取
											applicationItemInfo
													.setIcon(packageManager
															.getApplicationIcon(applicationInfo));
											applicationItemInfo
													.setName(packageManager
															.getApplicationLabel(
																	applicationInfo)
															.toString());
											LocalAppIconBean mybean = new LocalAppIconBean();
											mybean.setPackageName(applicationItemInfo
													.getPackageName());
											mybean.setName(applicationItemInfo
													.getName());
											mybean.setIcon(applicationItemInfo
													.getIcon());
											// 保存到缓存
											LocalAppBeanCache.getInstance()
													.saveAppIcon(mybean, false);
											// 从缓存中获取
										} else if (myappicon.getIcon() != null) {
											applicationItemInfo
													.setIcon(myappicon.getIcon());
											applicationItemInfo.setName(myappicon
													.getName());
										}
									}
									// Each item that passed the checks goes into the full list,
									// and a LocalAppInfoBean copy is saved to LocalAppBeanCache,
									// whose app info was cleared before the loop.
									applicationItemInfoList
											.add(applicationItemInfo);// 应用列表
									// 保存应用信息
									LocalAppInfoBean appinfobean = new LocalAppInfoBean();
									appinfobean.setName(applicationItemInfo
											.getName());// 应用名称
									appinfobean.setMD5(applicationItemInfo
											.getMD5());// md5
									appinfobean.setFileUrl(applicationItemInfo
											.getFileUrl());// 文件url
									appinfobean.setNewVersion(applicationItemInfo
											.getLastVersion());// 新版本号
									appinfobean.setPackageName(applicationItemInfo
											.getPackageName());// packageid
									appinfobean.setVersion(applicationItemInfo
											.getVersion());// 当前版本
									appinfobean.setXmlUrl(applicationItemInfo
											.getWebUrl());// 官网页面url
									LocalAppBeanCache.getInstance()
											.saveAppInfo(appinfobean, false);
								}
							}
						} catch (Exception e) {
							// appName may still hold the previous package's label if the failure
							// came before this package's label was read.
							MyLog.log(
									"LocalAppCache.getLocalApplicationInfo",
									"LocalAppCache[" + appName
											+ "] getLocalApplicationInfo: "
											+ e.getMessage());
						}
					}
				}
				// Published after every full scan that walked packages, even when the list is
				// empty.
				AppConfig.getInstance().setOverPassPackagelist(overpassinfolist);

				// As in the string getters, the cached strings are overwritten only with non-empty
				// text.
				if (returnPackageValue.length() > 0)
					localPackage = returnPackageValue;
				if (returnVersionValue.length() > 0)
					localVersion = returnVersionValue;
				if (returnRequestValue.length() > 0)
					requestVersion = returnRequestValue;
				m_dirty = true;
			}
		}
		// Any appType other than MSGInfo.APP_UPDATE gets the full list.
		return appType == MSGInfo.APP_UPDATE ? applicationUpdateItemInfoList : applicationItemInfoList;
	}
	
	/**
	 * 通过打开页面packageid获取应用
	 * 
	 * @param packageID
	 *            页面packageid
	 * @return 要获取的应用
	 */
	public ApplicationItemInfo getApplicationItemInfoByPackageID(
			String packageID) {
		// Linear scan of the full list from the last getLocalApplicationInfo. It returns the first
		// item whose package name equals packageID, or null when none matches or the list was
		// cleared.
		ApplicationItemInfo bean = null;
		if (applicationItemInfoList != null) {
			int size = applicationItemInfoList.size();
			for (int i = 0; i < size; i++) {
				ApplicationItemInfo mybean = applicationItemInfoList.get(i);
				if (mybean.getPackageName().equals(packageID)) {
					bean = mybean;
					break;
				}
			}
		}
		return bean;
	}

	/**
	 * 通过大文件MD5获取应用
	 * 
	 * @param md5 md5
	 * @return 要获取的应用
	 */
	public ApplicationItemInfo getApplicationItemInfoByMD5(String md5) {
		// Linear scan comparing each item's stored md5 with equals; it returns the first match, or
		// null.
		ApplicationItemInfo bean = null;
		if (applicationItemInfoList != null) {
			int size = applicationItemInfoList.size();
			for (int i = 0; i < size; i++) {
				ApplicationItemInfo mybean = applicationItemInfoList.get(i);
				if (mybean.getMD5().equals(md5)) {
					bean = mybean;
					break;
				}
			}
		}
		return bean;
	}

	/**
	 * 获取apk路径
	 */
	public String getAppSourceDir(Context context, String packageName) {
		PackageInfo packinfo;
		String sourceDir = null;
		try {
			// Returns the installed apk path, or null when the package is not found; the lookup
			// failure is logged.
			packinfo = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			sourceDir = packinfo.applicationInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.log("LocalAppCache.getAppSourceDir", "getAppSourceDir Err:"
					+ e.getMessage());
		}
		return sourceDir;
	}

	/**
	 * 获取应用签名字符串
	 */
	public String getAppSignature(Context context, String packageName) {
		PackageInfo packinfo;
		String result = null;
		try {
			// Uses only the first signature and returns its toCharsString form, or null when the
			// package is not found.
			packinfo = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			// 找出应用签名字符串
			Signature signature = packinfo.signatures[0];
			result = signature.toCharsString();
		} catch (PackageManager.NameNotFoundException e) {
			MyLog
					.log("LocalAppCache.getAppSignature",
							"getAppSignature Err:" + e.getMessage());
		}
		return result;
	}

	/**
	 * 获取公钥字符串
	 */
	public static String getPublicKey(byte[] signature) {
		String result = null;
		try {
			// Parses the bytes as an X.509 certificate, then cuts the text between "modulus: " and
			// the next newline out of the public key's toString. It relies on that layout; a
			// certificate parsing error returns null.
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
			PublicKey publickey = cert.getPublicKey();
			String allKeys = publickey.toString();
			result = allKeys.substring(allKeys.indexOf("modulus: ") + 9, allKeys.indexOf("\n", allKeys.indexOf("modulus:")));
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	* 将字节数组转换成16进制的字符串
	*/
	private static String toHexString(byte[] b) {
		char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
		'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		// Two lowercase hex digits per byte, high nibble first. Masking with 0xf0 before the
		// unsigned shift handles negative bytes, so (byte)0xA5 gives "a5" and -1 gives "ff".
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
		sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
		sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * 获取签名的MD5
	 */
	public static String signatureMD5(Signature[] signatures) {
		String result = "";
		MessageDigest digest;
		try {
			// All signatures feed one digest, so the result is a single MD5 over their
			// concatenated bytes, rendered in hex by toHexString. A null array hashes no input,
			// and any exception leaves the result as "".
			digest = MessageDigest.getInstance("MD5");
			if (signatures != null) {
				for (Signature s : signatures) {
					digest.update(s.toByteArray());
				}
			}
			result = toHexString(digest.digest());
		} catch (Exception ex) {			
		}
		return result;
	}

	public int getAppUpdateCount(){
		// Not synchronized. It reads the count left by the last update-list build or by
		// setAppUpdateCount.
		return appupdate;
	}

	public synchronized void  setAppUpdateCount(int saveValue){
		// Negative values are clamped to 0.
		appupdate=saveValue<0?0:saveValue;
	}

    private boolean isSysPackage(String packageName) {
        boolean returnValue = false;
        // AppConfig's system string is split on '|' and each part is used as a prefix, so
        // "com.foo|com.bar" marks com.bar.app as system. An empty part between two pipes would
        // match every package.
        if (AppConfig.getInstance().getSysPackage().length() > 0) {
            String[] sysPackage = AppConfig.getInstance().getSysPackage()
                    .split("\\|");
            for (int i = 0; i < sysPackage.length; i++) {
                if (packageName.startsWith(sysPackage[i])) {
                    returnValue = true;
                    break;
                }
            }
        }
        return returnValue;
    }

	public static List<ResolveInfo> getInstalledApplications(Context context) {
		// Returns one ResolveInfo per launcher activity, so a package with several launcher
		// entries appears several times. It does not use the cached fields.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
	}

	// 日志超过35个字符或至少有两个换行时需要显示更多
	public static  boolean hasLogMore(String log){
		// log must be non-null. For "a\nb" the first pass removes the newline and the loop stops
		// before j reaches 1, giving false. For "a\nb\nc" the second pass runs with j=1 and
		// returns true.
		boolean returnValue=false;
		int logLen = log.length();
			if (logLen <= 35) {
				for (int j=0; j<5&&log.contains("\n");j++){
					log = log.replaceFirst("\n","");
					if (j>0){
						returnValue=true;
						break;
					}
				}
		}else
				returnValue=true;
		return returnValue;
	}
}
