/*
 * Keeps app-wide runtime state in one lazily created singleton that callers reach through
 * getInstance. The state covers device and network facts, cache and sync intervals, UI
 * preferences, notification counters, cached category lists, a shared thread pool and a lazily
 * built Tencent SDK handle. The class holds all of this in memory only, so every field starts from
 * its initializer in each new process. Most members are plain getters and setters, but some adjust
 * values on the way in or out. String getters pass through getEmptyStringIfNull, getImageSaveDir
 * fills a default lazily, counter setters clamp at zero, and getAllMessageCount and isProxy
 * combine several fields. Device and network setters are synchronized on the singleton, while most
 * other accessors take no lock.
 */
package cn.com.zennerio.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import cn.com.zennerio.domian.AppType;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.domian.OverPassInfo;
import cn.com.zennerio.domian.SettingItem;

import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p> App的配置类，负责App内部数据的存放获取</p>
 * 
 */
public final class AppConfig
{
    /**
     * Set on the first getInstance call. Because the constructor is private, getInstance is the
     * only way to obtain an AppConfig.
     */
    private static AppConfig instance;
    
    private String email;  //用户名称
    
    private Drawable initBg;

    /**
     * Read and written only through the synchronized getIsInit and setIsInit, so both lock on the
     * singleton.
     */
    private boolean isInit = false;

    private boolean updateNotiForPush = true;

    /**
     * Exposed as getMaxDownSize and setMaxDownSize rather than under its own name. Both are
     * synchronized and the default is 5.
     */
    private int filesize = 5;
    
    private String userHeadIcon; //用户头像
    private String userBackgroundIcon; // 用户书皮背景
    private boolean isShowSquareFloat; //是否显示广场最新微店的显示
    /**
     * 是否显示 五星等级评分与金币获取
     */
    private boolean isShowUploadCheck = true;

    private boolean isSkinColorNotificationBar; // 是否开启主题色为默认色后.通知栏恢复默认
    
    private int maxDisplayNum;

    /**
     * Stays null until the first getImageSaveDir call fills it with a default path.
     */
    private String imageSaveDir;
    
    private boolean isNetConnetion = true;

    private boolean isExistsSDCard = true;

    /**
     * Returned by getSoftVersion. No setter exists in this class, so it keeps this initial value.
     */
    private String softVersion = "2.0.4";  //当前客户端版本

    /**
     * Returned as-is by getSetupID. There is no setter, and unlike softVersion it is not passed
     * through getEmptyStringIfNull.
     */
    private String setupID = "sjly2.0.4(QQ)";

    private int versionCode = 90;

    private String phoneSn = "";

    private String phoneNum = "";

    private int phoneWidth = 0;

    private int phoneHeight = 0;

    private String cmNetType = "";

    private String phoneNetType = "";

    private String overPassPackageName = "";

    private ArrayList<OverPassInfo> overPassPackagelist;

    /**
     * Parsed once from the string Build.VERSION.SDK when the singleton is constructed.
     * getDeviceBuildVersion instead reads Build.VERSION.SDK_INT on every call.
     */
    private int sdkLevel = Integer.valueOf(Build.VERSION.SDK);

    private String androidSDK = Build.VERSION.RELEASE;

    /**
     * 10*60*1000 = 600,000 ms.
     */
    private long listCacheTime = 10*60*1000; // 初始化10分钟
    
    /**
     * 30*60*1000 = 1,800,000 ms.
     */
    private long detailCacheTime = 30*60*1000; // 初始化30分钟
    
    /**
     * 24*60*60*1000*2 = 172,800,000 ms, or 48 hours. The product is computed in int before
     * widening to long, which works because it stays below 2,147,483,647. Any product longer than
     * 24 days would wrap in that int step.
     */
    private long clientCheckTime = 24*60*60*1000*2; // 24*60*60*1000*2
    
    /**
     * 60*5*1000 = 300,000 ms.
     */
    private long rsyncMessageTime = 60*5*1000; // 每5分钟
    
