/*
 * Shows the detail page of one vote entry. onCreate reads the entry id and channel id from the
 * launching Intent, posts them to the vote-detail endpoint, and renders the returned HTML in a
 * WebView. The response is read twice: org.json first reads its "code" field, and only when that
 * equals "success" is the whole body parsed again with Gson into the result bean. Links clicked
 * later stay inside the same WebView through the inner client. A network failure and a non-success
 * code each show a toast, while a body that is not valid JSON is only logged.
 */
package com.landevik.wenjin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.BeautyManDetailBean;
import com.landevik.wenjin.entity.BeautyManResultBean;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美男投票详情页
 *
 */
public class BeautyManDetailActivity extends Activity {
	/**
	 * Filled by ViewUtils.inject in onCreate, so it is null until setContentView and the injection
	 * have run.
	 */
	@ViewInject(R.id.webview_news_content)
	private WebView m_webView;
	private String vid;
	private String channelid;
	private Gson gson;
	private String time;
	private String source;
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_beauty_man_detail);
		ViewUtils.inject(this);
		// initView must run before getLoading, because the request body is built from vid and
		// channelid; a missing extra leaves the field null and the request is still sent.
		initView();
		getLoading();
	}

	/**
	 * 内容加载
	 */
	private void getLoading() {
		gson = new Gson();
		RequestParams params = new RequestParams();
		params.addBodyParameter("vid", vid);
		params.addBodyParameter("channelid", channelid);
		XutilsRequestUtil.requestParamsData(params,
				"http://app-server.example/TrsAppServerHJB/vote/getVoteItemDet.action",
				new CallBackResponseContent() {
					@Override
					public void getResponseContent(String result) {
						// A null or empty body is dropped silently, with no toast.
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject object = new JSONObject(result);
								String code = object.getString("code");
								
								if ("success".equals(code)) {
									BeautyManResultBean bean = gson
											.fromJson(
													result,
													BeautyManResultBean.class);
									BeautyManDetailBean beanDetail = bean
											.getData();
									// Creatime is read as milliseconds since the epoch, in decimal
									// digits.
									if (beanDetail.getCreatime() != null) {
										long temp = Long.parseLong(beanDetail
												.getCreatime());
										time(temp);
									}
									
									WebSettings webSettings = m_webView
											.getSettings();
									webSettings.setJavaScriptEnabled(true);
									webSettings.setAllowFileAccess(false);
									webSettings.setBuiltInZoomControls(true);
									// The content is an HTML fragment. A null base URL gives it no
									// base, so relative links inside it do not resolve to the
									// server.
									m_webView.loadDataWithBaseURL(null,
											beanDetail.getContent(),
											"text/html", "utf-8", null);
									// The client only affects navigation that starts after this
									// point, such as link taps.
									m_webView
											.setWebViewClient(new webViewClient());
								} else {
									ToastFactory.getToast(
											BeautyManDetailActivity.this,
											"获取信息失败！").show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void getFailContent(String result) {
						ToastFactory.getToast(BeautyManDetailActivity.this,
								"网络连接异常，请检查网络设置").show();
					}
				});
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every navigation inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
	/**
	 * 将获取的时间转换成yyyy-MM-dd hh:mm:ss格式
	 * 
	 * @param time
	 */
	private String time(long time) {
		// hh is the 12-hour clock with no AM/PM marker, and the device's default time zone is
		// used. For example, 0 ms in UTC prints 1970-01-01 12:00:00, and 13:05 prints the same as
		// 01:05.
		DateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return formatter.format(calendar.getTime());
	}

	/**
	 * 获取Intent传递的数据
	 */

	private void initView() {
		Intent intent = this.getIntent();
		vid = intent.getStringExtra("vid");
		channelid = intent.getStringExtra("channelid");
	}

	/**
	 * 返回监听
	 * @param v
	 */
	public void backClick(View v) {
		super.onBackPressed();
	}
}
