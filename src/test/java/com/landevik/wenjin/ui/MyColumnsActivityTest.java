/*
 * Robolectric tests for MyColumnsActivity, which lists a default channel's news followed by the
 * signed-in user's subscribed items, run against the stub server. Tests seed the default channel
 * either by writing its cached file directly or by storing its URL with
 * SharePreferences.setTimeLimit so the screen fetches it. Subscriptions are seeded in
 * server.columns.takes. Each test opens the screen with a notification-style intent, then taps or
 * swipes rows and checks the started activity, the toasts, the server data and the listed titles.
 * While logged out, the edit button only shows a login dialog.
 */
package com.landevik.wenjin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.TestSupport;
import com.landevik.wenjin.util.FileUtilCache;
import com.landevik.wenjin.util.SharePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Accounts;
import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class MyColumnsActivityTest {

    private static final String DEFAULT_URL = "http://appsource.news.example/appnews/tsxx/documents.xml";

    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** The screen as the notification opens it. */
    private static MyColumnsActivity open() {
        Intent intent = new Intent(TestSupport.context(), MyColumnsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return TestSupport.launch(MyColumnsActivity.class, intent);
    }

    private static List<String> titles(MyColumnsActivity screen) {
        // Collects each laid-out row's title in list order, skipping rows that lack a
        // tv_collect_title view.
        ListView list = screen.findViewById(R.id.lv_mine_columns);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_collect_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Touches the row with the title: a tap, or a swipe across it. */
    private static void touch(MyColumnsActivity screen, String title, boolean swipe) {
        ListView list = screen.findViewById(R.id.lv_mine_columns);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.tv_collect_title);
            if (text != null && title.equals(text.getText().toString())) {
                // Down at x=5, and up 100 ms later at the same spot for a tap or 5 px from the
                // right edge for a swipe across nearly the whole row. Both events share the down
                // time, so they form one gesture.
                long now = SystemClock.uptimeMillis();
                row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
                row.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP,
                        swipe ? row.getWidth() - 5 : 5, 5, 0));
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void showsDefaultAndSubscribedNewsOpensAndDeletesThem() throws Exception {
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        // Copies the served channel file into the app's cache under DEFAULT_DATA, so the default
        // news is already cached when the screen opens.
        FileUtilCache.writeSpecifyFile(TestSupport.context(), SplashActivity.DEFAULT_DATA, new String(
                Files.readAllBytes(new File(server.dataDir, "appnews/tsxx/documents.xml").toPath()), StandardCharsets.UTF_8));
        Map<String, Object> take = new LinkedHashMap<>();
        take.put("uid", "7");
        take.put("wcmnid", "1101");
        take.put("title", "小区加装电梯试点扩大");
        take.put("digest", "街道和社区正在落实。");
        take.put("url", "http://appsource.news.example/appnews/cs/ms/1101.xml");
        // Wrapped in an ArrayList because deleting the item empties this list on the server, which
        // a fixed-size Arrays.asList would reject.
        server.columns.takes.put(user.uid, new ArrayList<>(Arrays.asList(take)));

        MyColumnsActivity screen = open();
        List<String> all = Arrays.asList("海河沿岸新添十座口袋公园", "地铁五号线南段试运行", "小区加装电梯试点扩大");
        TestSupport.waitUntil("the news", () -> titles(screen).equals(all));

        touch(screen, "小区加装电梯试点扩大", false);
        Intent article = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://appsource.news.example/appnews/cs/ms/1101.xml", article.getStringExtra("url"));
        // The item's wcmnid, not its uid, is passed as the id extra.
        assertEquals("1101", article.getStringExtra("id"));

        // A swipe on a default row is refused with a toast. A swipe on the subscribed row deletes
        // it on the server and then from the list, leaving the two defaults.
        touch(screen, "海河沿岸新添十座口袋公园", true);
        TestSupport.waitForToast("默认数据无法删除");
        touch(screen, "小区加装电梯试点扩大", true);
        TestSupport.waitForToast("删除成功");
        assertTrue(server.columns.takes.get(user.uid).isEmpty());
        TestSupport.waitUntil("the row gone", () -> titles(screen).equals(all.subList(0, 2)));
    }

    @Test
    public void loggedOutFetchesTheDefaultChannelAndEditAsksToLogIn() {
        // Stores the default channel's URL with no cached file, so the screen must download the
        // channel and then cache it, which includes item 1002.
        SharePreferences.setTimeLimit(SplashActivity.DEFAULT_URL, TestSupport.context(), SplashActivity.DEFAULT_URL, DEFAULT_URL);

        MyColumnsActivity screen = open();
        TestSupport.waitUntil("the default news",
                () -> titles(screen).equals(Arrays.asList("海河沿岸新添十座口袋公园", "地铁五号线南段试运行")));
        assertTrue(FileUtilCache.readSpecifyFile(screen, SplashActivity.DEFAULT_DATA).contains("<id>1002</id>"));

        screen.findViewById(R.id.btn_clear).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请先登录", ((TextView) dialog.findViewById(R.id.tv_groupname)).getText().toString());
        // While logged out, no edit screen is started; only the login dialog is shown.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theDefaultNewsShowOnceWhenTheNotificationReopensTheScreenWithoutTheirCache() throws Exception {
        TestSupport.signIn(server, "13800000001");
        SharePreferences.setTimeLimit(SplashActivity.DEFAULT_URL, TestSupport.context(), SplashActivity.DEFAULT_URL, DEFAULT_URL);
        List<String> defaults = Arrays.asList("海河沿岸新添十座口袋公园", "地铁五号线南段试运行");
        Intent intent = new Intent(TestSupport.context(), MyColumnsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityController<MyColumnsActivity> controller = Robolectric.buildActivity(MyColumnsActivity.class, intent).setup();
        MyColumnsActivity screen = controller.get();
        TestSupport.waitUntil("the default news", () -> titles(screen).equals(defaults));

        // singleTop: onNewIntent and onResume each ask for the news; each answer fetches the uncached default channel
        TestSupport.context().deleteFile(SplashActivity.DEFAULT_DATA);
        controller.pause().newIntent(intent).resume();
        TestSupport.waitUntil("the default channel fetched",
                () -> FileUtilCache.readSpecifyFile(screen, SplashActivity.DEFAULT_DATA) != null);
        // Once the cache file reappears, the sleep and the 100 ms idle let the second answer
        // arrive as well, so a duplicated pair of defaults would show up before the assertion.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(defaults, titles(screen));
    }
}
