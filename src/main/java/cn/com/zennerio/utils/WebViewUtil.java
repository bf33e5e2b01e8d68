package cn.com.zennerio.utils;

import java.net.URLEncoder;

/**
 * Recognises the titles a WebView gives its own load-error pages and offers a page that says so.
 */
public class WebViewUtil {
	/**
	 * Matched with contains, so "Not Found" also covers "404 Not Found" and any title holding that
	 * text.
	 */
	private static final String[] ERROR_TITLES = {"网页无法打开", "找不到网页", "无法找到该网页", "Webpage not available",
			"Web page not available", "404 Not Found", "Not Found", "500 Internal Server Error"};

	/**
	 * For an error-page title, a data: URL of a short page telling the page could not be opened;
	 * otherwise "".
	 */
	public static String getUrlByTitle(String title) {
		if (title == null) {
			return "";
		}
		for (String errorTitle : ERROR_TITLES) {
			if (title.contains(errorTitle)) {
				try {
					String html = "<html><head><meta charset=\"utf-8\"><title>注意</title></head>"
							+ "<body style=\"text-align:center;padding-top:40%;color:#555\">"
							+ "<p>页面无法打开</p><p>请检查网络后返回重试</p></body></html>";
					// URLEncoder turns spaces into "+", which a data: URL keeps literally.
					// Replacing them with %20 keeps them as spaces.
					return "data:text/html;charset=utf-8," + URLEncoder.encode(html, "UTF-8").replace("+", "%20");
				} catch (Exception e) {
					return "";
				}
			}
		}
		return "";
	}
}
