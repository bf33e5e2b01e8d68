package cn.com.zennerio.utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits text into tokens: runs of ASCII (LATIN), single Chinese characters with their pinyin
 * initial (PINYIN), and anything else (UNKNOWN).
 * <p>
 * The pinyin is found by the Chinese collator, which orders characters by pinyin: a character
 * belongs to the letter of the last boundary character (the first character of each initial,
 * 阿 芭 擦 ... 匝) that does not sort after it. Only the initial letter is given, since the
 * callers index and sort by the first letter. Characters the collator doesn't place in pinyin
 * order (on a JVM: the rarer characters outside GB2312 level 1) give UNKNOWN.
 */
public class HanziToPinyin {
	/**
	 * BOUNDARIES and LETTERS pair up by position (23 each) and must stay in step. There are no I,
	 * U or V, since no pinyin starts with them.
	 */
	private static final String BOUNDARIES = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
	/** The first and the last characters in pinyin order (each of a pair differs by platform). */
	private static final String[] FIRST = {"啊", "阿"};
	private static final String[] LAST = {"座", "做"};

	private static HanziToPinyin instance;
	/**
	 * This one collator is shared by everyone using the singleton, so getInitial holds the lock
	 * around every use.
	 */
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		/** The original text. */
		public String source;
		/** For PINYIN the upper-case initial of the pinyin; otherwise the source. */
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder run = new StringBuilder();
		// The starting type doesn't matter, because it is set before the first character is
		// appended.
		int runType = Token.LATIN;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only the basic CJK range counts as Chinese. Each Chinese character closes the
			// current run and becomes its own token, so "ab中c" gives "ab", "中" and "c".
			if (c >= '\u4e00' && c <= '\u9fa5') {
				addRun(tokens, run, runType);
				String initial = getInitial(c);
				if (initial != null) {
					tokens.add(new Token(Token.PINYIN, String.valueOf(c), initial));
				} else {
					tokens.add(new Token(Token.UNKNOWN, String.valueOf(c), String.valueOf(c)));
				}
			} else {
				// Other non-ASCII characters gather into UNKNOWN runs, and a change of type closes
				// the run.
				int type = c < 0x80 ? Token.LATIN : Token.UNKNOWN;
				if (run.length() > 0 && type != runType) {
					addRun(tokens, run, runType);
				}
				runType = type;
				run.append(c);
			}
		}
		// Flushes the run left open at the end of the text.
		addRun(tokens, run, runType);
		return tokens;
	}

	private void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
		if (run.length() > 0) {
			tokens.add(new Token(type, run.toString(), run.toString()));
			run.setLength(0);
		}
	}

	/**
	 * The upper-case pinyin initial of a Chinese character, or null when it is outside the
	 * collator's pinyin order.
	 */
	public synchronized String getInitial(char c) {
		String s = String.valueOf(c);
		// A character is out of range only when it sorts before both platform variants. The same
		// rule applies to LAST below.
		if (collator.compare(s, FIRST[0]) < 0 && collator.compare(s, FIRST[1]) < 0) {
			return null;
		}
		if (collator.compare(s, LAST[0]) > 0 && collator.compare(s, LAST[1]) > 0) {
			return null;
		}
		int index = 0;
		for (int i = 0; i < BOUNDARIES.length(); i++) {
			// The boundaries ascend in collator order, so the loop stops at the first one that
			// sorts after the character. Anything before 芭 stays at index 0, which gives A.
			if (collator.compare(String.valueOf(BOUNDARIES.charAt(i)), s) <= 0) {
				index = i;
			} else {
				break;
			}
		}
		return String.valueOf(LETTERS.charAt(index));
	}
}
