/*
 * Replacement for okhttputils' StringCallback (not served here), written from the app's calls.
 * parseNetworkResponse runs on OkHttp's thread; onError, onResponse and inProgress on the main thread.
 */
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {

	/** Reads the answer's body as text. */
	public String parseNetworkResponse(Response response) throws IOException {
		return response.body().string();
	}

	public abstract void onError(Call call, Exception e);

	public abstract void onResponse(String response);

	/** Upload progress from 0 to 1; callers override it to show the progress, by default it is not shown. */
	public void inProgress(float progress) {
		// nothing shows progress unless a caller overrides this
	}
}