    /**
     * 10*1024 = 10,240. It is read by getDownBuffer but written by setBuffer, so the setter name
     * does not match the field.
     */
    private int downBuffer = 10*1024;

    private boolean isNewVersion = false;

    private boolean isNewDetailVersion = false;

    private boolean isUpdateVersion = false;

    private boolean isClear = false;

    private boolean yunDown = true;

    private boolean yunDownRunning = false;

    private boolean yunBind = false;

    // 是否发送日志
    private boolean logSend = false;

    // 是否进行浏览器缓存
    private boolean doWebCache = true;

    //WebView字体颜色
    private String doDateColor = "FF5151";

    private String sysPackage = "";

    private boolean recordRecycle = false;

    /**
     * Stays at -1 until setBack_color stores another value.
     */
    private int back_color=-1;
    // 消息
    private int messageCount = 0;
    //@消息
    private int aiteCount = 0;
    //评论消息
    private int upReviewCount = 0;
    // 列表高度偏移量,默认50
	private int offset =50 ;
	// 应用分类
	private ArrayList<Item> list;
	//系统应用分类
    private int uninstall_sort = MSGInfo.Sort_Name;
    // 更新分类
	private int update_sort = MSGInfo.Sort_Time;
	//分享应用分类
	private int local_file_sort = MSGInfo.Sort_Time;
	//是否使用系统亮度
	private boolean systemBrightness = true;
	
	private boolean checkClientVersion =false;
	
	private int listPicCount=1;
	//  是否开启手机和收藏的同步功能
	private boolean rsyncFav=false;
	
	//视频帐号密码的登录机制
	private boolean loginRating=false;
	
	//  非wifi网络情况下是否显示列表里的配图
	private boolean showListPicNotWifi =false;
	
	//  执行线程池
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	
	//是否断网时启动搜索栏
	private boolean showSearchConnect = true;
	//是否WebView打开网页
	private boolean webByExplor = false; 
	//是否提示升级应用
	private boolean isPromptApp = true;
	
	// 消息个数
	// 私信
	private int privateMessageCount = 0;
	// 发现
	private int faxianCount = 0;
	// 粉丝
	private int fensiCount = 0;
	
	// 好友 - 其他
	private int haoyouContent = 0;
	
	// 鲜花
	private int flowerCount = 0;
	
	/**
	 * Holds all names as a single string and stays null until setCanUpdateAppNames is called.
	 */
	private String canUpdateAppNames;
	
	/**
	 * Stored by reference, since setLists assigns the caller's list directly. Later changes the
	 * caller makes to that list show through getLists.
	 */
	private ArrayList<ArrayList<AppType>> lists;//列表的所有数据
	private ArrayList<ArrayList<AppType>> allAppTypes;
	
	/**
	 * Tracked separately from whether lists or allAppTypes are non-null, so whoever fills those
	 * lists must also call setAppTypesInit.
	 */
	private boolean appTypesInit = false;//appTypes是否初始化
	
	//发现中的 搜索 
	private int faxianTagCount=3;
	
	
	/**
	 * Null until getTencent builds it or setTencent assigns it.
	 */
	private Tencent mTencent ;													  
	
	
	
	
	/**
	 * 获取生产版本信息
	 * @return
	 */
	public int getDeviceBuildVersion(){
		// Reads the live int field on each call rather than the value cached in sdkLevel.
		return Build.VERSION.SDK_INT;
	}
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserHeadIcon() {
		return userHeadIcon;
	}

	public void setUserHeadIcon(String userHeadIcon) {
		this.userHeadIcon = userHeadIcon;
	}

	public String getUserBackgroundIcon() {
		return userBackgroundIcon;
	}

	public void setUserBackgroundIcon(String userBackgroundIcon) {
		this.userBackgroundIcon = userBackgroundIcon;
	}

	public boolean isShowSquareFloat() {
		return isShowSquareFloat;
	}

