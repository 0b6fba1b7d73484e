/*
 * Robolectric tests of the picture gallery screen, each run against a stub news server that setUp
 * starts and tearDown stops. Every test opens the gallery through the shared open helper with
 * GALLERY_URL and id "3001". The tests then page through the pictures, check that the more menu
 * still opens when no answer comes, and comment and collect as a signed-in user, with results read
 * back from the server's stored articles.
 */
package com.landevik.wenjin.ui;

import static com.landevik.wenjin.ui.NewsDetailActivityTest.open;
import static com.landevik.wenjin.ui.NewsDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.landevik.qqhr.R;
import com.landevik.wenjin.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

import stubserver.Accounts;
import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class ZutuDetailActivityTest {

    static final String GALLERY_URL = "http://appsource.news.example/appnews/zutu/3001.xml";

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
    public void browsesPicturesWithTitleNumberAndText() {
        ZutuDetailActivity gallery = open(ZutuDetailActivity.class, GALLERY_URL, "3001");
        ViewPager pager = gallery.findViewById(R.id.zutu_viewpager);
        // Waits for the first page's counter, which shows the pictures have loaded, before the
        // page texts are read.
        TestSupport.waitUntil("pictures", () -> TestSupport.visibleTexts(pager).contains("1/3"));
        assertTrue(TestSupport.visibleTexts(pager).containsAll(List.of("津湾广场", "津湾广场的灯光倒映在河面上。")));
        // With item 0 current, the third picture's counter must not be among the visible texts.
        assertFalse(TestSupport.visibleTexts(pager).contains("3/3"));
        // Index 2 is zero-based, so this is the third picture, whose counter should read "3/3".
        pager.setCurrentItem(2);
        TestSupport.waitUntil("last picture", () -> TestSupport.visibleTexts(pager)
                .containsAll(List.of("3/3", "亲水平台", "市民在亲水平台上纳凉赏景。")));
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void moreWorksBeforeTheGalleryAnswers() throws Exception {
        // Port 0 makes the OS pick a free port, and the try block closes the socket again, so
        // http.proxyPort names a port with no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        ZutuDetailActivity gallery = open(ZutuDetailActivity.class, GALLERY_URL, "3001");
        // Waits until the latest dialog has closed after the request got no answer, so the popup
        // check below runs with no answer at all.
        TestSupport.waitUntil("no answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        NewsDetailActivityTest.click(gallery, "更多");
        assertTrue(NewsDetailActivityTest.latestPopup().isShowing());
    }

    @Test
    public void commentsAndCollectsGallery() {
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        ZutuDetailActivity gallery = open(ZutuDetailActivity.class, GALLERY_URL, "3001");
        // Waits for the gallery's local id before the server's article for wcmnid "3001" is read.
        NewsDetailActivityTest.waitForLocalId(gallery);
        assertEquals("海河夜景", server.articles.byWcmnid("3001").title);

        // An empty comment is refused with a toast. The next comment makes the count read "1" and
        // is stored under the signed-in user's uid.
        NewsDetailActivityTest.writeComment(gallery, "");
        TestSupport.waitForToast("提交评论不能为空");
        NewsDetailActivityTest.writeComment(gallery, "夜景真美");
        TestSupport.waitForToast("评论成功");
        assertEquals("1", text(gallery, R.id.tv_comment_num));
        assertEquals("夜景真美", server.articles.commentsBy(user.uid).get(0).content);

        NewsDetailActivityTest.collect(gallery);
        TestSupport.waitForToast("收藏成功");
        // Clears the recorded toasts so that the toast read right after the second collect can
        // only come from it. A single stored collect then shows the repeat added none.
        ShadowToast.reset();
        NewsDetailActivityTest.collect(gallery);
        assertEquals("该新闻已收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.articles.collectsBy(user.uid).size());
    }
}
