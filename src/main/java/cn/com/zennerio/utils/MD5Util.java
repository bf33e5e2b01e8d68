package cn.com.zennerio.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {

	/**
	 * MD5 of the file at filePath as lower-case hex, or "" when it can't be read.
	 */
	public static String getMD5(String filePath) {
		if (filePath == null) {
			return "";
		}
		return getFileMD5(new File(filePath));
	}

	/**
	 * MD5 of the file as lower-case hex, or "" when it can't be read.
	 */
	public static String getFileMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reads in 8 KB chunks so a large file is never held in memory whole.
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				md.update(buf, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// b & 0xff makes the byte unsigned, and %02x pads it, so 0x0a prints "0a" and
				// every digest is 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// A missing file, a folder and a read error all give "".
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
