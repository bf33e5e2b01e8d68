package cn.com.zennerio.domian;

import java.io.Serializable;

/**
 * A clickable stretch [start, end) of a post's text: its type (EventItem.USER @user, WEBPAGE link,
 * EMOJIICON [emoji], APP app, TAG #topic#), the text it stands for and, for an app, its package.
 */
public class ClickArea implements Serializable{
	
	/**
	 * start is inclusive and end exclusive, as offsets into the post's text. packageName is filled
	 * only for the APP type.
	 */
	private int start;
	private int end;
	private int type;
	private String subContent;
	private String packageName;
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public int getEnd() {
		return end;
	}
	public void setEnd(int end) {
		this.end = end;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getSubContent() {
		return subContent;
	}
	public void setSubContent(String subContent) {
		this.subContent = subContent;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
