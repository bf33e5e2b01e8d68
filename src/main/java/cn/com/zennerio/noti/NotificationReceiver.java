package cn.com.zennerio.noti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.domian.AllHandler;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

public final class NotificationReceiver extends BroadcastReceiver {

    private static final String LOGTAG = LogUtil.makeLogTag(NotificationReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
	final String action = intent.getAction();
	if (Constants.ACTION_SHOW_NOTIFICATION.equals(action)) {
	    final String notificationId = intent.getStringExtra(Constants
		    .NOTIFICATION_ID);
	    final String notificationApiKey = intent.getStringExtra(Constants
		    .NOTIFICATION_API_KEY);
	    final String notificationTitle = intent.getStringExtra(Constants
		    .NOTIFICATION_TITLE);
	    final String notificationMessage = intent.getStringExtra(Constants
		    .NOTIFICATION_MESSAGE);
	    final String notificationUri = intent.getStringExtra(Constants
		    .NOTIFICATION_URI);
	    String notificationSize = intent.getStringExtra(Constants
			    .NOTIFICATION_SIZE);
	    String notificationUser = intent.getStringExtra(Constants
			    .NOTIFICATION_USER);
	    String notificationYunID = intent.getStringExtra(Constants
			    .NOTIFICATION_YUNID);
	    if (notificationUser == null) {
		notificationUser = "";
	    }
	    if (notificationSize == null) {
		notificationSize = "";
	    }
	    if (notificationYunID == null) {
		notificationYunID = "0";
	    }
	    int yunID = 0;
	    try {
		yunID = Integer.parseInt(notificationYunID);
	    } catch (Exception e) {
	    }
	    if (!notificationUser.equalsIgnoreCase("admin")) {
		//非管理用户
		if (SjlyUserInfo.getInstance().isLogined()) {
		    if (StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getYunUserName()).length() > 0) {
			if (SjlyUserInfo.getInstance().getYunUserName().equals(notificationUser)) {
			    if (notificationTitle.contains("<message>")
				    || notificationTitle.contains("<aite>")
				    || notificationTitle.contains("<faxian>")
				    || notificationTitle.contains("<private>")
				    || notificationTitle.contains("<flower>")
				    || notificationTitle.contains("<fenshi>")
				    || notificationTitle.contains("<haoyoucontent>")
				    || notificationTitle.contains("<editcount>")) {
				if (notificationTitle.contains("<message>")
					&& notificationTitle.contains("</message>")) {
				    String tmp = StringUtil.CutStringDoSomething(notificationTitle,
					    "<message>", "</message>");
				    if (tmp.length() == 0) {
					tmp = "0";
				    }
				    AppConfig.getInstance().setMessageCount(Integer.parseInt(tmp));
				    if (AppConfig.getInstance().getMessageCount() > 0) {
					Tools.sendMessage(AllHandler.getInstance()
						.getMainHandler(), MSGInfo.NEWREPLYCOUNT);
				    }
				}
				if (notificationTitle.contains("<aite>")
					&& notificationTitle.contains("</aite>")) {
				    String tmp = StringUtil.CutStringDoSomething(notificationTitle,
					    "<aite>", "</aite>");
				    if (tmp.length() == 0) {
					tmp = "0";
				    }
				    AppConfig.getInstance().setAiteCount(Integer.parseInt(tmp));
				    if (AppConfig.getInstance().getAiteCount() > 0) {
					Tools.sendMessage(AllHandler.getInstance()
						.getMainHandler(), MSGInfo.NEWREPLYCOUNT);
				    }
				}
				if (notificationTitle.contains("<faxian>")
					&& notificationTitle.contains("</faxian>")) {
				    String tmp = StringUtil.CutStringDoSomething(notificationTitle,
					    "<faxian>", "</faxian>");
				    if (tmp.length() == 0) {
					tmp = "0";
				    }
				    AppConfig.getInstance().setFaxianCount(Integer.parseInt(tmp));
				    if (AppConfig.getInstance().getFaxianCount() > 0) {
					Tools.sendMessage(AllHandler.getInstance()
						.getMainHandler(), MSGInfo.NEWREPLYCOUNT);
				    }
				}
				if (notificationTitle.contains("<flower>")
					&& notificationTitle.contains("</flower>")) {
				    String tmp = StringUtil.CutStringDoSomething(notificationTitle,
					    "<flower>", "</flower>");
				    if (tmp.length() == 0) {
					tmp = "0";
				    }
				    AppConfig.getInstance().setFlowerCount(Integer.parseInt(tmp));
				    if (AppConfig.getInstance().getFlowerCount() > 0) {
					Tools.sendMessage(AllHandler.getInstance()
						.getMainHandler(), MSGInfo.NEWREPLYCOUNT);
				    }
				}
				if (notificationTitle.contains("<private>")
					&& notificationTitle.contains("</private>")) {
				    String tmp = StringUtil.CutStringDoSomething(notificationTitle,
					    "<private>", "</private>");
				    if (tmp.length() == 0) {
					tmp = "0";
				    }
				    AppConfig.getInstance().setPrivateMessageCount(Integer.parseInt(tmp));
				    if (AppConfig.getInstance().getPrivateMessageCount() > 0) {
					Tools.sendMessage(AllHandler.getInstance()
						.getMainHandler(), MSGInfo.NEWREPLYCOUNT);
				    }
				}
				if (notificationTitle.contains("<fenshi>")
					&& notificationTitle.contains("</fenshi>")) {
				    String tmp = StringUtil.CutStringDoSomething(notificationTitle,
					    "<fenshi>", "</fenshi>");
				    if (tmp.length() == 0) {
					tmp = "0";
				    }
				    AppConfig.getInstance().setFensiCount(Integer.parseInt(tmp));
				    if (AppConfig.getInstance().getFensiCount() > 0) {
					Tools.sendMessage(AllHandler.getInstance()
						.getMainHandler(), MSGInfo.NEWREPLYCOUNT);
				    }
				}
				if (notificationTitle.contains("<haoyoucontent>")
					&& notificationTitle.contains("</haoyoucontent>")) {
				    String tmp = StringUtil.CutStringDoSomething(notificationTitle,
					    "<haoyoucontent>", "</haoyoucontent>");
				    if (tmp.length() == 0) {
					tmp = "0";
				    }
				    AppConfig.getInstance().setHaoYouContent(Integer.parseInt(tmp));
				    if (AppConfig.getInstance().getHaoYouContent() > 0) {
					Tools.sendMessage(AllHandler.getInstance()
						.getMainHandler(), MSGInfo.NEWREPLYCOUNT);
				    }
				}
				if (notificationTitle.contains("<editcount>")
					&& notificationTitle.contains("</editcount>")) {
				    if (SjlyUserInfo.getInstance().isLogined()) {
					if (SjlyUserInfo.getInstance().getName().equals("reviewer_one")
						|| SjlyUserInfo.getInstance().getName().equals("reviewer_two")
						|| SjlyUserInfo.getInstance().getName().equals("reviewer_three")
						|| SjlyUserInfo.getInstance().getName().equals("reviewer_four")
						|| SjlyUserInfo.getInstance().getName().equals("reviewer_five")
						|| SjlyUserInfo.getInstance().getName().equals("reviewer_six")) {
					    String tmp = StringUtil.CutStringDoSomething(notificationTitle,
						    "<editcount>", "</editcount>");
					    StringUtil.CutStringDoSomething(notificationTitle,
						    "<text>", "</text>");
					    if (tmp.length() == 0) {
						tmp = "0";
					    }
					    AppConfig.getInstance().setUpReviewCount(
						    AppConfig.getInstance().getUpReviewCount() +
						    Integer.parseInt(tmp));
					    if (AppConfig.getInstance().getUpReviewCount() > 0) {
						Tools.sendMessage(AllHandler.getInstance()
							.getMainHandler(), MSGInfo.NEWREPLYCOUNT);
					    }
					}
				    }
				}
				return;
			    } else {
				try {
				    Integer.parseInt(notificationSize);
				} catch (Exception e) {
				}
				AppConfig config = AppConfig.getInstance();
				if (SettingItem.getInstance().isOnlyWifiDownload()) {
				    if (!SettingItem.getInstance().isWifi()) {
					//不在WIFI环境
					Toast.makeText(context, "当前网络为非WIFI环境，你已设置禁用下载功能", Toast.LENGTH_LONG).show();
					synYun(yunID, "http://wap.appmarket.example/app/yunSuccessResult.jsp?",
						notificationUser, "当前网络为非WIFI环境，你手机已设置禁用下载功能");
					return;
				    }
				}
				config.getMaxDownSize();
				if (!SettingItem.getInstance().isOnlyWifiDownload() && !SettingItem.getInstance().isWifi()) {
				}
			    }
			} else {
			    synYun(yunID, "http://wap.appmarket.example/app/yunSuccessResult.jsp?", notificationUser, "手机已绑定其它云推送账户");
			    return;
			}
		    } else {
			synYun(yunID, "http://wap.appmarket.example/app/yunSuccessResult.jsp?",
				notificationUser, "手机没有启动云推送服务");
			return;
		    }
		} else {
		    synYun(yunID, "http://wap.appmarket.example/app/yunSuccessResult.jsp?",
			    notificationUser, "手机没有登陆");
		    return;
		}
	    }
	    // Report delivery for pushes carrying a URI, then show the notification
	    if (notificationUri != null) {
		if (notificationUri.length() > 10) {
		    synYun(yunID, "http://wap.appmarket.example/app/yunSuccessResult.jsp?", notificationUser);
		}
	    }
	    if (AppConfig.getInstance().getUpdateNotiForPush() && !notificationUser.equalsIgnoreCase("admin")) {
		Notifier notifier = new Notifier(context);
		notifier.notify(notificationId, notificationApiKey,
			notificationTitle, notificationMessage, notificationUri, notificationSize);
	    }
	}
    }

    /**
     * 判断文件大小是否超出限制
     *
     * @param fileLen 文件大小
     * @param sdMax   限制大小（MB）
     * @return true：超出限制
     */
    private boolean vsSize(long fileLen, long sdMax) {
	if (sdMax == 0) {
	    //sdMax不限制
	    return false;
	} else {
	    if (fileLen > (sdMax * 1024 * 1024)) {
		return true;
	    }
	}
	return false;
    }
    private void synYun(int yunID, String... args) {
	if (yunID > 0) {
	    String url = null;
	    String user = null;
	    String message = null;
	    for (int i = 0; i < args.length; i++) {
		if (i == 0) {
		    url = args[i];
		} else if (i == 1) {
		    user = args[i];
		} else {
		    message = args[i];
		}
	    }
	    try {
		final GetBuilder builder = OkHttpUtils
			.get()
			.url(url);
		builder.addParams("yunID", String.valueOf(yunID));
		if (user != null) {
		    builder.addParams("user", user);
		}
		if (message != null) {
		    builder.addParams("message", message);
		}
		builder.tag(this).build().execute(null);
	    } catch (Exception e) {
	    }
	}
    }
}
