/*
 * Keeps the logged-in user's session id, profile strings, level data, permission flags and
 * counters in one shared object that is created lazily. getInstance makes it on first use, and
 * setUserInfo can replace it outright. Login state is not stored but derived in isLogined from the
 * session id and head icon. resetField clears the profile strings, counters, the QQ flag and icon
 * state, but leaves the sign-in and permission flags and the review and publish texts as they are.
 */
package cn.com.zennerio.domian;

import android.text.TextUtils;

import cn.com.zennerio.utils.StringUtil;

/***
 * 登陆用户及积分信息单例类
 */
public class SjlyUserInfo {

	/**
	 * Shared instance that getInstance returns; setUserInfo can overwrite it.
	 */
	private static SjlyUserInfo userInfo;
	// 用户登录后服务器给的jsessionID
	private String jsessionID;
	// 用户名
	private String name;
	// 用户ID
	private String id;
	// 用户昵称
	private String nickName;
	// 用户邮箱
	private String email;
	// 注册时间
	private String registerTime;
	// 上次登录时间
	private String lastLoginTime;
	// 头像地址
	private String headIcon;
	// 背景地址
	private String backgroundIcon;

	// ---------------------------等级积分start----------------------------
	private String level;
	private String levelOffset;

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLevelOffset() {
		return levelOffset;
	}

	public void setLevelOffset(String levelOffset) {
		this.levelOffset = levelOffset;
	}

	// ---------------------------等级积分end----------------------------

	// 云日志登陆用户名
	private String yunUserName;

	/**
	 * Only set by setSignined; resetField leaves it unchanged.
	 */
	private boolean isSignined;

	private boolean isCanUploadFile;

	private boolean isQQUser;

	/**
	 * Starts true, so isCanReview reports true before any setter runs, and resetField does not
	 * turn it back.
	 */
	private boolean isCanReview = true;

	private boolean isCanChangeNick;

	/**
	 * Starts true like isCanReview, and is also kept by resetField.
	 */
	private boolean isCanPublish = true;

	// 剩余审核字样
	private String reviewInfo = "没有权限";

	// 剩余发布字样
	private String publishInfo = "没有权限";

	/**
	 * Cleared to null by resetField, with no other default.
	 */
	private String iconState;

	/**
	 * Lazily creates one object on the first call and hands back the same one afterwards, until
	 * setUserInfo swaps it.
	 */
	public static SjlyUserInfo getInstance() {
		if (userInfo == null) {
			userInfo = new SjlyUserInfo();
		}
		return userInfo;
	}

	/**
	 * Nulls every profile string and the level values, zeroes all seven counters and clears
	 * isQQUser. isSignined, isCanUploadFile, isCanReview, isCanChangeNick, isCanPublish,
	 * reviewInfo and publishInfo keep their current values.
	 */
	public void resetField() {
		jsessionID = null;
		name = null;
		id = null;
		nickName = null;
		email = null;
		registerTime = null;
		lastLoginTime = null;
		headIcon = null;
		backgroundIcon = null;
		level = null;
		levelOffset = null;
		yunUserName = null;
		newReviewCount = 0;
		newAiteCount = 0;
		newDiscoveryCount = 0;
		newPrivateMessageCount = 0;
		newGoodCount = 0;
		newFriendTrendCount = 0;
		newFriendCount = 0;
		isQQUser = false;
		iconState = null;
	}

	/**
	 * Passes jsessionID and headIcon through StringUtil.getEmptyStringIfNull and needs both
	 * lengths above zero. A session id with an empty headIcon therefore reads as not logged in,
	 * and after resetField both are null.
	 */
	public boolean isLogined() {
		return StringUtil.getEmptyStringIfNull(jsessionID).length() > 0
				&& StringUtil.getEmptyStringIfNull(headIcon).length() > 0;
	}

	public boolean isSignined() {
		return isSignined;
	}

	public void setSignined(boolean isSignined) {
		this.isSignined = isSignined;
	}

	public boolean isCanUploadFile() {
		return isCanUploadFile;
	}

