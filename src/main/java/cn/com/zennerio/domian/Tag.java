package cn.com.zennerio.domian;

import java.io.Serializable;

import android.os.Bundle;

/**
 * One tab of WrapContentActivity: its title, the url it loads and the list type that shows it. A
 * Bundle is not Serializable, so the arguments a tag may carry are not kept when it is sent.
 */
public class Tag implements Serializable{
	
	private String name;
	private String url;
	private String type;
	private boolean del;
	private transient Bundle bundle;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean isDel() {
		return del;
	}
	public void setDel(boolean del) {
		this.del = del;
	}
	public Bundle getBundle() {
		return bundle;
	}
}
