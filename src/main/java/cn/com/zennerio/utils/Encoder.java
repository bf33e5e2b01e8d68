package cn.com.zennerio.utils;

import android.util.Base64;

import java.security.MessageDigest;

public class Encoder {

	/**
	 * MD5 of the UTF-8 bytes of the text, Base64 encoded on one line (used for passwords).
	 */
	public static String getMD5_Base64(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, null text included, returns "" instead of throwing.
			return "";
		}
	}
}
