/*
 * Robolectric test that walks the four find-password screens against a stub server: the account
 * check, the SMS code, the new password, then the last screen's link to log-in. Each step's Intent
 * is captured from the previous activity and launched by hand, so a refused step shows up as no
 * started activity. The test ends by logging in with the new password and waiting for the user's
 * token to appear in SharePreferences.
 */
package com.landevik.wenjin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void assertStarted(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void findsPasswordInFourStepsThenLogsInWithTheNewOne() {
        // The stub account stores the MD5 of its password, as the server does again after the
        // reset below.
        Accounts.User user = server.accounts.add("13900000001", Utils.md5("abc123"));
        FindPasswordOneActivity one = TestSupport.launch(FindPasswordOneActivity.class, new Intent());
        // An unregistered number gets a toast and no next screen.
        type(one, R.id.edit_findpassword_one, "13900000009");
        one.findViewById(R.id.btn_phone_mail).performClick();
        TestSupport.waitForToast("该账号未注册");
        assertNull(shadowOf(one).getNextStartedActivity());
        type(one, R.id.edit_findpassword_one, "13900000001");
        one.findViewById(R.id.btn_phone_mail).performClick();
        Intent toTwo = TestSupport.waitForStarted(one);
        assertStarted(FindPasswordTwoActivity.class, toTwo);

        FindPasswordTwoActivity two = TestSupport.launch(FindPasswordTwoActivity.class, toTwo);
        // For a phone number, the second screen names the phone as where the code went, and it
        // requests the code as soon as it opens, without any tap.
        assertEquals("手机", ((TextView) two.findViewById(R.id.text_get_authcode_to)).getText().toString());
        TestSupport.waitForToast("验证码发送成功，请查看");
        String code = TestSupport.loggedCode(server, "13900000001");
        // Appending a digit makes a code that cannot match, so the screen stays where it is.
        type(two, R.id.edit_input_authcode, code + "1");
        two.findViewById(R.id.btn_commit_adutor).performClick();
        TestSupport.waitForToast("验证码错误！");
        assertNull(shadowOf(two).getNextStartedActivity());
        type(two, R.id.edit_input_authcode, code);
        two.findViewById(R.id.btn_commit_adutor).performClick();
        Intent toThree = TestSupport.waitForStarted(two);
        assertStarted(FindPasswordThreeActivity.class, toThree);

        FindPasswordThreeActivity three = TestSupport.launch(FindPasswordThreeActivity.class, toThree);
        // A mismatched confirmation and a four-character password are each refused synchronously;
        // "newpw1" has six characters and falls within the 6-to-10 rule.
        type(three, R.id.edit_input_password, "newpw1");
        type(three, R.id.edit_input_psdconfirm, "newpw2");
        three.findViewById(R.id.btn_commit_password).performClick();
        assertEquals("输入密码不一致，请重输", ShadowToast.getTextOfLatestToast());
        type(three, R.id.edit_input_password, "new1");
        type(three, R.id.edit_input_psdconfirm, "new1");
        three.findViewById(R.id.btn_commit_password).performClick();
        assertEquals("输入的密码必须是6到10位", ShadowToast.getTextOfLatestToast());
        type(three, R.id.edit_input_password, "newpw1");
        type(three, R.id.edit_input_psdconfirm, "newpw1");
        three.findViewById(R.id.btn_commit_password).performClick();
        Intent toFour = TestSupport.waitForStarted(three);
        assertStarted(FindPasswordFourActivity.class, toFour);
        // By the time the fourth screen starts, the server already holds the MD5 of the new
        // password.
        assertEquals(Utils.md5("newpw1"), user.passwd);

        FindPasswordFourActivity four = TestSupport.launch(FindPasswordFourActivity.class, toFour);
        // The last screen's log-in text opens LoginActivity.
        TestSupport.viewWithText(four, "登录").performClick();
        Intent toLogin = shadowOf(four).getNextStartedActivity();
        assertStarted(LoginActivity.class, toLogin);
        LoginActivity login = TestSupport.launch(LoginActivity.class, toLogin);
        type(login, R.id.et_username, "13900000001");
        type(login, R.id.et_psw, "newpw1");
        login.findViewById(R.id.btn_login).performClick();
        // Log-in with the new password succeeds once the token the server holds for this user is
        // written to SharePreferences under "token".
        TestSupport.waitUntil("log-in", () -> user.token.equals(
                SharePreferences.getToken(TestSupport.context(), "token", "")));
    }
}
