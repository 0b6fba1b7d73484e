/*
 * Tests the app's push-message handling by broadcasting the same intents the push service sends
 * and checking what results: stored preferences, posted notifications, dialogs, and started
 * activities and services. Each test starts a fresh stub news server and can sign a user in on it.
 * The push helper delivers a broadcast and then drains the main looper, so assertions that follow
 * it see everything the receiver did. Message payloads are JSON in which custom_content type "1"
 * is a personal message and type "0" is a forced logout. News pushes carry a url in
 * custom_content.
 */
package com.landevik.wenjin.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.landevik.wenjin.TestSupport;
import com.landevik.wenjin.service.BindChannelIdService;
import com.landevik.wenjin.ui.DialogActivity;
import com.landevik.wenjin.ui.LoginActivity;
import com.landevik.wenjin.ui.MyMessageActivity;
import com.landevik.wenjin.ui.NewsDetailActivity;
import com.landevik.wenjin.ui.ZutuDetailActivity;
import com.landevik.wenjin.util.SharePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubserver.Accounts;
import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class BDPushReceiverTest {

    /**
     * Push actions as plain strings. MESSAGE carries a raw JSON payload in the "message" extra.
     * RECEIVE carries a "method" extra such as bind or notification_arrived. CLICK is a tapped
     * news notification.
     */
    private static final String MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    private static final String RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    private static final String CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
    /**
     * The two URLs differ only in the path segment, sy versus zutu, and the tests expect them to
     * open NewsDetailActivity and ZutuDetailActivity respectively.
     */
    private static final String ARTICLE = "http://appsource.news.example/appnews/sy/1001.xml";
    private static final String GALLERY = "http://appsource.news.example/appnews/zutu/3001.xml";

    private NewsServer server;
    private final Context context = TestSupport.context();
    /**
     * The same object as context, cast to Application so the shadow can report the activities and
     * services started through it.
     */
    private final Application app = (Application) TestSupport.context();

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server, so logins and bound channels do not carry over between
        // tests.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** Sends a push intent to the app as the push service does. */
    private void push(Intent intent) {
        context.sendBroadcast(intent);
        // sendBroadcast only queues delivery, and the receiver runs when the main looper is idled,
        // so this line makes push synchronous for the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent message(String json) {
        return new Intent(MESSAGE).putExtra("message", json);
    }

    /**
     * Builds the JSON in custom_content by string concatenation, so the url is inserted verbatim
     * between the quotes.
     */
    private static Intent news(Intent intent, String url) {
        return intent.putExtra("title", "津城新闻").putExtra("description", "海河畔新添一座桥")
                .putExtra("custom_content", "{\"url\":\"" + url + "\"}");
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow returns null when no notification with that id was posted, which the tests
        // use to assert that nothing was shown. Messages use id 0 and forced logouts use id 2.
        return shadowOf(manager).getNotification(id);
    }

    /** Taps the notification and returns the activity it starts. */
    private Intent tap(int id) throws Exception {
        // Clearing the queue first makes the returned intent the one started by this tap, not one
        // left over from an earlier push. PendingIntent.send can throw CanceledException, which is
        // why this method declares throws Exception.
        shadowOf(app).clearNextStartedActivities();
        notification(id).contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = context.getPackageName();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the running-process list with a single entry for this package, so any
        // foreground check that reads ActivityManager sees foreground or cached importance as
        // requested.
        shadowOf(manager).setProcesses(Collections.singletonList(process));
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void bindStoresTheChannelAndBindsItOnTheServerForTheLoggedInUser() {
        Accounts.User user = TestSupport.signIn(server, "13800000001");

        push(new Intent(RECEIVE).putExtra("method", "bind").putExtra("channel_id", "3874523"));

        // The "" default is what the getter returns when nothing was stored, which is what the
        // failed-bind test relies on.
        assertEquals("3874523", SharePreferences.getChannelId(context, "channelId", ""));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BindChannelIdService.class.getName(), className(service));
        // The shadow only records the start request, so the service has to be built and started
        // here. The bind is then posted to the server asynchronously, hence the wait.
        Robolectric.buildService(BindChannelIdService.class, service).create().startCommand(0, 1);
        TestSupport.waitUntil("the channel bound", () -> "3874523".equals(server.push.channels.get(user.uid)));
    }

    @Test
    public void failedBindStoresNothingAndLoggedOutBindingPostsNothing() {
        // A bind carrying an error_code must store no channel id and start no service, even though
        // channel_id is present.
        push(new Intent(RECEIVE).putExtra("method", "bind").putExtra("error_code", 30607)
                .putExtra("channel_id", "3874523"));
        assertEquals("", SharePreferences.getChannelId(context, "channelId", ""));
        assertNull(shadowOf(app).getNextStartedService());

        push(new Intent(RECEIVE).putExtra("method", "bind").putExtra("channel_id", "3874523"));
        // With nobody logged in, the bind service is expected to stop itself without posting
        // anything.
        BindChannelIdService service = Robolectric.buildService(BindChannelIdService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void personalMessageNotificationOpensLoginThenMyMessagesOnceLoggedIn() throws Exception {
        // userid "-1" while logged out. The notification is still shown, but tapping it leads to
        // LoginActivity.
        push(message("{\"title\":\"新消息\",\"description\":\"您有一条新回复\","
                + "\"custom_content\":{\"type\":\"1\",\"userid\":\"-1\"}}"));
        assertEquals("新消息", shadowOf(notification(0)).getContentTitle());
        assertEquals(LoginActivity.class.getName(), className(tap(0)));

        Accounts.User user = TestSupport.signIn(server, "13800000001");
        // userid is a comma-separated list. The user's uid appears as the second entry here, after
        // 77, and that is enough for the message to be shown and to open MyMessageActivity.
        // Notification id 0 is reused, so this replaces the first message.
        push(message("{\"title\":\"新消息\",\"description\":\"您的评论有新回复\","
                + "\"custom_content\":{\"type\":\"1\",\"userid\":\"77," + user.uid + "\"}}"));
        assertEquals("您的评论有新回复", shadowOf(notification(0)).getContentText());
        assertEquals(MyMessageActivity.class.getName(), className(tap(0)));
    }

    @Test
    public void messagesForOtherUsersAndUnreadableMessagesShowNothing() {
        Accounts.User user = TestSupport.signIn(server, "13800000001");

        // Neither 77 nor 78 is the signed-in user, so no notification is shown. The logout for id
        // 77 must likewise leave this user's token in place.
        push(message("{\"title\":\"新消息\",\"description\":\"给别人的\","
                + "\"custom_content\":{\"type\":\"1\",\"userid\":\"77,78\"}}"));
        push(message("{\"title\":\"下线通知\",\"description\":\"别人被踢\","
                + "\"custom_content\":{\"type\":\"0\",\"id\":\"77\"}}"));
        assertNull(notification(0));
        assertNull(notification(2));
        assertEquals(user.token, SharePreferences.getToken(context, "token", ""));

        push(message("not json"));
        // An unparseable payload produces a toast and no notification.
        assertEquals("message parse error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedLogoutInTheForegroundClearsTheLoginAndOffersToLogInAgain() {
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        // An open screen is needed to check that a forced logout finishes it.
        MyMessageActivity screen = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        setForeground(true);

        push(message("{\"title\":\"下线通知\",\"description\":\"您的账号已在其他设备登录\","
                + "\"custom_content\":{\"type\":\"0\",\"id\":\"" + user.uid + "\"}}"));

        assertEquals("", SharePreferences.getToken(context, "token", ""));
        // The login flag is stored as the string "false" rather than being removed.
        assertEquals("false", SharePreferences.getIsLoginApp(context, "isLoginApp", ""));
        assertEquals("", SharePreferences.getUserId(context, "x"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("下线通知", shadowOf(dialog).getTitle().toString());
        assertEquals("您的账号已在其他设备登录", shadowOf(dialog).getMessage().toString());
        // Pressing OK starts LoginActivity from the open screen and finishes that screen. The
        // looper is idled so the click handler runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), className(shadowOf(screen).getNextStartedActivity()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forcedLogoutInTheBackgroundClearsTheLoginAndNotifies() throws Exception {
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        MyMessageActivity screen = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        setForeground(false);

        push(message("{\"title\":\"下线通知\",\"description\":\"您的账号已在其他设备登录\","
                + "\"custom_content\":{\"type\":\"0\",\"id\":\"" + user.uid + "\"}}"));

        assertEquals("", SharePreferences.getToken(context, "token", ""));
        assertTrue(screen.isFinishing());
        // In the background no dialog is shown. A notification with id 2 is posted instead, and it
        // also leads to LoginActivity.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals("您的账号已在其他设备登录", shadowOf(notification(2)).getContentText());
        assertEquals(LoginActivity.class.getName(), className(tap(2)));
    }

    @Test
    public void newsArrivedInTheForegroundAsksAndOpensTheArticle() {
        setForeground(true);
        push(news(new Intent(RECEIVE).putExtra("method", "notification_arrived"), ARTICLE));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), className(started));
        // The started intent is only recorded, so DialogActivity is launched here with it to show
        // the confirmation dialog.
        DialogActivity dialogActivity = TestSupport.launch(DialogActivity.class, started);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("你收到了一条消息,是否打开", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent article = shadowOf(dialogActivity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), className(article));
        assertEquals(ARTICLE, article.getStringExtra("url"));
        // Besides the url, the detail screen receives the id extra "1".
        assertEquals("1", article.getStringExtra("id"));
        assertTrue(dialogActivity.isFinishing());
    }

    @Test
    public void clickedNewsOpensTheGallery() {
        push(news(new Intent(CLICK), GALLERY));

        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(ZutuDetailActivity.class.getName(), className(gallery));
        assertEquals(GALLERY, gallery.getStringExtra("url"));
        assertEquals("1", gallery.getStringExtra("id"));
        // A clicked news push opens the gallery directly and posts no notification of its own.
        assertNull(notification(0));
    }

    @Test
    public void newsWithEmptyOrUnreadableContentOpensNothing() {
        setForeground(true);
        // Each pass sends an empty payload and then a non-JSON payload. Each CLICK toasts a
        // failure, while the notification_arrived push with the same content adds no toast, so the
        // count is 2 after the two passes and no activity is started.
        for (String content : new String[]{"", "not json"}) {
            push(new Intent(CLICK).putExtra("title", "津城新闻").putExtra("description", "海河畔新添一座桥")
                    .putExtra("custom_content", content));
            assertEquals("获取消息失败", ShadowToast.getTextOfLatestToast());
            push(new Intent(RECEIVE).putExtra("method", "notification_arrived").putExtra("custom_content", content));
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void newsInTheBackgroundAsksNothingAndNewsWithoutFieldsFails() {
        setForeground(false);
        push(news(new Intent(RECEIVE).putExtra("method", "notification_arrived"), ARTICLE));
        // In the background, an arrived article starts no DialogActivity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A click without a description fails with the toast even though the url is valid.
        push(new Intent(CLICK).putExtra("title", "津城新闻").putExtra("custom_content", "{\"url\":\"" + ARTICLE + "\"}"));
        assertEquals("获取消息失败", ShadowToast.getTextOfLatestToast());
        assertNull(notification(0));
    }
}
