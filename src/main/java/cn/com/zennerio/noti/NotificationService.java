/*
 * Runs one background thread that polls the push address about once a minute and turns each
 * notification element of the XML reply into one broadcast delivered only inside this app. Each
 * poll sends the device's stored push credentials and the current cloud user name. onCreate fills
 * username and password before any start command can launch the thread. The running flag is shared
 * between the service and the thread. onDestroy clears it and interrupts the thread, and poll
 * checks it again after the HTTP call, so a reply that arrives after destroy is dropped.
 */
package cn.com.zennerio.noti;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Xml;

import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.utils.HttpUtil;
import cn.com.zennerio.utils.StringUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * 推送服务：定时向推送服务器取新消息（HTTP轮询），每条消息作为SHOW_NOTIFICATION广播交给NotificationReceiver。
 * 服务器回答：&lt;notifications&gt;&lt;notification&gt;id, apikey, title, message, uri, size, user, yunid&lt;/notification&gt;...，
 * 取过的消息不再返回。
 */
public class NotificationService extends Service {

	private static final String POLL_URL = "http://wap.market.example/push/poll.jsp";
	// 轮询间隔（毫秒）
	private static final long POLL_INTERVAL = 60 * 1000;
	/**
	 * Volatile because the main thread writes it in onStartCommand and onDestroy while the poll
	 * thread reads it.
	 */
	private volatile boolean running;
	private Thread pollThread;
	private String username;
	private String password;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 本机的推送账号，第一次启动时生成并保存
		SharedPreferences preferences = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, MODE_PRIVATE);
		username = preferences.getString(Constants.XMPP_USERNAME, "");
		password = preferences.getString(Constants.XMPP_PASSWORD, "");
		// If either value is missing, both are regenerated and saved together, so a half-filled
		// pair is never kept.
		if (username.length() == 0 || password.length() == 0) {
			// Removing the dashes leaves 32 hex characters for each value.
			username = UUID.randomUUID().toString().replace("-", "");
			password = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString(Constants.XMPP_USERNAME, username)
					.putString(Constants.XMPP_PASSWORD, password).commit();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start command while the thread is alive keeps that thread, so a second poller
		// is not started.
		if (pollThread == null || !pollThread.isAlive()) {
			running = true;
			pollThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (running) {
						poll();
						try {
							Thread.sleep(POLL_INTERVAL);
						} catch (InterruptedException e) {
							// An interrupt during the sleep ends the loop at once; if it arrives
							// while poll is running, the cleared running flag stops the loop after
							// that poll.
							break;
						}
					}
				}
			});
			pollThread.start();
		}
		// Sticky, so the system restarts the service after killing it; the intent passed on
		// restart is not used here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		running = false;
		if (pollThread != null)
			pollThread.interrupt();
		super.onDestroy();
	}

	private void poll() {
		// The user parameter is sent as an empty value when no cloud user name is set.
		String url = POLL_URL + "?username=" + URLEncoder.encode(username) + "&password=" + URLEncoder.encode(password)
				+ "&user=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getYunUserName()));
		String result = HttpUtil.getHttp(url);
		// An empty reply means there is nothing to show.
		if (TextUtils.isEmpty(result) || !running)
			return;
		try {
			parseAndBroadcast(result);
		} catch (Exception e) {
			// Only logged. Notifications already broadcast from the same reply before a parse
			// error stay sent.
			e.printStackTrace();
		}
	}

	/**
	 * Starts an intent at each notification start tag and fills it from child tags through
	 * extraKey. The intent is sent at the matching end tag. Tags outside a notification and
	 * unknown tags are ignored. For example,
	 * <notifications><notification><id>7</id><title>Hi</title></notification></notifications>
	 * gives one broadcast whose id extra is "7" and whose title extra is "Hi".
	 */
	private void parseAndBroadcast(String content) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(content));
		Intent intent = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("notification".equals(name)) {
					intent = new Intent(Constants.ACTION_SHOW_NOTIFICATION);
					// Setting the package limits delivery to receivers inside this app.
					intent.setPackage(getPackageName());
				} else if (intent != null) {
					String key = extraKey(name);
					// nextText reads the child's text and leaves the parser on the child's end
					// tag, so the following next() continues after it; a child that holds nested
					// elements makes it throw.
					if (key != null)
						intent.putExtra(key, parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG && "notification".equals(parser.getName()) && intent != null) {
				sendBroadcast(intent);
				intent = null;
			}
			eventType = parser.next();
		}
	}

	/**
	 * Maps a child tag name, matched case-sensitively, to the broadcast extra key; null means the
	 * tag is skipped.
	 */
	private String extraKey(String tag) {
		if ("id".equals(tag))
			return Constants.NOTIFICATION_ID;
		if ("apikey".equals(tag))
			return Constants.NOTIFICATION_API_KEY;
		if ("title".equals(tag))
			return Constants.NOTIFICATION_TITLE;
		if ("message".equals(tag))
			return Constants.NOTIFICATION_MESSAGE;
		if ("uri".equals(tag))
			return Constants.NOTIFICATION_URI;
		if ("size".equals(tag))
			return Constants.NOTIFICATION_SIZE;
		if ("user".equals(tag))
			return Constants.NOTIFICATION_USER;
		if ("yunid".equals(tag))
			return Constants.NOTIFICATION_YUNID;
		return null;
	}
}
