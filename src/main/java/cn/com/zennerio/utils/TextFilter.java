/*
 * Input filter that rejects a whole insertion when any inserted character appears in
 * limitedContent, a set of ASCII and full-width punctuation.
 */
package cn.com.zennerio.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class TextFilter implements InputFilter {

	String limitedContent = "~`!#$%^&*()+={}[]|\\:;'\"<>,?/，．／？：；＂＇{}［］｜＼";

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		String str = source.toString();
		for (int x = start; x < end; x++) {
			if (limitedContent.indexOf(str.charAt(x)) != -1) {
				return "";
			}
		}

		// null keeps the input as typed.
		return null;
	}
}
