/*
 * Holds one related app's values as Strings set one by one; nothing is parsed or checked, and
 * being Serializable it travels with whatever serialized object holds it.
 */
package cn.com.zennerio.domian;

import java.io.Serializable;

/**
 * A related app in the detail's introduce: name, icon, size, id, type and its page and download
 * addresses.
 */
public class App implements Serializable{
	
	private String id;
	private String appname;
	private String appicon;
	/**
	 * Size is text as delivered, not a byte count, so no arithmetic is done on it here.
	 */
	private String appsize;
	private String appType;
	private String appurl;
	/**
	 * downurl and appurl are separate fields; neither is derived from the other or from id.
	 */
	private String downurl;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAppname() {
		return appname;
	}
	public void setAppname(String appname) {
		this.appname = appname;
	}
	public String getAppicon() {
		return appicon;
	}
	public void setAppicon(String appicon) {
		this.appicon = appicon;
	}
	public void setAppsize(String appsize) {
		this.appsize = appsize;
	}
	public String getAppType() {
		return appType;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}
	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}
	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}
}
