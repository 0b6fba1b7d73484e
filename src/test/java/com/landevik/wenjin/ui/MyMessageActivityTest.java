/*
 * Drives MyMessageActivity under Robolectric against a server that setUp gets from
 * TestSupport.startServer and tearDown hands to stopServer, so each test starts with fresh data.
 * Messages are seeded with server.mine.addMessage. The screen is read through the visible texts of
 * its lv_my_message list, and deletions are checked in server.mine.messages. One test covers list
 * order, a pull-down refresh, opening a message, deleting one and clearing all; the other checks
 * that clearing while signed out leads to log-in.
 */
package com.landevik.wenjin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.Accounts;
import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    private static ListView list(MyMessageActivity activity) {
        return (ListView) activity.findViewById(R.id.lv_my_message);
    }

    private static List<String> texts(MyMessageActivity activity) {
        return TestSupport.visibleTexts(list(activity));
    }

    /** The shown row with the text. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + TestSupport.visibleTexts(list));
    }

    /**
     * Down time and event time are the same uptime instant, x is fixed at 100 and only y varies;
     * the event is recycled because it came from MotionEvent.obtain.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void messagesListRefreshOpenDeleteAndClear() {
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        // The first message's createTime is kept to check the timestamp shown later on the detail
        // screen.
        long sent = server.mine.addMessage(user.uid, "停水通知", "明日上午河西区部分地区停水。").createTime;
        server.mine.addMessage(user.uid, "活动预告", "周末海河音乐会。");

        MyMessageActivity activity = TestSupport.launch(MyMessageActivity.class, new Intent());
        TestSupport.waitUntil("the messages", () -> texts(activity).contains("停水通知"));
        // The message added later must be listed above the earlier one.
        assertTrue(texts(activity).indexOf("活动预告") < texts(activity).indexOf("停水通知"));

        // This message is added after the list has loaded, so it can only appear through the
        // refresh below.
        server.mine.addMessage(user.uid, "新版上线", "问津新闻新版上线。");
        // Drags the list down from y=10 to y=310 in ten moves of 30 px (40, 70, ..., 310), a 300
        // px pull, then lifts at 310.
        touch(list(activity), MotionEvent.ACTION_DOWN, 10);
        for (int y = 40; y <= 310; y += 30) {
            touch(list(activity), MotionEvent.ACTION_MOVE, y);
        }
        touch(list(activity), MotionEvent.ACTION_UP, 310);
        TestSupport.waitUntil("the refreshed messages", () -> texts(activity).contains("新版上线"));

        row(list(activity), "停水通知").performClick();
        // The click only records the started intent; the detail screen is launched from that
        // intent so it gets the same extras.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(InformContentActivity.class.getName(), open.getComponent().getClassName());
        InformContentActivity inform = TestSupport.launch(InformContentActivity.class, open);
        List<String> shown = TestSupport.visibleTexts(inform.getWindow().getDecorView());
        // The time must be shown as yyyy-MM-dd HH:mm:ss in the CHINA locale, formatted from the
        // saved createTime.
        assertTrue(shown.toString(), shown.contains("系统消息") && shown.contains("停水通知")
                && shown.contains("明日上午河西区部分地区停水。")
                && shown.contains(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(sent))));

        // Deletes through the row's own delete view; three messages existed, so two must remain on
        // the server.
        row(list(activity), "活动预告").findViewById(R.id.tv_my_msg_delete).performClick();
        TestSupport.waitForToast("清除成功");
        TestSupport.waitUntil("the message gone", () -> !texts(activity).contains("活动预告"));
        assertEquals(2, server.mine.messages.get(user.uid).size());

        // tv_right needs confirmation, and only the dialog's positive button clears every message
        // of this user.
        activity.findViewById(R.id.tv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positiveButton).performClick();
        TestSupport.waitUntil("all gone", () -> !texts(activity).contains("停水通知"));
        assertTrue(server.mine.messages.get(user.uid).isEmpty());
    }

    @Test
    public void loggedOutClearAsksToLogIn() {
        MyMessageActivity activity = TestSupport.launch(MyMessageActivity.class, new Intent());
        // With no one signed in, tv_right shows a 请先登录 dialog whose btn_delete opens LoginActivity
        // instead of clearing.
        activity.findViewById(R.id.tv_right).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请先登录", ((TextView) dialog.findViewById(R.id.tv_groupname)).getText().toString());
        dialog.findViewById(R.id.btn_delete).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
