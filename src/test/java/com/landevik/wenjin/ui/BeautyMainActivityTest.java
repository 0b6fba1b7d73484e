/*
 * Robolectric tests for the vote screen with its grid of contestants, the name and phone check by
 * SMS code, and the detail and success pages it opens, all run against a stub server that is
 * started before each test and stopped after. The verify helper drives the whole code round trip
 * by reading the code the stub server stored for the phone. Verification state is kept in
 * SharePreferences keys that the tests read back, and votes are checked both on screen and in
 * server.vote.items and the server log.
 */
package com.landevik.wenjin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.TestSupport;
import com.landevik.wenjin.util.SharePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class BeautyMainActivityTest {

    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** The vote page with its grid of the server's channel-1 items loaded. */
    private BeautyMainActivity open() {
        // setup() takes the activity through create, start and resume, after which the grid fills
        // asynchronously; the wait ends once six cells are laid out.
        BeautyMainActivity main = Robolectric.buildActivity(BeautyMainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.beauty_gv);
        TestSupport.waitUntil("the grid", () -> grid.getChildCount() == 6);
        return main;
    }

    private static void type(BeautyMainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private static View item(BeautyMainActivity main, int position) {
        return ((GridView) main.findViewById(R.id.beauty_gv)).getChildAt(position);
    }

    /** Asks for a code for the phone number and submits it (or another) with the name. */
    private void verify(BeautyMainActivity main, String name, String phone, boolean right) {
        type(main, R.id.beauty_name, name);
        type(main, R.id.beauty_phone, phone);
        main.findViewById(R.id.beauty_yzm_bt).performClick();
        // Waiting for the sent toast makes sure the server has stored the code before it is read
        // on the next line.
        TestSupport.waitForToast("验证码发送成功，请查看");
        String code = server.accounts.codes.get(phone);
        // For a wrong attempt, another six-digit code is typed: "111111" if the real one is
        // "000000", and "000000" otherwise, so the two never match.
        type(main, R.id.beauty_yzm_edt, right ? code : code.equals("000000") ? "111111" : "000000");
        main.findViewById(R.id.beauty_bt_tijiao).performClick();
    }

    @Test
    public void gridShowsContestantsAndMoreOpensActivityPage() {
        BeautyMainActivity main = open();

        // Cell text comes from item fields: the vid shown as "1", and the label as name and deed
        // joined by " · ".
        assertEquals("1", ((TextView) item(main, 0).findViewById(R.id.vid)).getText().toString());
        assertEquals("李建国 · 见义勇为", ((TextView) item(main, 0).findViewById(R.id.item_tv)).getText().toString());
        assertEquals("赵丽 · 助人为乐", ((TextView) item(main, 5).findViewById(R.id.item_tv)).getText().toString());
        // Pictures are WebViews fed HTML through loadDataWithBaseURL, so the test checks the data
        // string rather than an image.
        WebView picture = item(main, 1).findViewById(R.id.item_img);
        assertTrue(shadowOf(picture).getLastLoadDataWithBaseURL().data.contains("爱心助学"));

        // The more link opens the activity details page, whose WebView loads a fixed URL.
        main.findViewById(R.id.beauty_tv_more).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        BeautyDetailActivity page = TestSupport.launch(BeautyDetailActivity.class, more);
        assertTrue(TestSupport.visibleTexts(page.getWindow().getDecorView()).contains("活动详情"));
        assertEquals("http://www.portal.example/wjnew/inside/201607/t20160707_4640140.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void contestantPageShowsItsHtml() {
        BeautyMainActivity main = open();

        // Position 2 opens the detail page for vid 3, and its WebView must receive that item's
        // content HTML unchanged.
        item(main, 2).findViewById(R.id.view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BeautyManDetailActivity.class.getName(), intent.getComponent().getClassName());
        BeautyManDetailActivity detail = TestSupport.launch(BeautyManDetailActivity.class, intent);
        WebView content = detail.findViewById(R.id.webview_news_content);
        TestSupport.waitUntil("the page", () -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
        assertEquals(server.vote.items.get(3).content, shadowOf(content).getLastLoadDataWithBaseURL().data);

        // vid and channelid travel as string extras; vid 99 is not on the stub server, so the page
        // ends in the failure toast.
        Intent unknown = new Intent().putExtra("vid", "99").putExtra("channelid", "1");
        TestSupport.launch(BeautyManDetailActivity.class, unknown);
        TestSupport.waitForToast("获取信息失败！");
    }

    @Test
    public void verifiesNameAndPhoneWithTheCodeSent() {
        BeautyMainActivity main = open();

        // Seven digits fail the phone format check before anything is sent, so no code appears in
        // server.accounts.codes.
        type(main, R.id.beauty_phone, "1380000");
        main.findViewById(R.id.beauty_yzm_bt).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(server.accounts.codes.isEmpty());

        // The wrong code is refused and beautyisyz stays false.
        verify(main, "张三", "13800000009", false);
        TestSupport.waitForToast("验证码错误！");
        assertFalse((Boolean) SharePreferences.get(main, "beautyisyz", false));

        // The code from the earlier request still works: typing it into the same screen and
        // submitting again succeeds without asking for a new one.
        type(main, R.id.beauty_yzm_edt, server.accounts.codes.get("13800000009"));
        main.findViewById(R.id.beauty_bt_tijiao).performClick();
        TestSupport.waitForToast("验证成功，请投票！");
        // Success stores the flag, phone and name, and clears the code field.
        assertTrue((Boolean) SharePreferences.get(main, "beautyisyz", false));
        assertEquals("13800000009", SharePreferences.get(main, "beautyisphonenum", ""));
        assertEquals("张三", SharePreferences.get(main, "beautyisname", ""));
        assertEquals("", ((EditText) main.findViewById(R.id.beauty_yzm_edt)).getText().toString());
    }

    @Test
    public void votesAfterVerifyingFiveTimesThenAsksAgain() {
        BeautyMainActivity main = open();
        View vote = item(main, 0).findViewById(R.id.item_toupiao);

        // Without verification the vote is refused at once, with a synchronous toast.
        vote.performClick();
        assertEquals("请先验证姓名和手机号", ShadowToast.getTextOfLatestToast());

        verify(main, "张三", "13800000009", true);
        TestSupport.waitForToast("验证成功，请投票！");
        // Each of the five allowed votes starts a new activity and adds one to item 1, taking it
        // from 12 through 13 to 17; only the first success page is launched, to check its message
        // and that close finishes it.
        for (int i = 1; i <= 5; i++) {
            vote.performClick();
            Intent done = TestSupport.waitForStarted(main);
            assertEquals(12 + i, server.vote.items.get(1).votenum);
            if (i == 1) {
                TouPiaoSuccessActivity success = TestSupport.launch(TouPiaoSuccessActivity.class, done);
                assertEquals("恭喜您投票成功!", ((TextView) success.findViewById(R.id.msg)).getText().toString().trim());
                success.findViewById(R.id.close).performClick();
                assertTrue(success.isFinishing());
            }
        }
        // The server log records the vote with the verified name and phone.
        assertTrue(server.log.contains("vote 1 by 张三 13800000009"));

        // The sixth vote is refused, clears beautyisyz so verification must be repeated, and
        // leaves the count at 17.
        vote.performClick();
        assertEquals("请重新验证姓名和手机号", ShadowToast.getTextOfLatestToast());
        assertFalse((Boolean) SharePreferences.get(main, "beautyisyz", false));
        assertEquals(17, server.vote.items.get(1).votenum);
    }
}