	public void setShowSquareFloat(boolean isShowSquareFloat) {
		this.isShowSquareFloat = isShowSquareFloat;
	}

	public boolean isShowUploadCheck() {
		return isShowUploadCheck;
	}

	public void setShowUploadCheck(boolean isShowUploadCheck) {
		this.isShowUploadCheck = isShowUploadCheck;
	}

	public boolean isSkinColorNotificationBar() {
		return isSkinColorNotificationBar;
	}

	public void setSkinColorNotificationBar(boolean isSkinColorNotificationBar) {
		this.isSkinColorNotificationBar = isSkinColorNotificationBar;
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AppConfig getInstance()
    {
        if (instance == null)
        {
            instance = new AppConfig();
        }
        return instance;
    }
    
    
	private AppConfig()
	{
		
	}

	/**
	 * 获取存放图片的路径, 优先获取SDCard的路径
	 * 
	 * @return 存放图片的路径
	 */
    public String getImageSaveDir()
    {
        // TextUtils.isEmpty is true for both null and "". So after setImageSaveDir(null) or
        // setImageSaveDir(""), the next call stores and returns the external storage root path.
        if (TextUtils.isEmpty(imageSaveDir))
        {
            imageSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return imageSaveDir;
    }
    
    public void setImageSaveDir(String imageSaveDir)
    {
        this.imageSaveDir = imageSaveDir;
    }

	public int getPrivateMessageCount()
	{
		return privateMessageCount;
	}

	public int getFaxianCount()
	{
		return faxianCount;
	}
	public void setPrivateMessageCount(int privateMessageCount)
	{
		// Negative input is clamped to zero: setPrivateMessageCount(-2) stores 0 and
		// setPrivateMessageCount(7) stores 7. Every counter setter below follows the same rule, so
		// getAllMessageCount never adds a negative term.
		this.privateMessageCount = privateMessageCount < 0 ? 0 : privateMessageCount;
	}

	public void setFaxianCount(int faxianCount)
	{
		this.faxianCount = faxianCount < 0 ? 0 : faxianCount;
	}

	public void setFensiCount(int fensiCount)
	{
		this.fensiCount = fensiCount < 0 ? 0 : fensiCount;
	}

	public void setFlowerCount(int flowerCount)
	{
		this.flowerCount = flowerCount < 0 ? 0 : flowerCount;
	}
	
	public int getFaxianTagCount()
	{
		return faxianTagCount;
	}
	/**
	 * haoyouContent is clamped like the other counters but is not one of the terms summed by
	 * getAllMessageCount.
	 */
	public void setHaoYouContent(int haoyouContent)
	{
		this.haoyouContent = haoyouContent < 0 ? 0 : haoyouContent;
	}

	public int getHaoYouContent()
	{
		return haoyouContent;
	}

	public void setAiteCount(int aiteCount) {
		this.aiteCount = aiteCount < 0 ? 0 : aiteCount;
	}
	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount < 0 ? 0 : messageCount;
	}
	public void setUpReviewCount(int upReviewCount) {
		this.upReviewCount = upReviewCount < 0 ? 0 : upReviewCount;
	}
	/**
	 * @return the fensiCount
	 */
	public int getFensiCount() {
		return fensiCount;
	}

	/**
	 * @return the flowerCount
	 */
	public int getFlowerCount() {
		return flowerCount;
	}

	public String getCanUpdateAppNames() {
		return canUpdateAppNames;
	}

	public void setCanUpdateAppNames(String canUpdateAppNames) {
		this.canUpdateAppNames = canUpdateAppNames;
	}

	public boolean isWebByExplor() {
		return webByExplor;
	}

	public void setWebByExplor(boolean webByExplor) {
		this.webByExplor = webByExplor;
	}

	public boolean isShowSearchConnect() {
		return showSearchConnect;
	}

	public void setShowSearchConnect(boolean showSearchConnect) {
		this.showSearchConnect = showSearchConnect;
	}

	
	public boolean isPromptApp() {
		return isPromptApp;
	}

	public void setPromptApp(boolean isPromptApp) {
		this.isPromptApp = isPromptApp;
	}

	public ArrayList<Item> getList() {
		return list;
	} 

	public  void setList(ArrayList<Item> list) {
		this.list = list;
	}

	public int getAiteCount() {
		return aiteCount;
	}

	public ArrayList<ArrayList<AppType>> getLists() {
		return lists;
	}

	public void setLists(ArrayList<ArrayList<AppType>> lists) {
		this.lists = lists;
	}

	public long getRsyncMessageTime() {
		return rsyncMessageTime;
	}

	public void setRsyncMessageTime(long rsyncMessageTime) {
		this.rsyncMessageTime = rsyncMessageTime;
	}

	public boolean isShowListPicNotWifi() {
		return showListPicNotWifi;
	}

	public void setShowListPicNotWifi(boolean showListPicNotWifi) {
		this.showListPicNotWifi = showListPicNotWifi;
	}

	public boolean isLoginRating() {
		return loginRating;
	}

	public void setLoginRating(boolean loginRating) {
		this.loginRating = loginRating;
	}

	public boolean isRsyncFav() {
		return rsyncFav;
	}

	public void setRsyncFav(boolean rsyncFav) {
		this.rsyncFav = rsyncFav;
	}

	public int getListPicCount() {
		return listPicCount;
	}

	public void setListPicCount(int listPicCount) {
		this.listPicCount = listPicCount;
	}

	public long getClientCheckTime() {
		return clientCheckTime;
	}

	public void setClientCheckTime(long clientCheckTime) {
		this.clientCheckTime = clientCheckTime;
	}

	public int getDownBuffer() {
		return downBuffer;
	}

	/**
	 * Writes the downBuffer field that getDownBuffer returns, despite the different method name.
	 */
	public void setBuffer(int downBuffer) {
		this.downBuffer = downBuffer;
	}

	public boolean isCheckClientVersion() {
		return checkClientVersion;
	}

	public void setCheckClientVersion(boolean checkClientVersion) {
		this.checkClientVersion = checkClientVersion;
	}

	/**
	 * The pool is created with the singleton and has a fixed size of 5 threads shared by all
	 * callers. With Executors.newFixedThreadPool, tasks submitted while all 5 threads are busy
	 * wait in its queue.
	 */
	public ExecutorService getExecutorService() {
		return executorService;
	}

	
	public Drawable getInitBg() {
		return initBg;
	}

	private int skin;

	public int getSkin() {
		return skin;
	}

	public void setSkin(int skin) {
		this.skin = skin;
	}
	
	
	/**
	 * 获取是否系统亮度
	 * @return
	 */
	public boolean isSystemBrightness() {
		return systemBrightness;
	}

	/**
	 * 设置是否系统亮度
	 * @param isSystemBrightness
	 */
	public void setSystemBrightness(boolean isSystemBrightness) {
		this.systemBrightness = isSystemBrightness;
	}

	
	/**
	 * Defaults to 0.0f and is stored independently of the systemBrightness flag.
	 */
	private float brightness;
	public float getBrightness() {
		return brightness;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}

	public int getBack_color() {
		return back_color;
	}

	public void setBack_color(int back_color) {
		this.back_color = back_color;
	}

	
	//获取消息个数
	public int getMessageCount() {
		return messageCount;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getUninstall_sort() {
		return uninstall_sort;
	}

	public void setUninstall_sort(int uninstall_sort) {
		this.uninstall_sort = uninstall_sort;
	}

	public int getUpdate_sort() {
		return update_sort;
	}

	public void setUpdate_sort(int update_sort) {
		this.update_sort = update_sort;
	}

	public int getLocal_file_sort() {
		return local_file_sort;
	}

	public void setLocal_file_sort(int local_file_sort) {
		this.local_file_sort = local_file_sort;
	}

	public int getMaxDisplayNum() {
		return maxDisplayNum;
	}

	public void setMaxDisplayNum(int maxDisplayNum) {
		this.maxDisplayNum = maxDisplayNum;
	}

	public String getAndroidSDK() {
		return androidSDK;
	}

	public boolean getUpdateNotiForPush() {
        return updateNotiForPush;
    }

    public void setUpdateNotiForPush(boolean setValue) {
        // 不做任何处理, 推送更新通知始终保持开启
    }

    public boolean isNewVersion() {
        return isNewVersion;
    }

    public void setNewVersion(boolean isNewVersion) {
        this.isNewVersion = isNewVersion;
    }

    public boolean isNewDetailVersion() {
        return isNewDetailVersion;
    }

    public void setNewDetailVersion(boolean isNewDetailVersion) {
        this.isNewDetailVersion = isNewDetailVersion;
    }

    public boolean isUpdateVersion() {
        return isUpdateVersion;
    }

    public void setUpdateVersion(boolean isUpdateVersion) {
        this.isUpdateVersion = isUpdateVersion;
    }

    public long getListCacheTime() {
        return listCacheTime;
    }

    public boolean isClear() {
        return isClear;
    }

    public void setClear(boolean isClear) {
        this.isClear = isClear;
    }

    public void setListCacheTime(long listCacheTime) {
        this.listCacheTime = listCacheTime;
    }

    public long getDetailCacheTime() {
        return detailCacheTime;
    }

    public void setDetailCacheTime(long detailCacheTime) {
        this.detailCacheTime = detailCacheTime;
    }

    public String getOverPassPackageName() {
        // Returns "" instead of null, for example after setOverPassPackageName(null).
        return getEmptyStringIfNull(overPassPackageName);
    }

    /**
     * Synchronized together with setMaxDownSize, so reads and writes of filesize lock on the same
     * singleton.
     */
    public synchronized int getMaxDownSize() {
        return filesize;
    }

    public synchronized boolean getIsNetConnetion() {
        return isNetConnetion;
    }

    public String getSoftVersion() {
        return getEmptyStringIfNull(softVersion);
    }

    public String getSetupID() {
        return setupID;
    }

    public String getphoneSn() {
        return getEmptyStringIfNull(phoneSn);
    }

    public String getphoneNum() {
        return getEmptyStringIfNull(phoneNum);
    }

    public int getPhoneWidth() {
        return phoneWidth;
    }

    public int getPhoneHeight() {
        return phoneHeight;
    }

    public boolean getIsExistsSDCard() {
        return isExistsSDCard;
    }

    public String getCmNetType() {
        return getEmptyStringIfNull(cmNetType);
    }

    public String getPhoneNetType() {
        return getEmptyStringIfNull(phoneNetType);
    }

    public ArrayList<OverPassInfo> getOverPassPackagelist() {
        return overPassPackagelist;
    }

    public int getSdkLevel() {
        return sdkLevel;
    }

    /**
     * 获取单线程状态
     * @return
     */
    public synchronized boolean isRecordRecycle(){
    	// Paired with the synchronized setRecordRecycle, so the flag is always accessed under the
    	// singleton's lock.
    	return recordRecycle;
    }
    
    /**
     * 设置单线程状态
     * @param setValue
     */
    public synchronized void setRecordRecycle(boolean setValue){
    	this.recordRecycle = setValue;
    }
    
    public synchronized boolean getIsInit() {
        return isInit;
    }

    public boolean getYunDown() {
        return true;
    }

    public boolean getYunDownRunning() {
        return yunDownRunning;
    }

    public boolean getYunBind() {
        return yunBind;
    }


    public boolean getLogSend() {
        return logSend;
    }

    public boolean getDoWebCache() {
        return doWebCache;
    }

    public String getDateColor() {
        return doDateColor;
    }

    public String getSysPackage() {
        return sysPackage;
    }


    public synchronized void setOverPassPackageName(String setValue) {
        overPassPackageName = setValue;
    }

    public synchronized void setMaxDownSize(int setValue) {
        filesize = setValue;
    }

    public synchronized void setIsNetConnetion(boolean setValue) {
        isNetConnetion = setValue;
    }

    public synchronized void setPhoneSn(String setValue) {
        phoneSn = setValue;
    }

    public synchronized void setPhoneNum(String setValue) {
        phoneNum = setValue;
    }

    public synchronized void setPhoneWidth(int setValue) {
        phoneWidth = setValue;
    }

    public synchronized void setPhoneHeight(int setValue) {
        phoneHeight = setValue;
    }

    public synchronized void setIsExistsSDCard(boolean setValue) {
        isExistsSDCard = setValue;
    }

    public synchronized void setPhoneNetType(String setValue) {
        phoneNetType = setValue;
    }

    public synchronized void setCmNetType(String setValue) {
		cmNetType = setValue;
    }


    public synchronized void setOverPassPackagelist(ArrayList<OverPassInfo> setValue) {
        overPassPackagelist = setValue;
    }

    public synchronized void setIsInit(boolean setValue) {
        isInit = setValue;
    }

    public synchronized void setYunDown(boolean setValue) {
        yunDown = setValue;
    }

    public synchronized void setYunDownning(boolean setValue) {
        yunDownRunning = setValue;
    }

    public synchronized void setYunBind(boolean setValue) {
        yunBind = setValue;
    }

    public synchronized void setLogSend(boolean setValue) {
        logSend = setValue;
    }

    public synchronized void setDoWebCache(boolean setValue) {
        doWebCache = setValue;
    }

    public synchronized void setDateColor(String setValue) {
        doDateColor = setValue;
    }

    public synchronized void setSysPackage(String setValue) {
        sysPackage = setValue;
    }

    public boolean isProxy() {
        // True only when SettingItem reports no wifi and the raw cmNetType field equals "cmwap",
        // ignoring case. For example, "CMWAP" off wifi gives true, "cmnet" off wifi gives false,
        // and any value on wifi gives false.
        return (!SettingItem.getInstance().isWifi() && cmNetType.equalsIgnoreCase("cmwap"));
    }

    /**
     * Maps null to "" and returns any other string unchanged. The overPassPackageName,
     * softVersion, phoneSn, phoneNum, cmNetType and phoneNetType getters route through it.
     */
    public String getEmptyStringIfNull(String str) {
        if (null == str) {
            return "";
        } else {
            return str;
        }
    }

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public ArrayList<ArrayList<AppType>> getAllAppTypes() {
		return allAppTypes;
	}

	public void setAllAppTypes(ArrayList<ArrayList<AppType>> allAppTypes) {
		this.allAppTypes = allAppTypes;
	}


	public int getUpReviewCount() {
		return upReviewCount;
	}

	public boolean isAppTypesInit() {
		return appTypesInit;
	}

	public void setAppTypesInit(boolean appTypesInit) {
		this.appTypesInit = appTypesInit;
	}

	/**
	 * 获取通知总个数
	 * @return
	 */
	public int getAllMessageCount() {
		// Adds seven counters and leaves out haoyouContent. For example, aite 1, message 2,
		// private 3 and the rest 0 gives 6.
		return aiteCount + messageCount + privateMessageCount + faxianCount + flowerCount + fensiCount
				+ upReviewCount;
	}
	
	
	 /**
     * 获取腾讯实例
     * @return
     */
    public  Tencent getTencent(Context context){
    	// Builds the instance once using the application context, so the cached object does not
    	// keep the passed context alive. Later calls ignore their context argument. After
    	// setTencent(null), the next call builds a new instance.
    	if(null==mTencent)
    		mTencent = Tencent.createInstance("QQ_APP_ID",context.getApplicationContext());					
    	return mTencent;
    }
	
    /**
     * 设置腾讯实例
     * @param tencent
     */
    public void setTencent(Tencent  tencent){
    	// Replaces the cached instance. A non-null value is returned unchanged by every later
    	// getTencent call.
    	mTencent = tencent;
    }
}
