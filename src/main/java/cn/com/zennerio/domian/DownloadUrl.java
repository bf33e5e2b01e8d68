/*
 * Serializable record of one download link: its name, address, MD5, minimum SDK and type, all as
 * strings, plus a package name and a "more" string. No serialVersionUID is declared, so Java
 * derives one from the class layout, and adding or removing a member makes instances serialized
 * earlier unreadable.
 */
package cn.com.zennerio.domian;

import java.io.Serializable;

public class DownloadUrl implements Serializable{
	
	private String urlname;
	private String urlAdress;
	private String md5;
	private String minsdk;
	private String urltype;
	private String packageName;
	private String more;
	public String getUrlname() {
		return urlname;
	}
	public void setUrlname(String urlname) {
		this.urlname = urlname;
	}
	public String getMore() {
		return more;
	}
	public void setMore(String more) {
		this.more = more;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getUrltype() {
		return urltype;
	}
	public void setUrltype(String urltype) {
		this.urltype = urltype;
	}
	public String getMinsdk() {
		return minsdk;
	}
	public void setMinsdk(String minsdk) {
		this.minsdk = minsdk;
	}
	public String getMd5()
	{
		return md5;
	}
	public void setMd5(String md5)
	{
		this.md5 = md5;
	}
	public String getUrlAdress()
	{
		return urlAdress;
	}
	public void setUrlAdress(String urlAdress)
	{
		this.urlAdress = urlAdress;
	}
	
	
}
