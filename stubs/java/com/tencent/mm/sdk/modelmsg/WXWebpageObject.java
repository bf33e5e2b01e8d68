/*
 * Stand-in for the WeChat SDK's WXWebpageObject (not served here; WeChat share is not rebuilt): the
 * shared page's address.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
