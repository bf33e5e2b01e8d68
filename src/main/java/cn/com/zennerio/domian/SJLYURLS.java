/*
 * Builds and holds the request URLs the client uses to reach its market server. Almost all of them
 * are a base host plus a page path, with query prefixes that callers finish by appending an id,
 * package name, session id or search text. One shared object is created lazily by getInstance. Its
 * field initializers run once at that point and read the device build version and app version code
 * from AppConfig. Most fields are read through getters, some can be replaced through setters, and
 * the two offset helpers build paging suffixes to append to list URLs.
 */
package cn.com.zennerio.domian;

import cn.com.zennerio.cache.AppConfig;

public class SJLYURLS {
	/**
	 * The single shared object. It is null until the first getInstance call, which creates it and
	 * runs every field initializer below.
	 */
	private static SJLYURLS instance = null;
	/**
	 * An absolute link on an outside host, kept as a fixed percent-encoded string. It does not use
	 * domain, and getWebNameRule returns it unchanged.
	 */
	private String webNameRule = "http://www.baidu.com/s?wd=%E4%BA%92%E8%81%94%E7%BD%91%E7%94%A8%E6%88%B7%E8%B4%A6%E5%8F%B7%E5%90%8D%E7%A7%B0%E7%AE%A1%E7%90%86%E8%A7%84%E5%AE%9A";
	/**
	 * The base host. Field initializers run in textual order, so this must stay declared above
	 * every field that concatenates it, or those fields would start with "null".
	 */
	private String domain = "http://wap.appmarket.example/";
	/**
	 * The sdk value is read from AppConfig once, while the instance is being built. Later changes
	 * in AppConfig never reach this string, so the build version present at the first getInstance
	 * call is fixed for the rest of the process.
	 */
	private String index = domain
			+ "android/app_faxian_xml.jsp?sdk="
			+ AppConfig.getInstance().getDeviceBuildVersion();
	private String newApp = domain + "android/app_list_xml.jsp?sdk="
			+ AppConfig.getInstance().getDeviceBuildVersion();
	private String necessary = domain + "android/special_xml.jsp?sdk="
			+ AppConfig.getInstance().getDeviceBuildVersion();
	/**
	 * Ends in "&id=", so callers append the subject id directly, giving for example the domain
	 * plus "android/special_list_xml.jsp?sdk=<version>&id=42".
	 */
	private String subject = domain + "android/special_list_xml.jsp?sdk="
			+ AppConfig.getInstance().getDeviceBuildVersion() + "&id=";

	/**
	 * Ends in "&s=", and the caller appends the search text. Any encoding of that text is the
	 * caller's job, since nothing here escapes it.
	 */
	private String searchInterface = domain
			+ "androidv2/app_search_xml.jsp?sdk="
			+ AppConfig.getInstance().getDeviceBuildVersion() + "&s=";
	/**
	 * User search carries no sdk parameter, unlike the app search above. Community search reuses
	 * the same faxian.jsp page as relativeAppCommunity and faxianUrl, with only the query key
	 * differing.
	 */
	private String searchUser = domain + "androidv2/app_search_user_xml.jsp?s=";
	private String searchCommunity = domain + "app/" + "faxian.jsp?s=";

	/**
	 * Fields ending in "jsessionid=" expect the session id appended as the last query value. Any
	 * further parameters must then start with "&".
	 */
	private String rsyncMessage = domain
			+ "app/rsyncMessageV3.jsp?jsessionid=";
	private String signin = domain + "app/xml_signed.jsp?jsessionid=";
	/**
	 * Starts empty and only gets content through setSearchUrl. No other code here builds it.
	 */
	private String searchUrl = "";
	private String sofCategorytUrl = domain
			+ "android/soft_category_xml_v5.jsp?sdk="
			+ AppConfig.getInstance().getDeviceBuildVersion();
	private String gameCategoryUrl = domain
			+ "android/game_category_xml_v5.jsp?sdk="
			+ AppConfig.getInstance().getDeviceBuildVersion();
	private String allSoftUrl = domain + "android/soft_index_xml.jsp?sdk="
			+ AppConfig.getInstance().getDeviceBuildVersion();
	private String allGameUrl = domain + "android/game_index_xml.jsp?sdk="
			+ AppConfig.getInstance().getDeviceBuildVersion();
	
