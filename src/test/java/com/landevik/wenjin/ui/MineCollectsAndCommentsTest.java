/*
 * Robolectric tests for MineCollectActivity and MineCommentActivity, run against the stub server.
 * The helpers seed data over HTTP: post sends a form, article registers an article and extracts
 * its local id from the reply, and collect or a direct post adds a collect or a comment with the
 * user's token. Each test then launches a list screen and waits for its rows. It checks that
 * clicks open the right detail screen, that confirmed long clicks delete rows both on the server
 * and in the list, and that empty or stale data brings the expected toast.
 */
package com.landevik.wenjin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Accounts;
import stubserver.NewsServer;

/** My collects and my comments (Mine tab), of articles the reader collected or commented on. */
@RunWith(RobolectricTestRunner.class)
public class MineCollectsAndCommentsTest {

    /**
     * The news URL must open NewsDetailActivity and the gallery URL ZutuDetailActivity.
     */
    private static final String NEWS = "http://appsource.news.example/appnews/sy/1001.xml";
    private static final String GALLERY = "http://appsource.news.example/appnews/zutu/3001.xml";

    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** POSTs a form to the news API as the app's article pages do; answers the body. */
    private static String post(String action, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        // pairs alternates names and values, so i steps by two; an odd count throws
        // ArrayIndexOutOfBoundsException. Only values are encoded, so ("nid", "5", "token", "a b")
        // gives nid=5&token=a+b.
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        // The request goes to a fixed host name, not to the stub's port; it reaches the stub
        // through the JVM's HTTP proxy setting, which MyColumnsEditActivityTest points at
        // server.port().
        HttpURLConnection c = (HttpURLConnection) new URL("http://appserver.example/TrsAppServerHJB/" + action)
                .openConnection();
        // With output enabled, getOutputStream turns the request into a POST with the form as its
        // body. Closing the stream before reading sends it, and a non-2xx reply makes
        // getInputStream throw, failing the test.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        }
    }

    /** Registers the article (news/addNew, as the article page does on opening); answers its local id. */
    private static String article(Accounts.User user, String wcmnid, String title, String url) throws Exception {
        String body = post("news/addNew.action", "wcmnid", wcmnid, "title", title, "digest", title + "。", "url", url,
                "token", user.token);
        // The whole reply is replaced by the digits of its "data" string, so
        // {"code":0,"data":"17"} yields 17. The greedy leading .* picks the last such field, and a
        // reply without one comes back unchanged.
        return body.replaceAll(".*\"data\":\"(\\d+)\".*", "$1");
    }

