/*
 * Holds one shared list of MD5 records, each tied to a source directory and a package name, with
 * lookup and removal by either key. saveMD5 first removes records with the bean's source directory
 * and then appends it, keeping one record per non-null directory. All methods are synchronized on
 * the instance, so remove runs under the lock saveMD5 already holds.
 */
package cn.com.zennerio.cache;

import cn.com.zennerio.utils.MyLog;

import java.util.ArrayList;

public final class LocalAppMD5Cache {

	private static LocalAppMD5Cache instance = new LocalAppMD5Cache();
	private ArrayList<LocalMD5Bean> MD5List;

	public LocalAppMD5Cache() {
		MD5List = new ArrayList<LocalMD5Bean>();
	}

	public static LocalAppMD5Cache getInstance() {
		return instance;
	}

	/**
	 * Swaps in a new empty list, so the list stays non-null afterwards.
	 */
	public synchronized void clear() {
		MD5List = null;
		MD5List = new ArrayList<LocalMD5Bean>();
	}

	public synchronized void saveMD5(LocalMD5Bean bean) {
		// A bean with a null source directory skips the removal, because remove returns on null,
		// and is appended as is; several such beans can coexist.
		remove(bean.getSourceDir());
		MD5List.add(bean);
	}

	public synchronized void remove(String sourceDir) {
		if(sourceDir==null){
			return;
		}
		if(MD5List==null){
			return;
		}

			 try{
				 // The size is re-read each pass, and i steps back after a removal so the element
				 // shifted into slot i is still checked.
				 for(int i=0;i<MD5List.size();i++){
					 LocalMD5Bean mybean=MD5List.get(i);
					 if(mybean!=null){
						 if(mybean.getSourceDir()!=null){
							 if(mybean.getSourceDir().equals(sourceDir)){
									MD5List.remove(mybean);
									i--;
								}

						 }
					 }
				 }
			 }catch(Exception e){
				 MyLog.log("LocalMD5Cache_remove", e.getMessage());
			 }
	}

	/**
	 * Drops every record of the package, whatever its source directory.
	 */
	public synchronized void removeByPackage(String packageID) {
		if(packageID==null){
			return;
		}
		if(MD5List==null){
			return;
		}

			 try{
				 for(int i=0;i<MD5List.size();i++){
					 LocalMD5Bean mybean=MD5List.get(i);
					 if(mybean!=null){
						 if(mybean.getPackageName()!=null){
							 if(mybean.getPackageName().equals(packageID)){
									MD5List.remove(mybean);
									i--;
								}

						 }
					 }
				 }
			 }catch(Exception e){
				 MyLog.log("LocalMD5Cache_removeByPackage", e.getMessage());
			 }
	}

	/**
	 * Returns the MD5 of the first record for sourceDir, or an empty string when the argument is
	 * null or nothing matches.
	 */
	public synchronized String getMd5(String sourceDir) {
		String returnValue = "";
		if (MD5List == null) {
			return returnValue;
		}

		if (sourceDir == null) {
			return returnValue;
		}

		int iSize = MD5List.size();
		for (int i = 0; i < iSize; i++) {
			LocalMD5Bean mybean = MD5List.get(i);
			if (mybean != null) {
				if (mybean.getSourceDir() != null) {
					if (mybean.getSourceDir().equals(sourceDir)) {
						returnValue = mybean.getMD5();
						break;
					}
				}
			}
		}

		return returnValue;
	}

	/**
	 * Returns the first record for the package, or null.
	 */
	public synchronized LocalMD5Bean getLocalMD5BeanByPackage(String packageName) {
		LocalMD5Bean bean = null;
		if (MD5List == null) {
			return null;
		}

		if (packageName == null) {
			return null;
		}

		int iSize = MD5List.size();
		for (int i = 0; i < iSize; i++) {
			LocalMD5Bean mybean = MD5List.get(i);
			if (mybean != null) {
				if (mybean.getPackageName() != null) {
					if (mybean.getPackageName().equals(packageName)) {
						bean = mybean;
						break;
					}
				}
			}
		}

		return bean;
	}
}
