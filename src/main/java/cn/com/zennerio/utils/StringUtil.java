/*
 * String helpers for building URLs and scanning text. getUserDownPath and getExplorPath add query
 * parameters to non-apk URLs, taking the phone serial, session and user name from AppConfig and
 * SjlyUserInfo. The CutString and CutInt methods return the trimmed text between two markers;
 * getUrlParam, getUserDownPath and getUrls use the string versions. getUrls scans free text for
 * http, https and ftp links and for @names, keyed by their start offset.
 */
package cn.com.zennerio.utils;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.domian.SjlyUserInfo;

import java.net.URLEncoder;
import java.util.HashMap;

public class StringUtil {

	/**
	 * 下载时拼接path
	 */
	public static String getUserDownPath(String path) {
		// Paths with an apk extension come back unchanged. Each parameter is appended only if it
		// is not already there, so a second call adds nothing new; all are joined with "&", which
		// assumes the path already has a query.
		if (!FileUtil.getFileExtendName(path).equalsIgnoreCase("apk")) {
			if (AppConfig.getInstance().getphoneSn() != null
					&& path.indexOf("&sn=") == -1) {
				path += "&sn="
						+ getEmptyStringIfNull(AppConfig.getInstance()
								.getphoneSn());
			}

			// Session id and user name are added only for a logged-in user, and the name is
			// URL-encoded.
			if (SjlyUserInfo.getInstance().isLogined()
					&& path.indexOf("&jsessionid=") == -1) {
				path += "&jsessionid="
						+ getEmptyStringIfNull(SjlyUserInfo.getInstance()
								.getJsessionID());
			}

			if (SjlyUserInfo.getInstance().isLogined()
					&& path.indexOf("&un=") == -1) {
				path += "&un="
						+ URLEncoder.encode(getEmptyStringIfNull(SjlyUserInfo
								.getInstance().getName()));
			}

			// Adds install=yes when the package named in the URL is installed on the device; the
			// extra "&" gives a last package= parameter an end marker.
			if (path.indexOf("package=") != -1) {
				String packageID = CutStringDoSomething(path + "&", "package=",
						"&");
				if (packageID.length() > 0
						&& Tools.checkInstalled(packageID)) {
					path += "&install=yes";
				}
			}
		}

		return path;
	}

	/**
	 * 去掉/cmwap并拼接from=explor参数
	 */
	public static String getExplorPath(String path) {
		if (!FileUtil.getFileExtendName(path).equalsIgnoreCase("apk")) {
			path = path.replaceAll("/cmwap", "");
			if (path.contains("?")) {
				path += "&from=explor";
			} else {
				path += "?from=explor";
			}
		}
		return path;
	}

	/**
	 * 如果参数为空，则返回空字符串
	 */
	public static String getEmptyStringIfNull(String param) {
		if (param == null) {
			return "";
		} else {
			return param;
		}
	}

