/*
 * Persists APK file records in the "apkfile" SharedPreferences store and mirrors them in an
 * in-memory list. Each entry's key is a file path, and its value joins MD5, package, name, icon
 * path and signature with "=>". setContext must come before init, which save, delete, deleteAll
 * and the reload in getDownList call first. Reads go through getDownList, which rebuilds the list
 * from the store only while the static dirty flag is set. save and delete commit to the store and
 * then patch the list in place, while deleteAll and an unparsable save set the flag so the next
 * read reloads. Path and MD5 comparisons ignore case.
 */
package cn.com.zennerio.cache;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.zennerio.domian.APKFileInfo;
import cn.com.zennerio.utils.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LocalFileDB {
	private static LocalFileDB instance = new LocalFileDB();
	private ArrayList<APKFileInfo> DownCacheList;
	/**
	 * Static and initially true, so the first getDownList loads from the store; the flag is shared
	 * by every instance, not held per object.
	 */
	private static boolean m_dirty = true;

	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Position of each field in the "=>"-joined value; parseStringValue maps each split index to a
	 * setter through these.
	 */
	private int Num_md5 = 0;
	private int Num_packageID = 1;
	private int Num_apkName = 2;
	private int Num_apkIcon = 3;
	private int Num_singatrue = 4;

	public LocalFileDB() {
		DownCacheList = new ArrayList<APKFileInfo>();

	}

	public static LocalFileDB getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void init() {
		// Store and editor are fetched once and reused by every later call.
		if (preferences == null) {
			preferences = context.getSharedPreferences("apkfile",android.content.Context.MODE_APPEND);
		}

		if (editor == null) {
			SharedPreferences preferences = context.getSharedPreferences(
					"apkfile", android.content.Context.MODE_APPEND);
			editor = preferences.edit();
		}
	}

	public APKFileInfo parseStringValue(String value) {
		APKFileInfo bean = null;
		// "m1=>p1=>App=>/i.png=>s1" yields five fields set in order, and fields past index 4 are
		// ignored. String.split drops trailing empty fields, so with an empty icon path and
		// signature only three fields come back, and those two setters are never called.
		String[] fields = value.split("=>");
		// When every field is empty, as in the "=>=>=>=>" that save builds from five nulls, split
		// returns no fields and this method returns null.
		if (fields.length > 0) {
			bean = new APKFileInfo();
		}
		for (int i = 0; i < fields.length; i++) {
			if(i==Num_md5){
				bean.setMD5(fields[i]);
			}else{
				if(i==Num_packageID){
					bean.setPackageName(fields[i]);
				}else{
					if(i==Num_apkName){
						bean.setName(fields[i]);
					}else{
						if(i==Num_apkIcon){
							bean.setIconpath(fields[i]);
						}else{
							if(i==Num_singatrue){
								bean.setApksign(fields[i]);
							}
						}
					}
				}
			}
		}
		return bean;
	}

	public synchronized ArrayList<APKFileInfo> getDownList() {

		// While the flag is clear, the list is returned without reading the store.
		if (m_dirty) {
			try {
				init();
				// reload from preferences without keeping stale entries
				DownCacheList.clear();
				Map<String, String> map = new LinkedHashMap<String, String>();
				Iterator iterator = this.preferences.getAll().entrySet()
						.iterator();
				while (iterator.hasNext()) {
					Map.Entry mapEntry = (Map.Entry<String, String>) iterator
							.next();
					APKFileInfo bean=parseStringValue((String) mapEntry.getValue())	;
					if(bean!=null){
						// The preference key is the file path and becomes the record's path.
						bean.setPpath((String) mapEntry.getKey());
						DownCacheList.add(bean);
					}
				}
				// Reached only when the whole reload succeeds; an exception is swallowed and
				// leaves the flag set, so the next call reloads again.
				m_dirty = false;
			} catch (Exception e) {

			} finally {

			}

		}
		// Returns the live list itself, so callers see later patches from save and delete.
		return DownCacheList;


	}

	private void addList(APKFileInfo bean) {
		// Runs any pending reload first, so the patch applies to the full list. It then removes
		// records whose path equals the new one ignoring case, keeping one record per path.
		getDownList();
		if(DownCacheList==null){
			return;
		}
		for(int i=0;i<DownCacheList.size();i++){
			APKFileInfo mybean=DownCacheList.get(i);
			if(mybean!=null){
				if(mybean.getPpath()!=null){
					if(mybean.getPpath().equalsIgnoreCase(bean.getPpath() )){
						DownCacheList.remove(mybean);
						i--;
					}
				}
			}
		}

		if(DownCacheList!=null){
			 DownCacheList.add(bean);
		}

	}

	private void delList(String path) {
		// Same reload-then-remove order as addList, matching the path ignoring case.
		getDownList();
		if(DownCacheList==null){
			return;
		}
		for(int i=0;i<DownCacheList.size();i++){
			APKFileInfo mybean=DownCacheList.get(i);
			if(mybean!=null){
				if(mybean.getPpath()!=null){
					if(mybean.getPpath().equalsIgnoreCase(path )){
						DownCacheList.remove(mybean);
						i--;
					}
				}
			}
		}

	}

	public synchronized void save(String path, String md5,String packageID,String appName,String iconPath,String apkSign) {
		this.init();
		// Null arguments become empty strings, so the value always has five slots. The store is
		// committed before the list is patched.
		String value=StringUtil.getEmptyStringIfNull(md5)+"=>"+StringUtil.getEmptyStringIfNull(packageID)+"=>"+StringUtil.getEmptyStringIfNull(appName)+"=>"+StringUtil.getEmptyStringIfNull(iconPath)+"=>"+StringUtil.getEmptyStringIfNull(apkSign);
		this.editor.putString(path, value);
		this.editor.commit();
		APKFileInfo bean=parseStringValue(value);
		if(bean!=null){
			bean.setPpath(path);
			addList(bean);
		}else{
			// A value that parses to nothing cannot be patched in, so the list is marked for a
			// full reload instead.
			m_dirty=true;
		}

	}

	public synchronized void delete(String path) {
		this.init();
		// Null or empty paths are ignored, leaving the store and list untouched.
		if (path != null && path.length() > 0) {
			this.editor.remove(path);
			this.editor.commit();
			delList(path);
		}

	}

	public synchronized void deleteAll() {
		this.init();
		this.editor.clear();
		this.editor.commit();
		// With the store emptied, the dirty flag makes the next read rebuild the list from it
		// instead of keeping the old records.
		m_dirty=true;
	}

	/**
	 * These lookups hold the same lock as save and delete, and keep the last match, unlike the
	 * first-match scans in the other caches.
	 */
	public synchronized APKFileInfo getAPKFileInfo(String path) {
		// A null path becomes an empty string, so it matches only records whose path is empty.
		String wantedPath = StringUtil.getEmptyStringIfNull(path);
		APKFileInfo bean = null;
		getDownList();
		if(DownCacheList==null){
			return bean;
		}
		for(int i=0;i<DownCacheList.size();i++){
			APKFileInfo mybean=DownCacheList.get(i);
			if(mybean!=null){
				if(mybean.getPpath()!=null){
					if(mybean.getPpath().equalsIgnoreCase(wantedPath )){
						bean=mybean;
					}
				}
			}
		}
		return bean;
	}

	public synchronized APKFileInfo getAPKFileInfoByMD5(String md5){
		String wantedMd5 = StringUtil.getEmptyStringIfNull(md5);
		APKFileInfo bean = null;
		getDownList();
		if(DownCacheList==null){
			return bean;
		}
		// A null or empty MD5 returns null before the scan.
		if(wantedMd5.length()<=0){
			return bean;
		}
		for(int i=0;i<DownCacheList.size();i++){
			APKFileInfo mybean=DownCacheList.get(i);
			if(mybean!=null){
				if(mybean.getMD5()!=null){
					if(mybean.getMD5().equalsIgnoreCase(wantedMd5 )){
						bean=mybean;
					}
				}
			}
		}
		return bean;
	}

	public synchronized String getMD5(String path) {

		// Returns the MD5 of the last record whose path matches ignoring case, or an empty string
		// when nothing matches.
		String wantedPath = StringUtil.getEmptyStringIfNull(path);
		String returnValue = "";
		getDownList();
		if(DownCacheList==null){
			return returnValue;
		}
		for(int i=0;i<DownCacheList.size();i++){
			APKFileInfo mybean=DownCacheList.get(i);
			if(mybean!=null){
				if(mybean.getPpath()!=null){
					if(mybean.getPpath().equalsIgnoreCase(wantedPath )){
						returnValue=mybean.getMD5();
					}
				}
			}
		}
		return returnValue;
	}

	public synchronized String getPath(String md5) {
		// Returns the path of the last record whose MD5 matches ignoring case; a null or empty MD5
		// or no match gives an empty string.
		String wantedMd5=StringUtil.getEmptyStringIfNull(md5);
		String returnValue = "";
		getDownList();
		if(DownCacheList==null){
			return returnValue;
		}
		if(wantedMd5.length()<=0){
			return returnValue;
		}
		for(int i=0;i<DownCacheList.size();i++){
			APKFileInfo mybean=DownCacheList.get(i);
			if(mybean!=null){
				if(mybean.getMD5()!=null){
					if(mybean.getMD5().equalsIgnoreCase(wantedMd5 )){
						returnValue=mybean.getPpath();
					}
				}
			}
		}
		return returnValue;
	}

}
