/*
 * Builds strings of random decimal digits from one shared Random; a length of zero gives an empty
 * string.
 */
package cn.com.zennerio.utils;

import java.util.Random;

public class RandomUtil {
	private static final Random random = new Random();

	/**
	 * A string of length random decimal digits.
	 */
	public static String randomNumber(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
