package cn.com.zennerio.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * One notification (by its id) shown through NotificationManager: a single-line message or a
 * progress bar that can be updated.
 */
public class NotifyUtil {
	private static final String CHANNEL_ID = "market";
	private Context context;
	private NotificationManager manager;
	/**
	 * Holds the builder of the last notification so update can change its progress; update before
	 * any notify does nothing.
	 */
	private Notification.Builder builder;
	private int id;

	public NotifyUtil(Context context, int id) {
		this.context = context.getApplicationContext();
		this.id = id;
		manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android O, notifications need a channel. It is created only when missing, so an
		// existing channel keeps its settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "应用市场", NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	private Notification.Builder newBuilder(PendingIntent pendingIntent, int icon, String ticker, String title, String text) {
		Notification.Builder b;
		// Builders before Android O have no channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			b = new Notification.Builder(context, CHANNEL_ID);
		} else {
			b = new Notification.Builder(context);
		}
		b.setContentIntent(pendingIntent)
				.setSmallIcon(icon)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setWhen(System.currentTimeMillis());
		return b;
	}

	/**
	 * A one-line message that is removed when tapped; sound, vibration and lights as asked.
	 */
	public void notify_normal_singline(PendingIntent pendingIntent, int icon, String ticker, String title, String content,
			boolean sound, boolean vibrate, boolean lights) {
		builder = newBuilder(pendingIntent, icon, ticker, title, content);
		// From Android O these defaults give way to the channel's own settings.
		int defaults = 0;
		if (sound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (vibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (lights) {
			defaults |= Notification.DEFAULT_LIGHTS;
		}
		builder.setDefaults(defaults).setAutoCancel(true);
		// Posting with the same id replaces whatever this instance showed before.
		manager.notify(id, builder.build());
	}

	/**
	 * An ongoing notification with a progress bar at progress of max.
	 */
	public void notify_progress(PendingIntent pendingIntent, int icon, String ticker, String title, String text, int max, int progress) {
		builder = newBuilder(pendingIntent, icon, ticker, title, text);
		// Ongoing keeps the bar from being swiped away while it runs. Alert-once keeps repeated
		// updates of the same id silent.
		builder.setOngoing(true).setOnlyAlertOnce(true).setProgress(max, progress, false);
		manager.notify(id, builder.build());
	}

	/**
	 * Moves the progress bar; max 0 removes the bar and lets the notification be dismissed.
	 */
	public void update(int max, int progress) {
		if (builder == null) {
			return;
		}
		builder.setProgress(max, progress, false);
		// Reuses the saved builder, so title, text and tap action stay as they were set.
		if (max == 0) {
			builder.setOngoing(false).setAutoCancel(true);
		}
		manager.notify(id, builder.build());
	}

	public void clearCurrent() {
		manager.cancel(id);
	}
}
