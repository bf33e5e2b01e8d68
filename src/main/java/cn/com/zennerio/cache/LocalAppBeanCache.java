/*
 * Keeps four in-memory lists: app icons, app info and app logs keyed by package name, and
 * downloaded APK records keyed by path, package or MD5. They are reached through the shared
 * instance from getInstance. Each kind follows one pattern: a save that can first remove entries
 * with the same key and then appends, a clear that removes every match, and a lookup that returns
 * the first match. All methods are synchronized on the instance, so a save calling its clear
 * re-enters the lock it already holds. Whole-list clears set the list to null; the next save of
 * that kind recreates it, and lookups on a null list return null or an empty string.
 */
package cn.com.zennerio.cache;

import cn.com.zennerio.domian.APKFileInfo;
import cn.com.zennerio.utils.MyLog;

import java.util.ArrayList;

public final class LocalAppBeanCache {

	/**
	 * Created eagerly when the class loads and handed out by getInstance; the public constructor
	 * still lets other code build separate instances with their own lists.
	 */
	private static LocalAppBeanCache instance = new LocalAppBeanCache();
	private ArrayList<LocalAppIconBean> locaAppIconList;
	private ArrayList<LocalAppInfoBean> locaAppInfoList;
	private ArrayList<LocalAppLogBean> locaAppLogList;
	private ArrayList<APKFileInfo> downloadFileList;



	public LocalAppBeanCache() {

		locaAppIconList=new ArrayList<LocalAppIconBean>();
		locaAppInfoList=new ArrayList<LocalAppInfoBean>();
		locaAppLogList=new ArrayList<LocalAppLogBean>();
		downloadFileList=new ArrayList<APKFileInfo>();

	}

	public static LocalAppBeanCache getInstance() {
		return instance;
	}

	//应用图标
	public synchronized void saveAppIcon(LocalAppIconBean bean,boolean checkCache){//保存APP信息到缓存
		if(locaAppIconList==null){
			locaAppIconList=new ArrayList<LocalAppIconBean>();
		}

		// With checkCache true, every icon with the same package name is removed before the
		// append, so the first-match lookup finds this bean. With false the bean is appended
		// beside any older one, and the lookup keeps returning the older entry. A null bean makes
		// getPackageName throw; the exception is caught and logged, and nothing is added.
		if(checkCache){//clearCheck
			try{
				clearAppIconCache(bean.getPackageName());
				locaAppIconList.add(bean);
			}catch(Exception e){
				MyLog.log("LocalAppBeanCache_saveAppIcon", e.getMessage());
			}

		}else{
			locaAppIconList.add(bean);
		}
	}
	 public synchronized	void clearAppIconCache(String packageName){//清除
		 if(locaAppIconList==null){
				return;
			}

			try{
				if(locaAppIconList!=null&&locaAppIconList.size()>0){
					// The size is re-read on each pass because the list shrinks. Stepping i back
					// after a removal re-checks slot i, which now holds the next element: with
					// matches at indexes 2 and 3, removing index 2 shifts the second match into 2,
					// and it is still checked.
					for(int i=0;i<locaAppIconList.size();i++){
						LocalAppIconBean mybean=locaAppIconList.get(i);
						if(mybean!=null){
							if(mybean.getPackageName()!=null){
								// Entries with a null package name are never removed, and a null
								// argument matches nothing because equals(null) is false.
								if(mybean.getPackageName().equals(packageName)){
									locaAppIconList.remove(mybean);
									i--;
								}
							}
						}
					}
				}

			}catch(Exception e){
				MyLog.log("LocalAppBeanCache_clearAppIconCache", e.getMessage());
			}
	 }

	 /**
	  * Returns the first icon whose package name equals the argument, or null for a null list, an
	  * empty list or no match. The size is read once because nothing is removed during the scan.
	  */
	 public synchronized LocalAppIconBean getLocalAppIconBeanByPackageName(String packageName){

		 LocalAppIconBean bean=null;
			if(locaAppIconList==null){
				return bean;
			}

			if(locaAppIconList!=null&&locaAppIconList.size()>0){
				int iSize=locaAppIconList.size();
				for(int i=0;i<iSize;i++){
					LocalAppIconBean mybean=locaAppIconList.get(i);
					if(mybean!=null){
						if(mybean.getPackageName()!=null){
							if(mybean.getPackageName().equals(packageName)){
								bean=mybean;
								break;
							}
						}
					}
				}
			}

			return bean;
	 }

