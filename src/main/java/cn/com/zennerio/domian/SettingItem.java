/*
 * Holds the app's setting switches (display and image mode, download and install options, and
 * limits on download tasks and threads) in one shared object that is created lazily. Callers get
 * that object from getInstance and read or write each value through its getter and setter. Only
 * isShowIcon derives its answer, from isSimple and isWifi, and no setter checks or limits what it
 * stores.
 */
package cn.com.zennerio.domian;

import java.io.Serializable;

public class SettingItem implements Serializable{

    /**
     * Fixed version id for the serialized form, so saved copies stay readable while the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Static, so Java serialization never writes it; only the flags and counts of the object
     * itself are saved.
     */
    private static SettingItem instance;

	// 设置-系统设置-显示模式 true为简单模式,false为专家模式。
	private boolean isSimple;

	// 设置-系统设置-无图模式 true为有图模式,false为无图模式。
	private boolean isWifi;

	// 设置-系统设置-仅wifi没网提示
	private boolean isShowIcon;

	// 设置-下载管理-仅WiFi下下载应用
	private boolean isOnlyWifiDownload;

	// 设置-下载管理-下载完毕安装后删除安装包
	private boolean isInstallAfterDel;

	// 设置-下载管理-下载完毕后提示安装
	private boolean isDownloadAfterPromptInstall;

	// 设置-下载管理-下载完毕后提示设置铃声
	private boolean isDownloadAfterPromptAudio;

	// 设置-下载管理-显示下载进度
	private boolean isShowDownloadProgress;
	
	//设置-评论-快捷安装
	private boolean isQuickInstall;
	
	//设置-下载管理-使用手机网页版下载
	private boolean isUsePhoneWebDownload;
	
	//设置-应用管理-显示可升级数目
	private boolean isShowCanUpdateCount;
	
	//设置-下载管理-同时下载任务数
	private int maxDonwloadTaskCount;
	
	//设置-下载管理-下载线程数
	private int maxDownloadThreadCount;
	
	/**
	 * Creates the object on the first call and returns that same object after that. A new object
	 * starts with Java defaults, so every flag is false and both counts are 0 until a setter runs.
	 */
	public static SettingItem getInstance(){
		if(instance==null){
			instance=new SettingItem();
		}
		return instance;
		
	}

	public boolean isSimple() {
		return isSimple;
	}

	public void setSimple(boolean isSimple) {
		this.isSimple = isSimple;
	}

	public boolean isWifi() {
		return isWifi;
	}

	public void setWifi(boolean isWifi) {
		this.isWifi = isWifi;
	}

	public boolean isShowIcon() {
		// Result comes from isSimple and isWifi: expert mode (isSimple false) gives true whatever
		// isWifi holds, while simple mode returns isWifi, e.g. isSimple true and isWifi false
		// gives false.
		return !isSimple?true:isWifi;
	}

	public void setShowIcon(boolean isShowIcon) {
		this.isShowIcon = isShowIcon;
	}

	public boolean isOnlyWifiDownload() {
		return isOnlyWifiDownload;
	}

	public void setOnlyWifiDownload(boolean isOnlyWifiDownload) {
		this.isOnlyWifiDownload = isOnlyWifiDownload;
	}

	public boolean isInstallAfterDel() {
		return isInstallAfterDel;
	}

	public void setInstallAfterDel(boolean isInstallAfterDel) {
		this.isInstallAfterDel = isInstallAfterDel;
	}

	public boolean isDownloadAfterPromptInstall() {
		return isDownloadAfterPromptInstall;
	}

	public void setDownloadAfterPromptInstall(boolean isDownloadAfterPromptInstall) {
		this.isDownloadAfterPromptInstall = isDownloadAfterPromptInstall;
	}

	public boolean isDownloadAfterPromptAudio() {
		return isDownloadAfterPromptAudio;
	}

	public void setDownloadAfterPromptAudio(boolean isDownloadAfterPromptAudio) {
		this.isDownloadAfterPromptAudio = isDownloadAfterPromptAudio;
	}

	public boolean isShowDownloadProgress() {
		return isShowDownloadProgress;
	}

	public void setShowDownloadProgress(boolean isShowDownloadProgress) {
		this.isShowDownloadProgress = isShowDownloadProgress;
	}

	public boolean isQuickInstall() {
		return isQuickInstall;
	}

	public void setQuickInstall(boolean isQuickInstall) {
		this.isQuickInstall = isQuickInstall;
	}
	
	public boolean isUsePhoneWebDownload() {
		return isUsePhoneWebDownload;
	}

	public void setUsePhoneWebDownload(boolean isUsePhoneWebDownload) {
		this.isUsePhoneWebDownload = isUsePhoneWebDownload;
	}

	public boolean isShowCanUpdateCount() {
		return isShowCanUpdateCount;
	}

	public void setShowCanUpdateCount(boolean isShowCanUpdateCount) {
		this.isShowCanUpdateCount = isShowCanUpdateCount;
	}

	/**
	 * Returns whatever int was last set, 0 if none; the setter accepts any value, including zero
	 * or negatives.
	 */
	public int getMaxDonwloadTaskCount() {
		return maxDonwloadTaskCount;
	}

	public void setMaxDonwloadTaskCount(int maxDonwloadTaskCount) {
		this.maxDonwloadTaskCount = maxDonwloadTaskCount;
	}

	public int getMaxDownloadThreadCount() {
		return maxDownloadThreadCount;
	}

	public void setMaxDownloadThreadCount(int maxDownloadThreadCount) {
		this.maxDownloadThreadCount = maxDownloadThreadCount;
	}

}
