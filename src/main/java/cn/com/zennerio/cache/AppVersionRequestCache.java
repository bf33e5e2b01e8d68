/*
 * Queries a remote version-check endpoint with device and settings parameters, caches the reply in
 * one shared instance, and pushes settings from it into AppConfig. Both query methods build the
 * same form body, post it, cut out the <log> and <update> sections, and split the update section
 * on ';' into positional fields. They then record the package-id string that was sent, so later
 * calls with the same ids return the cached lists without a new request. A failed or offline query
 * sets connetionError, which makes the next call query again while readFromNet is true. ParseXml
 * turns the package list and server entries into LocalAppInfoBean records, and ParseAppLog turns
 * <version> blocks into LocalAppLogBean records, both saved in LocalAppBeanCache.
 */
package cn.com.zennerio.cache;

import android.os.Build;
import android.text.TextUtils;

import cn.com.zennerio.domian.AllHandler;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.utils.HttpUtil;
import cn.com.zennerio.utils.MyLog;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;

import java.net.URLEncoder;

/**
 * The query, parse and result accessor methods are synchronized on the single instance, so a
 * caller of one waits for any other query's network post to finish.
 */
public final class AppVersionRequestCache {

	/**
	 * Created eagerly when the class loads; getInstance always returns this same object.
	 */
	private static AppVersionRequestCache instance = new AppVersionRequestCache();

	//上次查询的软件ID
	private String sendVersion = "";
	//上次查询有更新的结果
	private String resultVersion = "";
	//上次查询没有更新的结果
	private String resultNoVersion = "";
	//上次查询的PUSH信息
	private String resultPush = "";
	//上次查询的日志发送标记
	private String resultLog = "";
	//上次查询的WebCache
	private String doWebCache = "";
	//上次查询的日期颜色
	private String doDateColor = "";
	//上次查询的系统应用识别标记
	private String doSysPackage = "";
	//需要读取网络标志
	private boolean readFromNet = true;
	//连接错误
	private boolean connetionError = false;
	//连接是否初始化
	private boolean connetionInit = false;

	//需要解析XML
	private boolean needParseXml = true;

	public static AppVersionRequestCache getInstance() {
		return instance;
	}

	public boolean getConnetionError(){
		return this.connetionError;
	}

	public void setConnetionError(boolean flag){
		this.connetionError = flag;
	}

	/**
	 * Becomes true after the first query that reaches the end of parsing and is never reset in
	 * this class.
	 */
	public boolean getconnetionInit(){
		return this.connetionInit;
	}

	//获取有更新软件的结果
	public synchronized String getAppVersionV2(String sendVersionString) {
		// Returns the comma-separated list of packages with updates. The list comes from the
		// network, or from the cache when the ids match the last query and no error is pending. As
		// a side effect it writes many AppConfig settings and may rebuild the app info cache
		// through ParseXml.
		AppConfig appConfig= AppConfig.getInstance();
		// Sent as downnovlan: 1 when downloads are restricted to Wi-Fi, otherwise 0.
		int downNoWlan = 1;
		if (!SettingItem.getInstance().isOnlyWifiDownload()){
			downNoWlan = 0;
		}
		String url = "http://wap.market.example/app/checkAppVersionV14.jsp";
		String netType = "phone";
		if (SettingItem.getInstance().isWifi()){
			netType = "Wifi";
		}
		String yunUser = "";
		if (!TextUtils.isEmpty(SjlyUserInfo.getInstance().getYunUserName())){
			yunUser = SjlyUserInfo.getInstance().getYunUserName();
		}
		String yunDown = "0";
		if (AppConfig.getInstance().getYunDown()){
			yunDown = "1";
		}
		String silentInstall = "0";
		if (SettingItem.getInstance().isQuickInstall()){
			silentInstall = "1";
		}
		long rd = System.currentTimeMillis();
		String param = "";
		// The one-argument URLEncoder.encode uses the platform default charset; each value is
		// encoded so an '&' or '=' inside it cannot split the form body.
		param = param + "setupid=" + URLEncoder.encode(appConfig.getSetupID());
		param = param + "&skin=" + appConfig.getSkin();
		param = param + "&sdk=" + Build.VERSION.SDK_INT;
		param = param + "&downmaxsize=" + AppConfig.getInstance().getMaxDownSize();
		param = param + "&downnovlan=" + downNoWlan;
		param = param + "&silentinstall=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(silentInstall));
		param = param + "&yundown=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(yunDown));
		param = param + "&yunuser=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(yunUser));
		// The session id is sent only for a logged-in user.
		if (SjlyUserInfo.getInstance().isLogined()){
			param = param + "&jsessionid=" + StringUtil.getEmptyStringIfNull(URLEncoder.encode(StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getJsessionID())));
		}
		param = param + "&marketversion=" + URLEncoder.encode(appConfig.getSoftVersion());
		param = param + "&phonesn=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(appConfig.getphoneSn()));
		param = param + "&pname=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(Build.MODEL));
		param = param + "&width=" + URLEncoder.encode(Integer.toString(appConfig.getPhoneWidth()));
		param = param + "&height=" + URLEncoder.encode(Integer.toString(appConfig.getPhoneHeight()));
		param = param + "&net=" + URLEncoder.encode(netType);
		param = param + "&version=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(Build.VERSION.RELEASE));
		// The full id string is sent, and the same string is the cache key compared below.
		param = param + "&packageid=" + URLEncoder.encode(sendVersionString);

