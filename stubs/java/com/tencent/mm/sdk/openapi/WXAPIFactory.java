/*
 * Stand-in for the WeChat SDK's WXAPIFactory (not served here; WeChat share is not rebuilt). The API it
 * gives lets the code run and reports every share as not done.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				// Always false, unlike the WeChat SDK, which hands the request to WeChat.
				return false;
			}
		};
	}
}
