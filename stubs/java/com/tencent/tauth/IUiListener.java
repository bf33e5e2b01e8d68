/*
 * Stand-in for the QQ SDK's IUiListener (not served here; QQ share is not rebuilt): the listener the
 * share stand-in reports to.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
