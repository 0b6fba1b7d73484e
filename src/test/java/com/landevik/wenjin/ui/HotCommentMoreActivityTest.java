/*
 * Robolectric tests for the all-comments screen reached from an article, run against a stub server
 * holding one article (local id 7, wcmnid 1001) and one author account. Each screen is opened the
 * way the article page opens it, through the Intent carrying localNewsId, and is kept in an
 * ActivityController so it can be paused and resumed. Tests cover the hot and newest lists paged
 * ten at a time, the empty-list toasts, writing a comment, and the once-only praise and tread
 * buttons with their log-in and conflict guards. Helpers shared with NewsDetailActivityTest seed
 * and write comments and find views by text.
 */
package com.landevik.wenjin.ui;

import static com.landevik.wenjin.ui.NewsDetailActivityTest.TEXT_URL;
import static com.landevik.wenjin.ui.NewsDetailActivityTest.byText;
import static com.landevik.wenjin.ui.NewsDetailActivityTest.comment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.TestSupport;
import com.landevik.wenjin.entity.HotCommentDataBean;
import com.landevik.wenjin.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Accounts;
import stubserver.Articles;
import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class HotCommentMoreActivityTest {

    private NewsServer server;
    private Articles.Article article;
    private Accounts.User author;
    private ActivityController<HotCommentMoreActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        article = new Articles.Article();
        article.nid = "7";
        article.wcmnid = "1001";
        server.articles.articles.put(article.nid, article);
        author = server.accounts.add("13800000002", Utils.md5("123456"));
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** The all-comments screen as the article's comment count opens it. */
    private HotCommentMoreActivity openFromArticle() {
        NewsDetailActivity detail = NewsDetailActivityTest.open(NewsDetailActivity.class, TEXT_URL, "1001");
        // The detail page resolves wcmnid 1001 to local id 7 and passes it on in this Intent; the
        // assert pins that mapping.
        Intent intent = NewsDetailActivityTest.waitForLocalId(detail);
        assertEquals("7", intent.getStringExtra("localNewsId"));
        // The controller is kept in a field so a test can pause and resume this same activity.
        controller = Robolectric.buildActivity(HotCommentMoreActivity.class, intent).setup();
        return controller.get();
    }

    private static List<String> shown(HotCommentMoreActivity screen) {
        // Only HotCommentDataBean entries are collected, so any other adapter items are skipped;
        // the result is the comment contents in list order.
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.lv_hot_comment)).getAdapter();
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof HotCommentDataBean) {
                contents.add(((HotCommentDataBean) adapter.getItem(i)).getContent());
            }
        }
        return contents;
    }

    private static void switchTo(HotCommentMoreActivity screen, int title) {
        // The head title opens a popup menu, and the chosen entry switches both the list and the
        // title.
        screen.findViewById(R.id.tv_usual_activity_head).performClick();
        NewsDetailActivityTest.latestPopup().getContentView().findViewById(title).performClick();
    }

    @Test
    public void listsHotAndNewestCommentsPageByPage() {
        // Twelve comments stamped 1000 to 12000, so a higher number is newer; comment 3 gets one
        // vote "0", the value the praise test below shows a praise records.
        for (int i = 1; i <= 12; i++) {
            Articles.Comment c = comment(server, article, author, "评论" + i, i * 1000L);
            if (i == 3) {
                c.votes.put("u1", "0");
            }
        }
        HotCommentMoreActivity screen = openFromArticle();
        TestSupport.waitUntil("hot page 1 laid out", () -> shown(screen).size() == 10
                && TestSupport.visibleTexts(screen.getWindow().getDecorView()).contains("评论3"));
        // The hot order puts the praised comment 3 first, then the rest newest first (3, 12, 11
        // and so on), leaving 2 and 1 for page two.
        assertEquals(List.of("评论3", "评论12", "评论11"), shown(screen).subList(0, 3));

        ((View) screen.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        TestSupport.waitUntil("hot page 2", () -> shown(screen).size() == 12);
        assertEquals(List.of("评论2", "评论1"), shown(screen).subList(10, 12));

        switchTo(screen, R.id.title_new_comment);
        assertEquals("最新评论", ((TextView) screen.findViewById(R.id.tv_usual_activity_head)).getText().toString());
        TestSupport.waitUntil("newest page 1", () -> shown(screen).size() == 10);
        // The newest list starts again from page one (12, 11, 10 and so on) and ends with 1 after
        // page two.
        assertEquals(List.of("评论12", "评论11", "评论10"), shown(screen).subList(0, 3));
        ((View) screen.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        TestSupport.waitUntil("newest page 2", () -> shown(screen).size() == 12);
        assertEquals("评论1", shown(screen).get(11));

        // back from another screen (e.g. log-in): still the newest, from page 1
        controller.pause().resume();
        // Resuming reloads the newest list from its first page and resets paging, so the footer
        // then loads page two again rather than page three.
        TestSupport.waitUntil("newest page 1 again", () -> shown(screen).size() == 10);
        assertEquals(List.of("评论12", "评论11", "评论10"), shown(screen).subList(0, 3));
        ((View) screen.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        TestSupport.waitUntil("newest page 2 again", () -> shown(screen).size() == 12);
    }

    @Test
    public void emptyListsSayThereAreNoComments() {
        HotCommentMoreActivity screen = openFromArticle();
        // With no comments, each list announces it is empty with its own toast.
        TestSupport.waitForToast("暂无热门评论");
        switchTo(screen, R.id.title_new_comment);
        TestSupport.waitForToast("暂无最新评论");
        assertTrue(shown(screen).isEmpty());
    }

    @Test
    public void writesCommentThatJoinsTheListAndServerRefusesEmptyOne() {
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        HotCommentMoreActivity screen = openFromArticle();
        TestSupport.waitForToast("暂无热门评论");
        // The empty comment is sent, and the failure toast follows from the server's refusal.
        NewsDetailActivityTest.writeComment(screen, "");
        TestSupport.waitForToast("评论失败");
        NewsDetailActivityTest.writeComment(screen, "讲得好");
        TestSupport.waitForToast("评论成功");
        // The new comment joins the list, and the server keeps it, as the article's only comment,
        // under the signed-in user's uid.
        TestSupport.waitUntil("new comment", () -> shown(screen).contains("讲得好"));
        assertEquals(user.uid, server.articles.commentsOn(article).get(0).uid);
    }

    /** The row of the comment's content. */
    private static View row(HotCommentMoreActivity screen, String content) {
        // Climbs from the text's view to the direct child of the list, which is the whole row
        // holding the buttons and counts.
        View view = byText(screen.findViewById(R.id.lv_hot_comment), content);
        while (view.getParent() != screen.findViewById(R.id.lv_hot_comment)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void praisesOrTreadsCommentOnceWithItsGuards() {
        Articles.Comment liked = comment(server, article, author, "要点赞的", 1000);
        Articles.Comment disliked = comment(server, article, author, "要点踩的", 2000);
        HotCommentMoreActivity loggedOut = openFromArticle();
        TestSupport.waitUntil("list", () -> byText(loggedOut.getWindow().getDecorView(), "要点赞的") != null);
        // While logged out, praise brings up the log-in dialog instead of voting.
        row(loggedOut, "要点赞的").findViewById(R.id.cb_comment_zan).performClick();
        NewsDetailActivityTest.assertLoginDialogLeadsToLogin(loggedOut);

        Accounts.User user = TestSupport.signIn(server, "13800000001");
        // After signing in, a fresh screen is opened so that it loads in the signed-in state.
        HotCommentMoreActivity screen = openFromArticle();
        TestSupport.waitUntil("list", () -> byText(screen.getWindow().getDecorView(), "要点赞的") != null);
        View likedRow = row(screen, "要点赞的");
        // The first praise succeeds and shows a count of 1; a second tap cannot undo it, and tread
        // on the same row is refused.
        likedRow.findViewById(R.id.cb_comment_zan).performClick();
        TestSupport.waitForToast("点赞成功");
        assertEquals("1", ((TextView) likedRow.findViewById(R.id.tv_zan_num)).getText().toString());
        likedRow.findViewById(R.id.cb_comment_zan).performClick();
        assertEquals("不能取消赞", ShadowToast.getTextOfLatestToast());
        likedRow.findViewById(R.id.cb_comment_cai).performClick();
        assertEquals("您已点过赞，不能再点踩", ShadowToast.getTextOfLatestToast());

        View dislikedRow = row(screen, "要点踩的");
        // Tread mirrors praise: it succeeds once, cannot be undone, and blocks praise on the same
        // row.
        dislikedRow.findViewById(R.id.cb_comment_cai).performClick();
        TestSupport.waitForToast("点踩成功");
        assertEquals("1", ((TextView) dislikedRow.findViewById(R.id.tv_cai_num)).getText().toString());
        dislikedRow.findViewById(R.id.cb_comment_cai).performClick();
        assertEquals("不能取消踩", ShadowToast.getTextOfLatestToast());
        dislikedRow.findViewById(R.id.cb_comment_zan).performClick();
        assertEquals("您已点过踩，不能再点赞", ShadowToast.getTextOfLatestToast());

        // On the server each comment holds exactly one vote from this user, "0" for praise and "1"
        // for tread; the refused taps added nothing.
        assertEquals("0", liked.votes.get(user.uid));
        assertEquals("1", disliked.votes.get(user.uid));
        assertEquals(1, liked.votes.size());
        assertEquals(1, disliked.votes.size());
    }
}
