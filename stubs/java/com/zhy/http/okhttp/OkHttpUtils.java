/*
 * Replacement for the okhttputils library (not served here), written from the app's calls: GET and
 * POST builders on OkHttp 3, requests cancelled by tag, and StringCallback results handed to the
 * main thread. parseNetworkResponse runs on OkHttp's thread, as the callers expect.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

	private static OkHttpUtils instance;
	private final OkHttpClient client = new OkHttpClient();

	public static synchronized OkHttpUtils getInstance() {
		if (instance == null)
			instance = new OkHttpUtils();
		return instance;
	}

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	/** Cancels every queued or running request whose tag equals tag; their callbacks are not called. */
	public void cancelTag(Object tag) {
		for (Call call : client.dispatcher().queuedCalls())
			if (tag.equals(call.request().tag()))
				call.cancel();
		for (Call call : client.dispatcher().runningCalls())
			if (tag.equals(call.request().tag()))
				call.cancel();
	}

	/** Sends request; with a callback, the parsed answer or the error goes to it on the main thread. */
	public void execute(Request request, final StringCallback callback, final Handler main) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (callback != null && !call.isCanceled())
					postError(main, callback, call, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (callback == null || call.isCanceled())
						return;
					if (!response.isSuccessful())
						throw new IOException("服务器返回 " + response.code());
					final String result = callback.parseNetworkResponse(response);
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(result);
						}
					});
				} catch (Exception e) {
					postError(main, callback, call, e);
				} finally {
					response.close();
				}
			}
		});
	}

	public static void postError(Handler main, final StringCallback callback, final Call call, final Exception e) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(call, e);
			}
		});
	}

	public static Handler mainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
