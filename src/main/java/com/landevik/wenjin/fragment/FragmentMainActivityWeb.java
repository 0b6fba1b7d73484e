/*
 * Shows one fixed web page in a WebView, loading it with a POST body rather than a plain GET,
 * while a progress dialog stays up until the page reports 100 percent. The network state picks the
 * cache mode, and on releases before KitKat images are held back until the first page finishes.
 * Image uploads from the page open a system chooser, whose result returns through onActivityResult
 * to whichever WebView callback asked for it. The fragment's pause and resume are passed on to the
 * WebView.
 */
package com.landevik.wenjin.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landevik.qqhr.R;
import com.landevik.wenjin.util.NetUtil;

public class FragmentMainActivityWeb extends BaseFragment {
	private WebView webview;
	private View parentView;
	private ProgressDialog mProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_main_activity_web,
				container, false);
		webview = (WebView) parentView.findViewById(R.id.wb);
		initWebData();
		return parentView;
	}

	private void initWebData() {
		String url = "http://baoliao.news.example";
		mProgressBar = getProgressBar();
		mProgressBar.show();
		// The dialog is shown before loading starts so that the progress callback set in
		// workWebView can dismiss it.
		workWebView(url);
	}

	@SuppressLint("NewApi")
	private void workWebView(String webUrl) {
		if (TextUtils.isEmpty(webUrl)) {
			return;
		}
		initWebView();
		WebSettings webSettings = webview.getSettings();
		webSettings.setDisplayZoomControls(false);
		webSettings.setUseWideViewPort(true);// 兩個合用
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);// 能拖動
		webSettings.setBuiltInZoomControls(true); // support zoom
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true); // 全屏
		webSettings.setJavaScriptEnabled(true); // 打开js

		int state = NetUtil.getNetworkState(activity);

		if (state == NetUtil.NETWORN_NONE) {
			// Offline, cached copies are used even when expired; online, normal HTTP caching
			// applies.
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens inside this WebView instead of another app; these later loads
				// are GET requests and carry no POST body.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Turns image loading back on after initView disabled it on older releases.
				if (!webview.getSettings().getLoadsImagesAutomatically()) {
					webview.getSettings().setLoadsImagesAutomatically(true);
				}
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only full progress dismisses the dialog; a load that stops short leaves it shown
				// until the user cancels it.
				if (newProgress == 100) {
					if (mProgressBar != null && mProgressBar.isShowing()) {
						mProgressBar.dismiss();
					}
				}
			}
			
			// Has no @Override because WebChromeClient's public API does not declare it. It stores
			// the single-file callback and opens an image chooser with request code
			// FILECHOOSER_RESULTCODE.
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
	         {
	 		   mUploadMessage = uploadMsg;
	 	       Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	 	       i.addCategory(Intent.CATEGORY_OPENABLE);
	 	       i.setType("image/*");
	 	       startActivityForResult(Intent.createChooser(i,"选择操作"), FILECHOOSER_RESULTCODE );
	         
	         }

			// Android 5.0 起 WebView 改调此方法，结果同样在 onActivityResult 中返回
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				mUploadMessages = filePathCallback;
				// The single-file callback is passed as null, so onActivityResult finds only
				// mUploadMessages set and answers with an array.
				openFileChooser(null, "image/*", "");
				return true;
			}
			
		});
		
		// Body of the first request only; getBytes uses the platform's default charset.
		byte[] post = "fromapp=answerquestions".getBytes();				
		webview.postUrl(webUrl, post);
	}
	
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadMessages;
	private final static int FILECHOOSER_RESULTCODE=1;
	
	//处理结果回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) { 
	     // Results for other request codes are ignored, as are results with no callback waiting.
	     if(requestCode==FILECHOOSER_RESULTCODE)
	     {
	      if (null == mUploadMessage && null == mUploadMessages) return;
	      // A cancelled pick or a missing intent is still delivered, as null, so the page's file
	      // input is released.
	      Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
	      if (null != mUploadMessages) {
	    	  mUploadMessages.onReceiveValue(result == null ? null : new Uri[]{result});
	    	  mUploadMessages = null;
	      } else {
	    	  mUploadMessage.onReceiveValue(result);
	      }
	      mUploadMessage = null;

	     }
	}



	private ProgressDialog getProgressBar() {
		ProgressDialog mypDialog = new ProgressDialog(activity);
		// 实例化
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置进度条风格，风格为圆形，旋转的
		mypDialog.setMessage("正在加载。。。");
		// 设置ProgressDialog 提示信息
		mypDialog.setIndeterminate(false);
		// 设置ProgressDialog 的进度条是否不明确
		mypDialog.setCancelable(true);
		// 设置ProgressDialog 是否可以按退回按键取消
		return mypDialog;
	};

	public void initWebView() {
		// 大于4.4的时候
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			webview.getSettings().setLoadsImagesAutomatically(true);
		} else {
			// Images stay off for the first layout; onPageFinished switches them on.
			webview.getSettings().setLoadsImagesAutomatically(false);
		}
	}

	@Override
	public void onPause() {
		webview.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		webview.onResume();
	}

	public void onclose() {
		webview.reload();
		super.onPause();
	}
	
	public void onDestory() {
		webview.reload();
		super.onPause();
	}
}
