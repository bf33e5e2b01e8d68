package cn.com.zennerio.domian;

import java.io.Serializable;

/**
 * An app whose update the user ignores: name, package and the version passed over.
 */
public class OverPassInfo implements Serializable{
	
	private String appname;
	private String packagename;
	private String appversion;
	public String getAppname() {
		return appname;
	}
	public void setAppname(String appname) {
		this.appname = appname;
	}
	public String getPackagename() {
		return packagename;
	}
	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}
}
