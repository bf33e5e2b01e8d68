package cn.com.zennerio.cache;

/**
 * The changelog of an app's new version, from the update check's <log>.
 */
public class LocalAppLogBean {
	
	private String packageName;
	/**
	 * The version code is an int here, while LocalAppInfoBean keeps its versions as strings.
	 */
	private int versionCode;
	private String log;
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getLog() {
		return log;
	}
	public void setLog(String log) {
		this.log = log;
	}
}
