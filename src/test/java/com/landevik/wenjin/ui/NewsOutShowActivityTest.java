/*
 * Checks that NewsOutShowActivity, opened with a url and id, shows the 新闻详情 heading and loads that
 * exact url into its WebView; a server is started before the test and stopped after it.
 */
package com.landevik.wenjin.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsOutShowActivityTest {

    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    @Test
    public void showsExternalArticleInWebView() {
        String url = "http://appsource.news.example/appnews/wh/xt/4002.html";
        // Reuses NewsDetailActivityTest.open, so the same url and id extras are passed.
        NewsOutShowActivity page = NewsDetailActivityTest.open(NewsOutShowActivity.class, url, "4002");
        assertEquals("新闻详情", NewsDetailActivityTest.text(page, R.id.tv_usual_activity_head));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview_news_out_show)).getLastLoadedUrl());
    }
}
