/*
 * Stand-in for the WeChat SDK's WXMediaMessage (not served here; WeChat share is not rebuilt): the
 * shared message the code fills in.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
