package cn.com.zennerio.cache;

/**
 * The MD5 of an installed app's apk, with its package and the apk's path (sourceDir).
 */
public class LocalMD5Bean {
	
	private String MD5;
	private String packageName;
	/**
	 * The path of the installed apk whose file the MD5 was taken from.
	 */
	private String sourceDir;
	public String getMD5() {
		return MD5;
	}
	public void setMD5(String mD5) {
		MD5 = mD5;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getSourceDir() {
		return sourceDir;
	}
	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}
}
