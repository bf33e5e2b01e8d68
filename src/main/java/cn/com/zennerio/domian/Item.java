/*
 * A flat, Serializable bag of String, boolean, int and list fields with plain accessors, so one
 * type can carry whichever values a given XML row provides. Unset strings and lists stay null,
 * booleans false and ints 0, so readers must allow for fields their source never filled. Only
 * getWrapInfo, getAutoContent, isReply and setAppSize do more than store or return a field: they
 * pick the first WrapInfo, choose between comment and content, test the type, and write the shared
 * size field.
 */
package cn.com.zennerio.domian;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of any list the server sends (an app, a post, a reply, a member, a message, a tag) and the
 * item handed between screens as "item". Each parser fills only the fields its XML carries.
 */
public class Item implements Serializable{
	
	/**
	 * Read and written through getID and setID, not getId and setId.
	 */
	private String id;
	private String name;
	private String title;
	private String value;
	private String appType;
	/**
	 * Separate from appPackagename; the two are set independently and nothing here keeps them in
	 * step.
	 */
	private String packageName;
	private String url;
	private String icon;
	private String iconState;
	/**
	 * Compared with "reply" by isReply; any other value, including null, is not a reply.
	 */
	private String type;
	/**
	 * Separate from url; nothing here derives one from the other.
	 */
	private String apkURL;
	private String viewType;
	private String downloadID;
	private String middle;
	private String right;
	/**
	 * Preferred by getAutoContent over content whenever it is not null.
	 */
	private String comment;
	private String time;
	private String user;
	private String userID;
	private String nickName;
	private String memberID;
	private String signature;
	/**
	 * Shown by getAutoContent only while comment is null.
	 */
	private String content;
	private String memberName;
	private String headIcon;
	private String background;
	/**
	 * These four counts are kept as text exactly as stored; parse them before doing arithmetic,
	 * unlike replyCount and supportCount below, which are ints.
	 */
	private String favCount;
	private String reviewCount;
	private String downloadCount;
	private String concernCount;
	private String outterAppID;
	private String outterAppType;
	private String parent;
	private String contentType;
	private String toNickName;
	private String phone;
	/**
	 * appIcon, appId, appName and appPackagename are separate from icon, id, name and packageName;
	 * setting one never sets the other.
	 */
	private String appIcon;
	private String appId;
	private String appName;
	private String appPackagename;
	private String realContent;
	private String compareUrl;
	/**
	 * Written by both setSize and setAppSize, so the later call wins: setSize("2 MB") then
	 * setAppSize("3 MB") leaves getSize() returning "3 MB".
	 */
	private String size;
	private String source;
	/**
	 * versionName and versionCode are independent: one can be set while the other stays null or 0.
	 */
	private String versionName;
	private String permission;
	private String left;
	private String clearType;
	private String toUserID;
	/**
	 * Boolean flags start false, so an Item whose parser never sets one reads as false, not as
	 * unknown.
	 */
	private boolean showRedColorTime;
	private boolean read;
	private boolean online;
	private boolean newMessage;
	private boolean friend;
	private boolean showLine;
	private boolean detail;
	private boolean del;
	/**
	 * Field and getter share the name isReturn; the setter is setReturn, following the bean rule
	 * for boolean properties.
	 */
	private boolean isReturn;
	private boolean collectioned;
	private boolean comefromDetail;
	private boolean selecte;
	private boolean publish;
	private boolean last;
	private boolean canDel;
	private boolean canRecommend;
	private boolean hasNewReview;
	/**
	 * These int counters start at 0 and are set whole; no method here increments them.
	 */
	private int replyCount;
	private int supportCount;
	/**
	 * 0 until set, so a default 0 and a set 0 look the same.
	 */
	private int index;
	private int versionCode;
	private int count;
	private int bbsCount;
	/**
	 * Lists start null, not empty; getWrapInfo checks for both, the plain getters below do not.
	 */
	private ArrayList<WrapInfo> wrapInfos;
	/**
	 * Serializing an Item writes its lists too; ClickArea and MemberInfo are Serializable, and
	 * each WrapInfo in wrapInfos must be as well.
	 */
	private ArrayList<ClickArea> clickAreas;
	/**
	 * Picture addresses as strings; pics and smallPics are separate lists, and nothing here pairs
	 * their entries by index.
	 */
	private ArrayList<String> pics;
	private ArrayList<String> smallPics;
	private ArrayList<MemberInfo> supportedUsers;
	private String toMembeID;
	public String getID() {
		return id;
	}
	public void setID(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getAppType() {
		return appType;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getIconState() {
		return iconState;
	}
	public void setIconState(String iconState) {
		this.iconState = iconState;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getApkURL() {
		return apkURL;
	}
	public void setApkURL(String apkURL) {
		this.apkURL = apkURL;
	}
	public String getViewType() {
		return viewType;
	}
	public void setViewType(String viewType) {
		this.viewType = viewType;
	}
	public String getDownloadID() {
		return downloadID;
	}
	public void setDownloadID(String downloadID) {
		this.downloadID = downloadID;
	}
	public String getMiddle() {
		return middle;
	}
	public void setMiddle(String middle) {
		this.middle = middle;
	}
	public String getRight() {
		return right;
	}
	public void setRight(String right) {
		this.right = right;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getMemberID() {
		return memberID;
	}
	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public String getHeadIcon() {
		return headIcon;
	}
	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}
	public String getBackground() {
		return background;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public String getFavCount() {
		return favCount;
	}
	public void setFavCount(String favCount) {
		this.favCount = favCount;
	}
	public String getReviewCount() {
		return reviewCount;
	}
	public void setReviewCount(String reviewCount) {
		this.reviewCount = reviewCount;
	}
	public String getDownloadCount() {
		return downloadCount;
	}
	public void setDownloadCount(String downloadCount) {
		this.downloadCount = downloadCount;
	}
	public String getConcernCount() {
		return concernCount;
	}
	public void setConcernCount(String concernCount) {
		this.concernCount = concernCount;
	}
	public String getOutterAppID() {
		return outterAppID;
	}
	public void setOutterAppID(String outterAppID) {
		this.outterAppID = outterAppID;
	}
	public String getOutterAppType() {
		return outterAppType;
	}
	public void setOutterAppType(String outterAppType) {
		this.outterAppType = outterAppType;
	}
	public String getParent() {
		return parent;
	}
	public void setParent(String parent) {
		this.parent = parent;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getToNickName() {
		return toNickName;
	}
	public void setToNickName(String toNickName) {
		this.toNickName = toNickName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAppIcon() {
		return appIcon;
	}
	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppPackagename() {
		return appPackagename;
	}
	public void setAppPackagename(String appPackagename) {
		this.appPackagename = appPackagename;
	}
	public String getRealContent() {
		return realContent;
	}
	public void setRealContent(String realContent) {
		this.realContent = realContent;
	}
	public String getCompareUrl() {
		return compareUrl;
	}
	public void setCompareUrl(String compareUrl) {
		this.compareUrl = compareUrl;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getPermission() {
		return permission;
	}
	public void setPermission(String permission) {
		this.permission = permission;
	}
	public void setLeft(String left) {
		this.left = left;
	}
	public void setClearType(String clearType) {
		this.clearType = clearType;
	}
	public void setToUserID(String toUserID) {
		this.toUserID = toUserID;
	}
	public boolean isShowRedColorTime() {
		return showRedColorTime;
	}
	public void setShowRedColorTime(boolean showRedColorTime) {
		this.showRedColorTime = showRedColorTime;
	}
	public boolean isRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
	public boolean isOnline() {
		return online;
	}
	public void setOnline(boolean online) {
		this.online = online;
	}
	public boolean isNewMessage() {
		return newMessage;
	}
	public void setNewMessage(boolean newMessage) {
		this.newMessage = newMessage;
	}
	public boolean isFriend() {
		return friend;
	}
	public void setFriend(boolean friend) {
		this.friend = friend;
	}
	public boolean isShowLine() {
		return showLine;
	}
	public void setShowLine(boolean showLine) {
		this.showLine = showLine;
	}
	public boolean isDetail() {
		return detail;
	}
	public void setDetail(boolean detail) {
		this.detail = detail;
	}
	public boolean isDel() {
		return del;
	}
	public void setDel(boolean del) {
		this.del = del;
	}
	public boolean isReturn() {
		return isReturn;
	}
	public void setReturn(boolean isReturn) {
		this.isReturn = isReturn;
	}
	public boolean isCollectioned() {
		return collectioned;
	}
	public void setCollectioned(boolean collectioned) {
		this.collectioned = collectioned;
	}
	public boolean isComefromDetail() {
		return comefromDetail;
	}
	public void setComefromDetail(boolean comefromDetail) {
		this.comefromDetail = comefromDetail;
	}
	public boolean isSelecte() {
		return selecte;
	}
	public void setSelecte(boolean selecte) {
		this.selecte = selecte;
	}
	public boolean isPublish() {
		return publish;
	}
	public void setPublish(boolean publish) {
		this.publish = publish;
	}
	public void setLast(boolean last) {
		this.last = last;
	}
	public boolean isCanDel() {
		return canDel;
	}
	public boolean isCanRecommend() {
		return canRecommend;
	}
	public boolean isHasNewReview() {
		return hasNewReview;
	}
	public int getReplyCount() {
		return replyCount;
	}
	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}
	public int getSupportCount() {
		return supportCount;
	}
	public void setSupportCount(int supportCount) {
		this.supportCount = supportCount;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setBbsCount(int bbsCount) {
		this.bbsCount = bbsCount;
	}
	/**
	 * Returns the list the item holds, not a copy, so adding to it changes this Item.
	 */
	public ArrayList<WrapInfo> getWrapInfos() {
		return wrapInfos;
	}
	/**
	 * Stores the caller's list by reference; later changes to that list show through getWrapInfo.
	 */
	public void setWrapInfos(ArrayList<WrapInfo> wrapInfos) {
		this.wrapInfos = wrapInfos;
	}
	public ArrayList<ClickArea> getClickAreas() {
		return clickAreas;
	}
	public void setClickAreas(ArrayList<ClickArea> clickAreas) {
		this.clickAreas = clickAreas;
	}
	public ArrayList<String> getPics() {
		return pics;
	}
	/**
	 * Same by-reference rule as setWrapInfos; the same holds for smallPics and supportedUsers.
	 */
	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}
	public ArrayList<String> getSmallPics() {
		return smallPics;
	}
	public void setSmallPics(ArrayList<String> smallPics) {
		this.smallPics = smallPics;
	}
	public ArrayList<MemberInfo> getSupportedUsers() {
		return supportedUsers;
	}
	public void setSupportedUsers(ArrayList<MemberInfo> supportedUsers) {
		this.supportedUsers = supportedUsers;
	}
	public void setToMembeID(String toMembeID) {
		this.toMembeID = toMembeID;
	}
	/**
	 * An app's size from the community XML; the same size the app card reads with getSize().
	 */
	public void setAppSize(String appSize) {
		// Example: after setAppSize("5.2M"), getSize() returns "5.2M", since there is no separate
		// app-size field.
		this.size = appSize;
	}
	/**
	 * The first of the item's WrapInfos (what a tap on a list or faxian row opens), or null.
	 */
	public WrapInfo getWrapInfo() {
		// A null list and an empty list both mean no target, so callers get null instead of an
		// exception.
		if(wrapInfos==null||wrapInfos.isEmpty()){
			return null;
		}
		// Entries after the first are ignored here; getWrapInfos returns all of them.
		return wrapInfos.get(0);
	}
	/**
	 * The text a message row shows: the message (comment) when there is one, else the content.
	 */
	public String getAutoContent() {
		// Only null falls back: a comment of "" is returned as is, giving an empty row even when
		// content is set.
		return comment!=null?comment:content;
	}
	/**
	 * A reply row of the community list.
	 */
	public boolean isReply() {
		// Constant first, so a null type gives false; the match is case-sensitive, so "Reply" is
		// false.
		return "reply".equals(type);
	}
}
