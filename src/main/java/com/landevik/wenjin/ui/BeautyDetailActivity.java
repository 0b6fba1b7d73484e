/*
 * Displays HTML in a WebView whose mode comes from the stype extra: "detail" renders the content
 * extra as inline HTML under one title, and "more" loads a fixed remote page under another. Views
 * are bound by the xUtils annotations after setContentView, and links clicked inside the page stay
 * in the same WebView through the nested client.
 */
package com.landevik.wenjin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 详情介绍具体Activity
 */
public class BeautyDetailActivity extends Activity {
	
	
	@ViewInject(R.id.webview)
	private WebView mWebView;
	@ViewInject(R.id.tv_usual_activity_head)
	private TextView m_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beauty_detail);
		// Must run after setContentView so the annotated fields are found in the inflated layout;
		// before this they are null.
		ViewUtils.inject(this);
		Intent in = getIntent();
		String html = in.getStringExtra("content");
		String stype = in.getStringExtra("stype");
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);
		// Wide viewport together with overview mode makes a page laid out for a desktop width open
		// zoomed out to fit the screen.
		webSettings.setUseWideViewPort(true);  
		webSettings.setLoadWithOverviewMode(true);  
		// Any other stype value, or none, leaves the default title and an empty page.
		if ("detail".equals(stype)) {
			m_title.setText("详情介绍");
			// With a null base URL, relative links inside the supplied HTML have nothing to
			// resolve against.
			mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		} else if ("more".equals(stype)) {
			m_title.setText("活动详情");
			mWebView.loadUrl("http://www.portal.example/wjnew/inside/201607/t20160707_4640140.html");
		}
		// The client is set after the first load starts; it governs the navigations that follow,
		// such as clicked links.
		mWebView.setWebViewClient(new webViewClient ());
	}
	public  void backClick(View v) {
		super.onBackPressed();
	}
	private class webViewClient extends WebViewClient{  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            //  重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边  
            view.loadUrl(url);  
            // Returning true tells the WebView this method handled the navigation itself, so no
            // external browser is opened.
            return true;  
        }  
    }  
}
