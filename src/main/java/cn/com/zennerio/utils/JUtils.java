package cn.com.zennerio.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

/**
 * Small helpers that need the application context: toasts, sizes and the clipboard.
 * initialize must be called once at start, before any other method.
 */
public class JUtils {
	/**
	 * Null until initialize, so every other method throws before it is called.
	 */
	private static Context context;
	private static Handler mainHandler;

	public static void initialize(Context ctx) {
		// Keeps the application context so the static field never holds an activity.
		context = ctx.getApplicationContext();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Shows a short toast; a call from a worker thread is posted to the main thread.
	 */
	public static void Toast(final String text) {
		// A toast needs a looper thread, so calls from threads without one are posted to the main
		// looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static int dip2px(float dp) {
		// The +0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5 and becomes 5, where
		// truncation would give 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void copyToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/**
	 * widthPixels and heightPixels follow the current orientation.
	 */
	public static int getScreenWidth() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * A small screen is one narrower than 360dp.
	 */
	public static boolean isSmallScreen() {
		Configuration config = context.getResources().getConfiguration();
		// smallestScreenWidthDp is the shorter side, so rotating the screen doesn't change the
		// result.
		return config.smallestScreenWidthDp < 360;
	}
}
