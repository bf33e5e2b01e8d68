/*
 * Static helpers for the market app. Most methods are pull-parser loops that turn server XML into
 * the lists and domain objects the screens show; the rest cover file writing, Handler messages,
 * navigation intents, exiting, installing and login-state updates. Each parser walks the events
 * once: START_DOCUMENT creates the result, START_TAG creates or fills the current object, and
 * END_TAG attaches that object to its parent and clears it. Because of this, the nesting of
 * elements in the XML decides where each value lands. Several methods read or write the
 * SjlyUserInfo singleton, which carries the session id and unread counters between the parsers,
 * URL builders and navigation helpers.
 */
package cn.com.zennerio.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.cache.AppVersionRequestCache;
import cn.com.zennerio.cache.LocalAppCache;
import cn.com.zennerio.cache.LocalFileCache;
import cn.com.zennerio.domian.APKFileInfo;
import cn.com.zennerio.domian.App;
import cn.com.zennerio.domian.AppDetail;
import cn.com.zennerio.domian.AppField;
import cn.com.zennerio.domian.Category;
import cn.com.zennerio.domian.ClickArea;
import cn.com.zennerio.domian.CustomDialog;
import cn.com.zennerio.domian.Dialog_part;
import cn.com.zennerio.domian.DownloadUrl;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.Introduce;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.MemberInfo;
import cn.com.zennerio.domian.ResponseResult;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.domian.Tag;
import cn.com.zennerio.domian.WrapInfo;
import cn.com.zennerio.market.AppUpdateActivity;
import cn.com.zennerio.market.Detail;
import cn.com.zennerio.market.Detail_Web;
import cn.com.zennerio.market.LoginActivity;
import cn.com.zennerio.market.PromptSingatrue;
import cn.com.zennerio.market.R;
import cn.com.zennerio.market.SilentInstallErrorActivity;
import cn.com.zennerio.market.SubmitReview;
import cn.com.zennerio.market.WrapContentActivity;
import cn.com.zennerio.noti.NotificationService;
import cn.com.zennerio.root.RootCmd;
import cn.com.zennerio.service.MarketService;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.jaeger.library.StatusBarUtil;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds no instance state. The only static field is the timestamp that ConfirmExit uses to detect
 * a second back press.
 */
public class Tools {
	/**
	 * 处理打开手机应用（呼叫）
	 */
	public static void openApp(Context context,String packageName){
		// Returns at once for a null context or for a package name that is empty after
		// getEmptyStringIfNull.
		if(context==null||StringUtil.getEmptyStringIfNull(packageName).length()==0){
			return;
		}
		try {
			PackageManager packageManager=context.getPackageManager();
			if(packageManager!=null){
				// getLaunchIntentForPackage gives null for a package that is not installed or has
				// no launcher activity; in that case nothing is started.
				Intent intent=packageManager.getLaunchIntentForPackage(packageName);
				if(intent!=null){
					// NEW_TASK lets a non-Activity context start the launch. CLEAR_TOP and
					// RESET_TASK_IF_NEEDED bring an app that is already running forward instead of
					// stacking another copy of its screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					context.startActivity(intent);
				}
			}
		}
		catch(Exception ex){
			// Any failure is only logged, so the caller gets no signal that the app did not open.
			MyLog.log("Tools.openApp.Err="+ex.getMessage());
		}
	}
	
	/**
	 * Returns one inner list per <category>, each holding one Category per <sub>. The stream is
	 * closed here after a successful parse, so callers must not reuse it. Leaf values are read
	 * with nextText(), which leaves the parser on that element's END_TAG, and the following next()
	 * moves past it. As a result, only container tags such as <sub> and <category> ever reach the
	 * END_TAG case.
	 */
	public static ArrayList<ArrayList<Category>> getCategory(InputStream inStream) throws Exception{  
		ArrayList<ArrayList<Category>> returnArrayList=null;
		ArrayList<Category> categoryArrayList =null;  
		Category category = null;
		ArrayList<String> jumpTitles  = null,jumpUrls  = null;
		XmlPullParser parser = Xml.newPullParser();  
		parser.setInput(inStream, "UTF-8");  
		int eventType = parser.getEventType();  
		while(eventType != XmlPullParser.END_DOCUMENT){  
			switch(eventType){  
			// START_DOCUMENT is the first event, so the outer list exists before any tag is
			// handled, and an empty document still yields an empty list.
			case XmlPullParser.START_DOCUMENT:  returnArrayList=new ArrayList<ArrayList<Category>>(); break ;  
			case XmlPullParser.START_TAG:  
				if("category".equals(parser.getName())){  
					categoryArrayList= new ArrayList<Category>();
				}  
				else if("sub".equals(parser.getName())){  
					category = new Category();
				}
				
				else if("icon".equals(parser.getName())){  
					// icon, stitle and atitle write into the Category opened by the enclosing
					// <sub>, so they are expected only inside one.
					category.setIcon(parser.nextText());
				}
				else if("stitle".equals(parser.getName())){  
					category.setNameOne(parser.nextText());
				}
				else if("atitle".equals(parser.getName())){  
					category.setNameTwo(parser.nextText());
				}
				
				else if("link".equals(parser.getName())){ 
					// The two lists are created lazily on the first <link> of a <sub> and shared
					// by all its links. svalue and url then fill them in parallel, so index i of
					// each list belongs to the same link.
					if(jumpTitles==null){
						jumpTitles = new ArrayList<String>();
					}
					if(jumpUrls==null){
						jumpUrls = new ArrayList<String>();
					}
				}
				else if("svalue".equals(parser.getName())){ 
					jumpTitles.add(parser.nextText());
				}
				else if("url".equals(parser.getName())){ 
					String url=parser.nextText(); 
					jumpUrls.add(url);
				}
				break;  
				//判断当前事件是否为结束元素事件  
			case XmlPullParser.END_TAG:   
				if("sub".equals(parser.getName())){  
					// On </sub> the lists move into the Category and are reset, so the next <sub>
					// starts with fresh lists. The lists are null if the sub had no <link>.
					category.setTitles(jumpTitles);
					category.setUrls(jumpUrls);
					categoryArrayList.add(category);  
					jumpTitles = null;
					jumpUrls = null;
					category = null;  
				}  
				else if("category".equals(parser.getName())){  
					// On </category> the finished group is appended, which keeps groups in
					// document order.
					returnArrayList.add(categoryArrayList);
					categoryArrayList=null;
				}
				break;  
			}  
			eventType = parser.next();  
		}  
		if(inStream!=null){
			inStream.close();
		}
		return returnArrayList;  
	} 
	
	/**
	 * Builds one WrapInfo per <sub>, named from <stitle>, with one Tag per <link> carrying its
	 * <svalue> name and <url>; <atitle> is matched but ignored. The string is converted to bytes
	 * with the platform default charset and then parsed as UTF-8.
	 */
	public static ArrayList<WrapInfo> getTagEnter(String content) throws Exception{  
		ArrayList<WrapInfo> wrapInfos=null;
		WrapInfo wrapInfo = null;
		ArrayList<Tag> tags=null;
		Tag tag=null;
		XmlPullParser parser = Xml.newPullParser();  
		InputStream inStream=new ByteArrayInputStream(content.getBytes());
		parser.setInput(inStream, "UTF-8");  
		int eventType = parser.getEventType();  
		while(eventType != XmlPullParser.END_DOCUMENT){  
			switch(eventType){  
			case XmlPullParser.START_DOCUMENT:  wrapInfos=new ArrayList<WrapInfo>(); break ;  
			case XmlPullParser.START_TAG:  
				if("sub".equals(parser.getName())){  
					wrapInfo= new WrapInfo();
					tags = new ArrayList<Tag>();
				}  
				else if("stitle".equals(parser.getName())){  
					wrapInfo.setName(parser.nextText());
				}
				else if("atitle".equals(parser.getName())){  
				}  
				
				else if("link".equals(parser.getName())){ 
					tag = new Tag();
				}
				else if("svalue".equals(parser.getName())){ 
					tag.setName(parser.nextText());
				}
				else if("url".equals(parser.getName())){ 
					tag.setUrl(parser.nextText());
					// Every tag that receives a URL is typed "faxian", which is the type handled
					// by the faxian branch of JumpRelativeAc.
					tag.setType("faxian");
				}
				break;  
				//判断当前事件是否为结束元素事件  
			case XmlPullParser.END_TAG:   
				// Tags are appended on </link> and groups on </sub>, so each <link> must sit
				// inside a <sub>.
				if("link".equals(parser.getName())){  
					tags.add(tag);
					tag = null;
				}
				else if("sub".equals(parser.getName())){
					wrapInfo.setTags(tags);
					wrapInfos.add(wrapInfo);
					tags = null;
					wrapInfo = null;
				}
				break;  
			}  
			eventType = parser.next();  
		}  
		if(inStream!=null){
			inStream.close();
		}
		return wrapInfos;  
	}
	
	/**
	 * Reads hot-search entries as one Item per <item>, with <title> as the name and <value> as the
	 * value, in document order.
	 */
	public static ArrayList<Item> getHotSearch(String content) throws Exception{  
		ArrayList<Item> list=null;
		Item item = null;
		XmlPullParser parser = Xml.newPullParser();  
		InputStream inStream=new ByteArrayInputStream(content.getBytes());
		parser.setInput(inStream, "UTF-8");  
		int eventType = parser.getEventType();  
		while(eventType != XmlPullParser.END_DOCUMENT){  
			switch(eventType){  
			case XmlPullParser.START_DOCUMENT:  list=new ArrayList<Item>(); break ;  
			case XmlPullParser.START_TAG:  
				if("item".equals(parser.getName())){  
					item= new Item();
				}  
				else if("title".equals(parser.getName())){  
					// A <title> outside any <item> is skipped by this check, which lets a
					// channel-level title come before the items.
					if(item!=null){
						item.setName(parser.nextText());
					}
				}
				else if("value".equals(parser.getName())){  
					item.setValue(parser.nextText());
				}
				break;  
				//判断当前事件是否为结束元素事件  
			case XmlPullParser.END_TAG:   
				if("item".equals(parser.getName())){  
					list.add(item);
					item = null;
				}
				break;  
			}  
			eventType = parser.next();  
		}  
		if(inStream!=null){
			inStream.close();
		}
		return list;  
	}
	
	/**
	 * Reads recommended apps as one Item per <item>, carrying title, id, app type, package and
	 * url, in document order.
	 */
	public static ArrayList<Item> getWebPromptApp(String content) throws Exception{  
		ArrayList<Item> list=null;
		Item item = null;
		XmlPullParser parser = Xml.newPullParser();  
		InputStream inStream=new ByteArrayInputStream(content.getBytes());
		parser.setInput(inStream, "UTF-8");  
		int eventType = parser.getEventType();  
		while(eventType != XmlPullParser.END_DOCUMENT){  
			switch(eventType){  
			case XmlPullParser.START_DOCUMENT:  list=new ArrayList<Item>(); break ;  
			case XmlPullParser.START_TAG:  
				if("item".equals(parser.getName())){  
					item= new Item();
				}  
				else if("title".equals(parser.getName())){  
					item.setTitle(parser.nextText());
				}
				else if("id".equals(parser.getName())){  
					item.setID(parser.nextText());
				}
				else if("apptype".equals(parser.getName())){  
					item.setAppType(parser.nextText());
				}
				else if("package".equals(parser.getName())){  
					item.setPackageName(parser.nextText());
				}
				else if("url".equals(parser.getName())){  
					item.setUrl(parser.nextText());
				}
				break;  
				//判断当前事件是否为结束元素事件  
			case XmlPullParser.END_TAG:   
				if("item".equals(parser.getName())){  
					list.add(item);
				}
				break;  
			}  
			eventType = parser.next();  
		}  
		if(inStream!=null){
			inStream.close();
		}
		return list;  
	}
	
	
	/**
	 * Reads one Item per <fuser>: fname goes to the title, avatar to the icon, fid to the ID, and
	 * iconstate is copied verbatim. The stream is closed after a successful parse.
	 */
	public static ArrayList<Item> getZanPeople(InputStream inStream) throws Exception{  
		ArrayList<Item> items=null;
		Item item =null;
		XmlPullParser parser = Xml.newPullParser();  
		parser.setInput(inStream, "UTF-8");  
		int eventType = parser.getEventType();  
		while(eventType != XmlPullParser.END_DOCUMENT){  
			switch(eventType){  
			case XmlPullParser.START_DOCUMENT:  items=new ArrayList<Item>(); break;
			case XmlPullParser.START_TAG:  
				if("fuser".equals(parser.getName())){  
					item=new Item();
				}  
				else if("fname".equals(parser.getName())){  
					item.setTitle(parser.nextText());
				}
				else if("avatar".equals(parser.getName())){  
					item.setIcon(parser.nextText());
				}
				else if("fid".equals(parser.getName())){
					item.setID(parser.nextText());
				}
				else if("iconstate".equals(parser.getName())){
					item.setIconState(parser.nextText());
				}
				break;  
				//判断当前事件是否为结束元素事件  
			case XmlPullParser.END_TAG:   
				if("fuser".equals(parser.getName())){  
					items.add(item);
					item=null;
				}
				break;  
			}  
			eventType = parser.next();  
		}  
		if(inStream!=null){
			inStream.close();
		}
		return items;  
	} 
	