	/**
	 * The detail pages take the item id appended directly after "id=". detailInfoViaPackage below
	 * asks the same kind of page by package name instead.
	 */
	private String softDetail = domain + "androidv2/soft_show.jsp?id=";
	private String gameDetail = domain + "androidv2/game_show.jsp?id=";

	private String appDetail = domain + "androidv2/app_show.jsp?id=";

	private String detailInfoViaPackage = domain
			+ "androidv2/show.jsp?package=";
	/**
	 * A plain path prefix with no query, so callers append a path segment rather than a parameter.
	 */
	private String inputAutoInsetUrl = domain + "apk/";

	private String addCommentFav = domain
			+ "app/user_review_fav_add.jsp?jsessionid=";
	private String delCommentFav = domain
			+ "app/user_review_fav_del.jsp?jsessionid=";

	private String clearMessage = domain + "app/updateFlag.jsp?jsessionid=";

	private String updatePicForSquare = domain
			+ "app/square_disscuss_img_xml.jsp?jsessionid=";
	private String downloadRecord = domain
			+ "app/user_down_xml_v2.jsp?jsessionid=";
	/**
	 * commentInfo and communityViaPackage point at the same page. They differ only in whether an
	 * id or a package name is appended.
	 */
	private String commentInfo = domain
			+ "app/comment_index_xml_v5.jsp?id=";
	private String communityViaPackage = domain
			+ "app/comment_index_xml_v5.jsp?package=";

	private String relativeAppCommunity = domain
			+ "app/faxian.jsp?jsessionid=";

	/**
	 * ratingURL, RegisterURL and getAppLevel end in a bare "?", so callers append their own
	 * "name=value" pairs without a leading "&". LoginURL, LogoutURL and addFav have no query at
	 * all.
	 */
	private String ratingURL = domain + "app/" + "score_post_xml_v2.jsp?";
	private String RegisterURL = domain + "app/" + "xml_register_v3.jsp?";
	private String QQRegisterURL = domain
			+ "app/xml_qq_register.jsp?jsessionid";
	private String LoginURL = domain + "app/" + "xml_login_v3.jsp";
	private String LogoutURL = domain + "app/" + "xml_logout.jsp";

	/**
	 * The version code is also read from AppConfig once at construction. It is placed before
	 * "&jsessionid=" so the session id can still be appended last.
	 */
	private String myCollectionApp = domain
			+ "app/user_fav_index_xml_v2.jsp?versioncode="
			+ AppConfig.getInstance().getVersionCode() + "&jsessionid=";
	private String myCollectionReviewOrCommunity = domain
			+ "app/user_review_fav_xml_v2.jsp?versioncode="
			+ AppConfig.getInstance().getVersionCode() + "&jsessionid=";

	private String myCollectionSpecial = domain
			+ "app/user_special_fav_index.jsp?jsessionid=";

	private String hisCollectionSpecial = domain
			+ "app/view_member_fav_speical_xml.jsp?id=";

	private String addCollectionSpecail = domain
			+ "app/user_special_fav_add.jsp?jsessionid=";

	private String delCollectionSpecail = domain
			+ "app/user_special_fav_del.jsp?jsessionid=";

	private String getAppLevel = domain + "app/" + "score_show_xml.jsp?";
	private String addFav = domain + "app/" + "user_fav_add_xml.jsp";
	private String delFavAsUser = domain
			+ "app/user_fav_delete_member_xml_v2.jsp?jsessionid=";

	private String editPassword = domain
			+ "app/user_password_xml.jsp?versioncode="
			+ AppConfig.getInstance().getVersionCode() + "&jsessionid=";
	private String delDownloadRecord = domain
			+ "app/user_down_delete_xml.jsp?jsessionid=";
	private String delAllDownloadRecord = domain
			+ "app/user_down_delete_all_xml.jsp?jsessionid=";
	private String watchHisDownloadRecord = domain
			+ "app/view_member_down_xml_v2.jsp?id=";

