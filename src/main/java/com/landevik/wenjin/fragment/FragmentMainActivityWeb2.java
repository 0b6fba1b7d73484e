/*
 * Displays a single fixed web page in a WebView. The page is requested with a form-style POST
 * body, and a progress dialog stays up until loading reaches 100 percent. Cache mode follows
 * network state, and before KitKat images load only after the first page finishes. A file input on
 * the page launches an image chooser, and onActivityResult hands the chosen item to the pending
 * WebView callback. Fragment pause and resume are forwarded to the WebView.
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

public class FragmentMainActivityWeb2 extends BaseFragment {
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
		String url = "http://m.news.example/epaper/daily";
		mProgressBar = getProgressBar();
		mProgressBar.show();
		// Called after show() so the dialog already exists when the progress callback wants to
		// dismiss it.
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
			// Offline, stale cached copies are accepted; online, ordinary HTTP cache rules apply.
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps navigation inside this WebView; these loads are plain GETs
				// without the POST body.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Re-enables image loading that initView switched off on older releases.
				if (!webview.getSettings().getLoadsImagesAutomatically()) {
					webview.getSettings().setLoadsImagesAutomatically(true);
				}
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The dialog goes away only at full progress; if loading stalls earlier it stays
				// until the user cancels it.
				if (newProgress == 100) {
					if (mProgressBar != null && mProgressBar.isShowing()) {
						mProgressBar.dismiss();
					}
				}
			}
			
			// Not an override of WebChromeClient's public API. It saves the single-file callback
			// and starts an image chooser under FILECHOOSER_RESULTCODE.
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
				// Passing null leaves mUploadMessage empty, so the result goes back through the
				// array callback.
				openFileChooser(null, "image/*", "");
				return true;
			}
			
		});
		
		// Sent with the first request only, encoded in the platform's default charset.
		byte[] post = "fromapp=answerquestions".getBytes();				
		webview.postUrl(webUrl, post);
	}
	
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadMessages;
	private final static int FILECHOOSER_RESULTCODE=1;
	
	//处理结果回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) { 
	     // Acts only on this fragment's chooser request, and only when a callback is waiting.
	     if(requestCode==FILECHOOSER_RESULTCODE)
	     {
	      if (null == mUploadMessage && null == mUploadMessages) return;
	      // A cancelled choice or a missing intent becomes null, which is still passed on so the
	      // page's file input is released.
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
			// Holding images back here is undone in onPageFinished.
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
