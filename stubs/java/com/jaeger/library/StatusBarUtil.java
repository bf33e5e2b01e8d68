/*
 * Replacement for the StatusBarUtil library (not served here), written from the app's call: sets the
 * status bar's colour, handing on to the StatusBarCompat replacement.
 */
package com.jaeger.library;

import android.app.Activity;

import qiu.niorgai.StatusBarCompat;

public class StatusBarUtil {

	public static void setColor(Activity activity, int color) {
		StatusBarCompat.setStatusBarColor(activity, color);
	}
}
