/*
 * Serializable holder for one category: an icon string, two names, and two string lists, titles
 * and urls. The list setters keep the caller's list object itself and the getters hand back that
 * same object, so changes made by either side are shared.
 */
package cn.com.zennerio.domian;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String icon;
	private String nameOne;
	private String nameTwo;
	private ArrayList<String> titles;
	private ArrayList<String> urls;
	public String getIcon()
	{
		return icon;
	}
	public void setIcon(String icon)
	{
		this.icon = icon;
	}
	public String getNameOne()
	{
		return nameOne;
	}
	public void setNameOne(String nameOne)
	{
		this.nameOne = nameOne;
	}
	public String getNameTwo()
	{
		return nameTwo;
	}
	public void setNameTwo(String nameTwo)
	{
		this.nameTwo = nameTwo;
	}
	public void setTitles(ArrayList<String> titles) {
		this.titles = titles;
	}
	public void setUrls(ArrayList<String> urls) {
		this.urls = urls;
	}
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public ArrayList<String> getTitles() {
		return titles;
	}
	public ArrayList<String> getUrls() {
		return urls;
	}
	
	
}
