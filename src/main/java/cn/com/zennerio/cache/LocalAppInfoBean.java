package cn.com.zennerio.cache;

/**
 * An installed app as the update check sees it: package, name, installed and new version, its page
 * (xml) and download (file) addresses and MD5.
 */
public class LocalAppInfoBean {
	
	private String packageName;
	private String name;
	private String version;
	private String newVersion;
	/**
	 * Only packageName and xmlUrl have getters; name, version, newVersion, fileUrl and MD5 are
	 * only ever written through setters.
	 */
	private String xmlUrl;
	private String fileUrl;
	private String MD5;
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}
	public String getXmlUrl() {
		return xmlUrl;
	}
	public void setXmlUrl(String xmlUrl) {
		this.xmlUrl = xmlUrl;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	public void setMD5(String mD5) {
		MD5 = mD5;
	}
}