    private static void collect(Accounts.User user, String wcmnid, String title, String url) throws Exception {
        post("newsCollect/addNewsCollect.action", "nid", article(user, wcmnid, title, url), "token", user.token);
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.lv_mine_collect);
    }

    /** The shown row with the text. */
    private static View row(ListView list, String text) {
        // Only rows currently laid out as children are searched, so a row scrolled out of view
        // counts as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + TestSupport.visibleTexts(list));
    }

    private static void confirm() {
        // Taps the positive button of the most recently shown dialog, the confirmation that a long
        // click or the clear button opens.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positiveButton).performClick();
    }

    /** Waits, the app's main thread not running, until the server holds and its answer is on the way. */
    private static void serverHolds(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for at most 250 rounds, about five seconds, and goes on even if the
        // condition never holds. The last 100 ms gives the server time to send its reply before
        // the app's main looper is idled again.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
    }

    @Test
    public void collectsListOpenDeleteOneAndClearAll() throws Exception {
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        collect(user, "1001", "海河沿岸新添十座口袋公园", NEWS);
        collect(user, "1002", "地铁五号线南段试运行", "http://appsource.news.example/appnews/sy/1002.xml");
        collect(user, "3001", "海河夜景", GALLERY);

        MineCollectActivity activity = TestSupport.launch(MineCollectActivity.class, new Intent());
        TestSupport.waitUntil("the collects", () -> list(activity).getChildCount() == 3);
        List<String> texts = TestSupport.visibleTexts(list(activity));
        // The gallery collect, added last, comes first. News rows show the digest, which article
        // sets to the title plus 。.
        assertEquals("海河夜景", texts.get(0));
        assertTrue(texts.contains("海河沿岸新添十座口袋公园。"));

        row(list(activity), "海河沿岸新添十座口袋公园").performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(NEWS, open.getStringExtra("url"));
        assertEquals("1001", open.getStringExtra("id"));
        row(list(activity), "海河夜景").performClick();
        assertEquals(ZutuDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // two deletions before the first answer
        row(list(activity), "海河夜景").performLongClick();
        confirm();
        // The server has dropped the first collect, but the app has not yet handled the reply, so
        // the second delete starts while the first is still outstanding.
        serverHolds(() -> server.articles.collectsBy(user.uid).size() == 2);
        row(list(activity), "地铁五号线南段试运行").performLongClick();
        confirm();
        TestSupport.waitForToast("取消收藏成功");
        TestSupport.waitUntil("the rows gone", () -> list(activity).getChildCount() == 1);
        assertEquals(1, server.articles.collectsBy(user.uid).size());
        assertEquals("海河沿岸新添十座口袋公园", TestSupport.visibleTexts(list(activity)).get(0));

        // Clears the earlier 取消收藏成功 toast, so the next wait can be met only by the clear-all
        // reply.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_clear).performClick();
        confirm();
        TestSupport.waitForToast("取消收藏成功");
        TestSupport.waitUntil("all gone", () -> list(activity).getChildCount() == 0);
        assertEquals(0, server.articles.collectsBy(user.uid).size());
    }

    @Test
    public void deletingACollectTheServerNoLongerHasFails() throws Exception {
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        collect(user, "1001", "海河沿岸新添十座口袋公园", NEWS);
        MineCollectActivity activity = TestSupport.launch(MineCollectActivity.class, new Intent());
        TestSupport.waitUntil("the collect", () -> list(activity).getChildCount() == 1);
        // Removes the collect on the server behind the screen, so the delete request names a
        // collect that no longer exists and the row must stay.
        server.articles.removeCollect(user.uid, server.articles.byWcmnid("1001").nid);

        row(list(activity), "海河沿岸新添十座口袋公园").performLongClick();
        confirm();
        TestSupport.waitForToast("删除失败");
        assertEquals(1, list(activity).getChildCount());
    }

    @Test
    public void collectsRemovedElsewhereLeaveNoRowOnReturn() throws Exception {
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        collect(user, "1001", "海河沿岸新添十座口袋公园", NEWS);
        ActivityController<MineCollectActivity> controller = Robolectric.buildActivity(MineCollectActivity.class).setup();
        TestSupport.waitUntil("the collect", () -> list(controller.get()).getChildCount() == 1);

        server.articles.removeCollect(user.uid, server.articles.byWcmnid("1001").nid);
        // The resume makes the screen reload; the server now has no collects, so the screen must
        // toast and empty the list.
        controller.pause().resume();
        TestSupport.waitForToast("暂无收藏");
        TestSupport.waitUntil("the row gone", () -> list(controller.get()).getChildCount() == 0);
    }

    @Test
    public void noCollectsSaysSo() {
        TestSupport.signIn(server, "13800000001");
        TestSupport.launch(MineCollectActivity.class, new Intent());
        TestSupport.waitForToast("暂无收藏");
    }

    @Test
    public void commentsListOpenAndDelete() throws Exception {
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        String nid = article(user, "1001", "海河沿岸新添十座口袋公园", NEWS);
        // Two comments by the same user on one article; each row must also show 读者1 and the
        // article title.
        post("newsComment/addNewsComment.action", "nid", nid, "content", "公园很美", "token", user.token);
        post("newsComment/addNewsComment.action", "nid", nid, "content", "周末再去", "token", user.token);

        MineCommentActivity activity = TestSupport.launch(MineCommentActivity.class, new Intent());
        TestSupport.waitUntil("the comments", () -> list(activity).getChildCount() == 2);
        List<String> texts = TestSupport.visibleTexts(list(activity));
        assertTrue(texts.toString(), texts.contains("读者1") && texts.contains("公园很美")
                && texts.contains("海河沿岸新添十座口袋公园"));

        row(list(activity), "公园很美").performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(NEWS, open.getStringExtra("url"));
        assertEquals("1001", open.getStringExtra("id"));

        // two deletions before the first answer
        row(list(activity), "周末再去").performLongClick();
        confirm();
        // The same race as for collects: one comment is gone on the server before the second
        // delete is requested.
        serverHolds(() -> server.articles.commentsBy(user.uid).size() == 1);
        row(list(activity), "公园很美").performLongClick();
        confirm();
        TestSupport.waitForToast("删除评论成功");
        TestSupport.waitUntil("the row gone", () -> list(activity).getChildCount() == 0);
        assertTrue(server.articles.commentsBy(user.uid).isEmpty());
    }

    @Test
    public void noCommentsSaysSo() {
        TestSupport.signIn(server, "13800000001");
        TestSupport.launch(MineCommentActivity.class, new Intent());
        TestSupport.waitForToast("暂无评论");
    }
}
