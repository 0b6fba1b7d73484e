/*
 * Stand-in for the com.android.volley.me extension's Json2EntityPostRequest (not available here), on
 * the real Volley: POSTs the params as a form, reads the {code, msg, data} envelope; code "success"
 * gives the listener data converted to the given type, any other code gives the error listener a
 * MsgError with msg.
 */
package com.android.volley.me.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.me.error.MsgError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.Map;

public class Json2EntityPostRequest<T> extends Request<T> {

	private static final Gson gson = new Gson();
	private final Map<String, String> params;
	private final Type type;
	private final Response.Listener<T> listener;

	public Json2EntityPostRequest(String url, Map<String, String> params, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.params = params;
		this.type = type;
		this.listener = listener;
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
			JsonElement code = envelope.get("code");
			if (code == null || code.isJsonNull() || !"success".equals(code.getAsString())) {
				JsonElement msg = envelope.get("msg");
				return Response.error(new MsgError(msg == null || msg.isJsonNull() ? "" : msg.getAsString()));
			}
			T data = gson.fromJson(envelope.get("data"), type);
			return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
