/*
 * Robolectric tests for MyColumnsEditActivity, where a signed-in user moves channels between an
 * all-channels grid and their own grid, run against the stub server.
 * MyColumnsServiceTest.runService first caches the channel files, and the user's subscriptions are
 * seeded in server.columns.columns as maps built by column. Tests tap grid cells and then check
 * both grids, the server's stored column ids and the myColumns preference. They also cover a
 * refused addition and an addition made after the user's channels failed to load.
 */
package com.landevik.wenjin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.TestSupport;
import com.landevik.wenjin.service.MyColumnsService;
import com.landevik.wenjin.service.MyColumnsServiceTest;
import com.landevik.wenjin.util.SharePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Accounts;
import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class MyColumnsEditActivityTest {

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
     * Builds one subscription record whose id and columnId are both the given number;
     * serverColumnIds reads back only columnId.
     */
    private static Map<String, Object> column(int columnId, String name) {
        Map<String, Object> column = new LinkedHashMap<>();
        column.put("id", columnId);
        column.put("createtime", 0L);
        column.put("columnId", columnId);
        column.put("columnName", name);
        column.put("status", 1);
        return column;
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each cell's texts are appended in order, so with one text per cell an index here
            // equals the cell position that tap uses.
            names.addAll(TestSupport.visibleTexts(grid.getChildAt(i)));
        }
        return names;
    }

    private static void tap(GridView grid, String name) {
        // A name that is not shown gives position -1 and a null child view.
        int position = names(grid).indexOf(name);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private List<Object> serverColumnIds(Accounts.User user) {
        List<Object> ids = new ArrayList<>();
        // Throws NullPointerException if the server holds no column list for this user.
        for (Map<String, Object> column : server.columns.columns.get(user.uid)) {
            ids.add(column.get("columnId"));
        }
        return ids;
    }

    @Test
    public void editAddsAndRemovesChannelsSavesThemAndStartsTheService() {
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        MyColumnsServiceTest.runService(); // caches the channel files
        // 民生, and a channel the channel files no longer have
        server.columns.columns.put(user.uid, new ArrayList<>(Arrays.asList(column(102, "民生"), column(999, "旧栏目"))));

        MyColumnsActivity mine = TestSupport.launch(MyColumnsActivity.class,
                new Intent(TestSupport.context(), MyColumnsActivity.class));
        mine.findViewById(R.id.btn_clear).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(MyColumnsEditActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MyColumnsEditActivity> controller = Robolectric.buildActivity(MyColumnsEditActivity.class, next).setup();
        MyColumnsEditActivity edit = controller.get();
        GridView own = edit.findViewById(R.id.gv_my_columns);
        GridView all = edit.findViewById(R.id.gv_my_columns_edit_all);

        TestSupport.waitUntil("my channels", () -> names(own).equals(Arrays.asList("民生")));
        // Loading my channels also deletes on the server column 999, which the cached channel
        // files lack, leaving only 102.
        TestSupport.waitUntil("the stale channel dropped", () -> serverColumnIds(user).equals(Arrays.asList(102)));
        assertEquals(Arrays.asList("要闻", "交通", "教育", "体育", "美食", "旅游", "健康", "戏台", "读书"), names(all));
        // myColumns lists each subscribed columnId followed by a comma: adding 103 gives 102,103,
        // and then removing 102 leaves 103,.
        assertEquals("102,", SharePreferences.get(edit, "myColumns", ""));

        tap(all, "交通");
        TestSupport.waitUntil("交通 added", () -> names(own).equals(Arrays.asList("民生", "交通")));
        assertEquals(Arrays.asList(102, 103), serverColumnIds(user));
        assertTrue(!names(all).contains("交通"));
        assertEquals("102,103,", SharePreferences.get(edit, "myColumns", ""));

        tap(own, "民生");
        TestSupport.waitUntil("民生 removed", () -> names(own).equals(Arrays.asList("交通")));
        assertEquals(Arrays.asList(103), serverColumnIds(user));
        assertTrue(names(all).contains("民生"));
        assertEquals("103,", SharePreferences.get(edit, "myColumns", ""));

        // Pausing the edit screen must start MyColumnsService.
        controller.pause();
        assertEquals(MyColumnsService.class.getName(), shadowOf(edit).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aRefusedAdditionShowsTheServersWordAndChangesNothing() {
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        MyColumnsServiceTest.runService();
        MyColumnsEditActivity edit = TestSupport.launch(MyColumnsEditActivity.class,
                new Intent(TestSupport.context(), MyColumnsEditActivity.class));
        GridView all = edit.findViewById(R.id.gv_my_columns_edit_all);
        // Ten channels with none owned; the first test sees nine because the all grid leaves out
        // the owned 民生.
        TestSupport.waitUntil("all channels", () -> names(all).size() == 10);

        // subscribed meanwhile on another device
        server.columns.columns.put(user.uid, new ArrayList<>(Arrays.asList(column(101, "要闻"))));
        tap(all, "要闻");
        TestSupport.waitForToast("该栏目已订阅");
        assertTrue(names(edit.findViewById(R.id.gv_my_columns)).isEmpty());
        assertEquals(10, names(all).size());
    }

    @Test
    public void anAdditionAfterMyChannelsFailedToLoadJoinsMyChannels() throws Exception {
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        MyColumnsServiceTest.runService();
        // Port 0 binds a free port that closes again when the try block ends, so pointing
        // http.proxyPort at it makes the load of my channels fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        MyColumnsEditActivity edit = TestSupport.launch(MyColumnsEditActivity.class,
                new Intent(TestSupport.context(), MyColumnsEditActivity.class));
        GridView all = edit.findViewById(R.id.gv_my_columns_edit_all);
        TestSupport.waitUntil("all channels", () -> names(all).size() == 10);

        // With the proxy pointed back at the stub, the addition succeeds and must join my channels
        // even though that list never loaded.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        tap(all, "交通");
        TestSupport.waitUntil("交通 added", () -> names(edit.findViewById(R.id.gv_my_columns)).equals(Arrays.asList("交通")));
        assertEquals(Arrays.asList(103), serverColumnIds(user));
    }
}
