/*
 * Stand-in for the com.android.volley.me extension's StringPostRequest (not available here), on the
 * real Volley: POSTs the params as a form and gives the listener the answer's body; an answer that is
 * a {code, msg} envelope with a code other than "success" goes to the error listener as a MsgError.
 */
package com.android.volley.me.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.me.error.MsgError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class StringPostRequest extends Request<String> {

	private final Map<String, String> params;
	private final Response.Listener<String> listener;

	public StringPostRequest(String url, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.params = params;
		this.listener = listener;
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String body;
		try {
			body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			body = new String(response.data);
		}
		String failMsg = failMessage(body);
		if (failMsg != null) {
			return Response.error(new MsgError(failMsg));
		}
		return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
	}

	/** The msg of a failed {code, msg} envelope ("" when it has none), else null. */
	private static String failMessage(String body) {
		try {
			JsonElement json = JsonParser.parseString(body);
			if (json.isJsonObject()) {
				JsonObject envelope = json.getAsJsonObject();
				JsonElement code = envelope.get("code");
				if (code != null && !code.isJsonNull() && !"success".equals(code.getAsString())) {
					JsonElement msg = envelope.get("msg");
					return msg == null || msg.isJsonNull() ? "" : msg.getAsString();
				}
			}
		} catch (RuntimeException e) {
			// 不是 JSON: 原样交给监听
		}
		return null;
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