	private String mentionMe = domain
			+ "app/user_content_aite_xml_v2.jsp?jsessionid=";

	private String editEmail = domain + "app/user_email_xml.jsp?versioncode="
			+ AppConfig.getInstance().getVersionCode() + "&jsessionid=";
	private String editNickname = domain
			+ "app/user_nickname_xml.jsp?versioncode="
			+ AppConfig.getInstance().getVersionCode() + "&jsessionid=";


	/**
	 * These two download prefixes differ only in the "cmwap" path segment. Both take a package
	 * name appended after "package=".
	 */
	private String packageUrl = domain + "wap/down/cmwap/package?package=";
	private String packageExplorUrl = domain + "wap/down/package?package=";

	private String webInfo = domain + "mobile/package.jsp?from=market&package=";
	private String shareInfo = domain + "mobile/share.jsp?package=";

	private String userRsync = domain
			+ "app/user_rsync.jsp?jsessionid=";

	private String rsyncRating = domain
			+ "app/score_rsync.jsp";

	/**
	 * findPassword, iconURL and the wapi-host fields below are absolute strings that do not go
	 * through domain. Changing domain never affects them.
	 */
	private String findPassword = "http://member.appmarket.example/member/iforgotpasswords?from=market";

	private String rsyncPush = domain + "app/rsyncPush.jsp";
	private String iconURL = "http://img.appmarket.example/simg/package/";

	private String relativeCollection = domain
			+ "app/view_member_fav_xml_v2.jsp?jsessionid=";

	private String myMessage = domain
			+ "app/user_message_index_xml_v3.jsp?jsessionid=";
	/**
	 * memberInfos and memberAiteInfos hit the same page. One keys the member by "id=", the other
	 * by "mm=". myMessage and memberMessage below are identical strings.
	 */
	private String memberInfos = domain + "app/view_member_xml_v3.jsp?id=";

	private String memberAiteInfos = domain + "app/view_member_xml_v3.jsp?mm=";
	private String memberMessage = domain
			+ "app/user_message_index_xml_v3.jsp?jsessionid=";
	/**
	 * The chat and post-with-file endpoints use a separate absolute host rather than domain.
	 */
	private String friendChat = "http://wapi.appmarket.example/app/user_message_add_text_xml.jsp?jsessionid=";
	private String friendChatWithImage = "http://wapi.appmarket.example/app/user_message_add_post_xml.jsp?jsessionid=";
	/**
	 * sendFriendMessage ends in "?", so the caller supplies every parameter. addFriend and
	 * delFriend end in their id key and take the id appended.
	 */
	private String sendFriendMessage = domain + "xml/" + "addmessageprocess?";

	private String addFriend = domain + "xml/"
			+ "addfriendprocess?memberid=";
	private String delFriend = domain + "xml/"
			+ "deletefriendprocess?friendMemberID=";

	private String delFan = domain + "app/user_fensi_delete_xml.jsp?id=";
	private String good = domain + "app/comment_flower_xml.jsp?jsessionid=";
	private String delPrivateMessag = domain
			+ "app/user_message_del_xml.jsp?jsessionid=";

	private String hisConcern = domain
			+ "app/view_member_friend_xml.jsp?jsessionid=";

	private String hisFans = domain + "app/view_member_fensi_xml.jsp?jsessionid=";

	/**
	 * MyReview and MyFaxian narrow the same list page with a "t=" filter placed before jsessionid.
	 * MyAllReview omits the filter.
	 */
	private String MyAllReview = domain
			+ "app/user_content_list_xml_v2.jsp?jsessionid=";
	private String MyReview = domain
			+ "app/user_content_list_xml_v2.jsp?t=review&jsessionid=";
	private String MyFaxian = domain
			+ "app/user_content_list_xml_v2.jsp?t=discuss&jsessionid=";
	private String delMyReview = domain
			+ "app/user_review_del_xml.jsp?jsessionid=";

