/*
 * Robolectric tests for LifeServerActivity, run against a stub news server that is started before
 * each test and stopped after it. The first test waits for the services grid to hold four cells
 * and checks their labels. It then clicks one cell and expects NewsOutShowActivity to start with
 * that service's page in the "url" extra. The second test stops the server first and expects a
 * toast asking the user to check the network.
 */
package com.landevik.wenjin.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class LifeServerActivityTest {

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
    public void showsTheServersGridAndOpensAService() {
        LifeServerActivity activity = TestSupport.launch(LifeServerActivity.class, new Intent());
        GridView grid = (GridView) activity.findViewById(R.id.gv_life_server);
        TestSupport.waitUntil("the grid", () -> grid.getChildCount() == 4);
        assertEquals(Arrays.asList("天气查询", "公交查询", "违章查询", "水电缴费"), TestSupport.visibleTexts(grid));

        // Index 1 is the second cell, 公交查询, so the started screen must carry its bus page.
        grid.getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsOutShowActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://server.example/lifeserve/bus.html", open.getStringExtra("url"));
    }

    @Test
    public void offlineAsksToCheckTheNetwork() {
        server.stop();
        TestSupport.launch(LifeServerActivity.class, new Intent());
        TestSupport.waitForToast("请检查网络");
    }
}
