/*
 * Sends HTTP requests through the application's shared xUtils HttpUtils and reports the outcome to
 * a CallBackResponseContent: the body string on success, the failure message otherwise. The
 * overload taking RequestParams always POSTs them; the overload without always GETs with no
 * parameters. Both route through one private send method that wraps the caller's callback.
 */
package com.landevik.wenjin.util;

import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.control.MeApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * xUtils 网络请求: 带参数时 POST 表单, 否则 GET; 结果在主线程回调
 */
public class XutilsRequestUtil {

	public static void requestParamsData(RequestParams params, String url, CallBackResponseContent callBack) {
		send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}

	public static void requestParamsData(String url, CallBackResponseContent callBack) {
		send(HttpRequest.HttpMethod.GET, url, null, callBack);
	}

	private static void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final CallBackResponseContent callBack) {
		MeApplication.getHttpUtils().send(method, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// result is the response body as a String, because the callback is typed
				// RequestCallBack<String>.
				callBack.getResponseContent(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Only the message reaches the caller; the HttpException itself is not passed on.
				callBack.getFailContent(msg);
			}
		});
	}
}
