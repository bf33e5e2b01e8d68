/*
 * Replacement for okhttputils' GetBuilder (not served here), written from the app's calls: a GET
 * whose params are appended to the URL's query.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public class GetBuilder {

	private String url;
	private Object tag;
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public GetBuilder url(String url) {
		this.url = url;
		return this;
	}

	public GetBuilder addParams(String key, String value) {
		params.put(key, value);
		return this;
	}

	public GetBuilder params(Map<String, String> params) {
		this.params.putAll(params);
		return this;
	}

	public GetBuilder tag(Object tag) {
		this.tag = tag;
		return this;
	}

	public RequestCall build() {
		return new RequestCall(url, params, null, tag);
	}
}
