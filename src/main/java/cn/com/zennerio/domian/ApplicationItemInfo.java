/*
 * Holds one app entry for lists and detail screens: name, package, version code and version text,
 * download and file data (URLs, MD5, sizes, source dir), display strings for sizes and dates, and
 * per-row UI state such as selection, log expansion and update flags. Most members are plain
 * getters and setters. getVersion, getLastVisable and getSaveVisable work their result out from
 * other fields, giving either a non-null string or an Android View visibility. The constructor
 * seeds saveSize, pinyin and the update fields with empty values, so those reads start from a
 * known state.
 */
package cn.com.zennerio.domian;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.Serializable;

public class ApplicationItemInfo implements Serializable {
	
	/**
	 * Fixed so that serialized instances stay readable across class changes; changing this value
	 * makes data serialized earlier fail to load.
	 */
	private static final long serialVersionUID = -738265888959292655L;
	private String fileUrl;
    private String name;
    private long time;
    private int versionCode;
    private String packageName;
    private String version;
    private String lastversion;
    private String appsize;
    private String lastSize;
    private String md5;
    private String pinyin;
    private long fileSize;
    private String webUrl;
    /**
     * Drawable is not Serializable, so this must be null whenever an instance is written with Java
     * serialization, or the write throws NotSerializableException.
     */
    private Drawable icon;
    private String[] permissions;
    private String saveSize;
    private int Visable;
    private int ReviewVisable;
    private boolean ReviewEnable;
    private String sourceDir;
    private boolean isSysApp;
    private int OverPassVisable;
    private String appdate;

    private String sortLetters;  //显示数据拼音的首字母
    private String log;
    private boolean logMore;
    private boolean isSelected;

    private int updateFileSize=0;
    private String updateFileDate="";//下载时间
    private boolean updateDateColor=false;
    private String updateText="";
    private boolean updateFlag=false;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public boolean isUpdateDateColor() {
        return updateDateColor;
    }

    public void setUpdateDateColor(boolean updateDateColor) {
        this.updateDateColor = updateDateColor;
    }

    public boolean isLogMore() {
        return logMore;
    }
    public void setLogMore(boolean logMore) {
        this.logMore = logMore;
    }
    public String getLog() {
        return log;
    }
    public void setLog(String log) {
        this.log = log;
    }
    /**
     * Gives saveSize, pinyin and the update text and date empty strings instead of null, so
     * callers can read them without null checks, and getSaveVisable compares lastSize against ""
     * until setSaveSize is called; version, lastversion and lastSize stay null.
     */
    public ApplicationItemInfo() {
    	saveSize="";
    	updateFileSize=0;
    	updateFileDate="";
    	updateDateColor=false;
    	updateText="";
    	pinyin="";
    	fileSize=0L;
    	updateFlag=false;

    }

    public String getSortLetters() {
        return sortLetters;
    }
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
    public boolean isSelected() {
        return isSelected;
    }
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
    public int getVisable() {
        return Visable;
    }
    public int getReviewVisable() {
        return ReviewVisable;
    }
    public boolean getReviewEnable() {
        return ReviewEnable;
    }
    /**
     * Returns GONE when there is no previous version text and VISIBLE otherwise: "" gives GONE,
     * "1.2" gives VISIBLE. lastversion starts out null and length() is called on it, so
     * setLastVersion must run first.
     */
    public int getLastVisable() {
        if(lastversion.length()==0){
            return View.GONE;
        }else{
            return View.VISIBLE;
        }
    }
    /**
     * Shows the saved-size view only when a previous size exists and differs from saveSize.
     * lastSize null gives GONE, "12MB" against "12MB" gives GONE, and "12MB" against the default
     * "" gives VISIBLE. The test is exact string equality, so "12MB" and "12 MB" count as
     * different.
     */
    public int getSaveVisable() {
        if(lastSize==null){
            return View.GONE;
        }else{
            if(lastSize.equals(saveSize)){
                return View.GONE;
            }else{
                return View.VISIBLE;
            }
        }
    }
    public void setVisable(int visable) {
        Visable = visable;
    }
    public void setReviewVisable(int reviewvisable) {
        ReviewVisable = reviewvisable;
    }
    public void setReviewEnable(boolean reviewenable) {
        ReviewEnable = reviewenable;
    }
    /**
     * Replaces a null version with "" and keeps it, so this and later calls return the same
     * non-null string.
     */
    public String getVersion() {
    	if(version==null)
    	{
    		version="";
    	}
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public String getLastVersion() {
        return lastversion;
    }
    public void setLastVersion(String lastversion) {
        this.lastversion = lastversion;
    }
    public Drawable getIcon() {
        return icon;
    }
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
    public String getPackageName() {
        return this.packageName;
    }
    public String getWebUrl() {
        return webUrl;
    }
    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
    public String getFileUrl() {
        return fileUrl;
    }
    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String[] getPermissions() {
        return permissions;
    }
    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }
    public void setOverPassVisable(int overPassVisable) {
        OverPassVisable = overPassVisable;
    }
    public int getOverPassVisable() {
        return OverPassVisable;
    }
    public String getSourceDir() {
        return this.sourceDir;
    }
    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }
    public String getMD5() {
        return this.md5;
    }
    public void setMD5(String md5) {
        this.md5 = md5;
    }
    public String getLastSize() {
        return lastSize;
    }
    public void setLastSize(String lastSize) {
        this.lastSize = lastSize;
    }
    public String getSaveSize() {
        return saveSize;
    }
    public void setSaveSize(String saveSize) {
        this.saveSize = saveSize;
    }
    public boolean isSysApp() {
        return this.isSysApp;
    }
    public void setSysApp(boolean sysApp) {
        this.isSysApp = sysApp;
    }

    public String getPinyin() {
        return pinyin;
    }

    public long getTime() {
        return time;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Returns the value it just stored, so a caller can set the time and use it in one expression.
     */
    public long setTime(long time) {
        this.time = time;
        return time;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(long fileSize){

        this.fileSize = fileSize;
    }

    public String getAppDate(){
        return this.appdate;
    }

    public void setAppDate(String appDate){
        this.appdate = appDate;
    }

    public String getAppsize(){
        return this.appsize;
    }

    public void setAppsize(String appsize){
        this.appsize = appsize;
    }

	public int getUpdateFileSize() {
		return updateFileSize;
	}

	public void setUpdateFileSize(int updateFileSize) {
		this.updateFileSize = updateFileSize;
	}

	public String getUpdateFileDate() {
		return updateFileDate;
	}

	public void setUpdateFileDate(String updateFileDate) {
		this.updateFileDate = updateFileDate;
	}

	public  boolean isUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag( boolean updateFlag) {
		this.updateFlag = updateFlag;
	}
    
}
