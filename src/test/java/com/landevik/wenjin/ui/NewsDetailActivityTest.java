/*
 * Exercises NewsDetailActivity under Robolectric against a per-test server: text and web articles,
 * font size kept between openings, cached and offline fallbacks, the article's local id, comment
 * counts and previews, praise, comments, collecting and sharing. Static helpers find views by
 * shown text or content description and open screens with url and id extras;
 * NewsOutShowActivityTest reuses some of them. Most checks first need the local id, which
 * waitForLocalId gets by tapping the comment count until the started intent carries it. Server
 * state is seeded and read directly through server.articles and server.accounts.
 */
package com.landevik.wenjin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.TestSupport;
import com.landevik.wenjin.util.FileUtilCache;
import com.landevik.wenjin.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import stubserver.Accounts;
import stubserver.Articles;
import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    /**
     * TEXT_URL yields TITLE with plain text content; WEB_URL yields a page that goes into the
     * WebView.
     */
    static final String TEXT_URL = "http://appsource.news.example/appnews/sy/1001.xml";
    static final String TITLE = "海河沿岸新添十座口袋公园";
    static final String WEB_URL = "http://appsource.news.example/appnews/lh/ch/2002.xml";

    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /**
     * Builds an explicit intent with the url and id extras that both detail screens are opened
     * with, and launches it through TestSupport.
     */
    static <T extends Activity> T open(Class<T> type, String url, String id) {
        Intent intent = new Intent(TestSupport.context(), type);
        intent.putExtra("url", url);
        intent.putExtra("id", id);
        return TestSupport.launch(type, intent);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first visible view under root showing the text. */
    static View byText(View root, String text) {
        // An invisible view ends the search for its whole subtree, so hidden children never match
        // even if they are VISIBLE themselves. Children are searched depth first in index order
        // and the first hit wins; null means no match.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = byText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void click(Activity a, String text) {
        // With no visible view showing the text, byText returns null and this call throws a
        // NullPointerException.
        byText(a.getWindow().getDecorView(), text).performClick();
    }

    static List<String> texts(Activity a) {
        return TestSupport.visibleTexts(a.getWindow().getDecorView());
    }

    /** Taps the comment count until the all-comments screen it opens gets the article's local id; that intent. */
    static Intent waitForLocalId(Activity a) {
        // A one-element array lets the lambda pass the last started intent out. Each poll taps the
        // count again, so several all-comments intents may start before one carries localNewsId.
        Intent[] started = new Intent[1];
        TestSupport.waitUntil("local id", () -> {
            a.findViewById(R.id.tv_comment_num).performClick();
            started[0] = shadowOf(a).getNextStartedActivity();
            return started[0].getStringExtra("localNewsId") != null;
        });
        return started[0];
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The 请先登录 dialog is showing; its OK button opens the log-in screen. */
    static void assertLoginDialogLeadsToLogin(Activity a) {
        // Waits for a showing dialog that contains tv_groupname, so an earlier dialog of another
        // kind is not taken for it.
        TestSupport.waitUntil("login dialog", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_groupname) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请先登录", ((TextView) dialog.findViewById(R.id.tv_groupname)).getText().toString());
        dialog.findViewById(R.id.btn_delete).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Writes a comment through the write button and its dialog. */
    static void writeComment(Activity a, String content) {
        click(a, "写评论...");
        // Assumes 写评论... opens an AlertDialog; the text goes into et_text and btn_change submits
        // it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_text)).setText(content);
        dialog.findViewById(R.id.btn_change).performClick();
    }

    /** Taps 收藏 in the 更多 popup. */
    static void collect(Activity a) {
        click(a, "更多");
        latestPopup().getContentView().findViewById(R.id.tv_collect_text).performClick();
    }

    static void waitForArticle(Activity a) {
        TestSupport.waitUntil("article", () -> texts(a).contains(TITLE));
    }

    static Articles.Comment comment(NewsServer server, Articles.Article article, Accounts.User by, String text, long t) {
        Articles.Comment c = new Articles.Comment();
        // Ids follow the list size plus 100: in an empty list the first comment gets 100, the next
        // 101. The comment is added straight to server.articles.comments, not through the app.
        c.nid = String.valueOf(server.articles.comments.size() + 100);
        c.uid = by.uid;
        c.article = article;
        c.content = text;
        c.time = t;
        server.articles.comments.add(c);
        return c;
    }

    @Test
    public void readsTextArticleAndKeepsFontSizeFromSeekBar() {
        NewsDetailActivity detail = open(NewsDetailActivity.class, TEXT_URL, "1001");
        waitForArticle(detail);
        assertTrue(texts(detail).containsAll(List.of("问津新闻", "2016年07月08日",
                "海河沿岸新添十座口袋公园。记者从市有关部门获悉。本报将继续关注。")));
        View image = detail.findViewById(R.id.iv_news_detail_image);
        // The image must end up as wide as the window less 20 dp.
        int width = Utils.getWindowsWidth(detail) - Utils.dp2px(20, detail);
        TestSupport.waitUntil("image", () -> image.getLayoutParams().width == width);
        TextView content = detail.findViewById(R.id.tv_news_detail_content);
        assertEquals(16f, content.getTextSize(), 0.1f);

        click(detail, "更多");
        SeekBar seekBar = latestPopup().getContentView().findViewById(R.id.sk_font);
        // Moving the seek bar to 90 raises the content from 16 to 20 at once, while the popup is
        // still open.
        seekBar.setProgress(90);
        assertEquals(20f, content.getTextSize(), 0.1f);

        NewsDetailActivity again = open(NewsDetailActivity.class, TEXT_URL, "1001");
        // Checked before the article loads, so the size must come from what was stored, not from
        // loading the article.
        assertEquals(20f, ((TextView) again.findViewById(R.id.tv_news_detail_content)).getTextSize(), 0.1f);
        waitForArticle(again);
        click(again, "更多");
        assertEquals(90, ((SeekBar) latestPopup().getContentView().findViewById(R.id.sk_font)).getProgress());
    }

    @Test
    public void readsWebArticleInWebView() {
        NewsDetailActivity detail = open(NewsDetailActivity.class, WEB_URL, "2002");
        ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.webview_news_content));
        // The page arrives asynchronously, and the shadow reports null until loadDataWithBaseURL
        // has been called.
        TestSupport.waitUntil("web page", () -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<p>夏日消暑小吃地图。吃货们不要错过。</p>"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linear_hide_web_show).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.linear_hide_usual_show).getVisibility());
    }

    @Test
    public void withoutAnswerShowsCachedCopyAndOfflineTheNoNetworkImage() throws Exception {
        NewsDetailActivity online = open(NewsDetailActivity.class, TEXT_URL, "1001");
        waitForArticle(online);
        // The first, answered opening must store the raw article under newsDetail_1001.
        assertTrue(FileUtilCache.readNewsFile(online, "newsDetail_1001").contains("<newsTitle>"));

        // Binding to port 0 takes a free port that is closed when the try ends, so the proxy port
        // set here has no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        NewsDetailActivity unanswered = open(NewsDetailActivity.class, TEXT_URL, "1001");
        // With no answer, the title must still come from the stored copy.
        TestSupport.waitUntil("cached copy", () -> texts(unanswered).contains(TITLE));

        TestSupport.offline();
        // Measured on the uptime clock, opening while offline must return within 3000 ms; the
        // no-network image must then show and the bottom bar must be gone.
        long before = SystemClock.uptimeMillis();
        NewsDetailActivity offline = open(NewsDetailActivity.class, TEXT_URL, "1001");
        assertTrue("the main thread slept", SystemClock.uptimeMillis() - before < 3000);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.iv_out_of_net).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.lin_bottom).getVisibility());
    }

    @Test
    public void praiseAndMoreWorkBeforeAnyAnswer() throws Exception {
        TestSupport.signIn(server, "13800000001");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        NewsDetailActivity detail = open(NewsDetailActivity.class, TEXT_URL, "1001");
        // The test waits until the latest dialog is no longer showing before it uses the bar.
        TestSupport.waitUntil("no answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Neither tap may fail while no article data has arrived; afterwards only the popup is
        // checked.
        detail.findViewById(R.id.cb_zan).performClick();
        click(detail, "更多");
        assertTrue(latestPopup().isShowing());
    }

    @Test
    public void registersLocalIdOnceAndShowsCommentCountAndHotPreview() {
        NewsDetailActivity first = open(NewsDetailActivity.class, TEXT_URL, "1001");
        String nid = waitForLocalId(first).getStringExtra("localNewsId");
        Articles.Article article = server.articles.byWcmnid("1001");
        // The first opening registers the article on the server under wcmnid 1001. The intent's
        // local id must match it, and the server record must hold the title, the url and a
        // relative share url.
        assertEquals(nid, article.nid);
        assertEquals(TITLE, article.title);
        assertEquals(TEXT_URL, article.url);
        assertEquals("./1001.html", article.shareUrl);
        // With no comments yet, the more-comments button is gone.
        assertEquals(View.GONE, first.findViewById(R.id.btn_hotcomment_more).getVisibility());

        Accounts.User author = server.accounts.add("13800000002", Utils.md5("123456"));
        comment(server, article, author, "公园真不错", 1000);
        comment(server, article, author, "周末去看看", 2000);
        NewsDetailActivity second = open(NewsDetailActivity.class, TEXT_URL, "1001");
        // Reopening must reuse the same local id and must not register a second article.
        assertEquals(nid, waitForLocalId(second).getStringExtra("localNewsId"));
        assertEquals(1, server.articles.articles.size());
        // Waits until both the preview and the count of 2 have arrived.
        TestSupport.waitUntil("preview and comment count", () -> texts(second).contains("公园真不错")
                && "2".equals(text(second, R.id.tv_comment_num)));
        assertEquals("2", text(second, R.id.tv_comment_num));
        assertTrue(texts(second).containsAll(List.of("热门评论", "周末去看看", "查看更多评论")));
    }

    @Test
    public void praiseAsksLoggedOutReaderToLogInAndCountsOncePerReader() {
        NewsDetailActivity loggedOut = open(NewsDetailActivity.class, TEXT_URL, "1001");
        waitForLocalId(loggedOut);
        loggedOut.findViewById(R.id.cb_zan).performClick();
        assertLoginDialogLeadsToLogin(loggedOut);

        Accounts.User user = TestSupport.signIn(server, "13800000001");
        NewsDetailActivity detail = open(NewsDetailActivity.class, TEXT_URL, "1001");
        waitForLocalId(detail);
        ImageView zan = detail.findViewById(R.id.cb_zan);
        // The tap waits until cb_zan has a non-null tag, which the test uses as the sign that the
        // praise state is known.
        TestSupport.waitUntil("praise state", () -> zan.getTag() != null);
        zan.performClick();
        TestSupport.waitForToast("点赞成功");
        assertTrue(server.articles.byWcmnid("1001").praisedBy.contains(user.uid));
        // A second tap on an article that is already praised is refused with 不能取消赞.
        detail.findViewById(R.id.cb_zan).performClick();
        TestSupport.waitForToast("不能取消赞");

        NewsDetailActivity again = open(NewsDetailActivity.class, TEXT_URL, "1001");
        ImageView praised = again.findViewById(R.id.cb_zan);
        // The reopened screen must show news_detail_zan_on, so its praised state comes from the
        // server.
        TestSupport.waitUntil("praised icon",
                () -> shadowOf(praised.getDrawable()).getCreatedFromResId() == R.drawable.news_detail_zan_on);
        ShadowToast.reset();
        // The refusal is checked right after the tap with no wait, so the toast must be shown
        // synchronously; the server must still hold exactly one praise.
        praised.performClick();
        assertEquals("不能取消赞", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.articles.byWcmnid("1001").praisedBy.size());
    }

    @Test
    public void writesCommentUnlessEmptyAndCountGrows() {
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        NewsDetailActivity detail = open(NewsDetailActivity.class, TEXT_URL, "1001");
        waitForLocalId(detail);

        // Two spaces count as empty: the comment is refused and nothing reaches the server.
        writeComment(detail, "  ");
        TestSupport.waitForToast("提交评论不能为空");
        assertTrue(server.articles.comments.isEmpty());

        writeComment(detail, "希望多建几座");
        TestSupport.waitForToast("评论成功");
        // The count is read right after the success toast, so it must already be updated by then.
        assertEquals("1", text(detail, R.id.tv_comment_num));
        assertEquals(user.uid, server.articles.comments.get(0).uid);
        TestSupport.waitUntil("preview", () -> texts(detail).contains("希望多建几座"));
    }

    @Test
    public void collectsOnceAndAsksLoggedOutReaderToLogIn() {
        NewsDetailActivity loggedOut = open(NewsDetailActivity.class, TEXT_URL, "1001");
        waitForLocalId(loggedOut);
        collect(loggedOut);
        assertLoginDialogLeadsToLogin(loggedOut);

        Accounts.User user = TestSupport.signIn(server, "13800000001");
        NewsDetailActivity detail = open(NewsDetailActivity.class, TEXT_URL, "1001");
        waitForLocalId(detail);
        collect(detail);
        TestSupport.waitForToast("收藏成功");
        assertEquals(1, server.articles.collectsBy(user.uid).size());
        ShadowToast.reset();
        // A second collect, here and on a freshly opened screen, must show 该新闻已收藏 at once, and the
        // server count stays at 1.
        collect(detail);
        assertEquals("该新闻已收藏", ShadowToast.getTextOfLatestToast());

        NewsDetailActivity again = open(NewsDetailActivity.class, TEXT_URL, "1001");
        waitForLocalId(again);
        ShadowToast.reset();
        collect(again);
        assertEquals("该新闻已收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.articles.collectsBy(user.uid).size());
    }

    @Test
    public void sharesThroughPopupAndDirectButtons() {
        NewsDetailActivity detail = open(NewsDetailActivity.class, TEXT_URL, "1001");
        waitForArticle(detail);
        click(detail, "分享");
        PopupWindow popup = latestPopup();
        GridView grid = popup.getContentView().findViewById(R.id.share_gridview);
        // The share grid offers five targets; tapping the first must report success and dismiss
        // the popup.
        assertEquals(5, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        TestSupport.waitForToast("分享成功");
        assertFalse(popup.isShowing());
        ShadowToast.reset();
        byContentDescription(detail, "新浪微博").performClick();
        TestSupport.waitForToast("分享成功");
        // Without a package named com.tencent.mm installed, image_news_share_wx is not clickable.
        assertFalse(detail.findViewById(R.id.image_news_share_wx).isClickable());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package with that name in the shadow package manager must make
        // image_news_share_wxcircle clickable on a screen opened afterwards.
        shadowOf(detail.getPackageManager()).installPackage(wechat);
        NewsDetailActivity withWechat = open(NewsDetailActivity.class, TEXT_URL, "1001");
        waitForArticle(withWechat);
        ShadowToast.reset();
        View friends = withWechat.findViewById(R.id.image_news_share_wxcircle);
        assertTrue(friends.isClickable());
        friends.performClick();
        TestSupport.waitForToast("分享成功");
    }

    private static View byContentDescription(Activity a, String description) {
        // Collects the views whose content description matches and returns the first; with no
        // match, get(0) throws.
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }
}
