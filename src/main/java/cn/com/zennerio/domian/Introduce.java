/*
 * Serializable description block with a type, a title and content text, plus a list of permission
 * strings, a list of App entries and a WrapInfo. Setters store the given references and getters
 * return them unchanged. Java serialization of an instance also writes apps and wrapInfo, so App
 * and WrapInfo must be serializable when those fields are set.
 */
package cn.com.zennerio.domian;

import java.io.Serializable;
import java.util.ArrayList;

public class Introduce implements Serializable {

	private String introducetype;
	private String introducetitle;
	private String introduceContent;
	
	private ArrayList<String> permissions;
	private ArrayList<App> apps;
	private WrapInfo wrapInfo;

	public String getIntroducetype() {
		return introducetype;
	}

	public void setIntroducetype(String introducetype) {
		this.introducetype = introducetype;
	}

	public String getIntroducetitle() {
		return introducetitle;
	}

	public void setIntroducetitle(String introducetitle) {
		this.introducetitle = introducetitle;
	}

	
	public String getIntroduceContent()
	{
		return introduceContent;
	}

	public void setIntroduceContent(String introduceContent)
	{
		this.introduceContent = introduceContent;
	}

	public ArrayList<String> getPermissions() {
		return permissions;
	}

	public void setPermissions(ArrayList<String> permissions) {
		this.permissions = permissions;
	}

	public ArrayList<App> getApps() {
		return apps;
	}

	public void setApps(ArrayList<App> apps) {
		this.apps = apps;
	}

	public WrapInfo getWrapInfo() {
		return wrapInfo;
	}

	public void setWrapInfo(WrapInfo wrapInfo) {
		this.wrapInfo = wrapInfo;
	}

	
}
