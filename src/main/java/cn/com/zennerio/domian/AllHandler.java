/*
 * A single process-wide registry of android.os.Handler references, so one screen can post messages
 * to another without holding a reference to it. A screen stores its handler through a setter and
 * others read it back through the matching getter. A slot stays null until it is set and keeps its
 * handler until it is replaced, so readers must null-check. Besides the single slots, three
 * String-keyed maps and one long-keyed map hold several handlers at once. The long-keyed map is
 * reached only through put, get, remove and clear methods, while the String maps are handed out
 * directly and can be swapped wholesale. getInstance creates the instance on its first call, using
 * a null check with no synchronization.
 */
package cn.com.zennerio.domian;

import android.os.Handler;

import cn.com.zennerio.market.AppUpdateActivity;
import cn.com.zennerio.market.DownloadStateActivity;
import cn.com.zennerio.market.FileManager;
import cn.com.zennerio.market.LoginActivity;
import cn.com.zennerio.market.UninstallActivity;

import java.util.HashMap;

public class AllHandler {

	/**
	 * Static, so every handler stored in this registry stays reachable until its slot is
	 * overwritten or cleared.
	 */
	private static AllHandler instance;

	private Handler MessageCenterHandler;
	
	private Handler settingHandler;

	private Handler FriendHandler;

	private Handler mentionMeHandler;

	private Handler UpReviewedHandler;

	private Handler SquareHandler;
	
	private Handler themeHandler;
	private Handler zanForSend;

	public Handler getZanForSend() {
		return zanForSend;
	}

	public void setZanForSend(Handler zanForSend) {
		this.zanForSend = zanForSend;
	}

	public Handler getPublishHandler() {
		return publishHandler;
	}

	public void setPublishHandler(Handler publishHandler) {
		this.publishHandler = publishHandler;
	}

	private Handler publishHandler;

	private Handler discussHandler;

	public Handler getChoseUserHandler() {
		return choseUserHandler;
	}

	public void setChoseUserHandler(Handler choseUserHandler) {
		this.choseUserHandler = choseUserHandler;
	}

	private Handler choseUserHandler;

	private Handler reviewHandler;

	private Handler newAppHandler;
	// 管理下载中的APP
	private DownloadStateActivity.DwonloadStateHandler downloadStateHandler;
	/**
	 * Typed slots such as this one hold the concrete nested handler class, so callers can use its
	 * own methods without casting.
	 */
	private FileManager.FileManagerHandler myFile;
	public DownloadStateActivity.DwonloadStateHandler getDownloadStateHandler() {
		return downloadStateHandler;
	}

	public void setDownloadStateHandler(DownloadStateActivity.DwonloadStateHandler downloadStateHandler) {
		this.downloadStateHandler = downloadStateHandler;
	}

	// 卸载应用程序
	private UninstallActivity.UninstallHandler uninstallHandler;
	// appupdate
	private AppUpdateActivity.AppUpdateHandler appUpdateHandler;
	// 回复Handler
	private Handler replyHander;

	private Handler mainHandler;

	public Handler getMainHandler() {
		return mainHandler;
	}

