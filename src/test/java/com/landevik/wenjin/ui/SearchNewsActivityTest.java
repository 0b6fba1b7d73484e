/*
 * Checks the search screen and its result list against the stub server's canned data. search
 * launches the screen, optionally switches it to author mode, types the words and presses the
 * search button. results then expects the search screen to finish and hand off to the result
 * screen, which is launched from that intent. Each test waits until the list fills, then compares
 * row texts and the intents that rows start with what the stub server holds.
 */
package com.landevik.wenjin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class SearchNewsActivityTest {

    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** Types the words into the search screen (author search when byAuthor), presses 搜索, returns the screen. */
    private static SearchNewsActivity search(Intent intent, String words, boolean byAuthor) {
        SearchNewsActivity search = TestSupport.launch(SearchNewsActivity.class, intent);
        EditText input = search.findViewById(R.id.edit_input_search);
        if (byAuthor) {
            // The slide button switches to author search, and the hint is what shows that the
            // switch happened.
            search.findViewById(R.id.slid_btn).performClick();
            assertEquals("搜索新闻作者", input.getHint().toString());
        }
        input.setText(words);
        clickSearch(search);
        return search;
    }

    /**
     * A bare intent without extras, for tests where the entry point does not matter.
     */
    private static Intent plain() {
        return new Intent(TestSupport.context(), SearchNewsActivity.class);
    }

    /** The intent the main screen's head-bar button 搜索 sends. */
    private static Intent fromMainScreen() {
        // Finds the button by its text 搜索 anywhere in the window and clicks the first match. It
        // then checks that the started intent targets the search screen.
        WenJinMainActivity main = TestSupport.launch(WenJinMainActivity.class, new Intent(TestSupport.context(), WenJinMainActivity.class));
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, "搜索", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchNewsActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void clickSearch(SearchNewsActivity search) {
        // The search button is reached as the last child of the input field's parent bar, so
        // reordering that bar breaks this helper.
        ViewGroup bar = (ViewGroup) search.findViewById(R.id.edit_input_search).getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
    }

    private SearchNewsResultActivity results(SearchNewsActivity search) {
        // The search screen must be finishing when it opens the results, so back does not return
        // to it.
        Intent next = TestSupport.waitForStarted(search);
        assertEquals(SearchNewsResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(search.isFinishing());
        return TestSupport.launch(SearchNewsResultActivity.class, next);
    }

    /**
     * Every shown text of each visible row is collected, so the list size counts texts rather than
     * rows.
     */
    private static List<String> rows(SearchNewsResultActivity result) {
        return TestSupport.visibleTexts(result.findViewById(R.id.list_search_content));
    }

    @Test
    public void titleOrTextSearchListsArticlesAndGalleriesAndOpensThem() {
        SearchNewsResultActivity result = results(search(fromMainScreen(), "海河", false));
        ListView list = result.findViewById(R.id.list_search_content);
        TestSupport.waitUntil("results", () -> list.getChildCount() > 0);

        List<String> rows = rows(result);
        // Six texts, not six rows: a row adds more than its title.
        assertEquals(6, rows.size());
        assertTrue(rows.containsAll(Arrays.asList("海河沿岸新添十座口袋公园", "海河夜景", "海河龙舟赛精彩纷呈", "2016-07-08")));

        // A gallery row opens the gallery detail screen and an article row opens the news detail
        // screen; both receive the item's url and id as extras.
        Intent gallery = open(result, "海河夜景");
        assertEquals(ZutuDetailActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("http://appsource.news.example/appnews/zutu/3001.xml", gallery.getStringExtra("url"));
        assertEquals("3001", gallery.getStringExtra("id"));

        Intent article = open(result, "海河沿岸新添十座口袋公园");
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://appsource.news.example/appnews/sy/1001.xml", article.getStringExtra("url"));
        assertEquals("1001", article.getStringExtra("id"));
    }

    /** Taps the result row with the title and returns the intent it starts. */
    private static Intent open(SearchNewsResultActivity result, String title) {
        ListView list = result.findViewById(R.id.list_search_content);
        // Only rows currently laid out are searched, so the title must be on screen; the position
        // and id passed to the click are both the child index.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.visibleTexts(list.getChildAt(i)).contains(title)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return shadowOf(result).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void authorSearchFindsTheAuthorsItemsOnly() {
        // Author mode returns only this author's item: its title and the one other text of its
        // row, in that order.
        SearchNewsResultActivity result = results(search(plain(), "摄影部", true));
        ListView list = result.findViewById(R.id.list_search_content);
        TestSupport.waitUntil("results", () -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("海河夜景", "2016-07-08"), rows(result));
    }

    @Test
    public void emptyInputAsksForWordsAndNoHitSaysSo() {
        SearchNewsActivity search = TestSupport.launch(SearchNewsActivity.class, plain());
        ((EditText) search.findViewById(R.id.edit_input_search)).setText("  ");
        clickSearch(search);
        TestSupport.waitForToast("请输入搜索内容");
        assertNull(shadowOf(search).getNextStartedActivity());

        // A search with no hits still opens the result screen, which shows a toast and leaves its
        // adapter empty.
        SearchNewsResultActivity result = results(search(plain(), "火星探测", false));
        TestSupport.waitForToast("暂无搜索结果");
        assertEquals(0, ((ListView) result.findViewById(R.id.list_search_content)).getCount());
    }
}
