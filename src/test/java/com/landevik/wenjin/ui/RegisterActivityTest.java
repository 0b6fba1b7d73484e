/*
 * Drives registration end to end against a stub news server that is started fresh for each test
 * and stopped after it. The helpers fill form fields, send the agreement screen's answer back
 * through the activity-result path, and check toasts. registerAndLogIn chains the form, the
 * verification-code screen and the login screen, and ends once the stored token matches the
 * server's. The second test walks the form's checks in the order the screen applies them, because
 * each toast appears only once every earlier field passes.
 */
package com.landevik.wenjin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Stub server used by the helpers and tests; created users and logged codes are read back from
     * its accounts table.
     */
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
     * Replaces the whole field text, so calling it again on the same id overwrites rather than
     * appends.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the agreement from the form, answers it and hands its answer back to the form. */
    private static void answerAgreement(RegisterActivity register, String answer) {
        register.findViewById(R.id.tv_read_http_deal).performClick();
        // The click only records the intent in the shadow, so the agreement screen is launched
        // from it by hand. The same request intent must go to receiveResult so the form can match
        // the result to its request.
        Intent request = shadowOf(register).getNextStartedActivity();
        UserHttpDealActivity deal = TestSupport.launch(UserHttpDealActivity.class, request);
        TestSupport.viewWithText(deal, answer).performClick();
        // A tap on either answer must finish the agreement screen; its result code and data are
        // then delivered to the form as if the form were returning from it.
        assertTrue(deal.isFinishing());
        shadowOf(register).receiveResult(request, shadowOf(deal).getResultCode(), shadowOf(deal).getResultIntent());
    }

    /**
     * Reads the latest toast right after the click, so it suits only checks the screen makes
     * before any request; the taken-number and wrong-code checks wait for their toast instead.
     */
    private static void assertToast(Activity activity, int button, String text) {
        activity.findViewById(button).performClick();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * byMail switches the form to mail mode first, where the button label becomes 获取验证码. name is
     * both the login name typed in and the key for the code the stub server logged.
     */
    private void registerAndLogIn(boolean byMail, String name) {
        RegisterActivity register = TestSupport.launch(RegisterActivity.class, new Intent());
        if (byMail) {
            register.findViewById(R.id.tv_mail_register).performClick();
            assertEquals("获取验证码", ((TextView) register.findViewById(R.id.btn_register)).getText().toString());
        }
        type(register, R.id.et_phone_number, name);
        type(register, R.id.et_psw, "abc123");
        answerAgreement(register, "同意");
        assertTrue(((CheckBox) register.findViewById(R.id.cb_agree)).isChecked());
        register.findViewById(R.id.btn_register).performClick();

        // Built through a controller rather than launched, so the test can cycle its lifecycle
        // below while keeping the same instance.
        ActivityController<GetIdentifyNumActivity> controller = Robolectric.buildActivity(GetIdentifyNumActivity.class,
                TestSupport.waitForStarted(register)).setup();
        GetIdentifyNumActivity codeScreen = controller.get();
        TestSupport.waitForToast("验证码发送成功，请查看");
        // The code comes from the server's log for this name, not from the screen.
        String code = TestSupport.loggedCode(server, name);
        controller.pause().stop().restart().start().resume(); // reads the code in the messages app and comes back
        type(codeScreen, R.id.et_phone_number_identity, code);
        codeScreen.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitForToast("注册成功");
        assertTrue(codeScreen.isFinishing());
        // The server must hold the password as the MD5 of the plain text typed in, so the client
        // hashes it before sending.
        Accounts.User user = server.accounts.byLoginName(name);
        assertEquals(Utils.md5("abc123"), user.passwd);

        // After success the code screen starts the login screen. Logging in with the new name and
        // password succeeds once the token saved in preferences equals the one the server issued.
        LoginActivity login = TestSupport.launch(LoginActivity.class, shadowOf(codeScreen).getNextStartedActivity());
        type(login, R.id.et_username, name);
        type(login, R.id.et_psw, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitUntil("log-in", () -> user.token.equals(
                SharePreferences.getToken(TestSupport.context(), "token", "")));
    }

    @Test
    public void registersByPhoneAndByMailWithTheSentCodeThenLogsIn() {
        // Runs the flow twice in one test, first by phone and then by mail, each with its own new
        // name and a freshly launched form.
        registerAndLogIn(false, "13900000001");
        registerAndLogIn(true, "reader@example.com");
    }

    @Test
    public void formRefusesMissingOrBadFieldsNoAgreementTakenNumberAndWrongCode() {
        // Pre-registers this number so the server refuses the later request for it.
        server.accounts.add("13900000002", Utils.md5("abc123"));
        RegisterActivity register = TestSupport.launch(RegisterActivity.class, new Intent());
        assertToast(register, R.id.btn_register, "注册名不能为空");
        // Seven digits pass the non-empty check here but fail the phone-format check later, once
        // password and agreement are in order.
        type(register, R.id.et_phone_number, "1390000");
        assertToast(register, R.id.btn_register, "密码不能为空");
        // Five characters trip the minimum and eleven the maximum, so a valid password has 6 to 10
        // characters.
        type(register, R.id.et_psw, "abc12");
        assertToast(register, R.id.btn_register, "密码最少为6位");
        type(register, R.id.et_psw, "abc1234567x");
        assertToast(register, R.id.btn_register, "密码最多为10位");
        type(register, R.id.et_psw, "abc123");
        assertToast(register, R.id.btn_register, "请阅读并同意用户协议");
        // Agreeing and then disagreeing must clear the checkbox again, so the last answer wins.
        answerAgreement(register, "同意");
        answerAgreement(register, "不同意");
        assertToast(register, R.id.btn_register, "请阅读并同意用户协议");
        answerAgreement(register, "同意");
        assertToast(register, R.id.btn_register, "手机号格式不正确");
        type(register, R.id.et_phone_number, "13900000002");
        // A well-formed but taken number passes the local checks and is refused only by the
        // server's reply.
        register.findViewById(R.id.btn_register).performClick();
        TestSupport.waitForToast("该手机号已注册");

        register.findViewById(R.id.tv_mail_register).performClick();
        assertEquals("", ((EditText) register.findViewById(R.id.et_psw)).getText().toString());
        type(register, R.id.et_phone_number, "reader@example");
        type(register, R.id.et_psw, "abc123");
        assertToast(register, R.id.btn_register, "邮箱格式不正确");
        // The agreement intents were already consumed, so a null here means neither the refused
        // number nor the bad mail address opened the code screen.
        assertNull(shadowOf(register).getNextStartedActivity());

        register.findViewById(R.id.tv_phone_register).performClick();
        type(register, R.id.et_phone_number, "13900000003");
        type(register, R.id.et_psw, "abc123");
        register.findViewById(R.id.btn_register).performClick();
        GetIdentifyNumActivity codeScreen = TestSupport.launch(GetIdentifyNumActivity.class,
                TestSupport.waitForStarted(register));
        TestSupport.waitForToast("验证码发送成功，请查看");
        // Appending a digit makes the code wrong: the screen must stay open and the server must
        // create no account.
        type(codeScreen, R.id.et_phone_number_identity, TestSupport.loggedCode(server, "13900000003") + "1");
        codeScreen.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitForToast("注册失败");
        assertFalse(codeScreen.isFinishing());
        assertNull(server.accounts.byLoginName("13900000003"));
    }
}
