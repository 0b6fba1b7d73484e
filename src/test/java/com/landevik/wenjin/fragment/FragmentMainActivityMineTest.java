/*
 * Tests the main screen's 我的 tab against a server that TestSupport starts fresh for each test.
 * Logged out, the tab offers log-in and register and sends collects and comments to LoginActivity;
 * logged in, it shows nickname, avatar, sign days and city. A profile answer that arrives after
 * the screen is destroyed still lands in SharePreferences, and the side menu's location switch
 * shows or hides the city. Each test except the profile one reaches the tab through mineTab, which
 * waits for the foot tabs before clicking.
 */
package com.landevik.wenjin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.TestSupport;
import com.landevik.wenjin.ui.LoginActivity;
import com.landevik.wenjin.ui.RegisterActivity;
import com.landevik.wenjin.ui.WenJinMainActivity;
import com.landevik.wenjin.util.SharePreferences;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.Accounts;
import stubserver.NewsServer;

/** The main screen's foot tab 我的. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMainActivityMineTest {

    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
        // Clears the city the logged-in test sets, so the next test finds none.
        System.clearProperty("baidu.location.city");
    }

    /**
     * Clicking the mine radio before waitForFootTabs would act on tabs not yet working; the tab
     * counts as shown once R.id.sign exists in the view tree.
     */
    private static WenJinMainActivity mineTab() {
        WenJinMainActivity main = Robolectric.buildActivity(WenJinMainActivity.class).setup().get();
        TestSupport.waitForFootTabs(main);
        main.findViewById(R.id.radio_main_foot_mine).performClick();
        TestSupport.waitUntil("the mine tab", () -> main.findViewById(R.id.sign) != null);
        return main;
    }

    private static String text(WenJinMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each call reads the next
     * start after the previous one.
     */
    private static String started(WenJinMainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutOffersLogInAndRegisterAndSendsCollectsAndCommentsToLogIn() {
        WenJinMainActivity main = mineTab();

        TestSupport.waitUntil("the sign hint", () -> "点击登录,将自动签到".equals(text(main, R.id.sign)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lin_login_register).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.author_name).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_location).getVisibility());
        main.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
        main.findViewById(R.id.tv_register).performClick();
        assertEquals(RegisterActivity.class.getName(), started(main));

        // Both entries toast the same hint and start LoginActivity; each click's intent is read
        // off before the next click.
        for (int entry : new int[] {R.id.rela_mine_collect, R.id.rela_mine_comment}) {
            main.findViewById(entry).performClick();
            TestSupport.waitForToast("您尚未登录，请登录");
            assertEquals(LoginActivity.class.getName(), started(main));
        }
    }

    @Test
    public void loggedInShowsNicknameAvatarSignDaysAndCity() {
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        // A sign day recorded for yesterday, together with today's sign-in, is expected to make
        // two consecutive days, hence 您已连续签到2天.
        server.accounts.signDays.computeIfAbsent(user.uid, k -> ConcurrentHashMap.newKeySet())
                .add(LocalDate.now().minusDays(1));
        // The city shows only with the location state "true"; it is fed through the
        // baidu.location.city property, and 天津市 is expected to show as 天津.
        SharePreferences.setLocationState(TestSupport.context(), "locationState", "true");
        System.setProperty("baidu.location.city", "天津市");

        WenJinMainActivity main = mineTab();

        TestSupport.waitUntil("the sign days", () -> "您已连续签到2天".equals(text(main, R.id.sign)));
        TestSupport.waitUntil("the nickname", () -> "读者1".equals(text(main, R.id.author_name)));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.lin_login_register).getVisibility());
        TestSupport.waitUntil("the avatar", () -> ((ImageView) main.findViewById(R.id.author_head)).getDrawable()
                instanceof CircleBitmapDisplayer.CircleDrawable);
        TestSupport.waitUntil("the city", () -> "天津".equals(text(main, R.id.tv_location)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_location).getVisibility());
    }

    @Test
    public void profileAnsweredAfterTheScreenIsLeftIsStillSaved() {
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        user.nickName = "问津读者";
        ActivityController<WenJinMainActivity> screen = Robolectric.buildActivity(WenJinMainActivity.class).setup();
        WenJinMainActivity main = screen.get();
        TestSupport.waitForFootTabs(main);
        main.findViewById(R.id.radio_main_foot_mine).performClick();
        // the tab opens and asks for the profile; the screen is left before the answer is handled
        main.getSupportFragmentManager().executePendingTransactions();
        screen.pause().stop().destroy();
        TestSupport.waitUntil("the saved nickname", () -> "问津读者".equals(
                SharePreferences.getUserName(TestSupport.context(), "userName", "").toString()));
    }

    @Test
    public void sideMenuSwitchHidesAndShowsTheCityWithBeijingWhenNoneIsFound() {
        WenJinMainActivity main = mineTab();
        View tvLocation = main.findViewById(R.id.tv_location);

        // No city is set in this test, so turning the switch on shows the fallback 北京; a second
        // click turns it off, hides the view and stores "false".
        main.findViewById(R.id.layout_location).performClick();
        TestSupport.waitUntil("the fallback city", () -> "北京".equals(text(main, R.id.tv_location)));
        assertEquals(View.VISIBLE, tvLocation.getVisibility());

        main.findViewById(R.id.layout_location).performClick();
        TestSupport.waitUntil("the city hidden", () -> tvLocation.getVisibility() == View.GONE);
        assertEquals("false", SharePreferences.getLocationState(main, "locationState", "").toString());
    }
}
