/*
 * Static, process-wide scratch state shared between screens: post and reply drafts (text, local
 * image paths, tags, linked app), open search activities, cached APK and update lists, change
 * flags, and a notification id counter. Every field is public and unsynchronized; the only
 * exception is the counter method.
 */
package cn.com.zennerio.domian;

import android.app.Activity;

import cn.com.zennerio.cache.DownFileBean;

import java.util.ArrayList;

public class AppField {
	public static String tempText;//文本框的临时状态
	public static ArrayList<String>tempLocalImages;//图片本地链接的临时状态列表
	public static ArrayList<Item>tempTags;//帖子话题集合的临时存储状态列表
	public static Item tempApk=null;//关联应用的临时存储状态
	
	public static String replyText;//回复发表窗口时使用的
	public static ArrayList<String>replyLocalImages;//回复发表窗口时使用的
	
	public static String tempPublicText;//广场动态文本
	public static ArrayList<String>tempPublicLocalImages;//广场动态图片
	public static ArrayList<Activity>searchActivities=new ArrayList<>();
	public static ArrayList<APKFileInfo>apks=null;
	
	public static boolean isCollectionAppChange=false;
	public static boolean isCollectionSpecailChange=false;
	
	public static boolean isRunPublic=false;
	private static int notificationId=0;
	
	/**
	 * Synchronized pre-increment: the first call returns 1, and concurrent callers never receive
	 * the same id. After Integer.MAX_VALUE, the counter wraps around to negative values.
	 */
	public static synchronized int getIncreaseNotifyID() {
		return ++notificationId;
	}
	
	public  static boolean isDownloadListTopTask=false;
	public  static ArrayList<DownFileBean>needUpdateSofts;
}
