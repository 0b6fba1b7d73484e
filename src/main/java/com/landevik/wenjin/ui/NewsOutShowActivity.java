/*
 * Displays the page whose address arrives in the "url" extra inside a WebView, with a spinner
 * dialog that closes once loading reaches 100 percent. xUtils sets the layout and fills the
 * annotated views during ViewUtils.inject, so that call must come before initWebData touches
 * mTextHead or the WebView. Settings turn on JavaScript, zoom and wide-viewport fitting, and the
 * cache mode depends on whether a network is present. Links open inside the same WebView. Back and
 * destroy clear its history, its cache and two cache databases.
 */
package com.landevik.wenjin.ui;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.util.NetUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_news_out_show)
 public class NewsOutShowActivity extends BaseActivity {
    @ViewInject(R.id.webview_news_out_show)
    private WebView newsWebView;
    @ViewInject(R.id.tv_usual_activity_head)
    private TextView mTextHead;
    private ProgressDialog mProgressBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initWebData();
    }
   /**
    * With no url the spinner is still shown but nothing loads; the dialog is cancelable, so the
    * user can dismiss it.
    */
   private void initWebData() {
          String url = getIntent().getStringExtra("url");
          mTextHead.setText("新闻详情");
              mProgressBar = getProgressBar();
              mProgressBar.show();
              workWebView(url);     
      }
// 处理网页
    private void workWebView(String webUrl) {
        if (!TextUtils.isEmpty(webUrl)) {
            // This runs first so that the image-loading choice is in place before the page starts
            // loading.
            initWebView();
            WebSettings webSettings = newsWebView.getSettings();
            // 隐藏缩放按钮
            webSettings.setDisplayZoomControls(false);
            // 0.自适应屏幕
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            // 1.设置支持缩放
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            // 2.自适应屏幕
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            // 3.设置js可用
            webSettings.setJavaScriptEnabled(true);
            // 设置缓存
            int state = NetUtil.getNetworkState(activity);
            // Offline, cached copies are used even when expired, and the network is tried only if
            // no copy exists; online, normal cache rules apply.
            if (state == NetUtil.NETWORN_NONE) { // 断网
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
            // 设置WebViewClient(一)
            newsWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the link here and returning true keeps navigation inside this view
                    // instead of handing it to another app.
                    view.loadUrl(url);
                    return true;
                }

				@Override
                public void onPageFinished(WebView view, String url) {
                    // Below KitKat, images start disabled and are switched on once the page text
                    // has finished loading.
                    if (!newsWebView.getSettings().getLoadsImagesAutomatically()) {
                        newsWebView.getSettings().setLoadsImagesAutomatically(true);
                    }
                }
            });
            // 设置WebChromeClient(二)
            newsWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The check on isShowing keeps later 100-percent callbacks, such as those from
                    // followed links, from dismissing the dialog again.
                    if (newProgress == 100) {
                        if (mProgressBar != null) {
                            if (mProgressBar.isShowing()) {
                                mProgressBar.dismiss();
                            }
                        }
                    }
                }
            });
            newsWebView.loadUrl(webUrl);
        }
    }

    private ProgressDialog getProgressBar() {
        ProgressDialog mypDialog = new ProgressDialog(activity);
        mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mypDialog.setMessage("正在加载。。。");
        mypDialog.setIndeterminate(false);
        mypDialog.setCancelable(true);
        return mypDialog;
    }
    @Override
    protected void onResume() {
        // Forwarding the lifecycle lets the WebView pause and resume its own work along with the
        // activity.
        newsWebView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        newsWebView.onPause();
        super.onPause();
    }
    public void initWebView() {
        // From KitKat on, images load with the page. Older versions defer them to onPageFinished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            newsWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            newsWebView.getSettings().setLoadsImagesAutomatically(false);
        }
    }
    @Override
    protected void onDestroy() {
        newsWebView.clearHistory();
        // true also removes the cache files on disk, not only the in-memory cache.
        newsWebView.clearCache(true);
        // Errors while deleting the databases are only printed, so destruction continues.
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The same cleanup as onDestroy runs before the default back handling finishes the
        // activity, and onDestroy then repeats it.
        newsWebView.clearHistory();
        newsWebView.clearCache(true);
        try {

            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }
}