	private String subjectReview = domain
			+ "app/comment_show_xml_v2.jsp?jsessionid=";

	private String memberReview = domain
			+ "app/view_member_content_xml_v2.jsp?jsessionid=";
	private String myConcern = domain
			+ "app/user_friend_list_xml.jsp?jsessionid=";
	private String concernMe = domain + "app/user_fensi_list_xml.jsp?jsessionid=";

	private String hisFav = domain
			+ "app/view_member_content_fav_v2.jsp?jsessionid=";
	private String friendDyn = domain
			+ "app/user_friend_content_list_xml_v2.jsp?jsessionid=";

	private String report = domain
			+ "app/jubao.jsp?jsessionid=";

	private String peopleZanMe = domain +
			"app/user_content_flower_myself_xml_v2.jsp?jsessionid=";

	private String iZanPeople = domain +
			"app/user_content_flower_send_xml_v2.jsp?jsessionid=";

	private String netGames = domain +
			"androidv2/netgame.jsp";

	private String zanPeople = domain +
			"app/flower_show_xml.jsp?jesession=";
	private String ratingAndCollection = domain + "app/findDetailMemberInfo.jsp";

	private String sendContenttoCommunity = "http://wapi.appmarket.example/app/square_disscuss_text_post_xml.jsp?jsessionid=";
	private String sendContentWithFiletoCommunity = "http://wapi.appmarket.example/app/square_disscuss_post_xml_v5.jsp?jsessionid=";
	private String uploadApkMd5 = domain + "app/check_upload_file.jsp?jsessionid=";
	private String sendContenttoDetail = "http://wapi.appmarket.example/app/comment_xml_v5.jsp?jsessionid=";
	private String sendContentWithFiletoDetail = "http://wapi.appmarket.example/app/comment_xml_v5_file.jsp?jsessionid=";
	
	/**
	 * Same faxian.jsp page as searchCommunity, here with "index=1" fixed ahead of the session id.
	 */
	private String faxianUrl = domain + "app/"
			+ "faxian.jsp?index=1&jsessionid=";
	public String getSendContenttoCommunity() {
		return sendContenttoCommunity;
	}

	public String getSendContentWithFiletoDetail() {
		return sendContentWithFiletoDetail;
	}

	public String getSendContenttoDetail() {
		return sendContenttoDetail;
	}

	public String getSendContentWithFiletoCommunity() {
		return sendContentWithFiletoCommunity;
	}

	public String getRatingAndCollection() {
		return ratingAndCollection;
	}

	public String getInputAutoInsetUrl() {
		return inputAutoInsetUrl;
	}

	public String getZanPeople() {
		return zanPeople;
	}

	public String getPeopleZanMe() {
		return peopleZanMe;
	}

	public String getiZanPeople() {
		return iZanPeople;
	}

	public String getMyCollectionSpecial() {
		return myCollectionSpecial;
	}

	public String getHisCollectionSpecial() {
		return hisCollectionSpecial;
	}

	public String getAddCollectionSpecail() {
		return addCollectionSpecail;
	}

	public String getDelCollectionSpecail() {
		return delCollectionSpecail;
	}

	public String getFaxianUrl() {
		return faxianUrl;
	}

	public String getDelAllDownloadRecord() {
		return delAllDownloadRecord;
	}

	public String getAddCommentFav() {
		return addCommentFav;
	}

	public String getFriendChatWithImage() {
		return friendChatWithImage;
	}

	public String getFriendChat() {
		return friendChat;
	}

	public String getDelCommentFav() {
		return delCommentFav;
	}

	public String getDownloadRecord() {
		return downloadRecord;
	}

	public String getNetGames() {
		return netGames;
	}

	public String getDelFan() {
		return delFan;
	}

	public String getReport() {
		return report;
	}

	public String getSearchUser() {
		return searchUser;
	}

	public String getSearchCommunity() {
		return searchCommunity;
	}

	public String getUpdatePicForSquare() {
		return updatePicForSquare;
	}

