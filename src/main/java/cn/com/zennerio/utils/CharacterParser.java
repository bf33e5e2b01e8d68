package cn.com.zennerio.utils;

/**
 * Spells Chinese text in pinyin letters for indexing: each Chinese character becomes the
 * lower-case initial of its pinyin (see HanziToPinyin), other characters stay as they are, and
 * characters whose pinyin is not known are left out.
 */
public class CharacterParser {
	private static CharacterParser instance;

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		// A null input gives "".
		if (chs == null) {
			return "";
		}
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			// Only characters from U+4E00 to U+9FA5 are spelled; all others, including rarer
			// ideographs, are copied unchanged.
			if (c >= '\u4e00' && c <= '\u9fa5') {
				String initial = HanziToPinyin.getInstance().getInitial(c);
				if (initial != null) {
					sb.append(initial.toLowerCase());
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