	/**
	 * 汉字utf8编码
	 */
	public static String toUtf8String(String str) {
		// Characters 0 to 255 are copied unchanged, spaces and reserved characters included; any
		// other character becomes its UTF-8 bytes as uppercase %XX, e.g. "中" gives "%E4%B8%AD".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= 0 && c <= 255) {
				sb.append(c);
			} else {
				byte[] b;
				try {
					b = Character.toString(c).getBytes("utf-8");
				} catch (Exception ex) {
					b = new byte[0];
				}
				for (int j = 0; j < b.length; j++) {
					int k = b[j];
					// Java bytes are signed, so adding 256 maps e.g. -28 to 228, which prints as
					// E4.
					if (k < 0)
						k += 256;
					sb.append(
							"%" + Integer.toHexString(k).toUpperCase()).toString();
				}
			}
		}
		return sb.toString();

	}

	/**
	 * Same encoding as toUtf8String, but an encoding failure is logged through MyLog before that
	 * character is dropped.
	 */
	public static String toUtf8StringDoSomething(String str) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= 0 && c <= 255) {
				sb.append(c);
			} else {
				byte[] b;
				try {
					b = Character.toString(c).getBytes("utf-8");
				} catch (Exception ex) {
					MyLog.log("StringUtil.toUtf8.error="
							+ ex.getMessage());
					b = new byte[0];
				}
				for (int j = 0; j < b.length; j++) {
					int k = b[j];
					if (k < 0)
						k += 256;
					sb.append(
							"%" + Integer.toHexString(k).toUpperCase()).toString();
				}
			}
		}
		return sb.toString();

	}

	/**
	 * Returns the trimmed text between the first start and the first end after it, or "" when
	 * either is missing, e.g. ("a?package=com.x&b=1", "package=", "&") gives "com.x".
	 */
	public static String CutStringDoSomething(String source, String start,
			String end) {
		if (source.indexOf(start) == -1 || source.indexOf(end) == -1) {
			return "";
		}

		int startIndex = source.indexOf(start);
		// The end search begins after the start marker, so an end that appears only before it
		// gives -1 and the method returns "".
		int endIndex = source.indexOf(end, start.length() + startIndex);
		if (startIndex >= endIndex) {
			return "";
		}
		return source.substring(start.length() + startIndex, endIndex).trim();

	}

	/**
	 * @param source
	 *            原字符串
	 * @param type
	 *            标签类型，如 <title></title> 中的 title
	 * @return 标签内容
	 */
	public static String CutStringDoSomething(String source, String type) {
		// Returns the trimmed content of the first <type>...</type> pair, e.g. type "title" on
		// "<title> Hi </title>" gives "Hi".
		String start = "<" + type + ">";
		String end = "</" + type + ">";
		if (source.indexOf(start) == -1 || source.indexOf(end) == -1) {
			return "";
		}

		int startIndex = source.indexOf(start);
		int endIndex = source.indexOf(end, start.length() + startIndex);
		return source.substring(start.length() + startIndex, endIndex).trim();
	}

	/**
	 * Returns 0 when a marker is missing; otherwise the text between the markers must be an
	 * integer or Integer.valueOf throws NumberFormatException.
	 */
	public static int CutIntDoSomething(String source, String start, String end) {
		if (source.indexOf(start) == -1 || source.indexOf(end) == -1) {
			return 0;
		}

		int startIndex = source.indexOf(start);
		int endIndex = source.indexOf(end, start.length() + startIndex);
		String value = source.substring(start.length() + startIndex, endIndex).trim();
		return Integer.valueOf(value);

	}

	/**
	 * Both searches start at fromIndex, and String.indexOf treats a negative fromIndex as 0, which
	 * getUrls relies on with its first pos of -1.
	 */
	public static String CutStringDoSomething(String source, int fromIndex,
			String start, String end) {
		if (source.indexOf(start, fromIndex) == -1
				|| source.indexOf(end, fromIndex) == -1) {
			return "";
		}

		int startIndex = source.indexOf(start, fromIndex);
		int endIndex = source.indexOf(end, start.length() + startIndex);
		return source.substring(start.length() + startIndex, endIndex).trim();

	}


	/**
	 * param is a comma-separated list of "package|value" entries; the wrapping commas let the
	 * first and last entries match, e.g. ("com.a|1,com.b|2", "com.b") gives "2".
	 */
	public static String getUrlParam(String param, String packageID) {

		param = "," + param + ",";
		packageID = "," + packageID;

		return StringUtil.CutStringDoSomething(param, packageID + "|", ",");
	}

	/**
	 * 从文本中提取链接和@用户名，键为其在文本中的位置
	 */
	public static HashMap<Integer, String> getUrls(String text) {
		// Returns null rather than an empty map when text is null or empty, or when nothing is
		// found.
		HashMap<Integer, String> urlset = null;
		if (text == null) {
			return urlset;
		}
		if (text.length() == 0) {
			return urlset;
		}

		StringBuffer ret = new StringBuffer(text.length() + 2500);

		char chars[] = text.toCharArray();
		int len = text.length();
		char cur;
		int i, j;
		int copiedTo = 0;

		// After a scheme match, i is the index after "://" when the check succeeds; j stays -1
		// when the text is too short or "://" does not follow.
		for (int x = -1; ++x < len;) {
			i = x;
			cur = chars[x];
			// Each chained ++i advances only while characters keep matching; for "http" without
			// "s", --i steps back so the "p" test succeeds and the ":" check starts right after
			// "http". The len-6 and len-7 bounds keep these reads inside the array.
			if (((cur == 'f') && (x < (len - 6)) && (chars[++i] == 't')
					&& (chars[++i] == 'p'))
					|| ((cur == 'h')
							&& (x < (len - 7))
							&& (chars[++i] == 't')
							&& (chars[++i] == 't')
							&& (chars[++i] == 'p') && (((chars[++i] == 's') || (chars[--i] == 'p'))))) {

				j = -1;
				if (i < (len - 4)) {
					if (chars[++i] == ':') {
						if ((chars[++i] == '/') && (chars[++i] == '/')) {
							j = ++i;
						}
					}
				}
				if (j > 0) {
					boolean isProbablyHTTPURL = true;
					// A scheme preceded by a quote, "<" or "=" is not collected, and scanning
					// resumes after its "//".
					if (x != 0) {
						cur = chars[x - 1];
						switch (cur) {
						case '\'':
						case '"':
						case '<':
						case '=':
							ret.append(chars, copiedTo, j - copiedTo);
							isProbablyHTTPURL = false;
							break;
						default:
							break;
						}
					}
					if (isProbablyHTTPURL) {
						cur = chars[j];
						// The link runs until whitespace, a quote, "<", "[", a newline or a CRLF
						// pair, or the end of the text.
						while ((j < len) && (cur != ' ') && (cur != '\t')
								&& (cur != '\'') && (cur != '"') && (cur != '<')
								&& (cur != '[') && (cur != '\n')
								&& (!((cur == '\r') && (j < len - 1) && (chars[j + 1] == '\n')))) {
							j++;
							if (j < len) {
								cur = chars[j];
							}
						}
						cur = chars[j - 1];
						switch (cur) {
						case '.':
						case ',':
						case ')':
						case ']':
							j--;
							break;
						default:
							break;
						}
						ret.append(chars, copiedTo, x - copiedTo);
						String url = text.substring(x, j).trim();

						if (url.length() > 7) {
							if (urlset == null) {
								urlset = new HashMap<Integer, String>();
							}
							if (x >= 0) {
								urlset.put(x, url);
							}
						}
					}
					// Scanning resumes just past the link's end, so text inside a link is never
					// matched again.
					x = copiedTo = j;
				}
			}
		}
		if (copiedTo < len) {
			ret.append(chars, copiedTo, len - copiedTo);
		}

		// Each replacement swaps one character for one, so offsets found in temp are also valid
		// offsets in text.
		String temp = text.replaceAll("＠", "@").replaceAll("\n", " ")
				.replaceAll(",", " ").replaceAll("，", " ").replaceAll("。", " ")
				.replaceAll(";", " ").replaceAll("；", " ");
		
		if (temp.contains("@")) {

			int pos = -1;
			String dotstring = " ";
			String name = "";
			int num = 0;

			// The trailing space gives a name at the very end of the text a terminator.
			temp = temp + " ";
			while (true) {
				num = num + 1;
				// At most 20 names are examined; on the 21st pass the links and names found so far
				// are returned.
				if (num > 20) {
					return urlset;
				}
				// The candidate is the trimmed text between the next "@" at or after pos and the
				// following space.
				name = StringUtil.CutStringDoSomething(temp, pos, "@", dotstring);

				if (name.length() == 0) {
					break;
				}

				// A name is kept only if it has at most 20 characters and none of the listed
				// punctuation; it is stored with its "@", keyed by the position of that "@".
				if (name.length() < 21) {
					if ((name.indexOf("@") == -1) && (name.indexOf(",") == -1)
							&& (name.indexOf("，") == -1)
							&& (name.indexOf(";") == -1)
							&& (name.indexOf("；") == -1)
							&& (name.indexOf("(") == -1)
							&& (name.indexOf("!") == -1)
							&& (name.indexOf("！") == -1)
							&& (!name.contains("?"))) {
						if (urlset == null) {
							urlset = new HashMap<Integer, String>();
						}
						if ((temp.indexOf("@" + name + dotstring, pos) >= 0)) {
							urlset.put(
									temp.indexOf("@" + name + dotstring, pos),
									"@" + name);
						}
					}
				}
				// Moves pos past the match: "hi @a @b" gives {3:"@a", 6:"@b"}, and the third
				// search finds no "@" and ends the loop.
				pos = temp.indexOf("@" + name + dotstring, pos)
						+ ("@" + name + dotstring).length();

			}
		}
		return urlset;
	}

	/**
	 * @return 截取应用名称
	 */
	public static String getAppName(String softName) {
		// Cuts at the last " v", so "Foo v1.2" gives "Foo"; a name without " v" comes back
		// unchanged.
		int end = softName.lastIndexOf(" v");
		String returnValue = softName;
		if (end != -1) {
			returnValue = softName.substring(0, end);
		}
		return returnValue;
	}
}