	/**
	 * Reads the review count and the current user's favourite and rating flags for an app. A flag
	 * whose tag is absent leaves its setter uncalled.
	 */
	public static AppDetail getRatingAndCollection(String xmlContent) throws Exception{  
		XmlPullParser parser = Xml.newPullParser();  
		InputStream in=new ByteArrayInputStream(xmlContent.getBytes());
		parser.setInput(in, "UTF-8");  
		AppDetail appDetail=null;
		int eventType = parser.getEventType();  
		while(eventType != XmlPullParser.END_DOCUMENT){  
			switch(eventType){  
			case XmlPullParser.START_DOCUMENT:  appDetail=new AppDetail(); break;
			case XmlPullParser.START_TAG:  
				if("reviewCount".equals(parser.getName())){  
					appDetail.setReviewcount(parser.nextText());
				}  
				else if("favResult".equals(parser.getName())){  
					// Only the exact, case-sensitive text "true" sets the flag; anything else,
					// including "TRUE" or an empty value, clears it.
					if(parser.nextText().equals("true")){
						appDetail.setCollectioned(true);
					}
					else{
						appDetail.setCollectioned(false);
					}
				}
				else if("scoreResult".equals(parser.getName())){  
					if(parser.nextText().equals("true")){
						appDetail.setRated(true);
					}
					else{
						appDetail.setRated(false);
					}
				}
				break;  
			}  
			eventType = parser.next();  
		}  
		if(in!=null){
			in.close();
		}
		return appDetail;  
	}
	
	
	/**
	 * Parses a full app-detail document into one AppDetail. Most leaf tags map straight to setters
	 * on the top-level object. Container tags such as subitems, pics, introduces, introduce,
	 * permissions, apps, app, urls and url open a working object or list, which is attached on the
	 * matching END_TAG. Which object a nested block lands on depends on which working variables
	 * are non-null at that moment, so the server's nesting must match what the END_TAG branches
	 * expect.
	 */
	public static AppDetail  getAppDetailInfo(String xmlContent) throws Exception{  
		XmlPullParser parser = Xml.newPullParser();  
		InputStream in=new ByteArrayInputStream(xmlContent.getBytes());
		parser.setInput(in, "UTF-8");
		AppDetail app = null;
		Tag tag =null;
		App innerApp=null;
		DownloadUrl downloadUrl = null;
		Introduce introduce= null;
		WrapInfo wrapInfo=null;
		ArrayList<Tag> tags=null;
		ArrayList<App> innerApps=null;
		ArrayList<DownloadUrl> downloadUrls=null;
		ArrayList<Introduce> introduces=null;
		ArrayList<String> pics=null;
		ArrayList<Boolean> horizontals=null;
		ArrayList<String> permissions=null;
		int eventType = parser.getEventType();  
		while(eventType != XmlPullParser.END_DOCUMENT){  
			switch(eventType){  
			case XmlPullParser.START_DOCUMENT:  app=new AppDetail(); break;
			case XmlPullParser.START_TAG:  
				if("errorcode".equals(parser.getName())){  					
					app.setErrorInfo(parser.nextText());
				}
				else if("id".equals(parser.getName())){  					
					app.setID(parser.nextText());
				}
				else if("name".equals(parser.getName())){  					
					app.setName(parser.nextText());
				}
				else if("package".equals(parser.getName())){  					
					app.setPackageName(parser.nextText());
				}
				else if("apptype".equals(parser.getName())){  					
					app.setApptype(parser.nextText());
				}
				else if("versionname".equals(parser.getName())){  					
					app.setVersionname(parser.nextText());
				}
				else if("versioncode".equals(parser.getName())){  					
					app.setVersioncode(parser.nextText());
				}
				else if("ratingvalue".equals(parser.getName())){  					
					app.setRatingValue(parser.nextText());
				}
				else if("icon".equals(parser.getName())){  					
					app.setIcon(parser.nextText());
				}
				else if("reviewcount".equals(parser.getName())){  					
					app.setReviewcount(parser.nextText());
				}
				else if("relativecommunitycount".equals(parser.getName())){  					
					app.setRelativeCommunityCount(parser.nextText());
				}
				else if("lineinfo".equals(parser.getName())){  					
					app.setLineinfo(parser.nextText());
				}
				else if("baseinfo".equals(parser.getName())){  					
					app.setBaseInfo(parser.nextText());
				}
				else if("subitems".equals(parser.getName())){  					
					wrapInfo=new WrapInfo();
					tags = new ArrayList<Tag>();
				}
				else if("subitemstitle".equals(parser.getName())){	 	
					wrapInfo.setName(parser.nextText());
				}
				else if("subitemsindex".equals(parser.getName())){  	
					// subitemsindex must be numeric. Integer.valueOf throws NumberFormatException
					// for other text, and that exception leaves this method, discarding the
					// partial result.
					wrapInfo.setIndex(Integer.valueOf(parser.nextText()));
				}
				else if("subitem".equals(parser.getName())){				
					tag=new Tag();
				}
				else if("subtitle".equals(parser.getName())){  	
					// subtitle, subtype and suburl are ignored unless a <subitem> is open.
					if(tag!=null)
					{tag.setName(parser.nextText());}
				}
				else if("subtype".equals(parser.getName())){  					
					if(tag!=null)
					{tag.setType(parser.nextText());}
				}
				else if("suburl".equals(parser.getName())){  					
					if(tag!=null)
					{tag.setUrl(parser.nextText());}
				}
				else if("pics".equals(parser.getName())){  	
					// pics and horizontals are parallel lists: the i-th <pw> describes the i-th
					// <pic>.
					pics=new ArrayList<String>();
					horizontals=new ArrayList<Boolean>();
				}
				else if("pic".equals(parser.getName())){  	
					pics.add(parser.nextText());
				}
				else if("pw".equals(parser.getName())){  	
					// A <pw> of 1 marks the picture as horizontal; any other number, such as 0 or
					// 2, marks it as not horizontal.
					horizontals.add(Integer.valueOf(parser.nextText())==1?true:false);
				}
				else if("introduces".equals(parser.getName())){  	
					introduces=new ArrayList<Introduce>();
				}
				else if("introduce".equals(parser.getName())){  	
					introduce=new Introduce();
				}
				else if("introducetype".equals(parser.getName())){  	
					introduce.setIntroducetype(parser.nextText());
				}
				else if("introducetitle".equals(parser.getName())){  	
					introduce.setIntroducetitle(parser.nextText());
				}
				else if("introduceContent".equals(parser.getName())){  	
					introduce.setIntroduceContent(parser.nextText());
				}
				
				else if("permissions".equals(parser.getName())){  	
					permissions=new ArrayList<String>();
				}
				else if("permission".equals(parser.getName())){  	
					permissions.add(parser.nextText());
				}
				else if("apps".equals(parser.getName())){  	
					innerApps=new ArrayList<App>();
				}
				else if("app".equals(parser.getName())){  	
					innerApp=new App();
				}
				else if("appname".equals(parser.getName())){  	
					innerApp.setAppname(parser.nextText());
				}
				else if("appicon".equals(parser.getName())){  	
					innerApp.setAppicon(parser.nextText());
				}
				else if("appnsize".equals(parser.getName())){  	
					innerApp.setAppsize(parser.nextText());
				}
				else if("appid".equals(parser.getName())){  	
					innerApp.setId(parser.nextText());
				}
				else if("recommendapptype".equals(parser.getName())){  	
					innerApp.setAppType(parser.nextText());
				}
				else if("appurl".equals(parser.getName())){  	
					innerApp.setAppurl(parser.nextText());
				}
				else if("downurl".equals(parser.getName())){  	
					innerApp.setDownurl(parser.nextText());
				}
				else if("urls".equals(parser.getName())){  	
					downloadUrls=new ArrayList<DownloadUrl>();
				}
				
				else if("url".equals(parser.getName())){  	
					// In this document <url> is a container for one download entry. Its address
					// comes from the child <urladress>, not from the tag's own text.
					downloadUrl = new DownloadUrl();
				}
				else if("urltype".equals(parser.getName())){  	
					downloadUrl.setUrltype(parser.nextText());
				}
				else if("urlname".equals(parser.getName())){  	
					downloadUrl.setUrlname(parser.nextText());
				}
				else if("more".equals(parser.getName())){  	
					downloadUrl.setMore(parser.nextText());
				}
				else if("urlpackage".equals(parser.getName())){  	
					downloadUrl.setPackageName(parser.nextText());
				}
				else if("minsdk".equals(parser.getName())){  	
					downloadUrl.setMinsdk(parser.nextText());
				}
				else if("md5".equals(parser.getName())){  	
					downloadUrl.setMd5(parser.nextText());
				}
				else if("urladress".equals(parser.getName())){  	
					downloadUrl.setUrlAdress(parser.nextText());
				}
				
				break;  
				//判断当前事件是否为结束元素事件  
			case XmlPullParser.END_TAG: 
				if("subitems".equals(parser.getName())){  				
					wrapInfo.setTags(tags);
					// A <subitems> block belongs to the introduce currently being read if one is
					// open, and to the app itself otherwise, so the same markup serves both
					// levels.
					if(introduce==null){
						app.setWrapInfo(wrapInfo);
					}
					else{
						introduce.setWrapInfo(wrapInfo);
					}
					tags = null;
					wrapInfo=null;
				}
				else if("subitem".equals(parser.getName())){				
					tags.add(tag);
					tag=null;
				}
				else if("pics".equals(parser.getName())){  
					app.setPics(pics);
					app.setHorizontals(horizontals);
					pics=null;
					horizontals=null;
				}
				else if("introduces".equals(parser.getName())){  				
					app.setIntroduces(introduces);
					introduces=null;
				}
				else if("introduce".equals(parser.getName())){  				
					introduces.add(introduce);
					introduce=null;
				}
				else if("permissions".equals(parser.getName())){  				
					// The permissions and apps lists are attached to the current introduce, so
					// these blocks are expected inside an <introduce>.
					introduce.setPermissions(permissions);
					permissions=null;
				}
				else if("apps".equals(parser.getName())){  				
					introduce.setApps(innerApps);
					innerApps=null;
				}
				
				
				else if("app".equals(parser.getName())){ 
					// An <app> is appended only while an <apps> list is open. An <app> elsewhere
					// is not collected, and innerApp keeps its value until the next <app>.
					if(innerApps!=null){
						innerApps.add(innerApp);
						innerApp=null;
					}
				}
				else if("urls".equals(parser.getName())){  	
					app.setDownloadUrls(downloadUrls);
					downloadUrls=null;
				}
				else if("url".equals(parser.getName())){  	
					// Each closed <url> adds one DownloadUrl; the whole list is handed to the app
					// on </urls>.
					downloadUrls.add(downloadUrl);
					downloadUrl=null;
				}
				
				break;  
			}  
			eventType = parser.next();  
		}  
		if(in!=null){
			in.close();
		}
		return app;  
	}
	
