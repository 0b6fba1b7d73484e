/*
 * Robolectric test of logging in from the main screen's Mine tab, run against the stub server. It
 * adds an account whose stored password is the MD5 of a plain one and opens the Mine tab. It
 * follows the login link into LoginActivity, tries a wrong password and then the right one, and
 * checks the toasts, whether the screen finishes, and what SharePreferences holds. After the main
 * activity is paused and resumed, the tab must show the account's nickname and a one-day sign-in
 * streak in place of the login prompt.
 */
package com.landevik.wenjin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.TestSupport;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.Accounts;
import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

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
     * Reads the current text of the view with this id under root; a missing view gives a
     * NullPointerException and a non-TextView a ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void logsInFromTheMineTabWhichThenShowsNicknameAndSignInDays() {
        Accounts.User user = server.accounts.add("13900000001", Utils.md5("abc123"));
        ActivityController<WenJinMainActivity> controller = Robolectric.buildActivity(WenJinMainActivity.class).setup();
        WenJinMainActivity main = controller.get();
        TestSupport.waitForFootTabs(main);
        main.findViewById(R.id.radio_main_foot_mine).performClick();
        // Both conditions are polled because the login row and the logged-out sign text appear
        // only after the tab has loaded.
        TestSupport.waitUntil("the log-in prompt", () -> main.findViewById(R.id.lin_login_register) != null
                && "点击登录,将自动签到".equals(text(main.getWindow().getDecorView(), R.id.sign)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lin_login_register).getVisibility());
        // Drops activity starts queued earlier, so the next started activity is the one the login
        // link opened.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.tv_login).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        LoginActivity login = TestSupport.launch(LoginActivity.class, loginIntent);
        ((EditText) login.findViewById(R.id.et_username)).setText("13900000001");
        ((EditText) login.findViewById(R.id.et_psw)).setText("abc124");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password must leave the screen open and write no token; the empty default shows
        // that nothing was stored.
        TestSupport.waitForToast("密码错误");
        assertFalse(login.isFinishing());
        Context context = TestSupport.context();
        assertEquals("", SharePreferences.getToken(context, "token", ""));

        ((EditText) login.findViewById(R.id.et_psw)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitForToast("登录成功");
        assertTrue(login.isFinishing());
        assertEquals(user.token, SharePreferences.getToken(context, "token", ""));
        assertEquals("true", SharePreferences.getIsLoginApp(context, "isLoginApp", ""));
        // The expiry is read back as milliseconds and must lie after the current time right after
        // login.
        assertTrue(Long.parseLong(SharePreferences.getExpire(context, "expire", "0").toString())
                > System.currentTimeMillis());
        assertEquals(user.uid, SharePreferences.getUserId(context, ""));

        // The test relies on this pause and resume to make the Mine tab reread the stored login.
        controller.pause().resume();
        TestSupport.waitUntil("the signed-in Mine tab",
                () -> "您已连续签到1天".equals(text(main.getWindow().getDecorView(), R.id.sign))
                        && user.nickName.equals(text(main.getWindow().getDecorView(), R.id.author_name)));
        assertEquals(user.nickName, text(main.getWindow().getDecorView(), R.id.author_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.author_name).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.lin_login_register).getVisibility());
    }
}
