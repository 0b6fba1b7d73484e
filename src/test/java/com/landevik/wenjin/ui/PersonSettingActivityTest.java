/*
 * Tests the signed-in profile flow. PersonSettingActivity opens change screens for nickname, mail,
 * phone and password, and the new values must reach the settings labels, the server's user record
 * and the Mine tab of WenJinMainActivity. Change screens are launched from the intents that
 * settings records, and their results are handed back through returnTo. The phone change goes
 * through GetIdentifyNumActivity with the code the server logged. A second test feeds each screen
 * empty, malformed, taken or mismatched input and checks that nothing changes.
 */
package com.landevik.wenjin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class PersonSettingActivityTest {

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

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the settings row that shows the value and returns the request it starts. */
    private static Intent open(PersonSettingActivity settings, int valueId) {
        ((View) settings.findViewById(valueId).getParent()).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    private static void returnTo(Activity parent, Intent request, Activity child) {
        // The child must have finished. Its result code and intent are then delivered to the
        // parent against the original request, as onActivityResult would receive them.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void changePassword(PswChangeActivity screen, String before, String first, String second) {
        type(screen, R.id.change_password_before_editText, before);
        type(screen, R.id.change_password_new_first_editText, first);
        type(screen, R.id.change_password_new_second_editText, second);
        // The confirm button is found by its text 确认修改, not by id.
        TestSupport.viewWithText(screen, "确认修改").performClick();
    }

    @Test
    public void changesNicknameMailPhoneAndPasswordShownInSettingsAndMineTab() {
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        server.accounts.add("taken@example.com", Utils.md5("abc123"));
        ActivityController<PersonSettingActivity> controller = Robolectric.buildActivity(PersonSettingActivity.class)
                .setup();
        PersonSettingActivity settings = controller.get();
        assertEquals(user.nickName, text(settings, R.id.tv_nick_name));
        assertEquals("13800000001", text(settings, R.id.tv_phone_num));

        Intent request = open(settings, R.id.tv_nick_name);
        ChangeUserNameActivity name = TestSupport.launch(ChangeUserNameActivity.class, request);
        type(name, R.id.et_username, "新昵称");
        name.findViewById(R.id.btn_finish).performClick();
        TestSupport.waitForToast("昵称修改成功");
        returnTo(settings, request, name);
        assertEquals("新昵称", text(settings, R.id.tv_nick_name));
        // Besides the settings label, the server's user record must hold the new nickname.
        assertEquals("新昵称", user.nickName);

        request = open(settings, R.id.tv_mail);
        ChangeUserMailActivity mail = TestSupport.launch(ChangeUserMailActivity.class, request);
        type(mail, R.id.et_username, "taken@example.com");
        mail.findViewById(R.id.btn_finish).performClick();
        TestSupport.waitForToast("该邮箱已经注册过");
        // A taken mail keeps the screen open for another try.
        assertFalse(mail.isFinishing());
        type(mail, R.id.et_username, "me@example.com");
        mail.findViewById(R.id.btn_finish).performClick();
        TestSupport.waitForToast("邮箱修改成功");
        returnTo(settings, request, mail);
        assertEquals("me@example.com", text(settings, R.id.tv_mail));
        assertEquals("me@example.com", user.mail);

        request = open(settings, R.id.tv_phone_num);
        ChangeUserPhoneActivity phone = TestSupport.launch(ChangeUserPhoneActivity.class, request);
        type(phone, R.id.et_username, "13900000005");
        phone.findViewById(R.id.btn_finish).performClick();
        // Submitting a phone number starts the code screen, which is launched from that intent;
        // the phone screen must finish itself.
        GetIdentifyNumActivity codeScreen = TestSupport.launch(GetIdentifyNumActivity.class,
                TestSupport.waitForStarted(phone));
        assertTrue(phone.isFinishing());
        TestSupport.waitForToast("验证码发送成功，请查看");
        // The code is read from what the server logged for the new number.
        type(codeScreen, R.id.et_phone_number_identity, TestSupport.loggedCode(server, "13900000005"));
        codeScreen.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitForToast("手机修改成功");
        assertTrue(codeScreen.isFinishing());
        assertEquals("13900000005", user.phone);
        // The phone change ends in the code screen and returns no result to settings, so settings
        // is paused and resumed before the new number is checked.
        controller.pause().resume();
        assertEquals("13900000005", text(settings, R.id.tv_phone_num));

        PswChangeActivity psw = TestSupport.launch(PswChangeActivity.class, open(settings, R.id.tv_psw));
        changePassword(psw, "654321", "newpw1", "newpw1");
        TestSupport.waitForToast("旧密码输入失败");
        // A wrong old password must leave the stored hash as md5 of TestSupport.PASSWORD.
        assertEquals(Utils.md5(TestSupport.PASSWORD), user.passwd);
        changePassword(psw, TestSupport.PASSWORD, "newpw1", "newpw1");
        TestSupport.waitForToast("密码修改成功");
        assertTrue(psw.isFinishing());
        assertEquals(Utils.md5("newpw1"), user.passwd);

        // A new main activity must show the new nickname on the Mine tab and must have the new
        // phone and mail in preferences.
        WenJinMainActivity main = Robolectric.buildActivity(WenJinMainActivity.class).setup().get();
        TestSupport.waitForFootTabs(main);
        main.findViewById(R.id.radio_main_foot_mine).performClick();
        TestSupport.waitUntil("the new nickname on the Mine tab", () -> main.findViewById(R.id.author_name) != null
                && "新昵称".equals(text(main, R.id.author_name))
                && main.findViewById(R.id.author_name).getVisibility() == View.VISIBLE);
        assertEquals("13900000005", SharePreferences.get(main, "phone", ""));
        assertEquals("me@example.com", SharePreferences.get(main, "mail", ""));
    }

    @Test
    public void changeScreensRefuseEmptyOrBadValuesTakenNumberWrongCodeAndBadNewPasswords() {
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        // 13900000002 belongs to another account, for the taken-number case.
        server.accounts.add("13900000002", Utils.md5("abc123"));

        ChangeUserNameActivity name = TestSupport.launch(ChangeUserNameActivity.class, new Intent());
        // Local checks are asserted right after the click with no wait, so their toasts must
        // appear synchronously; refusals that need the server use waitForToast.
        name.findViewById(R.id.btn_finish).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        ChangeUserMailActivity mail = TestSupport.launch(ChangeUserMailActivity.class, new Intent());
        type(mail, R.id.et_username, "me@example");
        mail.findViewById(R.id.btn_finish).performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());

        ChangeUserPhoneActivity phone = TestSupport.launch(ChangeUserPhoneActivity.class, new Intent());
        // Ten digits, one fewer than the eleven-digit numbers that are accepted, fails the format
        // check.
        type(phone, R.id.et_username, "1390000000");
        phone.findViewById(R.id.btn_finish).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.et_username, "13900000002");
        phone.findViewById(R.id.btn_finish).performClick();
        TestSupport.waitForToast("该手机号已经注册过");
        // A taken number must not start the code screen.
        assertNull(shadowOf(phone).getNextStartedActivity());
        type(phone, R.id.et_username, "13900000005");
        phone.findViewById(R.id.btn_finish).performClick();
        GetIdentifyNumActivity codeScreen = TestSupport.launch(GetIdentifyNumActivity.class,
                TestSupport.waitForStarted(phone));
        TestSupport.waitForToast("验证码发送成功，请查看");
        codeScreen.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Appending 1 to the logged code makes it wrong: the screen stays open and the user's
        // phone is unchanged.
        type(codeScreen, R.id.et_phone_number_identity, TestSupport.loggedCode(server, "13900000005") + "1");
        codeScreen.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitForToast("验证码错误");
        assertFalse(codeScreen.isFinishing());
        assertEquals("13800000001", user.phone);

        PswChangeActivity psw = TestSupport.launch(PswChangeActivity.class, new Intent());
        changePassword(psw, "", "newpw1", "newpw1");
        assertEquals("原密码不能为空", ShadowToast.getTextOfLatestToast());
        // new1 has 4 characters, below the 6 to 10 allowed.
        changePassword(psw, TestSupport.PASSWORD, "new1", "new1");
        assertEquals("输入的密码必须是6到10位", ShadowToast.getTextOfLatestToast());
        changePassword(psw, TestSupport.PASSWORD, "newpw1", "newpw2");
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        // A valid new password is still refused when it equals the old one; after all four
        // refusals the screen is still open.
        changePassword(psw, TestSupport.PASSWORD, TestSupport.PASSWORD, TestSupport.PASSWORD);
        assertEquals("原密码和新密码应该不同", ShadowToast.getTextOfLatestToast());
        assertFalse(psw.isFinishing());
    }
}
