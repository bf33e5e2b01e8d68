package cn.com.zennerio.utils;

import cn.com.zennerio.cache.AppConfig;

/**
 * Prints log lines to standard output and also sends them through HttpUtil while AppConfig enables
 * log sending.
 */
public class MyLog {

	public static void log(String tag, String text){
		System.out.println("[" + tag + "] " + text);
		if (AppConfig.getInstance().getLogSend()){
			HttpUtil.sendLogResult(tag, text);
		}
	}
	public static void log(String text){
		System.out.println(text);
		if (AppConfig.getInstance().getLogSend()){
			HttpUtil.sendLogResult("", text);
		}
	}
	/**
	 * Console only, never sent.
	 */
	public static void logPrint(String text){
		System.out.println(text);
	}
}