		// With no network the cached list is returned unchanged, and the error flag makes the next
		// networked call query again.
		if (appConfig.getIsNetConnetion()){
			// Query only when network reads are enabled and either nothing was sent yet, the ids
			// differ ignoring case, or the last attempt failed; otherwise the previous result is
			// reused.
			if (readFromNet && (this.sendVersion.length() <= 0 || !sendVersionString.equalsIgnoreCase(this.sendVersion) || this.connetionError == true)){
				try {
					String resultValue = HttpUtil.sendPost(url,param, 15);
					// An empty reply marks the error but parsing continues. When the update
					// section comes out empty, split yields a single empty element, so
					// resultVersion becomes empty and the later fields keep their previous values.
					if (resultValue.trim().length() == 0){
						this.connetionError = true;
						Tools.print("resultValueA is null");
					}
					String versionLog = StringUtil.CutStringDoSomething(resultValue, "<log>", "</log>");
					resultValue = StringUtil.CutStringDoSomething(resultValue, "<update>", "</update>");
					// Fields by position: 0 is the update list, 1 the no-update list, 2 push text,
					// 3 the log flag, 4 the web cache flag, 6 the date color, 7 the system package
					// list, and 8 onward numeric and yes/no settings. A field missing from a short
					// reply keeps its previous value, and the log and cache flags are applied
					// again from that value.
					String[] sArray = resultValue.split(";");

					if (sArray.length > 0){
						this.resultVersion = sArray[0];
					}
					if (sArray.length > 1){
						this.resultNoVersion = sArray[1];
					}
					if (sArray.length > 2){
						this.resultPush = sArray[2];
					}
					// Push text shorter than 10 characters is treated as no push.
					if (this.resultPush.length() < 10){
						this.resultPush = "";
					}
					if (sArray.length > 3){
						this.resultLog = sArray[3];
					}
					if (this.resultLog.equalsIgnoreCase("sendLog")){
						AppConfig.getInstance().setLogSend(true);
					}
					else{
						AppConfig.getInstance().setLogSend(false);
					}
					if (sArray.length > 4){
						this.doWebCache = sArray[4];
					}
					if (this.doWebCache.equalsIgnoreCase("doCache")){
						AppConfig.getInstance().setDoWebCache(true);
					}
					else{
						AppConfig.getInstance().setDoWebCache(false);
					}
					if (sArray.length > 6){
						this.doDateColor = sArray[6];
					}
					// The date color is applied only when it is longer than two characters, so a
					// short or absent value leaves the AppConfig color as it was.
					if (this.doDateColor.length() > 2){
						AppConfig.getInstance().setDateColor(this.doDateColor);
					}
					if (sArray.length > 7){
						this.doSysPackage = sArray[7];
					}
					// Applied only when the value is over three characters and contains '|', the
					// same test that gates the SYSPACKAGE message below.
					if (this.doSysPackage.length() > 3 && this.doSysPackage.indexOf("|") != -1){
						AppConfig.getInstance().setSysPackage(this.doSysPackage);
					}
					if (sArray.length > 8){
						// A non-numeric value here or in a later numeric field throws into the
						// catch below. That marks the error and leaves sendVersion unchanged, so
						// the next call queries again, while settings applied before the bad field
						// keep their new values.
						AppConfig.getInstance().setOffset(Integer.parseInt(sArray[8]));
					}
					if (sArray.length > 9){
						AppConfig.getInstance().setListCacheTime(Long.parseLong(sArray[9]));
					}
					if (sArray.length > 10){
						AppConfig.getInstance().setDetailCacheTime(Long.parseLong(sArray[10]));
					}
					if (sArray.length > 11){
						if (sArray[11].equalsIgnoreCase("yes")){
							AppConfig.getInstance().setCheckClientVersion(true);
						}else{
							AppConfig.getInstance().setCheckClientVersion(false);
						}
					}
					if (sArray.length > 12){
						AppConfig.getInstance().setClientCheckTime(Long.parseLong(sArray[12]));
					}
					if (sArray.length > 13){
						AppConfig.getInstance().setListPicCount(Integer.parseInt(sArray[13]));
					}
					// Login rating is only ever turned on here; any other or missing value leaves
					// the previous setting.
					if (sArray.length > 14 && sArray[14].equalsIgnoreCase("yes")){
						AppConfig.getInstance().setLoginRating(true);
					}
					if (sArray.length > 15){
						AppConfig.getInstance().setBuffer(Integer.parseInt(sArray[15]));
					}
					if (sArray.length > 17){
						if (sArray[17].equalsIgnoreCase("yes")){
							AppConfig.getInstance().setWebByExplor(true);
						}else{
							AppConfig.getInstance().setWebByExplor(false);
						}
					}
					if (sArray.length > 18){
						if (sArray[18].equalsIgnoreCase("yes")){
							AppConfig.getInstance().setShowUploadCheck(true);
						}else{
							AppConfig.getInstance().setShowUploadCheck(false);
						}
					}
					// Strip one leading and one trailing comma, e.g. ',a,b,' becomes 'a,b'.
					if (this.resultVersion.length() > 0 && this.resultVersion.startsWith(",")){
						this.resultVersion = this.resultVersion.substring(1, this.resultVersion.length());
					}
					if (this.resultVersion.length() > 0 && this.resultVersion.endsWith(",")){
						this.resultVersion = this.resultVersion.substring(0, this.resultVersion.length() -1);
					}
					// The no-update list is trimmed the same way, but only when the update list is
					// non-empty.
					if (this.resultVersion.length() > 0 && this.resultNoVersion.startsWith(",")){
						this.resultNoVersion = this.resultNoVersion.substring(1, this.resultNoVersion.length());
					}
					if (this.resultVersion.length() > 0 && this.resultNoVersion.endsWith(",")){
						this.resultNoVersion = this.resultNoVersion.substring(0, this.resultNoVersion.length() -1);
					}

					// Recorded only after all fields parsed, so an exception above leaves the old
					// id in place and the next call queries again.
					this.sendVersion = sendVersionString;
					ParseAppLog(versionLog);
					if (AllHandler.getInstance().getMainHandler() != null && this.doSysPackage.length() > 3 && this.doSysPackage.indexOf("|") != -1){
						Tools.sendMessage(AllHandler.getInstance().getMainHandler(), MSGInfo.SYSPACKAGE);
					}


					// Without an uninstall handler only the update list is parsed. With one, both
					// lists are parsed together, but only while needParseXml is set; ParseXml
					// clears that flag, so this runs once until setNeedParseXml re-arms it.
					if (AllHandler.getInstance().getUninstallHandler() == null){
						ParseXml(sendVersionString, this.resultVersion);
					}
					else{
						//需要时把有更新和没有更新的结果一起解析
						if (this.needParseXml == true){
							ParseXml(sendVersionString, this.resultVersion + "," + resultNoVersion);
						}
					}
					// 返回为空（或没有<update>）时仍算连接出错，下次重新读取
					this.connetionError = resultValue.length() == 0;
					this.connetionInit = true;
				}
				catch(Exception ex){
					// Any failure, including an HTTP error or a bad numeric field, marks the error
					// and the method returns the last cached list.
					String value = this.resultVersion;
					this.connetionError = true;
					MyLog.log("AppVersionRequestCache.getAppVersionV2", "Connetion Exception:" + ex.getMessage());
				}
			}
			else{
				String value = this.resultVersion;
			}
		}
		else{
			this.connetionError = true;
		}
		return this.resultVersion;
	}

	//获取没有更新软件的结果
	public synchronized String getAppNoVersionV2(String sendVersionString) {
		// Builds the same request as getAppVersionV2 and applies the same field mapping, but
		// returns the no-update list and never calls ParseXml. When the error flag is set after
		// parsing, it also clears the update and install caches and tells their handlers to
		// refresh.
		AppConfig appConfig= AppConfig.getInstance();
		String url = "http://wap.market.example/app/checkAppVersionV14.jsp";
		int downNoWlan = 1;
		if (!SettingItem.getInstance().isOnlyWifiDownload()){
			downNoWlan = 0;
		}
		String param = "";
		String netType = "phone";
		if (SettingItem.getInstance().isWifi()){
			netType = "Wifi";
		}
		String yunUser = "";
		if (!TextUtils.isEmpty(SjlyUserInfo.getInstance().getYunUserName())){
			yunUser = SjlyUserInfo.getInstance().getYunUserName();
		}
		String yunDown = "0";
		if (AppConfig.getInstance().getYunDown()){
			yunDown = "1";
		}
		String silentInstall = "0";
		if (SettingItem.getInstance().isQuickInstall()){
			silentInstall = "1";
		}
		param = param + "setupid=" + URLEncoder.encode(appConfig.getSetupID());
		param = param + "&skin=" + appConfig.getSkin();
		param = param + "&sdk=" + Build.VERSION.SDK_INT;
		param = param + "&downmaxsize=" + AppConfig.getInstance().getMaxDownSize();
		param = param + "&downnovlan=" + downNoWlan;
		param = param + "&silentinstall=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(silentInstall));
		param = param + "&yundown=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(yunDown));
		param = param + "&yunuser=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(yunUser));
		if (SjlyUserInfo.getInstance().isLogined()){
			param = param + "&jsessionid=" + StringUtil.getEmptyStringIfNull(URLEncoder.encode(StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getJsessionID())));
		}
		param = param + "&marketversion=" + URLEncoder.encode(appConfig.getSoftVersion());
		param = param + "&sdk=" + Build.VERSION.SDK_INT;
		param = param + "&marketversion=" + URLEncoder.encode(appConfig.getSoftVersion());
		param = param + "&phonesn=" +URLEncoder.encode(StringUtil.getEmptyStringIfNull(appConfig.getphoneSn()));
		param = param + "&pname=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(Build.MODEL));
		param = param + "&width=" + URLEncoder.encode(Integer.toString(appConfig.getPhoneWidth()));
		param = param + "&height=" + URLEncoder.encode(Integer.toString(appConfig.getPhoneHeight()));
		param = param + "&net=" + URLEncoder.encode(netType);
		param = param + "&version=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(Build.VERSION.RELEASE));
		param = param + "&packageid=" + URLEncoder.encode(sendVersionString);

		if (appConfig.getIsNetConnetion()){
			// Uses the same cache test as getAppVersionV2 and shares sendVersion with it, so a
			// query by either method satisfies the other for the same ids.
			if (readFromNet && (this.sendVersion.length() <= 0 || !sendVersionString.equalsIgnoreCase(this.sendVersion) || this.connetionError == true)){
				try {
					HttpUtil.sendPost(url,param, 15);
					String resultValue = HttpUtil.sendPost(url,param, 15);
					if (resultValue.trim().length() == 0){
						this.connetionError = true;
						Tools.print("resultValueB is null");
					}
					String versionLog = StringUtil.CutStringDoSomething(resultValue, "<log>", "</log>");
					resultValue = StringUtil.CutStringDoSomething(resultValue, "<update>", "</update>");
					// Unlike getAppVersionV2, an empty update section marks the error here, which
					// triggers the cache clearing further down.
					if (resultValue.trim().length() == 0){
						this.connetionError = true;
					}
					String[] sArray = resultValue.split(";");
					if (sArray.length > 0){
						this.resultVersion = sArray[0];
					}
					if (sArray.length > 1){
						this.resultNoVersion = sArray[1];
					}
					if (sArray.length > 2){
						this.resultPush = sArray[2];
					}
					if (this.resultPush.length() < 10){
						this.resultPush = "";
					}
					if (sArray.length > 3){
						this.resultLog = sArray[3];
					}
					if (sArray.length > 4){
						this.doWebCache = sArray[4];
					}
					if (this.resultLog.equalsIgnoreCase("sendLog")){
						AppConfig.getInstance().setLogSend(true);
					}
					else{
						AppConfig.getInstance().setLogSend(false);
					}
					if (this.doWebCache.equalsIgnoreCase("doCache")){
						AppConfig.getInstance().setDoWebCache(true);
					}
					else{
						AppConfig.getInstance().setDoWebCache(false);
					}
					if (sArray.length > 6){
						this.doDateColor = sArray[6];
					}
					if (this.doDateColor.length() > 2){
						AppConfig.getInstance().setDateColor(this.doDateColor);
					}
					if (sArray.length > 7){
						this.doSysPackage = sArray[7];
					}
					if (this.doSysPackage.length() > 3 && this.doSysPackage.indexOf("|") != -1){
						AppConfig.getInstance().setSysPackage(this.doSysPackage);
					}
					if (sArray.length > 8){
						AppConfig.getInstance().setOffset(Integer.parseInt(sArray[8]));
					}
					if (sArray.length > 9){
						AppConfig.getInstance().setListCacheTime(Long.parseLong(sArray[9]));
					}
					if (sArray.length > 10){
						AppConfig.getInstance().setDetailCacheTime(Long.parseLong(sArray[10]));
					}
					if (sArray.length > 11){
						if (sArray[11].equalsIgnoreCase("yes")){
							AppConfig.getInstance().setCheckClientVersion(true);
						}
						else{
							AppConfig.getInstance().setCheckClientVersion(false);
						}
					}
					if (sArray.length > 12){
						AppConfig.getInstance().setClientCheckTime(Long.parseLong(sArray[12]));
					}
					if (sArray.length > 13){
						AppConfig.getInstance().setListPicCount(Integer.parseInt(sArray[13]));
					}
					if (sArray.length > 14 && sArray[14].equalsIgnoreCase("yes")){
						AppConfig.getInstance().setLoginRating(true);
					}
					if (sArray.length > 15){
						AppConfig.getInstance().setBuffer(Integer.parseInt(sArray[15]));
					}
					if (sArray.length > 17){
						if (sArray[17].equalsIgnoreCase("yes")){
							AppConfig.getInstance().setWebByExplor(true);
						}else{
							AppConfig.getInstance().setWebByExplor(false);
						}
					}
					if (sArray.length > 18){
						if (sArray[18].equalsIgnoreCase("yes")){
							AppConfig.getInstance().setShowUploadCheck(true);
						}else{
							AppConfig.getInstance().setShowUploadCheck(false);
						}
					}
					if (this.resultVersion.length() > 0 && this.resultVersion.startsWith(",")){
						this.resultVersion = this.resultVersion.substring(1, this.resultVersion.length());
					}
					if (this.resultVersion.length() > 0 && this.resultVersion.endsWith(",")){
						this.resultVersion = this.resultVersion.substring(0, this.resultVersion.length() - 1);
					}
					if (this.resultVersion.length() > 0 && this.resultNoVersion.startsWith(",")){
						this.resultNoVersion = this.resultNoVersion.substring(1, this.resultNoVersion.length());
					}
					if (this.resultVersion.length() > 0 && this.resultNoVersion.endsWith(",")){
						this.resultNoVersion = this.resultNoVersion.substring(0, this.resultNoVersion.length() - 1);
					}

					this.sendVersion = sendVersionString;
					ParseAppLog(versionLog);
					// The flag is true here either because the previous attempt failed, which is
					// why this query ran, or because this reply was empty; in both cases any open
					// update and file screens are refreshed from cleared caches.
					if (this.connetionError == true){
						this.connetionError = false;
						if (AllHandler.getInstance().getAppUpdateHandler() != null){
							LocalAppCache.getInstance().clearUpdateCache();
							Tools.sendMessage(AllHandler.getInstance().getAppUpdateHandler(), MSGInfo.REFRESH);
						}
						if (AllHandler.getInstance().getMyFile() != null){
							LocalFileCache.getInstance().clearInstallCache();
							Tools.sendMessage(AllHandler.getInstance().getMyFile(), MSGInfo.REFRESH);
						}
					}
					if (AllHandler.getInstance().getMainHandler() != null && this.doSysPackage.length() > 3 && this.doSysPackage.indexOf("|") != -1){
						Tools.sendMessage(AllHandler.getInstance().getMainHandler(), MSGInfo.SYSPACKAGE);
					}
					// Cleared unconditionally, so unlike getAppVersionV2 an empty reply does not
					// force a new query on the next call.
					this.connetionError = false;
					this.connetionInit = true;
				}
				catch(Exception ex) {
					String value = this.resultVersion;
					this.connetionError = true;
					MyLog.log("AppVersionRequestCache.getAppNoVersionV2", "Connetion Exception:" + ex.getMessage());
				}
			}
			else{
				String value = this.resultNoVersion;
			}
		}
		else{
			this.connetionError = true;
		}
		return this.resultNoVersion;
	}

	//解析软件更新信息并保存到缓存
	public synchronized void ParseXml(String localResult, String serverResult){
		// Clears the app info cache first, then saves one bean per local entry.
		LocalAppBeanCache.getInstance().clearAppInfoCache();
		// Wrapping in commas lets each server entry be found as ',package|' even when it is the
		// first or last entry.
		if (!serverResult.startsWith(",")){
			serverResult = "," + serverResult;
		}
		if (!serverResult.endsWith(",")){
			serverResult = serverResult + ",";
		}
		int i = 0;
		int g = 0;
		String packageNameOverPass = "";
		boolean findUrl = false;
		packageNameOverPass = StringUtil.getEmptyStringIfNull(AppConfig.getInstance().getOverPassPackageName());
		// The skip list is wrapped in '|' so a package matches only as a whole name, e.g.
		// 'a.b|c.d' becomes '|a.b|c.d|' and 'a' does not match 'a.b'.
		if (packageNameOverPass.length() > 1){
			if (!packageNameOverPass.startsWith("|")){
				packageNameOverPass = "|" + packageNameOverPass;
			}
			if (!packageNameOverPass.endsWith("|")){
				packageNameOverPass = packageNameOverPass + "|";
			}
		}
		// Expects localResult as comma-separated 'package=version' entries; every entry must
		// contain '=' or reading pair[1] throws.
		String[] sArray = localResult.split(",");
		for (g = 0; g < sArray.length; g++){
			String[] pair = sArray[g].split("=");
			String packageName = pair[0];
			String localVersion = pair[1];
			LocalAppInfoBean bean = new LocalAppInfoBean();
			bean.setPackageName(packageName);
			bean.setVersion(localVersion);
			bean.setNewVersion("");
			findUrl = false;
			// The server list is searched only when it is longer than ten characters; a shorter
			// one leaves every package without an update.
			if (serverResult.length() > 10){
				i = serverResult.indexOf("," + packageName + "|");
				if (i != -1){
					findUrl = true;
				}
			}
			// Packages on the skip list never get a download URL or a new version, though their
			// XML URL below is still set.
			if (packageNameOverPass.indexOf("|" + packageName + "|") != -1){
				findUrl = false;
			}

			// The server value for the package is split on '|' and read by position as XML URL,
			// download URL and newest version.
			String[] array = StringUtil.getUrlParam(serverResult, packageName).split("\\|");
			String appUrl = "";
			if (array.length > 0){
				appUrl = array[0];
			}
			if (appUrl.length() > 0){
				bean.setXmlUrl(appUrl);
			}
			if (findUrl == true){
				String downUrl = "";
				if (array.length > 1){
					downUrl = array[1];
				}
				String lastVersion = "";
				if (array.length > 2){
					lastVersion = array[2];
				}
				// newVersion stays empty unless the server gives one, so an empty value means no
				// update for this package.
				if (lastVersion.length() > 0){
					bean.setNewVersion(lastVersion);
				}
				if (downUrl.startsWith("http://")){ }else{
					downUrl = "http://wap.market.example" + downUrl;
				}
				bean.setFileUrl(downUrl);
			}
			// A bean is saved for every local entry, with or without an update.
			LocalAppBeanCache.getInstance().saveAppInfo(bean, false);
		}
		// Cleared even when called directly, so the combined parse in getAppVersionV2 is skipped
		// until setNeedParseXml(true) is called.
		this.needParseXml = false;
	}

	//解析更新日志并保存到缓存
	public synchronized void ParseAppLog(String log){
		// Reads up to 200 <version> blocks in order, each giving a package, a version code and log
		// text, and saves only those that have both a package and log text.
		int i = 0;
		int start = 0;
		String versionItem = "";
		String packageID = "";
		String versionLog = "";
		int versionCode = 0;
		String versionCodeText = "";
		for (i = 0; i < 200; i++){
			// Each search begins at start, which is moved past the current block's package tag.
			versionItem = StringUtil.CutStringDoSomething(log,start,"<version>","</version>");
			if (versionItem.length() == 0){
				break;
			}
			packageID = StringUtil.CutStringDoSomething(versionItem,"<vpackage>","</vpackage>");
			versionLog = StringUtil.CutStringDoSomething(versionItem,"<vlog>","</vlog>");
			// Each '<br/>' in the log text becomes a newline.
			versionLog = versionLog.replaceAll("<br/>", "\n");
			versionCodeText = StringUtil.CutStringDoSomething(versionItem,"<vcode>","</vcode>");
			try{
				// versionCode is not reset per block: an empty <vcode> keeps the previous block's
				// code, while a non-numeric one gives 0.
				if (versionCodeText.length() > 0){
					versionCode = Integer.parseInt(versionCodeText);
				}
			}
			catch(Exception ex){
				versionCode = 0;
			}
			// Moves past the package tag found from start, e.g. the tag '<vpackage>a</vpackage>'
			// (22 characters) at index 9 gives start 31.
			start = log.indexOf("<vpackage>" + packageID + "</vpackage>", start) + ("<vpackage>" + packageID + "</vpackage>").length();
			if (packageID.length() > 0 && versionLog.length() > 0){
				LocalAppLogBean bean = new LocalAppLogBean();
				bean.setPackageName(packageID);
				bean.setVersionCode(versionCode);
				bean.setLog(versionLog);
				LocalAppBeanCache.getInstance().saveAppLog(bean, true);
			}
		}
	}

	/**
	 * Returns the cached update list without making any request.
	 */
	public synchronized String getAppVersionV2() {
		return this.resultVersion;
	}

	/**
	 * Returns the cached no-update list without making any request.
	 */
	public synchronized String getAppNoVersionV2() {
		return this.resultNoVersion;
	}

	public synchronized String getPush() {
		return this.resultPush;
	}

	/**
	 * Drops the push text until a later query sets one of at least ten characters.
	 */
	public synchronized void clearPush() {
		this.resultPush = "";
	}

	/**
	 * With false, both query methods skip the network and return their cached lists, though the
	 * offline branch still sets the error flag.
	 */
	public synchronized void setReadFromNet(boolean setValue) {
		this.readFromNet = setValue;
	}

	/**
	 * True makes the next getAppVersionV2 query with an uninstall handler parse both lists again.
	 */
	public synchronized void setNeedParseXml(boolean setValue) {
		this.needParseXml = setValue;
	}

}