	 //应用信息
		public synchronized void saveAppInfo(LocalAppInfoBean bean,boolean checkCache){//保存APP信息到缓存
			// After clearAppInfoCache() has nulled the list, this recreates it so saving still
			// works.
			if(locaAppInfoList==null){
				locaAppInfoList=new ArrayList<LocalAppInfoBean>();
			}

			// Same replace-then-append rule as for icons; a null bean is logged and skipped.
			if(checkCache){//clearCheck
				try{
					clearAppInfoCache(bean.getPackageName());
					locaAppInfoList.add(bean);
				}catch(Exception e){
					MyLog.log("LocalAppBeanCache_saveAppInfo", e.getMessage());
				}

			}else{
				locaAppInfoList.add(bean);
			}
		}
		 public synchronized	void clearAppInfoCache(String packageName){//清除
			 if(locaAppInfoList==null){
					return;
				}

				try{
					if(locaAppInfoList!=null&&locaAppInfoList.size()>0){
						for(int i=0;i<locaAppInfoList.size();i++){
							LocalAppInfoBean mybean=locaAppInfoList.get(i);
							if(mybean!=null){
								if(mybean.getPackageName()!=null){
									if(mybean.getPackageName().equals(packageName)){
										locaAppInfoList.remove(mybean);
										i--;
									}
								}
							}
						}
					}

				}catch(Exception e){
					MyLog.log("LocalAppBeanCache_clearAppInfoCache", e.getMessage());
				}
		 }
		 public synchronized LocalAppInfoBean getLocalAppInfoBeanByPackageName(String packageName){

			 LocalAppInfoBean bean=null;
				if(locaAppInfoList==null){
					return bean;
				}

				if(locaAppInfoList!=null&&locaAppInfoList.size()>0){
					int iSize=locaAppInfoList.size();
					for(int i=0;i<iSize;i++){
						LocalAppInfoBean mybean=locaAppInfoList.get(i);
						if(mybean!=null){
							if(mybean.getPackageName()!=null){
								if(mybean.getPackageName().equals(packageName)){
									bean=mybean;
									break;
								}
							}
						}
					}
				}

				return bean;
		 }
		 /**
		  * Returns the XML URL of the first entry for the package, which may itself be null. It
		  * returns an empty string when there is no list or no match.
		  */
		 public synchronized String getWebUrl(String packageName){
			 String resultValue="";

				if(locaAppInfoList==null){
					return resultValue;
				}

				if(locaAppInfoList!=null&&locaAppInfoList.size()>0){
					int iSize=locaAppInfoList.size();
					for(int i=0;i<iSize;i++){
						LocalAppInfoBean mybean=locaAppInfoList.get(i);
						if(mybean!=null){
							if(mybean.getPackageName()!=null){
								if(mybean.getPackageName().equals(packageName)){
									resultValue=mybean.getXmlUrl();
									break;
								}
							}
						}
					}
				}

				return resultValue;
		 }
		 /**
		  * Empties and then nulls the list; lookups then return null or an empty string until the
		  * next saveAppInfo recreates it.
		  */
		 public synchronized void clearAppInfoCache(){//清除
			 if(locaAppInfoList!=null){
				 locaAppInfoList.clear();
			 }
			 locaAppInfoList=null;
		 }

		 //应用日志
		 	public synchronized void saveAppLog(LocalAppLogBean bean,boolean checkCache){//保存APP信息到缓存
				if(locaAppLogList==null){
					locaAppLogList=new ArrayList<LocalAppLogBean>();
				}

				// Log entries are keyed by package name and version code together. Saving version
				// 3 of a package with checkCache replaces only its version 3 entry and leaves
				// version 2 in place.
				if(checkCache){//clearCheck
					try{
						clearAppLogCache(bean.getPackageName(),bean.getVersionCode());
						locaAppLogList.add(bean);
					}catch(Exception e){
						MyLog.log("LocalAppBeanCache_saveAppLog", e.getMessage());
					}

				}else{
					locaAppLogList.add(bean);
				}
			}
			 public synchronized	void clearAppLogCache(String packageName,int versionCode){//清除
				 if(locaAppLogList==null){
						return;
					}

					try{
						if(locaAppLogList!=null&&locaAppLogList.size()>0){
							for(int i=0;i<locaAppLogList.size();i++){
								LocalAppLogBean mybean=locaAppLogList.get(i);
								if(mybean!=null){
									if(mybean.getPackageName()!=null){
										// Both parts must match; an entry for the same package
										// with another version code stays.
										if(mybean.getPackageName().equals(packageName)&&mybean.getVersionCode()==versionCode){
											locaAppLogList.remove(mybean);
											i--;
										}
									}
								}
							}
						}

					}catch(Exception e){
						MyLog.log("LocalAppBeanCache_clearAppLogCache", e.getMessage());
					}
			 }
			 /**
			  * Returns the first log entry matching both package name and version code, or null.
			  */
			 public synchronized LocalAppLogBean getAppLogBean(String packageName,int versionCode){

				 LocalAppLogBean bean=null;
					if(locaAppLogList==null){
						return bean;
					}

					if(locaAppLogList!=null&&locaAppLogList.size()>0){
						int iSize=locaAppLogList.size();
						for(int i=0;i<iSize;i++){
							LocalAppLogBean mybean=locaAppLogList.get(i);
							if(mybean!=null){
								if(mybean.getPackageName()!=null){
									if(mybean.getPackageName().equals(packageName)&&mybean.getVersionCode()==versionCode){
										bean=mybean;
										break;
									}
								}
							}
						}
					}

					return bean;
			 }
			 /**
			  * Empties and nulls the log list, as the app-info clear does.
			  */
			 public synchronized void clearAppLogCache(){//清除
				 if(locaAppLogList!=null){
					 locaAppLogList.clear();
				 }
				 locaAppLogList=null;
			 }

