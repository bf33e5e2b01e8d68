/*
 * Holds fixed integer codes for screens, tab positions, connectivity state and network type, each
 * read through a static getter. The fields are private with no setters, so each getter always
 * returns its initial value. The groups reuse numbers: 1 means the MyApp screen, the Download tag
 * and wifi at once. A code is therefore meaningful only together with the getter it came from.
 */
package cn.com.zennerio.cache;

/**
 * <p> App的相关常量</p>
 */
public class AppConstant {
	
	// 启动界面
	private static int int_SplashActivity = 710;
	// 主界面
	private static int int_IndexActivity = 4;
	// 我的应用界面 
	private static int int_MyAppActivity = 1;
	//下载管理
	private static int int_DownloadActivity = 2;
	//我的文件
	private static int int_MyFileActivity = 3;
	//安卓应用
	private static int int_SoftActivity = 5;
	//安卓游戏
	private static int int_GameActivity = 6;
	//关键字搜索
	private static int int_SearchActivity = 7;
	//app详情界面
	private static int int_ShowActivity =8;
	
	/**
	 * The three tag codes run 0, 1 and 2, consecutively from zero.
	 */
	private static int int_tagMyApp = 0;
	
	private static int int_tagDownload = 1;
	
	private static int int_tagMyFile = 2;
	
	
	/**
	 * int_NoNetConnetion:无法连接网络
	 * int_HasNetConnetion：有效连接网络
	 */
	private static int int_NoNetConnetion= -1;
	
	/**
	 * Connectivity uses -1 for no connection and 0 for connected. The network type codes 1 and 2
	 * are a separate group.
	 */
	private static int int_HasNetConnetion = 0;
	
	/**
	 * int_NetWifi:使用WiFi 连接
	 * int_NetPhone：使用手机自带网络
	 * 
	 */

	private static int int_NetWifi = 1; 
	private static int int_NetPhone = 2;
	
	/**
	 * 获取启动界面的值
	 * @return
	 */
	public static int getInt_SplashActivity() {
		return int_SplashActivity;
	}
	
	/**
	 * 获取主界面的值
	 * @return
	 */
	public static int getInt_IndexActivity() {
		return int_IndexActivity;
	}
	/**
	 * 获取我的应用界面的值
	 * @return
	 */
	public static int getInt_MyAppActivity() {
		return int_MyAppActivity;
	}
	
	
	/**
	 * 获取下载管理界面的值
	 * @return
	 */
	public static int getInt_DownloadActivity() {
		return int_DownloadActivity;
	}

	/**
	 * 获取文件管理界面的值
	 * @return
	 */
	public static int getInt_MyFileActivity() {
		return int_MyFileActivity;
	}
	

	/**
	 * 获取安卓应用界面的值
	 * @return
	 */
	public static int getInt_SoftActivity() {
		return int_SoftActivity;
	}
	
	/**
	 * 获取安卓游戏界面的值
	 * @return
	 */
	public static int getInt_GameActivity() {
		return int_GameActivity;
	}
	
	/**
	 * 获取搜索界面的值
	 * @return
	 */
	public static int getInt_SearchActivity() {
		return int_SearchActivity;
	}

	/**
	 * 获取app详情界面的值
	 * @return
	 */
	public static int getInt_ShowActivity() {
		return int_ShowActivity;
	}

	/**
	 * 获取我的应用标签的值
	 * @return
	 */
	public static int getInt_TagMyApp() {
		return int_tagMyApp;
	}
	
	/**
	 * 获取下载管理标签的值
	 * @return
	 */
	public static int getInt_TagDownload() {
		return int_tagDownload;
	}
	
	/**
	 * 获取我的文件界面标签的值
	 */
	public static int getInt_TagMyFile() {
		return int_tagMyFile;
	}
	
	/**
	 * 获取有效连接网络的值
	 * @return
	 */
	public static int getInt_NetHasConnetion() {
		return int_HasNetConnetion;
	}
	
	
	/**
	 * Returns -1, the only negative code in this class.
	 */
	public static int getInt_NetNoConnetion() {
		return int_NoNetConnetion;
	}
	
	public static int getInt_NetWifi() {
		return int_NetWifi;
	}
	
	public static int getInt_NetPhone() {
		return int_NetPhone;
	}
	
}