	public void setCanUploadFile(boolean isCanUploadFile) {
		this.isCanUploadFile = isCanUploadFile;
	}

	public boolean isQQUser() {
		return isQQUser;
	}

	public void setQQUser(boolean isQQUser) {
		this.isQQUser = isQQUser;
	}

	public String getYunUserName() {
		return yunUserName;
	}

	public void setYunUserName(String yunUserName) {
		this.yunUserName = yunUserName;
	}

	public int getNewFriendCount() {
		return newFriendCount;
	}

	public void setNewFriendCount(int newFriendCount) {
		this.newFriendCount = newFriendCount;
	}

	/**
	 * Replaces the shared instance, so every later getInstance returns this object. Passing null
	 * makes the next getInstance build a fresh default one.
	 */
	public static void setUserInfo(SjlyUserInfo userInfo) {
		SjlyUserInfo.userInfo = userInfo;
	}

	public String getJsessionID() {
		// TextUtils.isEmpty treats both null and "" as empty, so this getter returns "" rather
		// than null, unlike the other string getters.
		return TextUtils.isEmpty(jsessionID) ? "" : jsessionID;
	}

	public String getReviewInfo() {
		return reviewInfo;
	}

	public void setReviewInfo(String reviewInfo) {
		this.reviewInfo = reviewInfo;
	}

	public String getPublishInfo() {
		return publishInfo;
	}

	public void setPublishInfo(String publishInfo) {
		this.publishInfo = publishInfo;
	}

	public String getIconState() {
		return iconState;
	}

	public void setIconState(String iconState) {
		this.iconState = iconState;
	}

	public boolean isCanReview() {
		return isCanReview;
	}

	public boolean isCanChangeNick() {
		return isCanChangeNick;
	}

	public void setCanChangeNick(boolean isCanChangeNick) {
		this.isCanChangeNick = isCanChangeNick;
	}

	public boolean isCanPublish() {
		return isCanPublish;
	}

	public void setCanPublish(boolean isCanPublish) {
		this.isCanPublish = isCanPublish;
	}

	public void setCanReview(boolean isCanReview) {
		this.isCanReview = isCanReview;
	}

	public void setJsessionID(String jsessionID) {
		this.jsessionID = jsessionID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getBackgroundIcon() {
		return backgroundIcon;
	}

	public void setBackgroundIcon(String backgroundIcon) {
		this.backgroundIcon = backgroundIcon;
	}

	/**
	 * Counters start at 0, are zeroed again by resetField and are stored unchecked by their
	 * setters.
	 */
	private int newReviewCount;

	private int newAiteCount;

	private int newDiscoveryCount;

	private int newPrivateMessageCount;

	private int newGoodCount;

	private int newFriendTrendCount;

	private int newFriendCount;

	public int getNewReviewCount() {
		return newReviewCount;
	}

	public void setNewReviewCount(int newReviewCount) {
		this.newReviewCount = newReviewCount;
	}

	public int getNewAiteCount() {
		return newAiteCount;
	}

	public void setNewAiteCount(int newAiteCount) {
		this.newAiteCount = newAiteCount;
	}

	public int getNewDiscoveryCount() {
		return newDiscoveryCount;
	}

	public void setNewDiscoveryCount(int newDiscoveryCount) {
		this.newDiscoveryCount = newDiscoveryCount;
	}

	public int getNewPrivateMessageCount() {
		return newPrivateMessageCount;
	}

	public void setNewPrivateMessageCount(int newPrivateMessageCount) {
		this.newPrivateMessageCount = newPrivateMessageCount;
	}

	public int getNewGoodCount() {
		return newGoodCount;
	}

	public void setNewGoodCount(int newGoodCount) {
		this.newGoodCount = newGoodCount;
	}

	public int getNewFriendTrendCount() {
		return newFriendTrendCount;
	}

	public void setNewFriendTrendCount(int newFriendTrendCount) {
		this.newFriendTrendCount = newFriendTrendCount;
	}
}
