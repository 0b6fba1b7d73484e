/*
 * Tests the main screen's foot tabs and side menu against the stub server. open launches the
 * screen and waits for the home tab. shown reads the fragment manager's added list to find the
 * single visible tab in the content frame, and view searches the whole window because the side
 * menu sits outside the content. The tests switch tabs and check each tab's url argument, toggle
 * location and night mode and check preferences, skins and broadcasts, clear caches, and check for
 * updates.
 */
package com.landevik.wenjin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.TestSupport;
import com.landevik.wenjin.control.MeApplication;
import com.landevik.wenjin.dao.NewsManage;
import com.landevik.wenjin.entity.NewsItemShowCommonBean;
import com.landevik.wenjin.entity.UpdateVersionBean;
import com.landevik.wenjin.fragment.FragmentMainActivityCityThing;
import com.landevik.wenjin.fragment.FragmentMainActivityCulture;
import com.landevik.wenjin.fragment.FragmentMainActivityHappyLife;
import com.landevik.wenjin.fragment.FragmentMainActivityIndex;
import com.landevik.wenjin.fragment.FragmentMainActivityMine;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.SkinSettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class WenJinMainActivityTest {

    private NewsServer server;
    /**
     * Set by open; every helper below reads it, so open must run first in each test.
     */
    private WenJinMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    private void open() {
        main = TestSupport.launch(WenJinMainActivity.class, new Intent());
        // The home tab is awaited because it is not shown the moment launch returns.
        TestSupport.waitUntil("the home tab", () -> shown() instanceof FragmentMainActivityIndex);
    }

    /** The one tab the user sees (the tabs' pagers add their pages to the same manager). */
    private Fragment shown() {
        // Only fragments in the content frame count, and a second match fails the test rather than
        // picking one.
        Fragment seen = null;
        // support-v4 r7 lists its added fragments only in this field
        List<Fragment> fragments = ReflectionHelpers.getField(main.getSupportFragmentManager(), "mAdded");
        // A null list is treated as empty, so shown returns null while nothing has been added.
        for (Fragment fragment : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
            if (fragment != null && fragment.getId() == R.id.frame_main_activity_content && fragment.isVisible()
                    && fragment.getView().isShown()) {
                assertNull("two tabs shown", seen);
                seen = fragment;
            }
        }
        return seen;
    }

    /** Views of the window: the side menu is part of it, not of the content. */
    private View view(int id) {
        return main.getWindow().getDecorView().findViewById(id);
    }

    private void openMenu() {
        ArrayList<View> found = new ArrayList<>();
        // Finds the button by its text 菜单 and clicks the first match; the menu panel must then be
        // visible.
        main.getWindow().getDecorView().findViewsWithText(found, "菜单", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertTrue(view(R.id.liner_sideslip_change).isShown());
    }

    private Intent lastBroadcast() {
        // Reads the application's shadow, so this returns the most recent broadcast recorded
        // there; an empty list throws.
        List<Intent> sent = shadowOf(MeApplication.getMeApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * Works only for plain color backgrounds; any other drawable throws a ClassCastException.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void opensOnHomeTabAndEachFootTabShowsItsTab() {
        open();
        assertEquals(R.id.radio_main_foot_index,
                ((RadioGroup) main.findViewById(R.id.radiogroup_main_foot)).getCheckedRadioButtonId());
        assertEquals("http://appsource.news.example/appnews/", shown().getArguments().getString("url"));

        // Parallel arrays: each tap waits for the matching tab class and then checks its url
        // argument, which is null for the mine tab. Index comes last, so the loop ends back home.
        int[] radios = {R.id.radio_main_foot_citything, R.id.radio_main_foot_happylift,
                R.id.radio_main_foot_culture, R.id.radio_main_foot_mine, R.id.radio_main_foot_index};
        Class<?>[] tabs = {FragmentMainActivityCityThing.class, FragmentMainActivityHappyLife.class,
                FragmentMainActivityCulture.class, FragmentMainActivityMine.class, FragmentMainActivityIndex.class};
        String[] urls = {"http://appsource.news.example/appnews/cs/", "http://appsource.news.example/appnews/lh/",
                "http://appsource.news.example/appnews/wh/", null, "http://appsource.news.example/appnews/"};
        for (int i = 0; i < radios.length; i++) {
            main.findViewById(radios[i]).performClick();
            Class<?> tab = tabs[i];
            TestSupport.waitUntil(tab.getSimpleName(), () -> tab.isInstance(shown()));
            assertEquals(urls[i], shown().getArguments().getString("url"));
        }
    }

    @Test
    public void sideMenuOpensItsLocationSwitchTogglesThePrefAndTells() {
        open();
        assertFalse(view(R.id.liner_sideslip_change).isShown());
        openMenu();

        TextView state = (TextView) view(R.id.text_switch_side_location);
        // Location starts off; two taps turn it on and then off again.
        assertEquals("关", state.getText().toString());
        for (boolean on : new boolean[]{true, false}) {
            view(R.id.layout_location).performClick();
            assertEquals(on ? "开" : "关", state.getText().toString());
            // The preference holds the text true or false. The extra's default is the opposite of
            // the expected value, so a missing extra fails the check.
            assertEquals(String.valueOf(on), SharePreferences.getLocationState(main, "locationState", "0"));
            Intent sent = lastBroadcast();
            assertEquals("LocationState", sent.getAction());
            assertEquals(on, sent.getBooleanExtra("LocationState", !on));
        }
    }

    @Test
    public void nightModeSwitchesSkinOfMainScreenAndOfScreensOpenedAfter() {
        open();
        openMenu();
        int night = main.getResources().getColor(R.color.night_content);
        int day = main.getResources().getColor(R.color.white);
        assertEquals(day, background(main.findViewById(R.id.linear_main_activity)));
        // The tab root is the list's parent; its first row is awaited before any colors are
        // compared.
        View tab = (View) shown().getView().findViewById(R.id.list_frag_index).getParent();
        TestSupport.waitUntil("the home rows", () -> tab.findViewById(R.id.text_layout_item_index_content) != null);
        TextView row = tab.findViewById(R.id.text_layout_item_index_content);
        assertEquals(day, background(tab));

        // In night mode the main and tab backgrounds and the row and head-title colors switch, the
        // skin type becomes 1, a night broadcast is sent, and the menu entry offers 日间模式.
        view(R.id.layout_night_model).performClick();
        TestSupport.waitUntil("night skin", () -> background(main.findViewById(R.id.linear_main_activity)) == night);
        assertEquals(night, background(tab));
        assertEquals(main.getResources().getColor(R.color.night_text_title), row.getCurrentTextColor());
        assertEquals(1, new SkinSettingManager(main).getSkinType());
        assertEquals("night", lastBroadcast().getAction());
        assertEquals("日间模式", ((TextView) view(R.id.text_side_nightmode)).getText().toString());
        assertEquals(main.getResources().getColor(R.color.night_text_title),
                ((TextView) main.findViewById(R.id.main_head_title)).getCurrentTextColor());

        UpdateVersionBean bean = new UpdateVersionBean();
        // Screens launched afterwards must start in night colors already: here an update screen
        // with an empty bean and a new main screen.
        CheckVersionActivity later = TestSupport.launch(CheckVersionActivity.class,
                new Intent().putExtra("updateBean", bean));
        assertEquals(night, background(((ViewGroup) later.findViewById(android.R.id.content)).getChildAt(0)));
        WenJinMainActivity nextMain = TestSupport.launch(WenJinMainActivity.class, new Intent());
        assertEquals(night, background(nextMain.findViewById(R.id.linear_main_activity)));

        // A second tap restores day colors, skin type 0 and the 夜间模式 label.
        view(R.id.layout_night_model).performClick();
        TestSupport.waitUntil("day skin", () -> background(main.findViewById(R.id.linear_main_activity)) == day);
        assertEquals(day, background(tab));
        assertEquals(main.getResources().getColor(R.color.black), row.getCurrentTextColor());
        assertEquals(0, new SkinSettingManager(main).getSkinType());
        assertEquals("夜间模式", ((TextView) view(R.id.text_side_nightmode)).getText().toString());
    }

    @Test
    public void clearCacheDeletesPageCachesAndImages() throws Exception {
        NewsManage manage = NewsManage.getManage(MeApplication.getMeApplication().getSQLHelper());
        // Seeds a cached page row and an image file before opening, so the clear must remove both.
        NewsItemShowCommonBean page = new NewsItemShowCommonBean();
        page.setId("7");
        manage.saveNewsToDB(Collections.singletonList(page), "city_1myCountPage_1");
        File images = new File(Environment.getExternalStorageDirectory(), "wenjin_news");
        images.mkdirs();
        new File(images, "a.png").createNewFile();
        open();
        openMenu();

        view(R.id.layout_clear_cache).performClick();

        TestSupport.waitForToast("清除成功");
        assertNull(manage.getNewsFromDB("city_1myCountPage_1"));
        assertFalse(images.exists());
    }

    @Test
    public void checkUpdateOpensNewerVersionOrSaysLatest() {
        open();
        openMenu();

        view(R.id.version).performClick();
        Intent started = TestSupport.waitForStarted(main);
        assertEquals(CheckVersionActivity.class.getName(), started.getComponent().getClassName());
        CheckVersionActivity check = TestSupport.launch(CheckVersionActivity.class, started);
        List<String> texts = TestSupport.visibleTexts(check.getWindow().getDecorView());
        // Passing texts.toString() as the message lists every visible text when the match fails.
        assertTrue(texts.toString(), texts.contains("版本号：1.1      大小：4.7MB"));
        assertTrue(texts.toString(), texts.contains("1. 新增夜间模式\n2. 修复已知问题"));
        ArrayList<View> button = new ArrayList<>();
        check.getWindow().getDecorView().findViewsWithText(button, "立即更新", View.FIND_VIEWS_WITH_TEXT);
        // The update button starts a view intent for the apk url.
        button.get(0).performClick();
        Intent browser = shadowOf(check).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://appsource.news.example/appnews/apk/wenjin-1.1.apk", browser.getDataString());

        // Once the 1.1 edition is removed the server has nothing newer. The toast is reset so the
        // wait sees only a fresh toast, and no screen may be started.
        server.versions.editions.removeIf(e -> "1.1".equals(e.get("appkey")));
        ShadowToast.reset();
        view(R.id.version).performClick();
        TestSupport.waitForToast("已是最新版本");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void updateButtonWithoutDownloadUrlAsksToCheckIt() {
        // An update bean with a version but no download url: the button shows a toast and starts
        // nothing.
        UpdateVersionBean bean = new UpdateVersionBean();
        bean.setAppkey("1.2");
        CheckVersionActivity check = TestSupport.launch(CheckVersionActivity.class,
                new Intent().putExtra("updateBean", bean));
        assertTrue(TestSupport.visibleTexts(check.getWindow().getDecorView()).contains("版本号：1.2      大小：4.7MB"));
        ArrayList<View> button = new ArrayList<>();
        check.getWindow().getDecorView().findViewsWithText(button, "立即更新", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        assertEquals("请检查下载地址", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(check).getNextStartedActivity());
    }
}
