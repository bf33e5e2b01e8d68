package cn.com.zennerio.domian;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What WrapContentActivity shows: a title, one tab per Tag, the tab opened first, and whether it is
 * the search screen's result page or hides its toolbar.
 */
public class WrapInfo implements Serializable{
	
	private String name;
	private ArrayList<Tag> tags;
	private int index;
	private boolean search;
	private boolean hideToolbar;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<Tag> getTags() {
		return tags;
	}
	public void setTags(ArrayList<Tag> tags) {
		this.tags = tags;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public boolean isSearch() {
		return search;
	}
	public void setSearch(boolean search) {
		this.search = search;
	}
	public boolean isHideToolbar() {
		return hideToolbar;
	}
	public void setHideToolbar(boolean hideToolbar) {
		this.hideToolbar = hideToolbar;
	}
}
