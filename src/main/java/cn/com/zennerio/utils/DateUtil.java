package cn.com.zennerio.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * Formats the date with a SimpleDateFormat pattern such as "yyyy-MM-dd HH:mm".
	 */
	public static String format(Date date, String pattern) {
		// A new formatter per call, because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