			 //下载的APK
			  public synchronized void saveDownloadFileInfo(APKFileInfo bean){//保存APP信息到缓存
					// Download records are appended with no duplicate check, so one path or
					// package can appear several times until a clear removes them all.
					if(downloadFileList==null){
						downloadFileList=new ArrayList<APKFileInfo>();
					}
		  				downloadFileList.add(bean);

				}
			  public synchronized	void clearFileCacheByPackageName(String packageName){//清除
				 // Unlike the other clears, a null list is replaced by an empty one rather than
				 // left null; there is then nothing to remove.
				 if(downloadFileList==null){
						downloadFileList=new ArrayList<APKFileInfo>();
					}

					try{
						if(downloadFileList!=null&&downloadFileList.size()>0){
							for(int i=0;i<downloadFileList.size();i++){
								APKFileInfo mybean=downloadFileList.get(i);
								if(mybean!=null){
									if(mybean.getPackageName()!=null){
										if(mybean.getPackageName().equals(packageName)){
											downloadFileList.remove(mybean);
											i--;
										}
									}
								}
							}
						}

					}catch(Exception e){
						MyLog.log("LocalAppBeanCache_clearFileCacheByPackageName", e.getMessage());
					}
			  }
			  /**
			   * Removes every record whose path equals filePath exactly (case-sensitive); records
			   * with a null path stay.
			   */
			  public synchronized	void clearFileCacheByFilPath(String filePath){//清除
					 if(downloadFileList==null){
							downloadFileList=new ArrayList<APKFileInfo>();
						}

						try{
							if(downloadFileList!=null&&downloadFileList.size()>0){
								for(int i=0;i<downloadFileList.size();i++){
									APKFileInfo mybean=downloadFileList.get(i);
									if(mybean!=null){
										if(mybean.getPpath()!=null){
											if(mybean.getPpath().equals(filePath)){
												downloadFileList.remove(mybean);
												i--;
											}
										}
									}
								}
							}

						}catch(Exception e){
							MyLog.log("LocalAppBeanCache_clearFileCacheByFileName", e.getMessage());
						}
				  }
			 /**
			  * Returns the first record whose path equals filePath, or null when the list is null
			  * or nothing matches.
			  */
			 public synchronized APKFileInfo getFileCacheBeanByFilePath(String filePath){

				  APKFileInfo bean=null;
					if(downloadFileList==null){
						return bean;
					}

					if(downloadFileList!=null&&downloadFileList.size()>0){
						int iSize=downloadFileList.size();
						for(int i=0;i<iSize;i++){
							APKFileInfo mybean=downloadFileList.get(i);
							if(mybean!=null){
								if(mybean.getPpath()!=null){
									if(mybean.getPpath().equals(filePath)){
										bean=mybean;
										break;
									}
								}
							}
						}
					}

					return bean;
			 }
			 public synchronized APKFileInfo getFileCacheBeanByMD5(String md5){

				  APKFileInfo bean=null;
				  // A null or empty MD5 returns null before any scan, so records with an empty MD5
				  // are never returned.
				  if(md5==null||md5.length()==0){
					  return bean;
				  }
					if(downloadFileList==null){
						return bean;
					}

					if(downloadFileList!=null&&downloadFileList.size()>0){
						int iSize=downloadFileList.size();
						for(int i=0;i<iSize;i++){
							APKFileInfo mybean=downloadFileList.get(i);
							if(mybean!=null){
								if(mybean.getMD5()!=null){
									if(mybean.getMD5().equals(md5)){
										bean=mybean;
										break;
									}
								}
							}
						}
					}

					return bean;
			 }
}
