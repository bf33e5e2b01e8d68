/*
 * Replacement for okhttputils' PostFormBuilder (not served here), written from the app's calls: a
 * form-encoded POST, or multipart when files were added. A repeated param key overwrites.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostFormBuilder {

	private String url;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final List<Object[]> files = new ArrayList<Object[]>();

	public PostFormBuilder url(String url) {
		this.url = url;
		return this;
	}

	public PostFormBuilder addParams(String key, String value) {
		params.put(key, value);
		return this;
	}

	public PostFormBuilder addFile(String name, String filename, File file) {
		files.add(new Object[] { name, filename, file });
		return this;
	}

	public RequestCall build() {
		RequestBody body;
		if (files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> e : params.entrySet())
				if (e.getValue() != null)
					form.add(e.getKey(), e.getValue());
			body = form.build();
		} else {
			MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> e : params.entrySet())
				if (e.getValue() != null)
					multipart.addFormDataPart(e.getKey(), e.getValue());
			for (Object[] f : files) {
				String filename = (String) f[1];
				String type = URLConnection.guessContentTypeFromName(filename);
				multipart.addFormDataPart((String) f[0], filename,
						RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), (File) f[2]));
			}
			body = multipart.build();
		}
		// A POST built here always carries a null tag; okhttputils' PostFormBuilder also offers
		// tag() to set one.
		return new RequestCall(url, null, body, null);
	}
}