	public String getDelPrivateMessag() {
		return delPrivateMessag;
	}

	public String getRelativeAppCommunity() {
		return relativeAppCommunity;
	}

	public String getWebNameRule() {
		return webNameRule;
	}

	public String getMemberAiteInfos() {
		return memberAiteInfos;
	}

	/**
	 * Setters replace the string in the one shared instance, so every later getter call anywhere
	 * in the process sees the new value.
	 */
	public void setMemberAiteInfos(String memberAiteInfos) {
		this.memberAiteInfos = memberAiteInfos;
	}

	public String getDelDownloadRecord() {
		return delDownloadRecord;
	}

	public String getWatchHisDownloadRecord() {
		return watchHisDownloadRecord;
	}

	public String getMyCollectionReviewOrCommunity() {
		return myCollectionReviewOrCommunity;
	}

	public String getRsyncMessage() {
		return rsyncMessage;
	}

	public String getHisFav() {
		return hisFav;
	}

	public String getFriendDyn() {
		return friendDyn;
	}

	public String getMyConcern() {
		return myConcern;
	}



	public String getConcernMe() {
		return concernMe;
	}

	public String getHisConcern() {
		return hisConcern;
	}

	public String getMemberReview() {
		return memberReview;
	}
	public String getUploadApkMd5() {
		return uploadApkMd5;
	}
	public String getSubjectReview() {
		return subjectReview;
	}

	public String getDelMyReview() {
		return delMyReview;
	}

	public String getMyAllReview() {
		return MyAllReview;
	}

	public String getMyReview() {
		return MyReview;
	}

	public String getMyFaxian() {
		return MyFaxian;
	}

	public String getHisFans() {
		return hisFans;
	}

	public String getClearMessage() {
		return clearMessage;
	}

