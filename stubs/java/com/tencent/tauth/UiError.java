/*
 * Stand-in for the QQ SDK's UiError (not served here; QQ share is not rebuilt): why a share was not done.
 */
package com.tencent.tauth;

/**
 * Unlike the SDK's UiError, this stub has no errorCode or errorDetail.
 */
public class UiError {
	public String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