	public void setMainHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}

	/**
	 * Holds one handler per id; the long keys are autoboxed to Long for the map.
	 */
	private HashMap<Long, Handler> detailRelatedHandler = new HashMap<Long, Handler>();

	public Handler getThemeHandler() {
		return themeHandler;
	}

	public void setThemeHandler(Handler themeHandler) {
		this.themeHandler = themeHandler;
	}

	public Handler getReplyHander() {
		return replyHander;
	}

	public void setReplyHander(Handler replyHander) {
		this.replyHander = replyHander;
	}

	private LoginActivity.LoginHandler loginHandler;

	public Handler getSettingHandler() {
		return settingHandler;
	}

	public void setSettingHandler(Handler settingHandler) {
		this.settingHandler = settingHandler;
	}

	public Handler getMessageCenterHandler() {
		return MessageCenterHandler;
	}

	/**
	 * The capitalized field is assigned without this; the parameter differs in case, so it does
	 * not shadow the field.
	 */
	public void setMessageCenterHandler(Handler messageCenterHandler) {
		MessageCenterHandler = messageCenterHandler;
	}

	/**
	 * Returns the live map, not a copy, so entries a caller adds or removes change the registry
	 * itself.
	 */
	public HashMap<String, Handler> getConcernHandlers() {
		return concernHandlers;
	}

	/**
	 * Replaces the whole map; passing null makes later getConcernHandlers calls return null.
	 */
	public void setConcernHandlers(HashMap<String, Handler> concernHandlers) {
		this.concernHandlers = concernHandlers;
	}

	private HashMap<String, Handler> concernHandlers = new HashMap<String, Handler>();

	/**
	 * Also returns the live map, so the same sharing rule as concernHandlers applies.
	 */
	public HashMap<String, Handler> getSquareReviewHandlers() {
		return squareReviewHandlers;
	}

	public void setSquareReviewHandlers(HashMap<String, Handler> squareReviewHandlers) {
		this.squareReviewHandlers = squareReviewHandlers;
	}

	public HashMap<String, Handler> getMemberReviewHandlers() {
		return memberReviewHandlers;
	}

	public void setMemberReviewHandlers(HashMap<String, Handler> memberReviewHandlers) {
		this.memberReviewHandlers = memberReviewHandlers;
	}

	private HashMap<String, Handler> squareReviewHandlers = new HashMap<String, Handler>();
	// 成员 动态的Handler
	private HashMap<String, Handler> memberReviewHandlers = new HashMap<String, Handler>();

	public Handler getReviewHandler() {
		return reviewHandler;
	}

	public void setReviewHandler(Handler reviewHandler) {
		this.reviewHandler = reviewHandler;
	}

	public Handler getDiscussHandler() {
		return discussHandler;
	}

	public void setDiscussHandler(Handler discussHandler) {
		this.discussHandler = discussHandler;
	}

	/**
	 * The accessor names say RecommendedSquare, but both methods read and write the SquareHandler
	 * field.
	 */
	public Handler getRecommendedSquareHandler() {
		return SquareHandler;
	}

	public void setRecommendedSquareHandler(Handler squareHandler) {
		SquareHandler = squareHandler;
	}

	public Handler getNewAppHandler() {
		return newAppHandler;
	}

	public void setNewAppHandler(Handler newAppHandler) {
		this.newAppHandler = newAppHandler;
	}

	public Handler getFriendHandler() {
		return FriendHandler;
	}

	public void setFriendHandler(Handler friendHandler) {
		FriendHandler = friendHandler;
	}

	public Handler getUpReviewedHandler() {
		return UpReviewedHandler;
	}

	public void setUpReviewedHandler(Handler upReviewedHandler) {
		UpReviewedHandler = upReviewedHandler;
	}

	public Handler getMentionMeHandler() {
		return mentionMeHandler;
	}

	public void setMentionMeHandler(Handler mentionMeHandler) {
		this.mentionMeHandler = mentionMeHandler;
	}

	public AppUpdateActivity.AppUpdateHandler getAppUpdateHandler() {
		return appUpdateHandler;
	}

	public void setAppUpdateHandler(AppUpdateActivity.AppUpdateHandler appUpdateHandler) {
		this.appUpdateHandler = appUpdateHandler;
	}

	public UninstallActivity.UninstallHandler getUninstallHandler() {
		return uninstallHandler;
	}

	public void setUninstallHandler(UninstallActivity.UninstallHandler uninstallHandler) {
		this.uninstallHandler = uninstallHandler;
	}

	/**
	 * Lazily creates the instance, so every caller after the first gets the same object and its
	 * stored handlers.
	 */
	public static AllHandler getInstance() {
		if (instance == null)
			instance = new AllHandler();
		return instance;
	}


	public FileManager.FileManagerHandler getMyFile() {
		return myFile;
	}

	public void setMyFile(FileManager.FileManagerHandler myFile) {
		this.myFile = myFile;
	}

	public LoginActivity.LoginHandler getLoginHandler() {
		return loginHandler;
	}

	public void setLoginHandler(LoginActivity.LoginHandler loginHandler) {
		this.loginHandler = loginHandler;
	}

	/**
	 * Returns null for an id that was never set or that has been cleared.
	 */
	public Handler getDetailRelatedHandler(long id) {
		return detailRelatedHandler.get(id);
	}

	/**
	 * A second call with the same id replaces the first: after set(5, h1) and then set(5, h2),
	 * get(5) returns h2.
	 */
	public void setDetailRelatedHandler(long id, Handler handler) {
		this.detailRelatedHandler.put(id, handler);
	}

	/**
	 * Removing an id that is not present leaves the map unchanged.
	 */
	public void clearDetailRelatedHandler(long id) {
		if (this.detailRelatedHandler != null) {
			detailRelatedHandler.remove(id);
		}
	}

	/**
	 * Drops every per-id handler at once, unlike the overload above, which removes a single id.
	 */
	public void clearDetailRelatedHandler() {
		detailRelatedHandler.clear();
	}

	private Handler DetailUpdate;

	public Handler getDetailUpdate() {
		return DetailUpdate;
	}

	public void setDetailUpdate(Handler detailUpdate) {
		DetailUpdate = detailUpdate;
	}


}
