/*
 * Tests the ad screen that the splash screen opens when the server has ads. Each test reaches it
 * through the real splash flow via adIntent, then launches it with that intent. The tests check
 * that both ads load into the auto-scrolling pager and have their views counted on the server. A
 * tap on the visible ad opens its link in a browser, counts the click and stops the timed jump to
 * the main screen. Otherwise the main screen opens after about three seconds, or at once on skip.
 */
package com.landevik.wenjin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.TestSupport;
import com.landevik.wenjin.widget.auto_scroll_viewpager.AutoScrollViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class AdShowActivityTest {

    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** The intent the splash starts once it has the server's logincourse ads. */
    private static Intent adIntent() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for the splash screen's asynchronous ad fetch to start the next activity, then
        // requires that activity to be the ad screen.
        Intent next = TestSupport.waitForStarted(splash);
        assertEquals(AdShowActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static List<ImageView> pages(AdShowActivity screen) {
        AutoScrollViewPager pager = (AutoScrollViewPager) screen.findViewById(R.id.start_preview);
        List<ImageView> images = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only pages the pager currently has as child views are collected, so the list can be
            // shorter than the adapter count.
            images.add((ImageView) pager.getChildAt(i).findViewById(R.id.school_image));
        }
        return images;
    }

    /** The ad on screen: the page laid out where the pager is scrolled to. */
    private static ImageView shownAd(AdShowActivity screen) {
        AutoScrollViewPager pager = (AutoScrollViewPager) screen.findViewById(R.id.start_preview);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page is on screen when its left edge equals the pager's horizontal scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ImageView) pager.getChildAt(i).findViewById(R.id.school_image);
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** True once the ad's picture (120 px wide, the placeholder is 90) replaced the placeholder. */
    private static boolean pictureShown(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 120;
    }

    @Test
    public void showsTheAdsInThePagerAndCountsTheirViews() {
        AdShowActivity screen = TestSupport.launch(AdShowActivity.class, adIntent());

        AutoScrollViewPager pager = (AutoScrollViewPager) screen.findViewById(R.id.start_preview);
        // The stub server supplies two ads. Their pictures load asynchronously, and each of ads
        // "3" and "5" must be counted as viewed exactly once.
        assertEquals(2, pager.getAdapter().getCount());
        TestSupport.waitUntil("both ad pictures", () -> pages(screen).size() == 2
                && pictureShown(pages(screen).get(0)) && pictureShown(pages(screen).get(1)));
        TestSupport.waitUntil("views counted", () -> Integer.valueOf(1).equals(server.ads.shows.get("3"))
                && Integer.valueOf(1).equals(server.ads.shows.get("5")));
    }

    @Test
    public void tappingAnAdOpensItCountsTheClickAndStaysOffTheMainScreen() {
        AdShowActivity screen = TestSupport.launch(AdShowActivity.class, adIntent());

        shownAd(screen).performClick();

        // The visible ad is ad 3, opened with ACTION_VIEW on its link.
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.portal.example/ad/3.html", browser.getDataString());
        TestSupport.waitUntil("click counted", () -> Integer.valueOf(1).equals(server.ads.clicks.get("3")));
        // Idling four seconds, well past the three-second timeout, shows that after a click no
        // main screen is started and the ad screen stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void skipOrTimeOutOpensTheMainScreen() {
        AdShowActivity waited = TestSupport.launch(AdShowActivity.class, adIntent());
        // At 2.9 seconds nothing has started. At 3.1 seconds the main screen has, which places the
        // timeout between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(waited).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(WenJinMainActivity.class.getName(),
                shadowOf(waited).getNextStartedActivity().getComponent().getClassName());
        assertTrue(waited.isFinishing());

        AdShowActivity skipped = TestSupport.launch(AdShowActivity.class, adIntent());
        // Skip opens the main screen at once and finishes the ad screen.
        skipped.findViewById(R.id.start_skip).performClick();
        assertEquals(WenJinMainActivity.class.getName(),
                shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(skipped.isFinishing());
    }
}
