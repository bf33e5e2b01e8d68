/*
 * Holds one installed app's package name, label and icon as plain fields with getters and setters;
 * nothing is computed or checked, so any value, including null, is stored as given.
 */
package cn.com.zennerio.cache;

import android.graphics.drawable.Drawable;

/**
 * An installed app's icon and name, cached by package.
 */
public class LocalAppIconBean {
	
	private String packageName;
	private String name;
	private Drawable icon;
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