	public String getGood() {
		return good;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public String getMemberInfos() {
		return memberInfos;
	}

	public String getAddFriend() {
		return addFriend;
	}

	public String getDelFriend() {
		return delFriend;
	}

	public String getSendFriendMessage() {
		return sendFriendMessage;
	}

	public String getMemberMessage() {
		return memberMessage;
	}

	public String getMyMessage() {
		return myMessage;
	}

	public String getRelativeCollection() {
		return relativeCollection;
	}

	public String getRsyncPush() {
		return rsyncPush;
	}

	public String getMentionMe() {
		return mentionMe;
	}

	public String getFindPassword() {
		return findPassword;
	}

	public String getEditNickname() {
		return editNickname;
	}

	public String getIconURL() {
		return iconURL;
	}

	public String getEditEmail() {
		return editEmail;
	}

	public void setEditEmail(String editEmail) {
		this.editEmail = editEmail;
	}

	public void setRsyncPush(String rsyncPush) {
		this.rsyncPush = rsyncPush;
	}

	public String getRsyncRating() {
		return rsyncRating;
	}

	public void setRsyncRating(String rsyncRating) {
		this.rsyncRating = rsyncRating;
	}

	public String getSubject() {
		return subject;
	}

	public String getWebInfo() {
		return webInfo;
	}

	public String getShareInfo() {
		return shareInfo;
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 * AppConfig must already report the right device build version and version code by then,
	 * because the URL fields copy those values only once.
	 */
	public static SJLYURLS getInstance() {
		if (instance == null) {
			instance = new SJLYURLS();
		}
		return instance;
	}

	public String getAppDetail() {
		return appDetail;
	}

	public String getDelFavAsUser() {
		return delFavAsUser;
	}

	public String getPackageUrl() {
		return packageUrl;
	}

	public String getEditPassword() {
		return editPassword;
	}

	public String getRegisterURL() {
		return RegisterURL;
	}

	public String getAddFav() {
		return addFav;
	}

	public void setAddFav(String addFav) {
		this.addFav = addFav;
	}

	public String getMyCollectionApp() {
		return myCollectionApp;
	}

	public String getSearchInterface() {
		return searchInterface;
	}

	public void setSearchInterface(String searchInterface) {
		this.searchInterface = searchInterface;
	}

	public void setRegisterURL(String registerURL) {
		RegisterURL = registerURL;
	}

	public String getLogoutURL() {
		return LogoutURL;
	}

	public void setLogoutURL(String logoutURL) {
		LogoutURL = logoutURL;
	}

	public String getGetAppLevel() {
		return getAppLevel;
	}

	public void setGetAppLevel(String getAppLevel) {
		this.getAppLevel = getAppLevel;
	}

	public String getRatingURL() {
		return ratingURL;
	}

	public void setRatingURL(String ratingURL) {
		this.ratingURL = ratingURL;
	}

	public String getLoginURL() {
		return LoginURL;
	}

	public void setLoginURL(String loginURL) {
		LoginURL = loginURL;
	}

	public String getDomain() {
		return domain;
	}

	/**
	 * Replaces only the domain field. Every URL already built from the old domain keeps the old
	 * host, so after this call getDomain and getters such as getIndex can name different hosts.
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getNewApp() {
		return newApp;
	}

	public void setNewApp(String newApp) {
		this.newApp = newApp;
	}

	public String getNecessary() {
		return necessary;
	}

	public void setNecessary(String necessary) {
		this.necessary = necessary;
	}

	public String getSignin() {
		return signin;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public String getSofCategorytUrl() {
		return sofCategorytUrl;
	}

	public void setSofCategorytUrl(String sofCategorytUrl) {
		this.sofCategorytUrl = sofCategorytUrl;
	}

	public String getGameCategoryUrl() {
		return gameCategoryUrl;
	}

	public void setGameCategoryUrl(String gameCategoryUrl) {
		this.gameCategoryUrl = gameCategoryUrl;
	}

	public String getAllSoftUrl() {
		return allSoftUrl;
	}

	public void setAllSoftUrl(String allSoftUrl) {
		this.allSoftUrl = allSoftUrl;
	}

	public String getAllGameUrl() {
		return allGameUrl;
	}

	public void setAllGameUrl(String allGameUrl) {
		this.allGameUrl = allGameUrl;
	}

	public String getSoftDetail() {
		return softDetail;
	}

	public void setSoftDetail(String softDetail) {
		this.softDetail = softDetail;
	}

	public String getGameDetail() {
		return gameDetail;
	}

	public void setGameDetail(String gameDetail) {
		this.gameDetail = gameDetail;
	}

	public String getDetailInfoViaPackage() {
		return detailInfoViaPackage;
	}



	public String getCommunityViaPackage() {
		return communityViaPackage;
	}

	public String getCommentInfo() {
		return commentInfo;
	}

	public String getUserRsync() {
		return userRsync;
	}

	public void setUserRsync(String userRsync) {
		this.userRsync = userRsync;
	}

	public String getPackageExplorUrl() {
		return packageExplorUrl;
	}

	public void setPackageExplorUrl(String packageExplorUrl) {
		this.packageExplorUrl = packageExplorUrl;
	}

	/**
	 * Builds a paging suffix to append to a URL that already has a query. A positive multiple of
	 * 50 yields only the offset, so 100 gives "&offset=100". Zero gives "", and so does a negative
	 * multiple such as -50, because it fails the > 0 check. Any other value, such as 37 or -3,
	 * also adds AppConfig's page size, giving "&perpage=<AppConfig offset>&offset=37".
	 */
	public String getOffset(int offset) {

		return offset % 50 == 0 ? (offset > 0 ? ("&offset=" + offset) : "")
				: ("&perpage=" + AppConfig.getInstance().getOffset() + "&offset=" + offset);
	}

	/**
	 * Same rule as getOffset but tested against 10. For example, 20 gives "&offset=20", 0 gives
	 * "", and 15 gives "&perpage=<AppConfig offset>&offset=15".
	 */
	public String getOffset_10(int offset) {

		return offset % 10 == 0 ? (offset > 0 ? ("&offset=" + offset) : "")
				: ("&perpage=" + AppConfig.getInstance().getOffset() + "&offset=" + offset);
	}

}
