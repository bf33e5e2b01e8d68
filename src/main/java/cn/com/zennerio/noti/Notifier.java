/*
 * Posts one notification per call. Tapping it opens the given uri with a view intent, or this
 * app's launch activity when the uri is empty. The same int serves as the pending intent request
 * code and the notification id. A repeated notification id therefore replaces the earlier
 * notification, and FLAG_UPDATE_CURRENT refreshes its pending intent.
 */
package cn.com.zennerio.noti;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

/**
 * 显示推送通知，点击打开通知所带的地址（没有地址时打开市场）
 */
public class Notifier {

	private static final String CHANNEL_ID = "push";
	private Context context;
	private NotificationManager notificationManager;

	public Notifier(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void notify(String notificationId, String apiKey, String title, String message, String uri, String size) {
		// A non-empty id is hashed, so "42" becomes 1662. Without an id, the current milliseconds
		// cut to an int give each such notification its own id.
		int id = TextUtils.isEmpty(notificationId) ? (int) System.currentTimeMillis() : notificationId.hashCode();
		Intent intent;
		if (!TextUtils.isEmpty(uri)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		} else {
			intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// With no launcher activity, an empty intent still lets the notification be built.
			if (intent == null)
				intent = new Intent();
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE exists from API 23 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			flags |= PendingIntent.FLAG_IMMUTABLE;
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel again with the same id does not add a second channel.
			notificationManager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// An icon of 0 means the app sets none, so a system icon takes its place.
		int icon = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(message)
				.setTicker(title)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		// The size goes in the sub-text, which exists from API 16 on.
		if (!TextUtils.isEmpty(size) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			builder.setSubText(size);
		notificationManager.notify(id, builder.build());
	}
}
