/*
 * Plain mutable holder with no checks: each setter stores its argument as given, null included,
 * and each getter returns that same reference unchanged.
 */
package cn.com.zennerio.domian;

/**
 * What ShareManager shares: title, text, icon address and link.
 */
public class Share {
	
	private String title;
	private String content;
	private String icon;
	private String url;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