	/**
	 * Reads a download-info page into a flat list of Items in document order. The first <name>
	 * creates a head item typed "appname" at index 0; later <name> tags only set the title of the
	 * item currently open. The remaining items are typed by their block: "appversion" for <info>,
	 * "360" for <content> and "permission" for <pitem>.
	 */
	public static ArrayList<Item> getDownloadInfo(InputStream inStream) throws Exception{  
		ArrayList<Item> items=null;
		Item item =null;
		boolean isFirst=true;
		XmlPullParser parser = Xml.newPullParser();  
		parser.setInput(inStream, "UTF-8");  
		int eventType = parser.getEventType();  
		while(eventType != XmlPullParser.END_DOCUMENT){  
			switch(eventType){  
			case XmlPullParser.START_DOCUMENT:  items=new ArrayList<Item>(); break;
			case XmlPullParser.START_TAG:
				if("name".equals(parser.getName())){ 
					if(isFirst){
						item=new Item();
						item.setValue(parser.nextText());
						item.setType("appname");
						items.add(item);
						item=null;
						isFirst=false;
					}
					else{
						item.setTitle(parser.nextText());
					}
				}
				else if("apkurl".equals(parser.getName())){ 										
					// The APK URL is stored on the head item at index 0, so <apkurl> must come
					// after the first <name>.
					items.get(0).setApkURL(parser.nextText());
				}
				else if("info".equals(parser.getName())){  
					item=new Item();
				}
				else if("value".equals(parser.getName())){  
					item.setValue(parser.nextText());
				}
				else if("tb".equals(parser.getName())){  
					// tb is numeric. A value above 0 turns the red highlight off, and 0 or below
					// turns it on; for example tb=3 gives false and tb=0 gives true.
					int value=Integer.valueOf(parser.nextText());
					if(value>0){
						item.setShowRedColorTime(false);
					}
					else{
						item.setShowRedColorTime(true);
					}
					item.setType("appversion");
				}
				
				else if("content".equals(parser.getName())){  
					item=new Item();
				}
				else if("ctitle".equals(parser.getName())){  
					item.setTitle(parser.nextText());
				}
				else if("ctext".equals(parser.getName())){  
					item.setValue(parser.nextText());
					item.setType("360");
				}
				
				else if("pitem".equals(parser.getName())){  
					item=new Item();
				}
				else if("plevel".equals(parser.getName())){  
					// plevel works the other way round from tb: below 1 means no highlight, and 1
					// or more highlights. For example plevel=2 gives true.
					int value=Integer.valueOf(parser.nextText());
					if(value<1){
						item.setShowRedColorTime(false);
					}
					else{
						item.setShowRedColorTime(true);
					}				
				}
				else if("ptitle".equals(parser.getName())){  
					item.setValue(parser.nextText());
					item.setType("permission");
				}
				
				break;  
				//判断当前事件是否为结束元素事件  
			case XmlPullParser.END_TAG:   
				// All three block kinds close the same way, so each one is appended after the head
				// item in document order.
				if("info".equals(parser.getName())||"content".equals(parser.getName())||"pitem".equals(parser.getName())){  
					items.add(item);
					item=null;
				}
				break;  
			}  
			eventType = parser.next();  
		}  
		if(inStream!=null){
			inStream.close();
		}
		return items;  
	} 
	
	/**
	 * Parses a paged item list and returns [nextUrl, items] once </channel> is seen; without a
	 * closing <channel> the returned list is empty. An item may carry a <subitemlist> of
	 * <subitems> groups, each becoming a WrapInfo with one Tag per <subitem>. The wrapInfos !=
	 * null guards make subitems and subitem tags count only inside a subitemlist.
	 */
	public static ArrayList<Object> getList(String content) throws Exception{  
		ArrayList<Object> returnArrayList = null;
		ArrayList<Item> itemArrayList=null;
		ArrayList<WrapInfo> wrapInfos=null;
		WrapInfo wrapInfo = null;
		ArrayList<Tag> tags=null;
		Tag tag =null;
		Item item =null;
		String nextUrl=null;
		XmlPullParser parser = Xml.newPullParser();  
		InputStream inStream=new ByteArrayInputStream(content.getBytes());
		parser.setInput(inStream, "UTF-8");  
		int eventType = parser.getEventType();  
		while(eventType != XmlPullParser.END_DOCUMENT){  
			switch(eventType){  
			// Both result lists exist from the first event, so a channel with no items still
			// yields an empty item list.
			case XmlPullParser.START_DOCUMENT:  returnArrayList=new ArrayList<Object>();itemArrayList=new ArrayList<Item>(); break;  
			case XmlPullParser.START_TAG: 
				if("item".equals(parser.getName())){  
					item=new Item();
				}
				
				else if("apptype".equals(parser.getName())){ 
					item.setAppType(parser.nextText());
				}
				else if("viewtype".equals(parser.getName())){  
					item.setViewType(parser.nextText());
				}
				else if("subitemlist".equals(parser.getName())){
					wrapInfos=new ArrayList<WrapInfo>();
				}
				else if("subitems".equals(parser.getName())){ 
					if(wrapInfos!=null){
					wrapInfo=new WrapInfo();
					tags = new ArrayList<Tag>();
					}
				}
				else if("subitemstitle".equals(parser.getName())){	 
					if(wrapInfo!=null){
					wrapInfo.setName(parser.nextText());
					}
				}
				else if("subitemsindex".equals(parser.getName())){  	
					if(wrapInfo!=null){
					wrapInfo.setIndex(Integer.valueOf(parser.nextText()));
					}
				}
				else if("subitem".equals(parser.getName())){				
					
					if(wrapInfos!=null){
						tag=new Tag();
					}
				}
				else if("subtitle".equals(parser.getName())){  	
					if(tag!=null)
					{tag.setName(parser.nextText());}
				}
				else if("subtype".equals(parser.getName())){  					
					if(tag!=null)
					{tag.setType(parser.nextText());}
				}
				else if("suburl".equals(parser.getName())){  					
					if(tag!=null)
					{tag.setUrl(parser.nextText());}
				}
				else if("icon".equals(parser.getName())){  
					item.setIcon(parser.nextText());
				}
				else if("title".equals(parser.getName())){  
					if(item!=null){
						item.setTitle(parser.nextText());
					}
				}
				else if("id".equals(parser.getName())){  
					item.setID(parser.nextText());
				}
				else if("downid".equals(parser.getName())){  
					item.setDownloadID(parser.nextText());
				}
				else if("package".equals(parser.getName())){  
					item.setPackageName(parser.nextText());
				}
				else if("l".equals(parser.getName())){  
					item.setLeft(parser.nextText());
				}
				else if("m".equals(parser.getName())){  
					item.setMiddle(parser.nextText());
				}
				else if("r".equals(parser.getName())){  
					item.setRight(parser.nextText());
				}
				else if("rc".equals(parser.getName())){  
					// This flag is numeric: only 1 sets the highlight and any other number clears
					// it, while non-numeric text throws.
					item.setShowRedColorTime(Integer.valueOf(parser.nextText())==1?true:false);
				}
				else if("isfav".equals(parser.getName())){ 
					item.setShowRedColorTime(Integer.valueOf(parser.nextText())==1?true:false);
				}
				
				else if("comment".equals(parser.getName())){  
					item.setComment(parser.nextText());
				}
				else if("r".equals(parser.getName())){  
					item.setRight(parser.nextText());
				}
				
				else if("r".equals(parser.getName())){  
					item.setRight(parser.nextText());
				}
				else if("nextUrl".equals(parser.getName())){   
					// nextUrl is remembered wherever it appears, and when it appears more than
					// once the last value wins.
					nextUrl=parser.nextText();
				}
				
				break;  
				//判断当前事件是否为结束元素事件  
			case XmlPullParser.END_TAG:   
				if("item".equals(parser.getName())){  
					itemArrayList.add(item);
					item = null;
				}
				else if("subitem".equals(parser.getName())){  
					if(wrapInfos!=null){
						tags.add(tag);
						tag = null;
					}
				}
				else if("subitems".equals(parser.getName())){  
					if(wrapInfos!=null){
						wrapInfo.setTags(tags);
						tags = null;
						wrapInfos.add(wrapInfo);
						wrapInfo = null;
					}
				}
				else if("subitemlist".equals(parser.getName())){  
					// </subitemlist> hands the collected groups to the open item, so the list must
					// sit inside an <item>.
					item.setWrapInfos(wrapInfos);
					wrapInfos = null;
				}
				else if("channel".equals(parser.getName())){
					// The result is positional: index 0 is the next-page URL, which may be null,
					// and index 1 is the item list. Callers cast the entries by position.
					returnArrayList.add(nextUrl);
					returnArrayList.add(itemArrayList);
				}
				break;  
			}  
			eventType = parser.next();  
		}  
		if(inStream!=null){
			inStream.close();
		}
		return returnArrayList;  
	} 
	
	/**
	 * Reads a message page and returns [items, nextUrl] on </channel>, which is the reverse of
	 * getList's order. The channel-level <messagecount> is copied onto each item when its
	 * <content> is read, so it must come before the items to be seen.
	 */
	public static ArrayList<Object> getMyMessage(InputStream inStream) throws Exception{  
		 ArrayList<Object> list=null;
		 ArrayList<Item> items=null;
		 String nextUrl = null;
		 Item item =null;
		 int count=0;
		 XmlPullParser parser = Xml.newPullParser();  
		 parser.setInput(inStream, "UTF-8");  
		 int eventType = parser.getEventType();  

		 while(eventType != XmlPullParser.END_DOCUMENT){  
				switch(eventType){  
				case XmlPullParser.START_DOCUMENT:  list=new ArrayList<Object>();items=new ArrayList<Item>(); break;  
				case XmlPullParser.START_TAG: 
					if("messagecount".equals(parser.getName())){  
						count=Integer.valueOf(parser.nextText());
					}
					else if("nextUrl".equals(parser.getName())){  
						nextUrl=parser.nextText();
					}
					else if("item".equals(parser.getName())){  
						item=new Item();
					}
					else if("id".equals(parser.getName())){  
					     item.setID(parser.nextText());
					}
					else if("content".equals(parser.getName())){  
						item.setComment(parser.nextText());
						item.setCount(count);
					}
					else if("time".equals(parser.getName())){  
						item.setTime(parser.nextText());
					}
					else if("read".equals(parser.getName())){
						// read and online use 1 for true; any other number gives false.
						item.setRead(Integer.valueOf(parser.nextText())==1?true:false);	
					}
					else if("avatar".equals(parser.getName())){  
						item.setIcon(parser.nextText());
					}
					else if("sender".equals(parser.getName())){  
						item.setUser(parser.nextText());
					}
					else if("sendid".equals(parser.getName())){  
						item.setUserID(parser.nextText());
					}
					else if("nickname".equals(parser.getName())){  
						item.setNickName(parser.nextText());
					}
					else if("iconstate".equals(parser.getName())){  
						item.setIconState(parser.nextText());
					}
					else if("online".equals(parser.getName())){
						item.setOnline(Integer.valueOf(parser.nextText())==1?true:false);	
					}
					break;  
					//判断当前事件是否为结束元素事件  
				case XmlPullParser.END_TAG: 
					if("item".equals(parser.getName())){  
						// item is not cleared after it is appended; the next <item> replaces it.
						items.add(item);									
					}
					else if("channel".equals(parser.getName())){  
						list.add(items);
						list.add(nextUrl);
					}
					break;  
				}  
				eventType = parser.next();  
			}  
			if(inStream!=null){
				inStream.close();
			}
			return list;  
	} 
	
