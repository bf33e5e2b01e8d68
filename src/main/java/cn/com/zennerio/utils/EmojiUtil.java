package cn.com.zennerio.utils;

/**
 * Finds and strips the emoji typed from a phone keyboard (pictographs, symbols and dingbats, flags,
 * and the joiners and selectors that combine them). The app's own emoji are text codes and stay.
 */
public class EmojiUtil {

	/**
	 * Besides the pictograph blocks this matches the zero-width joiner, the keycap mark, variation
	 * selector 16 and the tag characters, so stripping leaves no dangling combiners.
	 */
	private static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF)
				|| (cp >= 0x2600 && cp <= 0x27BF)
				|| (cp >= 0x2B00 && cp <= 0x2BFF)
				|| (cp >= 0xE0020 && cp <= 0xE007F)
				|| cp == 0x200D || cp == 0x20E3 || cp == 0xFE0F;
	}

	public static boolean containsEmoji(String source) {
		if (source == null) {
			return false;
		}
		for (int i = 0; i < source.length(); ) {
			int cp = source.codePointAt(i);
			if (isEmoji(cp)) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	public static String filterEmoji(String source) {
		if (source == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(source.length());
		// Steps by code point, so a surrogate pair is kept or dropped whole and never split.
		for (int i = 0; i < source.length(); ) {
			int cp = source.codePointAt(i);
			if (!isEmoji(cp)) {
				sb.appendCodePoint(cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}
}
