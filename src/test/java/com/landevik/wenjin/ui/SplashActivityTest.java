/*
 * Exercises the splash screen's start-up work, either against the stub server or in offline mode.
 * One test seeds preferences, a cached page row and an image folder, then expects the first launch
 * to reset or delete them and a second launch to leave a new stamp alone. Other tests check what
 * an online start stores (base data, the default channel file, preference urls, ads) before it
 * moves to the main screen. The rest check the fixed delay used offline and that back is
 * swallowed.
 */
package com.landevik.wenjin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.landevik.wenjin.TestSupport;
import com.landevik.wenjin.control.MeApplication;
import com.landevik.wenjin.dao.NewsManage;
import com.landevik.wenjin.entity.AdBean;
import com.landevik.wenjin.entity.NewsItemShowCommonBean;
import com.landevik.wenjin.entity.WcmBasicData;
import com.landevik.wenjin.util.FileUtilCache;
import com.landevik.wenjin.util.SharePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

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
     * Data access over the application's own SQL helper, so reads see what the screen stored.
     */
    private NewsManage manage() {
        return NewsManage.getManage(MeApplication.getMeApplication().getSQLHelper());
    }

    @Test
    public void firstRunResetsChannelStampsAndClearsOldCachesOnlyOnce() throws Exception {
        Context context = TestSupport.context();
        // Non-zero stamps that the first run must reset to 0.
        SharePreferences.setTimeLimit("city_limit", context, "cityChannal", "20160701");
        SharePreferences.setTimeLimit("foot_limit", context, "footChannal", "20160701");
        NewsItemShowCommonBean page = new NewsItemShowCommonBean();
        page.setId("7");
        // A cached page under one key, which the first run must delete.
        manage().saveNewsToDB(Collections.singletonList(page), "city_1myCountPage_1");
        // An image folder on external storage, which the first run must remove along with its
        // contents.
        File oldImages = new File(Environment.getExternalStorageDirectory(), "wenjin_news");
        oldImages.mkdirs();
        new File(oldImages, "a.png").createNewFile();
        // Offline mode limits this test to the first-run work.
        TestSupport.offline();

        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals("0", SharePreferences.getTimeLimit("city_limit", context, "cityChannal", "").toString());
        assertEquals("0", SharePreferences.getTimeLimit("foot_limit", context, "footChannal", "").toString());
        assertNull(manage().getNewsFromDB("city_1myCountPage_1"));
        assertFalse(oldImages.exists());

        // A second launch must keep a stamp set after the first, which shows the reset runs only
        // once.
        SharePreferences.setTimeLimit("city_limit", context, "cityChannal", "20160702");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("20160702", SharePreferences.getTimeLimit("city_limit", context, "cityChannal", "").toString());
    }

    @Test
    public void onlineDownloadsConfigurationDefaultChannelAndAdsThenOpensMainScreen() {
        // Drops the stub's ads for the logincourse location; the index ad list checked below then
        // holds two entries.
        server.ads.ads.removeIf(ad -> "logincourse".equals(ad.get("adlocation")));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Waits for the started activity, because the hand-off comes only after the downloads.
        Intent next = TestSupport.waitForStarted(splash);
        assertEquals(WenJinMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        WcmBasicData base = manage().getBaseDataFromDB(SplashActivity.BASE_DATA);
        assertEquals("http://appsource.news.example/appnews/tsxx/documents.xml", base.getNotifyurl());
        assertEquals("http://appsource.news.example/mobilesearch/mobilesearch.jsp", base.getSearchurl());
        Context context = TestSupport.context();
        assertTrue(FileUtilCache.readSpecifyFile(context, SplashActivity.DEFAULT_DATA).contains("<id>1001</id>"));
        // The notify url is stored twice: in the base data and as the default-url preference.
        assertEquals(base.getNotifyurl(), SharePreferences.getTimeLimit(SplashActivity.DEFAULT_URL, context,
                SplashActivity.DEFAULT_URL, "").toString());
        assertEquals("http://appsource.news.example/appnews/tsxx/lmt.txt", SharePreferences.getTimeLimit(
                SplashActivity.DEFAULT_REFRESH_TIME_URL, context, SplashActivity.DEFAULT_REFRESH_TIME_URL, "").toString());
        List<AdBean> ads = manage().getAdFromDB(SplashActivity.AD_INDEX);
        assertEquals(2, ads.size());
        assertEquals("appnews/img/ad1.png", ads.get(0).getPictureurl());
        // The online start must also have started a service.
        assertNotNull(shadowOf(splash).getNextStartedService());
    }

    @Test
    public void offlineWaitsThreeSecondsThenOpensMainScreen() {
        TestSupport.offline();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // At 2900 ms nothing has started; after 200 ms more (3100 in total) the main screen has,
        // which places the delay between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(WenJinMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backKeyDoesNothing() {
        TestSupport.offline();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Back returns true, meaning the event was consumed, and the screen keeps running.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());
    }
}