	/**
	 * Reads a friend-list page and returns [items, nextUrl]. The channel-level <title> and <count>
	 * are copied onto an item only when that item's <online> tag is read, so an item without
	 * <online> gets neither. For example, title "Fans" and count 12 followed by an item with
	 * online=1 gives that item title Fans, count 12 and online true.
	 */
	public static ArrayList<Object> getMyFriends(String content) throws Exception{  
		 ArrayList<Object> list=null;
		 ArrayList<Item> items=null;
		 String nextUrl = null;
		 Item item =null;
		 String title=null;
		 int count=0;
		 XmlPullParser parser = Xml.newPullParser();  
		 InputStream inStream=new ByteArrayInputStream(content.getBytes());
		 parser.setInput(inStream, "UTF-8");  
		 int eventType = parser.getEventType();  

		 while(eventType != XmlPullParser.END_DOCUMENT){  
				switch(eventType){  
				case XmlPullParser.START_DOCUMENT:  list=new ArrayList<Object>();items=new ArrayList<Item>(); break;  
				case XmlPullParser.START_TAG: 
					if("title".equals(parser.getName())){  
						title=parser.nextText();
					}
					else if("count".equals(parser.getName())){  
						count=Integer.valueOf(parser.nextText());
					}
					else if("nextUrl".equals(parser.getName())){  
						nextUrl=parser.nextText();
					}
					else if("item".equals(parser.getName())){  
						item=new Item();
					}
					else if("id".equals(parser.getName())){  
						item.setID(parser.nextText());
					}
					else if("memberid".equals(parser.getName())){  
						item.setMemberID(parser.nextText());
					}
					else if("iconstate".equals(parser.getName())){  
						item.setIconState(parser.nextText());
					}
					else if("nickname".equals(parser.getName())){  
						item.setNickName(parser.nextText());
					}
					else if("membername".equals(parser.getName())){  
						item.setName(parser.nextText());
					}
					else if("avatar".equals(parser.getName())){ 
						item.setIcon(parser.nextText());
					}
					else if("signature".equals(parser.getName())){
						item.setSignature(parser.nextText());
					}
					else if("newfensi".equals(parser.getName())){ 
						// newfensi uses 1 for a new entry; any other number gives false.
						item.setNewMessage(Integer.valueOf(parser.nextText())==1?true:false);
					}
					else if("online".equals(parser.getName())){  
						item.setOnline(Integer.valueOf(parser.nextText())==1?true:false);	
						item.setTitle(title);
						item.setCount(count);
					}
					break;  
					//判断当前事件是否为结束元素事件  
				case XmlPullParser.END_TAG: 
					if("item".equals(parser.getName())){  
						items.add(item);									
					}
					else if("channel".equals(parser.getName())){  
						list.add(items);
						list.add(nextUrl);
					}
					break;  
				}  
				eventType = parser.next();  
			}  
			if(inStream!=null){
				inStream.close();
			}
			return list;  
	}
	
	
	/**
	 * Reads a chat page and returns [items, nextUrl]. A <pics> block opens a picture list, which
	 * is handed to the open item on </pics>.
	 */
	public static ArrayList<Object> getFriendChat(InputStream inStream) throws Exception{  
		 ArrayList<Object> list=null;
		 ArrayList<Item> items=null;
		 String nextUrl = null;
		 ArrayList<String> pics=null;
		 Item item =null;
		 int count=0;
		 XmlPullParser parser = Xml.newPullParser();  
		 parser.setInput(inStream, "UTF-8");  
		 int eventType = parser.getEventType();  
  
		 while(eventType != XmlPullParser.END_DOCUMENT){  
				switch(eventType){  
				case XmlPullParser.START_DOCUMENT:  list=new ArrayList<Object>();items=new ArrayList<Item>(); break;  
				case XmlPullParser.START_TAG: 
					if("messagecount".equals(parser.getName())){  
						count=Integer.valueOf(parser.nextText());
					}
					else if("nextUrl".equals(parser.getName())){  
						nextUrl=parser.nextText();
					}
					else if("item".equals(parser.getName())){  
						item=new Item();
					}
					else if("id".equals(parser.getName())){  
					     item.setID(parser.nextText());
					
					}
					else if("avatar".equals(parser.getName())){  
						item.setIcon(parser.nextText());
					}
					
					else if("title".equals(parser.getName())){   
						// A title outside any item, such as a channel title, is skipped.
						if(item!=null){
							item.setTitle(parser.nextText());
						}
					}
					
					else if("sender".equals(parser.getName())){  
						item.setName(parser.nextText());
					}
					else if("sendid".equals(parser.getName())){  
						item.setToUserID(parser.nextText());
					}
					else if("time".equals(parser.getName())){  
						item.setTime(parser.nextText());
					}
					else if("read".equals(parser.getName())){
						int num=Integer.valueOf(parser.nextText());
						if(num==1){
							item.setRead(true);	
						}
						else{
							item.setRead(false);
						}
					}
					
					else if("content".equals(parser.getName())){  
						String content=parser.nextText();
						item.setContent(content);
						// Click areas are computed on the bare content with offset 0, matching the
						// text stored by setContent. The channel's message count is copied onto
						// the item at this same point.
						ArrayList<ClickArea> clickAreas = getClickAreas(content,0);
						item.setClickAreas(clickAreas);
						item.setCount(count);
					}
					else if("nickname".equals(parser.getName())){  
						item.setNickName(parser.nextText());
					}
					
					else if("pics".equals(parser.getName())){  
						pics=new ArrayList<String>();
					}
					else if("pic".equals(parser.getName())){  
						pics.add(parser.nextText());
					}
					
					break;  
				case XmlPullParser.END_TAG: 
					if("item".equals(parser.getName())){  
						items.add(item);									
					}
					else if("channel".equals(parser.getName())){  
						list.add(items);
						list.add(nextUrl);
					}
					else if("pics".equals(parser.getName())){  	
						// The list is handed over as it is, and the next <pics> replaces the
						// variable with a new list.
						item.setPics(pics);
					}
					break;  
				}  
				eventType = parser.next();  
			}  
			if(inStream!=null){
				inStream.close();
			}
			return list;  
	} 
	
	/**
	 *  处理文件
	 * @param in
	 */
	public static void writeFile(InputStream in,File file){
		// Copies the stream into file in 5 KB chunks; a null stream writes nothing. The input
		// stream is not closed here, so the caller keeps ownership of it. On failure the error is
		// logged and the output is closed, and whatever was already written stays on disk.
		if(in!=null){
			FileOutputStream out=null;
			try {
				out = new FileOutputStream(file);			
				byte[] buf=new byte[5*1024];
				int len=0;
				while((len=in.read(buf))!=-1){
					out.write(buf,0,len);
				}
				if(out!=null){
					out.close();
				}
			} catch (Exception e) {			
				MyLog.log("ListViewToos.writeFile(1)",e.getMessage());
				if(out!=null){
					try{out.close();}catch(IOException ex){}
				}
			}
	
		}
	}
	
	/**
	 *  处理文件
	 * @param in
	 */
	public static void autoWriteFile(InputStream in,File menuDir,File file){
		// Same copy as writeFile, but first creates menuDir and any missing parents; file is
		// expected to lie inside menuDir.
		if(in!=null){
			FileOutputStream out=null;
			try {
				if(!menuDir.exists()){
					menuDir.mkdirs();
				}
				out = new FileOutputStream(file);			
				byte[] buf=new byte[5*1024];
				int len=0;
				while((len=in.read(buf))!=-1){
					out.write(buf,0,len);
				}
				if(out!=null){
					out.close();
				}
			} catch (Exception e) {			
				MyLog.log("ListViewToos.writeFile(3)",e.getMessage());
				if(out!=null){
					try{out.close();}catch(IOException ex){}
				}
			}
	
		}
	}
	
	
	/**
	 * Like autoWriteFile, but with the null check inside the try block. Errors in the body are
	 * logged and not passed to the caller.
	 */
	public static void autoWritePic(InputStream in,File menuDir,File file) throws IOException{
			FileOutputStream out=null;
			try {
				if(in!=null){
					if(!menuDir.exists()){
						menuDir.mkdirs();
					}
					out = new FileOutputStream(file);			
					byte[] buf=new byte[5*1024];
					int len=0;
					while((len=in.read(buf))!=-1){
						out.write(buf,0,len);
					}
					if(out!=null){
						out.close();
					}
				}
			} catch (Exception e) {			
				MyLog.log("ListViewToos.autoWritePic",e.getMessage());
				if(out!=null){
					try{out.close();}catch(IOException ex){}
				}
			}
	
	}
	
	/**
	 * Parses a login or user-info response. The result flag and prompt go into a new
	 * ResponseResult, while member fields and unread counters are written straight into the
	 * SjlyUserInfo singleton, so every screen reading that singleton sees the change. Fields whose
	 * tags are absent keep their previous values.
	 */
	public static ResponseResult getUserInfo(String content,boolean isLocal) throws Exception{  
		SjlyUserInfo userInfo=SjlyUserInfo.getInstance();
		ResponseResult responseResult=null;
		XmlPullParser parser = Xml.newPullParser();  
		InputStream inStream=new ByteArrayInputStream(content.getBytes());
		parser.setInput(inStream, "UTF-8");  
		int eventType = parser.getEventType();  
		while(eventType != XmlPullParser.END_DOCUMENT){  
			switch(eventType){   
			case XmlPullParser.START_DOCUMENT:  responseResult=new ResponseResult(); break;
			case XmlPullParser.START_TAG:  
				if("result".equals(parser.getName())){  
					String nextString=parser.nextText();
					// Success is a substring test, so any result text that contains "success"
					// counts.
					if(nextString!=null&&nextString.contains("success")){
						responseResult.setSuccess(true);	
					}
				}
				else if("info".equals(parser.getName())){
					String prompt=parser.nextText();
					responseResult.setPromptInfo(prompt);	
					// A prompt equal to this fixed text also marks the result with
					// setClearJsession(true).
					if("登陆过期".equals(prompt)){
						responseResult.setClearJsession(true);	
					}
				}
				
				else if("memberID".equalsIgnoreCase(parser.getName())){
					userInfo.setId(parser.nextText());		
				}
				
				else if("jsession".equalsIgnoreCase(parser.getName())){  
					userInfo.setJsessionID(parser.nextText());
				}
				
				
				else if("memberName".equalsIgnoreCase(parser.getName())){
					userInfo.setName(parser.nextText());
				}
				
				else if("memberNickName".equalsIgnoreCase(parser.getName())){
					userInfo.setNickName(parser.nextText());
				}
				
				else if("memberAvatar".equalsIgnoreCase(parser.getName())){
					userInfo.setHeadIcon(parser.nextText());
				}
				
				else if("iconstate".equalsIgnoreCase(parser.getName())){
					print("iconstate");
					userInfo.setIconState(parser.nextText());
				}
				
				
				else if("memberBackGround".equalsIgnoreCase(parser.getName())){
					userInfo.setBackgroundIcon(parser.nextText());
				}
				
				else if("memberEmail".equalsIgnoreCase(parser.getName())){
					userInfo.setEmail(parser.nextText());
				}
				
				else if("canUploadFile".equalsIgnoreCase(parser.getName())){
					// Permission flags use 1 for allowed; any other number denies.
					userInfo.setCanUploadFile(Integer.valueOf(parser.nextText())==1?true:false);
				}
				
				else if("canReview".equalsIgnoreCase(parser.getName())){
					userInfo.setCanReview(Integer.valueOf(parser.nextText())==1?true:false);
				}
				else if("canPublish".equalsIgnoreCase(parser.getName())){
					userInfo.setCanPublish(Integer.valueOf(parser.nextText())==1?true:false);
				}
				
				
				else if("reviewInfo".equalsIgnoreCase(parser.getName())){
					userInfo.setReviewInfo(parser.nextText());
				}
				
				else if("publishInfo".equalsIgnoreCase(parser.getName())){
					userInfo.setPublishInfo(parser.nextText());
				}
				
				else if("canChangeNick".equalsIgnoreCase(parser.getName())){
					userInfo.setCanChangeNick(Integer.valueOf(parser.nextText())==1?true:false);	
				}
				
				else if("canSigned".equalsIgnoreCase(parser.getName())){
					// canSigned is inverted: 0 calls setSignined(true), and any other number gives
					// false.
					userInfo.setSignined(Integer.valueOf(parser.nextText())==0?true:false);	
				}
				
				else if("autoUser".equalsIgnoreCase(parser.getName())){
					userInfo.setQQUser(Integer.valueOf(parser.nextText())==1?true:false);	
				}
				
				else if("aite".equalsIgnoreCase(parser.getName())){
					// Counter tags must hold integers; other text throws NumberFormatException out
					// of the method.
					userInfo.setNewAiteCount(Integer.valueOf(parser.nextText()));	
				}
				
				else if("faxian".equalsIgnoreCase(parser.getName())){
					userInfo.setNewDiscoveryCount(Integer.valueOf(parser.nextText()));
				}
				else if("memberScore".equalsIgnoreCase(parser.getName())){
					userInfo.setLevel(parser.nextText());
				}
				
				else if("memberScoreInfo".equalsIgnoreCase(parser.getName())){
					userInfo.setLevelOffset(parser.nextText());
				}
				
				else if("private".equalsIgnoreCase(parser.getName())){
					userInfo.setNewPrivateMessageCount(Integer.valueOf(parser.nextText()));
				}
				
				else if("flower".equalsIgnoreCase(parser.getName())){
					userInfo.setNewGoodCount(Integer.valueOf(parser.nextText()));	
				}
				
				else if("fensi".equalsIgnoreCase(parser.getName())){
					userInfo.setNewFriendCount(Integer.valueOf(parser.nextText()));
				}
				
				else if("message".equalsIgnoreCase(parser.getName())){
					userInfo.setNewReviewCount(Integer.valueOf(parser.nextText()));	
				}
				else if("haoyoucontent".equalsIgnoreCase(parser.getName())){
					userInfo.setNewFriendTrendCount(Integer.valueOf(parser.nextText()));
				}
				break;
			}  
			eventType = parser.next();  
		}  
		if(inStream!=null){
			inStream.close();
		}
		
		// When the content was loaded locally, the unread counters are zeroed after parsing, so
		// non-zero counters come only from calls where isLocal is false.
		if(isLocal){
			userInfo.setNewDiscoveryCount(0);
			userInfo.setNewGoodCount(0);
			userInfo.setNewPrivateMessageCount(0);
			userInfo.setNewGoodCount(0);
			userInfo.setNewFriendCount(0);
			userInfo.setNewReviewCount(0);
			userInfo.setNewFriendTrendCount(0);
			userInfo.setNewAiteCount(0);
		}
		
		return responseResult;
	}
	

