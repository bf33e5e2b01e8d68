/*
 * Replacement for okhttputils' RequestCall (not served here), written from the app's calls: sends the
 * built GET or POST through OkHttpUtils, reporting upload progress to the callback.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class RequestCall {

	private final String url;
	private final Map<String, String> query;
	private final RequestBody body;
	private final Object tag;

	public RequestCall(String url, Map<String, String> query, RequestBody body, Object tag) {
		this.url = url;
		this.query = query;
		this.body = body;
		this.tag = tag;
	}

	/** Sends the request in the background; the answer is dropped. */
	public void execute() {
		// In okhttputils, execute() with no callback runs the call synchronously and returns the
		// Response; this stub sends it asynchronously and returns nothing.
		execute(null);
	}

	public void execute(StringCallback callback) {
		Handler main = OkHttpUtils.mainHandler();
		Request request;
		try {
			HttpUrl parsed = HttpUrl.get(url);
			if (query != null && !query.isEmpty()) {
				HttpUrl.Builder b = parsed.newBuilder();
				for (Map.Entry<String, String> e : query.entrySet())
					if (e.getValue() != null)
						b.addEncodedQueryParameter(e.getKey(), e.getValue());
				parsed = b.build();
			}
			Request.Builder builder = new Request.Builder().url(parsed).tag(tag);
			if (body != null)
				builder.post(callback == null ? body : new ProgressBody(body, callback, main));
			request = builder.build();
		} catch (Exception e) {
			if (callback != null)
				OkHttpUtils.postError(main, callback, null, e);
			return;
		}
		OkHttpUtils.getInstance().execute(request, callback, main);
	}

	/** Passes the body on, telling the callback on the main thread how much of it was written. */
	private static class ProgressBody extends RequestBody {
		private final RequestBody body;
		private final StringCallback callback;
		private final Handler main;

		ProgressBody(RequestBody body, StringCallback callback, Handler main) {
			this.body = body;
			this.callback = callback;
			this.main = main;
		}

		@Override
		public MediaType contentType() {
			return body.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return body.contentLength();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			final long total = contentLength();
			BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
				long written;

				@Override
				public void write(Buffer source, long byteCount) throws IOException {
					super.write(source, byteCount);
					written += byteCount;
					final float progress = total > 0 ? written * 1f / total : 0;
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.inProgress(progress);
						}
					});
				}
			});
			body.writeTo(counting);
			counting.flush();
		}
	}
}
