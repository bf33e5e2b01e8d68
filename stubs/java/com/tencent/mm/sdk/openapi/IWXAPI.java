/*
 * Stand-in for the WeChat SDK's IWXAPI (not served here; WeChat share is not rebuilt).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	/** Returns whether the request was handed to WeChat. */
	boolean sendReq(SendMessageToWX.Req req);
}