	/**
	 * Sizes the activity's window to the full screen height and width reported by JUtils and
	 * centres it.
	 */
	public static void setWindowWidth(Activity activity) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		p.height =JUtils.getScreenHeight();
		p.width = JUtils.getScreenWidth();
		window.setAttributes(p);
		window.setGravity(Gravity.CENTER);
	}
	
	/**
	 * Parses a community feed and returns [nextUrl, items, resultInfo] on </channel>, where
	 * resultInfo is the last <info> text. Each <item> collects member, app, picture and
	 * support-user data. Its <content> builds the displayed text and its clickable ranges, which
	 * depends on the item's type already being set by an earlier <apptype> or <type> tag.
	 */
	public static ArrayList<Object> getCommunity(String response) throws Exception{  
		 ArrayList<Object> list=null;
		 ArrayList<Item> items=null;
		 ArrayList<ClickArea> clickAreas=null;
		 ArrayList<MemberInfo> supportedUsers=null;
		 ArrayList<String> pics=null,smallPics=null;
		 ArrayList<WrapInfo> wrapInfos=null;
		 WrapInfo wrapInfo = null;
		 ArrayList<Tag> tags=null;
		 Tag tag =null;
		 MemberInfo memberInfo=null;
		 String nextUrl=null;
		 String resultInfo=null;
		 Item item =null;
		 String prefix=null;
		 XmlPullParser parser = Xml.newPullParser();  
		 InputStream in=new ByteArrayInputStream(response.getBytes());
		 parser.setInput(in, "UTF-8");  
		 int eventType = parser.getEventType();  
  
		 while(eventType != XmlPullParser.END_DOCUMENT){  
				switch(eventType){  
				case XmlPullParser.START_DOCUMENT:  list=new ArrayList<Object>();items=new ArrayList<Item>(); break;  
				case XmlPullParser.START_TAG: 
					if("nextUrl".equals(parser.getName())){  
						nextUrl=parser.nextText();
					}
					
					else if("info".equals(parser.getName())){
						resultInfo=parser.nextText();
					}
					else if("apptype".equals(parser.getName())){  
						// apptype and type both write the item's type, and whichever comes later
						// in the item wins.
						item.setType(parser.nextText());
					}
					
					
					else if("subitemlist".equals(parser.getName())){
						wrapInfos=new ArrayList<WrapInfo>();
					}
					else if("subitems".equals(parser.getName())){ 
						if(wrapInfos!=null){
						wrapInfo=new WrapInfo();
						tags = new ArrayList<Tag>();
						}
					}
					else if("subitemstitle".equals(parser.getName())){	 
						if(wrapInfo!=null){
						wrapInfo.setName(parser.nextText());
						}
					}
					else if("subitemsindex".equals(parser.getName())){  	
						if(wrapInfo!=null){
						wrapInfo.setIndex(Integer.valueOf(parser.nextText()));
						}
					}
					else if("subitem".equals(parser.getName())){				
						
						if(wrapInfos!=null){
							tag=new Tag();
						}
					}
					else if("subtitle".equals(parser.getName())){  	
						if(tag!=null)
						{tag.setName(parser.nextText());}
					}
					else if("subtype".equals(parser.getName())){  					
						if(tag!=null)
						{tag.setType(parser.nextText());}
					}
					else if("suburl".equals(parser.getName())){  					
						if(tag!=null)
						{tag.setUrl(parser.nextText());}
					}
					
					else if("item".equals(parser.getName())){  
						item=new Item();
					}  
					else if("membername".equals(parser.getName())){ 
						item.setMemberName(parser.nextText());			
					}
					else if("memberavatar".equals(parser.getName())){  
						item.setHeadIcon(parser.nextText());
					}
					else if("memberbackground".equals(parser.getName())){  
						item.setBackground(parser.nextText());
					}
					else if("isfriend".equals(parser.getName())){   
						// Flags in this feed use 1 for true; any other number gives false, and
						// non-numeric text throws.
						item.setFriend(Integer.valueOf(parser.nextText())==1?true:false);
					}
					else if("membersignature".equals(parser.getName())){  					
						item.setSignature(parser.nextText());
					}
					else if("favcount".equals(parser.getName())){  
						item.setFavCount(parser.nextText());	
					}
					else if("reviewcount".equals(parser.getName())){  
						item.setReviewCount(parser.nextText());  					
					}   
					else if("downcount".equals(parser.getName())){   
						item.setDownloadCount(parser.nextText());
					}
					else if("fensicount".equals(parser.getName())){ 
						item.setConcernCount(parser.nextText());
					}
					
					
					else if("id".equals(parser.getName())){  
					     item.setID(parser.nextText());
					}
					else if("outterappid".equals(parser.getName())){  
					     item.setOutterAppID(parser.nextText());
					}
					else if("outterapptype".equals(parser.getName())){  
					     item.setOutterAppType(parser.nextText());
					}
					else if("parent".equals(parser.getName())){  
					     item.setParent(parser.nextText());
					}
					else if("type".equals(parser.getName())){ 
						item.setType(parser.nextText());
					}
					else if("contenttype".equals(parser.getName())){  
						item.setContentType(parser.nextText()); 					
					}   
					else if("cleartype".equals(parser.getName())){   
						item.setClearType(parser.nextText());
					}
					else if("icon".equals(parser.getName())){ 
						item.setIcon(parser.nextText());
					}
					else if("memberid".equals(parser.getName())){     					
						item.setMemberID(parser.nextText());
					}
					else if("nickname".equals(parser.getName())){  
						item.setNickName(parser.nextText());
					}
					
					else if("isfirst".equals(parser.getName())){  
						item.setShowLine(Integer.valueOf(parser.nextText())==1?true:false);
					}

					else if("tomemberid".equals(parser.getName())){  
						item.setToMembeID(parser.nextText());
					}
					else if("tonickname".equals(parser.getName())){  
						item.setToNickName(parser.nextText());
					}
					
					else if("replycount".equals(parser.getName())){  
						// replycount, bbscount and supportcount are parsed as ints, so their text
						// must be numeric.
						item.setReplyCount(Integer.valueOf(parser.nextText()));
					}
					else if("bbscount".equals(parser.getName())){  
						item.setBbsCount(Integer.valueOf(parser.nextText()));
					}
					else if("iconstate".equals(parser.getName())){  
						item.setIconState(parser.nextText());
					}
					else if("time".equals(parser.getName())){  
						item.setTime(parser.nextText());
					}
					
					
					
					
					else if("islast".equals(parser.getName())){  
						item.setLast(Integer.valueOf(parser.nextText())==1?true:false);
					}
					else if("isnewmessage".equals(parser.getName())){
						item.setNewMessage(Integer.valueOf(parser.nextText())==1?true:false);	
					}
					else if("isdetail".equals(parser.getName())){
						item.setDetail(Integer.valueOf(parser.nextText())==1?true:false);	
					}
					else if("isdel".equals(parser.getName())){
						item.setDel(Integer.valueOf(parser.nextText())==1?true:false);	
					}
					else if("isreturn".equals(parser.getName())){
						item.setReturn(Integer.valueOf(parser.nextText())==1?true:false);	
					}
					else if("iscollection".equals(parser.getName())){
						item.setCollectioned(Integer.valueOf(parser.nextText())==1?true:false);	
					}
					else if("phone".equals(parser.getName())){
						item.setPhone(parser.nextText());	
					}
					else if("supportcount".equals(parser.getName())){
						item.setSupportCount(Integer.valueOf(parser.nextText()));	
					}
					
					
					else if("supportusers".equals(parser.getName())){
						// supportusers holds MemberInfo entries, each filled from supportuserid
						// and supportusernickname and appended on </supportuser>.
						supportedUsers=new ArrayList<MemberInfo>();	
					}
					else if("supportuser".equals(parser.getName())){
						memberInfo=new MemberInfo();	
					}
					
					else if("supportuserid".equals(parser.getName())){
						memberInfo.setId(parser.nextText());	
					}
					else if("supportusernickname".equals(parser.getName())){
						memberInfo.setNickname(parser.nextText());	
					}
				
					
					else if("appicon".equals(parser.getName())){
						item.setAppIcon(parser.nextText());	
					}
					else if("appid".equals(parser.getName())){
						item.setAppId(parser.nextText());	
					}
					else if("appname".equals(parser.getName())){
						item.setAppName(parser.nextText());	
					}
					else if("apppackagename".equals(parser.getName())){
						item.setAppPackagename(parser.nextText());	
					}
					else if("appsize".equals(parser.getName())){
						item.setAppSize(parser.nextText());	
					}
					else if("apkurl".equals(parser.getName())){
						item.setApkURL(parser.nextText());	
					}
					else if("appurl".equals(parser.getName())){
						item.setUrl(parser.nextText());	
					}
					
					else if("pics".equals(parser.getName())){
						pics=new ArrayList<String>();	
					}
					else if("pic".equals(parser.getName())){
						pics.add(parser.nextText());	
					}
					else if("spics".equals(parser.getName())){
						smallPics=new ArrayList<String>();	
					}
					else if("spic".equals(parser.getName())){
						smallPics.add(parser.nextText());	
					}
					else if("content".equals(parser.getName())){
						String content=parser.nextText();
						// The raw text is always kept as realContent. The displayed content is set
						// only for theme, good and reply items.
						item.setRealContent(content);
						
						// theme and good show the text unchanged, so their click areas start at
						// offset 0. getClickAreas returns null when nothing matches.
						if(item.getType().equals("theme")||item.getType().equals("good")){
							clickAreas = getClickAreas(content,0);
							item.setContent(content);
						}
						else if(item.getType().equals("reply")){
							clickAreas = new ArrayList<ClickArea>();
							// For a reply to someone other than the author, the prefix is the
							// nickname, a four-character separator, the target nickname and a
							// colon, and both names are clickable. For example, nick "ann" and
							// target "bo" give areas 0–3 and 7–9 and a prefix 10 characters long.
							// A reply to oneself, or one with no target, uses the shorter form
							// below.
							if(!TextUtils.isEmpty(item.getToNickName())&&!item.getToNickName().equals(item.getNickName())){
								   prefix=item.getNickName()+" 回复 "+item.getToNickName()+"：";
								   ClickArea clickArea = new ClickArea();
								   clickArea.setStart(0);
								   clickArea.setEnd(item.getNickName().length());
								   clickArea.setType(EventItem.USER);
								   clickArea.setSubContent( item.getNickName());
								   clickAreas.add(clickArea);
								   ClickArea toNickNameArea = new ClickArea();
								   toNickNameArea.setStart(item.getNickName().length()+4);
								   toNickNameArea.setEnd(item.getNickName().length()+4+item.getToNickName().length());
								   toNickNameArea.setType(EventItem.USER);
								   toNickNameArea.setSubContent( item.getToNickName());
								   clickAreas.add(toNickNameArea);
							 }
							else{
								   // The short prefix is the nickname plus a colon; "ann" gives
								   // the area 0–3 and a prefix of length 4.
								   prefix=item.getNickName()+"：";
								   ClickArea clickArea = new ClickArea();
								   clickArea.setStart(0);
								   clickArea.setEnd(item.getNickName().length());
								   clickArea.setType(EventItem.USER);
								   clickArea.setSubContent( item.getNickName());
								   clickAreas.add(clickArea);
						   }
							// A non-empty time is appended in parentheses after the text. It
							// shifts no click area because it comes last.
							if(TextUtils.isEmpty(item.getTime())){
								item.setContent(prefix+content);	
							}
							else{
								item.setContent(prefix+content+"("+item.getTime()+")");	
							}
							// Content areas are shifted by the prefix length so they index into
							// the displayed string. A null result means no matches, which leaves
							// only the name areas.
							ArrayList<ClickArea> contentClickAreas = getClickAreas(content,prefix.length());
							if(clickAreas.size()>0&&contentClickAreas!=null){
								clickAreas.addAll(contentClickAreas);
							}
							
						}
						
						// Types other than theme, good and reply get null click areas, because
						// clickAreas is reset to null after every content.
						item.setClickAreas(clickAreas);
			
						clickAreas=null;
					}
					break;  
				case XmlPullParser.END_TAG: 
					
					// Lists opened inside an item are attached on their END_TAG, so <pics>,
					// <spics> and <supportusers> must be nested in an <item>.
					if("pics".equals(parser.getName())){
						item.setPics(pics);	
						pics=null;
					}
					else if("spics".equals(parser.getName())){
						item.setSmallPics(smallPics);	
						smallPics=null;
					}
					else if("supportuser".equals(parser.getName())){
						supportedUsers.add(memberInfo);
						memberInfo=null;
					}
					else if("supportusers".equals(parser.getName())){
						item.setSupportedUsers(supportedUsers);
						supportedUsers=null;	
					}
					else if("item".equals(parser.getName())){  
						items.add(item);	
						item=null;
					}
					
					else if("subitem".equals(parser.getName())){  
						if(wrapInfos!=null){
							tags.add(tag);
							tag = null;
						}
					}
					else if("subitems".equals(parser.getName())){  
						if(wrapInfos!=null){
							wrapInfo.setTags(tags);
							tags = null;
							wrapInfos.add(wrapInfo);
							wrapInfo = null;
						}
					}
					else if("subitemlist".equals(parser.getName())){  
						item.setWrapInfos(wrapInfos);
						wrapInfos = null;
					}
					else if("channel".equals(parser.getName())){
						// Callers rely on position: 0 is the next-page URL, 1 the items and 2 the
						// info text. Only the item list is never null.
						list.add(nextUrl);
						list.add(items);
						list.add(resultInfo);
					}
					break;  
				}  
				eventType = parser.next();  
			}  
			if(in!=null){
				in.close();
			}
			return list;  
	} 

	/**
	 * Removes the image at path from Fresco's memory and disk caches, so the next load of that URI
	 * fetches it again.
	 */
	public static void clearCacheFromFresco(String path){
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		Uri uri=Uri.parse(path);
		imagePipeline.evictFromMemoryCache(uri);
		imagePipeline.evictFromDiskCache(uri);	
	}
	
	public static ArrayList<ClickArea> getClickAreas(String content,int prefixLength){
		ArrayList<ClickArea> clickAreas=null;
		Pattern pattern = Pattern.compile("@[^\\s^@]+\\s+|(http://|www|https://)[^\\s]+\\s+|(\\[[^\\]]{1,4}\\])|#[^\\s^#]+#");
		Matcher matcher = pattern.matcher(content+" ");
		while(matcher.find()) {
			if(clickAreas==null){
				clickAreas=new ArrayList<ClickArea>();
			}
			ClickArea clickArea = new ClickArea();
			String subContent=matcher.group();
			int start=matcher.start()+prefixLength;
			int end = start+subContent.trim().length();
			// 19: @用户, 20: 链接, 29: #话题#, 21: [表情]
			if(subContent.startsWith("@")){
				clickArea.setType(EventItem.USER);
			
			}
			else if(subContent.startsWith("http")||subContent.startsWith("www")){
				clickArea.setType(EventItem.WEBPAGE);
			}
			else if(subContent.startsWith("#")&&subContent.endsWith("#")){
				 clickArea.setType(EventItem.TAG);
			}
			else{
				// Remaining matches are the bracketed tokens, which are typed as emoji icons.
				clickArea.setType(EventItem.EMOJIICON);
			}
			clickArea.setStart(start);
			clickArea.setEnd(end);
			clickArea.setSubContent(subContent.trim());
			clickAreas.add(clickArea);
		}
		return clickAreas;
	}
	
	/**
	 * 删除文件夹下所有文件及子文件夹
	 * @param path String 文件夹路径及名称
	 * @return boolean
	 */
	public static boolean delAllFile(String path) {                
		 // Deletes every file under path and removes its subdirectories recursively, but keeps
		 // path itself. The result is true only when at least one subdirectory was found. A
		 // missing path, a plain file, or a directory that holds only files returns false, and in
		 // the last case its files are still deleted.
		 boolean flag= false;
		 File file= new  File(path);
		 if  (!file.exists()) {
			 return  flag;
		 }
		 if  (!file.isDirectory()) {
			 return  flag;
		 }
		 String[] tempList= file.list();
		 File child= null;
		 for  ( int  i= 0 ; i < tempList.length; i++) {
			 // A separator is added between path and the child name only when path does not
			 // already end with one.
			 if  (path.endsWith(File.separator)) {
				 child= new  File(path + tempList[i]);
			 } else  {
				 child= new  File(path + File.separator + tempList[i]);
			 }
			 if  (child.isFile()) {
				 child.delete();
			 }
			 if  (child.isDirectory()) {
				 // Each subdirectory is emptied first, then delFolder empties it again and deletes
				 // it, because File.delete removes only empty directories.
				 delAllFile(path+ "/" + tempList[i]);  
				 //再删除空文件夹
				 delFolder(path+ "/" + tempList[i]);  
				 flag= true;
			 }
		 }
		 return  flag;
	}
	/**
	 * 删除文件夹
	 * @param folderPath 文件夹完整绝对路径
	 */
	private  static  void  delFolder( String  folderPath) {
		 // Empties folderPath through delAllFile and then deletes the folder itself; exceptions
		 // are printed, not thrown.
		 try  {
			 delAllFile(folderPath);                  //删除完里面所有内容
			 File folder = new  File(folderPath);
			 folder.delete();                     //删除空文件夹
		} catch  (Exception e) {
			e.printStackTrace();
		}
	}
	 
	/**
	 * obtainMessage takes a Message from the global pool that is already targeted at this handler,
	 * so it is delivered on the handler's thread. A null handler is ignored.
	 */
	public static void sendMessage(Handler handler,int flag){
		if(handler!=null){
			Message message=handler.obtainMessage();
			message.what=flag;
			handler.sendMessage(message);
		}
	}
	/**
	 * The other overloads follow the same pattern and differ only in which of arg1, arg2 and obj
	 * they fill.
	 */
	public static void sendMessage(Handler handler,int flag,int arg1){
		if(handler!=null){
			Message message=handler.obtainMessage();
			message.what=flag;
			message.arg1=arg1;
			handler.sendMessage(message);
		}
	}
	
	public static void sendMessage(Handler handler,int flag,int arg1,Object obj){
		if(handler!=null){
			Message message=handler.obtainMessage();
			message.what=flag;
			message.arg1=arg1;
			message.obj=obj;
			handler.sendMessage(message);
		}
	}
	
	public static void sendMessage(Handler handler,int flag,int arg1,int arg2,Object obj){
		if(handler!=null){
			Message message=handler.obtainMessage();
			message.what=flag;
			message.arg1=arg1;
			message.arg2=arg2;
			message.obj=obj;
			handler.sendMessage(message);
		}
	}
	
	public static void sendMessage(Handler handler,int flag,Object obj){
		if(handler!=null){
			Message message=handler.obtainMessage();
			message.what=flag;
			message.obj=obj;
			handler.sendMessage(message);
		}
	}
	
	
	/**
	 * Time in milliseconds of the last back press that showed the exit prompt. It is static, so it
	 * is shared by every activity that calls ConfirmExit.
	 */
	private static long exitAppLastClickTime=0;
	/**
	 *  连续按退出键两次退出应用
	 */
	public static void ConfirmExit(Activity ac){
		// Two presses less than 3000 ms apart exit the app. For example, presses at t and t+2000
		// exit, while presses at t and t+4000 show the prompt again and restart the window. The
		// first press compares against 0, so it always prompts.
		long currentTime=System.currentTimeMillis();
		if(currentTime-exitAppLastClickTime<3000){
			ExitApp(ac);
		}
		else{
			exitAppLastClickTime=currentTime;
			JUtils.Toast("再按返回将退出乐园");	
		}
	}
	
	/**
	 *  退出程序
	 */
	public static void ExitApp(Activity ac){
		// Stops the market and notification services, clears the app's notifications, finishes the
		// activities tracked by AppManager and sends the user to the home screen.
		Intent marketService = new Intent();
		marketService.setClass(ac, MarketService.class);
		ac.stopService(marketService);		
		
		Intent notificationService = new Intent();
		notificationService.setClass(ac, NotificationService.class);
		ac.stopService(notificationService);
		
		
		// Notification cleanup is best effort, so a failure there does not stop the activities
		// from being finished.
		try{
			NotificationManager manager = (NotificationManager) ac.getSystemService(Context.NOTIFICATION_SERVICE);  
			manager.cancelAll();
		}catch(Exception e){
		}
		
		 AppManager.getAppManager().finishAllActivity();  
		 // NEW_TASK is needed because the home intent starts outside this app's task.
		 Intent startMain = new Intent(Intent.ACTION_MAIN);  
		 startMain.addCategory(Intent.CATEGORY_HOME);  
		 startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		 ac.startActivity(startMain);  
		 android.os.Process.myPid();	
	}
	
	/**
	 * Reports whether packageName is in LocalAppCache's comma-separated package list. Wrapping
	 * both sides in commas forces a whole-entry match: with the list "com.ab", the search text
	 * ",com.a," is not found in ",com.ab,". A null name or a name of 3 characters or fewer gives
	 * false.
	 */
	public static boolean checkInstalled(Context context,String packageName){
		boolean returnValue=false;
		if(packageName==null){	
			returnValue= false;
		}
		else if(packageName.length()>3){
			if(("," + LocalAppCache.getInstance().getLocalPackage(context) + ",").contains("," + packageName + ",")){
				returnValue= true;
			}
		}
		return returnValue;
	}
	
	/**
	 * Same test against the package list that LocalAppCache returns without a context.
	 */
	public static boolean checkInstalled(String packageName) {
		boolean returnValue=false;
		if(packageName==null){	
			returnValue= false;
		}
		else if(packageName.length()>3){
			if(("," + LocalAppCache.getInstance().getLocalPackage() + ",").contains("," + packageName + ",")){
				returnValue= true;
			}
		}
		return returnValue;
	}
	
	/**
	 * Reports an available update only when all three conditions hold. The cached version list is
	 * longer than 10 characters, it contains packageName followed by "|", and the configured
	 * pass-over list does not contain that same entry. packageName and the cached list must not be
	 * null; names of 3 characters or fewer give false.
	 */
	public static boolean checkCanUpdate(Context context, String packageName) {
		boolean returnValue=false;
		String packageVersionResult=AppVersionRequestCache.getInstance().getAppVersionV2();
		if (packageName.length() > 3) {
			boolean canUpdate = false;
			String packageNameOverPass = StringUtil.getEmptyStringIfNull(AppConfig.getInstance().getOverPassPackageName());
			if (packageVersionResult.length() > 10&& packageVersionResult.indexOf(packageName + "|") != -1&& packageNameOverPass.indexOf(packageName + "|") == -1) {	
				canUpdate = true;
			}
			if (canUpdate) {
				returnValue= true;
			}
		}
		return returnValue;
	}
	
	/**
	 * Shows the dialog only while the view's window has focus, so nothing appears over a window
	 * that is not in front. The dialog is built on the root view's context.
	 */
	public static void showCustomDialog(final View view,Dialog_part part){
		if(!view.getRootView().hasWindowFocus()){
			return;
		}
		CustomDialog dialog=new CustomDialog(view.getRootView().getContext());
		dialog.setDialog(part);
		dialog.show();
	}
	
	/**
	 * Opens the detail screen with the item serialized under the "item" key, the same key
	 * JumpRelativeAc uses.
	 */
	public static void jumpDetail(Activity activity,Item item){
		Bundle bundle=new Bundle();
		bundle.putSerializable("item", item);
		Intent intent=new Intent(activity,Detail.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	/**
	 * 关闭输入法键盘
	 */
	public static void closeInput(Activity ac) {
		// Hides the keyboard through the focused view's window token; with no focused view there
		// is no token and nothing is done.
		InputMethodManager inputMethodManager = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(ac.getCurrentFocus()!=null){
			inputMethodManager.hideSoftInputFromWindow(ac.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 *  弹出输入法
	 */
	public static void openInput(Context c){
		// toggleSoftInput flips the keyboard's state, so calling this while the keyboard is shown
		// hides it.
		InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);	  
		if(imm.isActive()){
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	public static  void print(String content){		
	}
	
	/**
	 * Turns the time since beginL into a relative label. The checks run in order: years when at
	 * least 365 days have passed, then days, then hours, then a just-now label under 5 minutes,
	 * then minutes. A beginL in the future returns formatedTime unchanged. For example, a gap of 1
	 * h 30 min gives hour 1 and the hours label, 7 min gives the 7-minute label, and 3 min gives
	 * the just-now label.
	 */
	public static String getTime(long beginL,String formatedTime){
		long endL=System.currentTimeMillis();
		if(endL<beginL){
			return formatedTime;
		}
		else{
			String returnValue="";
			long year=((endL-beginL)/(1000*60*60*24))/365;
			long day=((endL-beginL)/(1000*60*60*24));
			// hour and min are remainders within the current day and hour, not totals. A gap of 26
			// h gives day 1 and hour 2, so the days label wins.
			long hour=((endL-beginL)%(1000*60*60*24))/(1000*60*60);
			long min=(((endL-beginL)%(1000*60*60*24))%(1000*60*60))/(1000*60);
			try{
				if(year>0){
					returnValue=year+"年前";	  
				}	          
				else if( day>0){
					returnValue=day+"天前";	  
				}
				else if( hour>0){
					returnValue=hour+"小时前";
				}
				else if( min<5){
					returnValue="刚刚";
				}
				else if( min>0){
					returnValue=min+"分钟前";
				}
			}
			catch(Exception ex){
				
			}
			return returnValue;
		}
	}
	
	/**
	 * Chooses the screen for an item by its app type. list, faxian and user open
	 * WrapContentActivity with the item's WrapInfo, or with a one-tag WrapInfo built here. web
	 * opens the in-app browser, update opens the update screen, and any other type opens the
	 * detail screen with the item.
	 */
	public static void JumpRelativeAc(Context context,Item item){
		Bundle bundle=new Bundle();
		Intent intent=null;
		// A null app type opens the detail, which then looks the app up by its package.
		String type=item.getAppType();
		if(type==null){
			intent=new Intent(context,Detail.class);
			bundle.putSerializable("item", item);
			intent.putExtras(bundle);
		}
		else{
			// For list and faxian the built tag reuses the item's URL, and the item's title names
			// the page. user instead builds a member-info URL from the item's ID and the current
			// session id.
			if(type.equals("list")){
				intent=new Intent(context,WrapContentActivity.class);
				if(item.getWrapInfo()==null){
					WrapInfo wrapInfo = new WrapInfo();
					ArrayList<Tag> tags = new ArrayList<Tag>();
					Tag tag = new Tag();
					tag.setUrl(item.getUrl());
					tag.setType("list");
					tags.add(tag);
					wrapInfo.setTags(tags);
				    wrapInfo.setName(item.getTitle());
					bundle.putSerializable("data",wrapInfo);
					intent.putExtras(bundle);
				}
				else{
					bundle.putSerializable("data",item.getWrapInfo() );
					intent.putExtras(bundle);
				}
			}
			else if(type.equals("web")){
				intent=new Intent(context,Detail_Web.class);
				intent.putExtra("url", item.getUrl());
			}
			else if(type.equals("update")){
				intent=new Intent(context,AppUpdateActivity.class);
			}
			else if(type.equals("faxian")){
				intent=new Intent(context,WrapContentActivity.class);
				if(item.getWrapInfo()==null){
					WrapInfo wrapInfo = new WrapInfo();
					ArrayList<Tag> tags = new ArrayList<Tag>();
					Tag tag = new Tag();
					tag.setUrl(item.getUrl());
					tag.setType("faxian");
					tags.add(tag);
					wrapInfo.setTags(tags);
				    wrapInfo.setName(item.getTitle());
					bundle.putSerializable("data",wrapInfo);
					intent.putExtras(bundle);
				}
				else{
					bundle.putSerializable("data",item.getWrapInfo() );
					intent.putExtras(bundle);
				}
			}
			else if(type.equals("user")){
				intent=new Intent(context,WrapContentActivity.class);
				if(item.getWrapInfo()==null){
					WrapInfo wrapInfo = new WrapInfo();
					ArrayList<Tag> tags = new ArrayList<Tag>();
					Tag tag = new Tag();
					tag.setUrl(SJLYURLS.getInstance().getMemberInfos()+item.getID()+"&jsessionid="+StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getJsessionID()));
					tag.setType("user");
					tags.add(tag);
					wrapInfo.setTags(tags);
					wrapInfo.setName(item.getNickName());
					bundle.putSerializable("data",wrapInfo);
					intent.putExtras(bundle);
				}
				else{
					bundle.putSerializable("data",item.getWrapInfo() );
					intent.putExtras(bundle);
				}
			}
			else{
				// Unknown types fall back to the detail screen, the same as a null type.
				intent=new Intent(context,Detail.class);
				bundle.putSerializable("item", item);
				intent.putExtras(bundle);
			}
		}
		
		// The intent carries no NEW_TASK flag, so the context is expected to be an Activity.
		context.startActivity(intent);
	}
	
	/**
	 * Fills SjlyUserInfo by cutting each value out of the raw response between its literal start
	 * and end tags, without an XML parser, so tag names are case-sensitive here, unlike in
	 * getUserInfo. Every field is set on each call, whatever the cut helpers return for a missing
	 * tag.
	 */
	public static void initUserInfo(String result) {
		SjlyUserInfo userInfo=SjlyUserInfo.getInstance();
		userInfo.setId(StringUtil.CutStringDoSomething(result, "<memberID>", "</memberID>"));
		userInfo.setJsessionID(StringUtil.CutStringDoSomething(result, "<jsession>", "</jsession>"));
		userInfo.setName(StringUtil.CutStringDoSomething(result, "<memberName>", "</memberName>"));
		userInfo.setNickName(StringUtil.CutStringDoSomething(result, "<memberNickName>", "</memberNickName>"));
		userInfo.setEmail(StringUtil.CutStringDoSomething(result, "<memberEmail>", "</memberEmail>"));
		userInfo.setHeadIcon(StringUtil.CutStringDoSomething(result, "<memberAvatar>", "</memberAvatar>"));
		userInfo.setBackgroundIcon(StringUtil.CutStringDoSomething(result, "<memberBackGround>", "</memberBackGround>"));
		userInfo.setNewAiteCount(StringUtil.CutIntDoSomething(result, "<aite>", "</aite>"));
		userInfo.setNewDiscoveryCount(StringUtil.CutIntDoSomething(result, "<faxian>", "</faxian>"));
		userInfo.setNewPrivateMessageCount(StringUtil.CutIntDoSomething(result, "<private>", "</private>"));
		userInfo.setNewGoodCount(StringUtil.CutIntDoSomething(result, "<flower>", "</flower>"));
		userInfo.setNewFriendCount(StringUtil.CutIntDoSomething(result, "<fensi>", "</fensi>"));
		userInfo.setNewReviewCount(StringUtil.CutIntDoSomething(result, "<message>", "</message>"));
		userInfo.setNewFriendTrendCount(StringUtil.CutIntDoSomething(result, "<haoyoucontent>", "</haoyoucontent>"));
		userInfo.setIconState(StringUtil.CutStringDoSomething(result, "<iconstate>", "</iconstate>"));
		// Permission flags count as granted only when the cut value is 1; canSigned below is
		// inverted as in getUserInfo, with 0 meaning signed.
		userInfo.setCanUploadFile(StringUtil.CutIntDoSomething(result, "<canUploadFile>", "</canUploadFile>")==1?true:false);
		userInfo.setCanReview(StringUtil.CutIntDoSomething(result, "<canReview>", "</canReview>")==1?true:false);
		userInfo.setCanPublish(StringUtil.CutIntDoSomething(result, "<canPublish>", "</canPublish>")==1?true:false);
		userInfo.setReviewInfo(StringUtil.CutStringDoSomething(result, "<reviewInfo>", "</reviewInfo>"));
		userInfo.setPublishInfo(StringUtil.CutStringDoSomething(result, "<publishInfo>", "</publishInfo>"));
		userInfo.setCanChangeNick(StringUtil.CutIntDoSomething(result, "<canChangeNick>", "</canChangeNick>")==1?true:false);
		userInfo.setSignined(StringUtil.CutIntDoSomething(result, "<canSigned>", "</canSigned>")==0?true:false);
		userInfo.setLevel(StringUtil.CutStringDoSomething(result, "<memberScore>", "</memberScore>"));
		userInfo.setLevelOffset(StringUtil.CutStringDoSomething(result, "<memberScoreInfo>", "</memberScoreInfo>"));
	}
	
	public static void getMessageCountViaBack(String response) {
		SjlyUserInfo userInfo=SjlyUserInfo.getInstance();
		// Updates only the unread counters, and only when the result text is exactly "success";
		// any other result leaves the singleton untouched.
		String result=StringUtil.CutStringDoSomething(response, "<result>","</result>");
		print("result ="+result);
		if(!TextUtils.isEmpty(result)&&result.equals("success")){
			userInfo.setNewAiteCount(StringUtil.CutIntDoSomething(response, "<aite>", "</aite>"));
			userInfo.setNewDiscoveryCount(StringUtil.CutIntDoSomething(response, "<faxian>", "</faxian>"));
			userInfo.setNewPrivateMessageCount(StringUtil.CutIntDoSomething(response, "<private>", "</private>"));
			userInfo.setNewGoodCount(StringUtil.CutIntDoSomething(response, "<flower>", "</flower>"));
			userInfo.setNewFriendCount(StringUtil.CutIntDoSomething(response, "<fensi>", "</fensi>"));
			userInfo.setNewReviewCount(StringUtil.CutIntDoSomething(response, "<message>", "</message>"));
			userInfo.setNewFriendTrendCount(StringUtil.CutIntDoSomething(response, "<haoyoucontent>", "</haoyoucontent>"));
		}
	}
	
	/**
	 * Opens a member's page. An ID of "0" means an anonymous user and only shows a toast. If the
	 * current user's nickname contains the member's nickname nothing happens; for example, current
	 * "annie" does nothing for "ann". Otherwise the page is looked up by ID, or by URL-encoded
	 * nickname when the ID is null.
	 */
	public static void watchMember(Activity activity,String memberNickName,String memberID,String currentMemberNickName){
		print("currentMemberNickName ="+currentMemberNickName);
		print("memberNickName ="+memberNickName);
		if("0".equals(memberID)){
			JUtils.Toast("无法查看匿名用户");
		}else if(currentMemberNickName != null&&currentMemberNickName.contains(memberNickName)){
		}
		else{
			Intent intent=new Intent(activity,WrapContentActivity.class);
			Bundle bundle=new Bundle();
			WrapInfo wrapInfo = new WrapInfo();
			ArrayList<Tag> tags = new ArrayList<Tag>();
			Tag tag = new Tag();
			String url;
			if(memberID == null){
				url=SJLYURLS.getInstance().getMemberAiteInfos()+URLEncoder.encode(StringUtil.getEmptyStringIfNull(memberNickName))+ "&jsessionid=" +SjlyUserInfo.getInstance().getJsessionID();
			}else {
				url=SJLYURLS.getInstance().getMemberInfos()+memberID+"&jsessionid="+SjlyUserInfo.getInstance().getJsessionID();
			}
			print("url ="+url);
			tag.setType("community");
			tag.setName(memberNickName);
			tag.setUrl(url);
			tags.add(tag);
			wrapInfo.setName(memberNickName);
			// The member page hides its toolbar, and its single tag is typed "community".
			wrapInfo.setHideToolbar(true);
			wrapInfo.setTags(tags);
			bundle.putSerializable("data",wrapInfo);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Opens a member page by nickname. Names that isIPAddress accepts are treated as anonymous and
	 * only show a toast.
	 */
	public static void watchMember(Activity activity,String memberNickName){
		if(!isIPAddress(memberNickName)){
			Intent intent=new Intent(activity,WrapContentActivity.class);
			Bundle bundle=new Bundle();
			WrapInfo wrapInfo = new WrapInfo();
			ArrayList<Tag> tags = new ArrayList<Tag>();
			Tag tag = new Tag();
			String url=SJLYURLS.getInstance().getMemberAiteInfos()+URLEncoder.encode(StringUtil.getEmptyStringIfNull(memberNickName))+ "&jsessionid=" +SjlyUserInfo.getInstance().getJsessionID();
			tag.setType("community");
			tag.setName(memberNickName);
			tag.setUrl(url);
			tags.add(tag);
			wrapInfo.setName(memberNickName);
			wrapInfo.setHideToolbar(true);
			wrapInfo.setTags(tags);
			bundle.putSerializable("data",wrapInfo);
			intent.putExtras(bundle);	
			activity.startActivity(intent);
		}
		else{
			JUtils.Toast("无法查看匿名用户");
		}
	}
	
	/**
	 * Routes a compose action. A logged-out user is sent to login. A logged-in user gets
	 * SubmitReview when the item's content type allows it: discuss needs publish rights, review
	 * needs review rights, and private needs none. Denied rights show the account's review-info
	 * text, an empty type shows an error toast, and any other type does nothing.
	 */
	public static void sendContent(Activity activity,Item item){
		if(SjlyUserInfo.getInstance().isLogined()){
			String type=item.getContentType();
			print("sendContent type ="+type);
			if(TextUtils.isEmpty(type)){
				JUtils.Toast("服务器出错");
			}
			else if(type.equals("discuss")){
				if(SjlyUserInfo.getInstance().isCanPublish()){
					Intent intent=new Intent(activity,SubmitReview.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("item", item);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
				else{
					JUtils.Toast(SjlyUserInfo.getInstance().getReviewInfo());
				}		
			}
			else if(type.equals("review")){
				if(SjlyUserInfo.getInstance().isCanReview()){
					Intent intent=new Intent(activity,SubmitReview.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("item", item);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
				else{
					JUtils.Toast(SjlyUserInfo.getInstance().getReviewInfo());
				}	
			}
			else if(type.equals("private")){
				Intent intent=new Intent(activity,SubmitReview.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("item", item);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		}
		else{
			activity.startActivity(new Intent(activity,LoginActivity.class) );
		}			
	}
	
	public static void openUrl(Activity activity,String url){
		// URLs that do not contain the market's own host are first wrapped in its redirect page,
		// with the original URL encoded as a parameter; url must not be null.
		if(!url.contains("appstore.example")){
			url="http://wap.appstore.example/app/t.jsp?url="+URLEncoder.encode(url);
		}
		// The isWebByExplor setting chooses between the in-app web screen and an external browser.
		// If the browser cannot be started, the in-app screen opens with the same extras.
		if(!AppConfig.getInstance().isWebByExplor()){
			Intent intent=new Intent(activity,Detail_Web.class);
			intent.putExtra("url", url);
			intent.putExtra("from", "down");
			activity.startActivity(intent);
		}
		else{
			try{
				Uri uri = Uri.parse(StringUtil.getExplorPath(url));
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri); 
				activity.startActivity(browserIntent);	
			}
			catch(ActivityNotFoundException e){
				Intent intent=new Intent(activity,Detail_Web.class);
				intent.putExtra("url", url);
				intent.putExtra("from", "down");
				activity.startActivity(intent);
			}
			catch(Exception ex){
				Intent intent=new Intent(activity,Detail_Web.class);
				intent.putExtra("url", url);
				intent.putExtra("from", "down");
				activity.startActivity(intent);
			}
		}
	}
	
	/**
	 * String.matches needs the whole text to match: three groups of 1–3 digits, each followed by
	 * any single character, then a literal asterisk, as in masked addresses such as "10.0.12.*".
	 */
	public static boolean isIPAddress(String text){
		String regex="[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.\\*";
	    return	text.matches(regex);
	}
	
	
	public static void setMaterialEditText(MaterialEditText editText){
		editText.setUnderlineColor(R.color.black);
		editText.setMetHintTextColor(R.color.black);
		editText.setMetTextColor(R.color.black);
		editText.setPrimaryColor(R.color.black);
		editText.setErrorColor(R.color.black);
		editText.setBaseColor(R.color.black);
	}
	
	
	public static void setStatusbarColor(Activity activity,int color){
		StatusBarUtil.setColor(activity, color);
	}
	
	
	/**
	 * Applies a window brightness override only for positive values; 0 or below leaves the current
	 * setting.
	 */
	public static void setBrightness(Activity activity,Float value){
		if(value>0){
			WindowManager.LayoutParams params=activity.getWindow().getAttributes();	    
			params.screenBrightness=value;
			print("brightness value = "+value);
			activity.getWindow().setAttributes(params);	 
		}
	}
	
	/**
	 * 智能安装（先判断后台安装或乐园安装）
	 * @param context
	 * @param apkPath
	 */
	public static void installApk(Context context,String apkPath,boolean isForceInstall){
		// Chooses how to install the APK at apkPath. With no recorded installed signature, it
		// installs silently when quick install is on, otherwise through the system installer when
		// forced or when prompt-after-download is on, and otherwise does nothing. With a recorded
		// signature, the APK's own signature must match it: a match uses the same settings to pick
		// silent or normal install, and a mismatch opens a warning screen. Any exception ends the
		// attempt with no message.
		try{
			PackageManager packageManager = context.getPackageManager();
			// getPackageArchiveInfo returns null for a file that is not a valid APK, and the
			// resulting exception is swallowed by the outer catch.
			PackageInfo info = packageManager.getPackageArchiveInfo(apkPath,PackageManager.GET_ACTIVITIES);
			String packageName=info.packageName;
			String appVersion=info.versionName;
			//处理签名
			String installedSignature = "";
			if (!TextUtils.isEmpty(packageName)) {
				installedSignature = LocalFileCache.getInstance().getAppSignature(context, packageName);
			}
			installedSignature=StringUtil.getEmptyStringIfNull(installedSignature);
			if(installedSignature.equalsIgnoreCase("")){
				if(SettingItem.getInstance().isQuickInstall()){
				    silentInstall(context, apkPath);
				}
				else if(isForceInstall||SettingItem.getInstance().isDownloadAfterPromptInstall()){
					normalInstall(context,apkPath);
				}
			}
			else{
				// The APK's signature is read from the file and compared as a string with the
				// installed one.
				String apkSignature = LocalFileCache.getInstance().getUninstallAPKSignatures(context, apkPath);
				// If none of quick install, prompt-after-download or force is on, nothing is
				// installed and no warning is shown.
				if(SettingItem.getInstance().isQuickInstall()||SettingItem.getInstance().isDownloadAfterPromptInstall()||isForceInstall){
					if(apkSignature.equals(installedSignature)){//签名一样
						if(SettingItem.getInstance().isQuickInstall()){
								silentInstall(context, apkPath);
						}
						else {
								normalInstall(context, apkPath);
						}
					}
					// 签名不一样
					else{
						try{
							// Opens as a new task from any context (downloads finish on the
							// application's). A missing package falls back to a toast.
							   PackageManager pm = context.getPackageManager();	
							   // Looks up the installed app's label and version for the warning
							   // text; if that lookup fails, a toast is shown instead.
							   ApplicationInfo appInfo=pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
							   String appname = (String)pm.getApplicationLabel(appInfo);
							   String oldVersion=pm.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES).versionName;
							   Bundle bundle = new Bundle();
							   bundle.putString("prompt", "手机乐园检测到您当前安装的应用["+appname+" v"+appVersion+"]与此应用已安装的版本("+oldVersion+")签名不一致，请先卸载此应用，再尝试安装。");
							   bundle.putString("package", packageName);
							   bundle.putString("installdir", apkPath);
							   bundle.putString("new", "["+appname+" v"+appVersion+"]");
							   bundle.putString("old", oldVersion);
							   Intent intent = new Intent(context, PromptSingatrue.class);
							   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							   intent.putExtras(bundle);
							   context.startActivity(intent);
						}
						catch(Exception ex){
							JUtils.Toast("不能覆盖安装,请先卸载后安装");
						}
					}
				}
			}
		}
		catch(Exception ex){
		}
	}
	
	/**
	 * 静默安装(需root)
	 * @param context
	 * @param path
	 */
	private static void silentInstall(final Context context,final String path){
		// Installs through a root shell while a progress notification shows the app's name. It
		// re-checks the quick-install setting first and uses the system installer when that
		// setting is off. The notification id is read under the Tools class lock. The same
		// NotifyUtil later shows success with an open-app action, or is cleared before the error
		// screen opens.
		if(path!=null){
			try{
				if(!SettingItem.getInstance().isQuickInstall()){
					normalInstall(context,path);
					return;
				}
				final APKFileInfo bean=LocalFileCache.getInstance().getAPKFileInfo(context,path);			
				int notificationId;
				synchronized(Tools.class){
					notificationId=AppField.getIncreaseNotifyID();
				}
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
				int smallIcon=android.R.drawable.presence_invisible;
				NotifyUtil notifyUtil=new NotifyUtil(context,notificationId);
				notifyUtil.notify_normal_singline(pendingIntent,smallIcon, "后台安装", "正在安装...", bean.getName(), false, false, false);		
				PackageManager pm=   context.getPackageManager();  
				PackageInfo info = pm.getPackageArchiveInfo(path,PackageManager.GET_ACTIVITIES);
				ApplicationInfo appInfo=info.applicationInfo;  
				// The path is single-quoted so spaces or shell characters in it reach pm as one
				// argument; -r replaces an existing installation.
				String result=RootCmd.execRootCmd("pm install -r " + shellQuote(path));
				print("后台安装apk结果 ="+result);
				// Only output that trims to "success", in any case, counts as installed. Anything
				// else, including an empty result, opens the error screen with the path.
				if(result.trim().equalsIgnoreCase("success")){
					bean.setPackageName(appInfo.packageName);			
					PackageManager packageManager = context.getPackageManager();
			        Intent intent = packageManager.getLaunchIntentForPackage(appInfo.packageName);
			        PendingIntent openAppPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			        notifyUtil.notify_normal_singline(openAppPendingIntent, R.mipmap.install_successful, bean.getName()+" 安装成功", bean.getName(),"安装成功,点击打开", false, false, false);		
				}
				else{
					notifyUtil.clearCurrent();
					try{
						// Opens as a new task from any context (downloads finish on the application's).
						Intent intent=new Intent(context,SilentInstallErrorActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("path", path);
						context.startActivity(intent);
					}
					catch(Exception ex){
					}
				}
			}
			catch(Exception ex){	
			}
		}
	}
	
	/**
	 * Wraps the value in single quotes and rewrites each inner quote as close, escaped quote,
	 * reopen; for example a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(String value){
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	/**
	 * Hands the APK to the system installer through ACTION_VIEW with the package-archive MIME
	 * type. NEW_TASK lets this run from a service or application context.
	 */
	private static void normalInstall(Context context ,String path){
		 Uri uri = Uri.fromFile(new File(path));  
		 Intent intent = new Intent(Intent.ACTION_VIEW);  
		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 intent.setDataAndType(uri, "application/vnd.android.package-archive");  
		 context.startActivity(intent); 
	}
	
	public static String autoAddJsessionid(String web) {
		// The session parameter is appended only to URLs marked with "jse=yes", after "&" when the
		// URL already has a query, or straight after a trailing "?".
		if(!TextUtils.isEmpty(web)&&web.contains("jse=yes")){
			if(!web.endsWith("?")){
				// Example: "p?jse=yes" becomes "p?jse=yes&jsessionid=S" for session S, while a
				// marked URL without "?" gets "?jsessionid=S".
				web=web+(web.contains("?")?"&":"?")+"jsessionid="+StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getJsessionID());
			}
			else{
				web=web+"jsessionid="+StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getJsessionID());
			}
		}
	  return web;
	}
	

}
