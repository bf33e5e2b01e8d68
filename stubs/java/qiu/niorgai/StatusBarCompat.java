/*
 * Replacement for the StatusBarCompat library (not served here), written from the app's calls: sets
 * the status bar's colour. Android draws a coloured status bar from API 21 on; before that the bar
 * keeps the system's colour.
 */
package qiu.niorgai;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarCompat {

	public static void setStatusBarColor(Activity activity, int statusColor) {
		// Unlike the library, which also tints the bar on API 19, this stub does nothing below API
		// 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(statusColor);
		}
	}
}
