/*
 * Stand-in for the QQ SDK's Tencent (not served here; QQ sign-in and share are not rebuilt). It lets the
 * code run: every share and sign-in reports to its listener that it was not done.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Every call fails at once through onError, unlike the QQ SDK, which opens QQ.
 */
public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError("QQ分享不可用"));
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError("QQ登录不可用"));
		return -1;
	}
}
