/*
 * Holds one APK's metadata as a mutable, serializable bean: names, file path, version, size and
 * date strings, icon as a Drawable or a local path, signature, MD5, pinyin and sort letters, plus
 * selection and install flags. Each member reads or writes only its own field, with no validation
 * or cross-field logic, so callers fill just the subset they need and unset fields keep their
 * defaults.
 */
package cn.com.zennerio.domian;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class APKFileInfo implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable while the field set remains compatible,
	 * instead of relying on a JVM-computed id.
	 */
	private static final long serialVersionUID = -738265888959292655L;
	private String name = null;
	private String pname = null;
	private String ppath = null;
	private String pinyin;
	// 版本号
	private String pversion = null;
	/**
	 * Read through isSelected and written through setSelected, so the accessor names do not carry
	 * the field's "is" prefix twice.
	 */
	private boolean isSelected;
	private boolean install;
	private String iconpath;
	private String apksign;
	// app的apk大小
	private String apksize;
	private String apkdate = null;
	private Drawable icon;
	private String sortLetters;
	/**
	 * Defaults to -1, unlike fileSize, which defaults to 0; nothing in this class keeps the two in
	 * step.
	 */
	private long currentExtraFileSize = -1;
	private String packageName;
	private String webUrl;

	private long time;
	/**
	 * A numeric size kept apart from the String apksize; setting one never updates the other.
	 */
	private long fileSize = 0l;

	/**
	 * Starts as an empty string rather than null, so getMD5 returns a non-null value until setMD5
	 * is given null.
	 */
	private String md5 = "";

	public long getCurrentExtraFileSize() {
		return currentExtraFileSize;
	}

	public void setCurrentExtraFileSize(long currentExtraFileSize) {
		this.currentExtraFileSize = currentExtraFileSize;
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

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPpath() {
		return ppath;
	}

	/**
	 * The accessor spells the name as ApkDate while the field is apkdate; both refer to the same
	 * value.
	 */
	public String getApkDate() {
		return apkdate;
	}

	public boolean getInstall() {
		return install;
	}

	public void setPpath(String ppath) {
		this.ppath = ppath;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getPversion() {
		return pversion;
	}

	public String getApksize() {
		return apksize;
	}
	
	public String getMD5(){
		return md5;
	}

	public void setApksize(String apksize) {
		this.apksize = apksize;
	}

	public void setPversion(String pversion) {
		this.pversion = pversion;
	}

	public void setApkDate(String apkdate) {
		this.apkdate = apkdate;
	}

	public void setInstall(boolean install) {
		this.install = install;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
	public long getFileSize(){
		return fileSize;
	}
	public void setFileSize(long fileSize){
		this.fileSize = fileSize;
	}
	public void setMD5(String md5){
		this.md5 = md5;
	}

	public String getPinyin() {
		return pinyin;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Unlike most setters here, this one returns the value it stored, so a call can be used inline
	 * as an expression.
	 */
	public String setPinyin(String pinyin) {
		this.pinyin=pinyin;
		return pinyin;
	}

	/**
	 * Returns the stored value, like setPinyin, so the call can be chained into an assignment or
	 * argument.
	 */
	public long setTime(long time) {
		this.time=time;
		return time;
	}

	public String getApksign() {
		return apksign;
	}

	public void setApksign(String apksign) {
		this.apksign = apksign;
	}
	/**
	 * 获取本地设置的ICON
	 */
	public String getIconpath() {
		return iconpath;
	}

	public void setIconpath(String iconpath) {
		this.iconpath = iconpath;
	}
}
