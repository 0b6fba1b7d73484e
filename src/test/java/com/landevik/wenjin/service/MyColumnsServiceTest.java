/*
 * Tests the background service that refreshes subscribed columns against the stub news server.
 * Each test runs the service to completion and then checks cached channel files, stored pull times
 * and the scheduled alarm, uploads recorded on the server, per-channel last-modified times in
 * preferences, and posted notifications. Subscriptions, tokens and stored times are seeded through
 * SharePreferences beforehand to steer which channels count as changed.
 */
package com.landevik.wenjin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.landevik.wenjin.TestSupport;
import com.landevik.wenjin.ui.MyColumnsActivity;
import com.landevik.wenjin.ui.SplashActivity;
import com.landevik.wenjin.util.FileUtilCache;
import com.landevik.wenjin.util.SharePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import stubserver.Accounts;
import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class MyColumnsServiceTest {

    /**
     * The last-modified time the stub data is expected to report. It is stored for a channel once
     * that channel's news was uploaded, or for the default channel once it was announced.
     */
    private static final String MS_LMT = "2016-07-08 09:30:00";

    private NewsServer server;

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** Runs the service as the app starts it, until it stops itself. */
    public static void runService() {
        MyColumnsService service = Robolectric.buildService(MyColumnsService.class,
                new Intent(TestSupport.context(), MyColumnsService.class)).create().startCommand(0, 1).get();
        TestSupport.waitUntil("the service to finish", () -> shadowOf(service).isStoppedBySelf());
    }

    private static List<Notification> notifications() {
        Context context = TestSupport.context();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private long uploads() {
        // Counts server log lines mentioning addOwnTakeNews, that is, upload requests whether or
        // not they succeeded.
        return server.log.stream().filter(line -> line.contains("addOwnTakeNews")).count();
    }

    @Test
    public void cachesChannelsAndUploadsAndAnnouncesTheNewestNewsOfChangedSubscriptions() {
        Context context = TestSupport.context();
        Accounts.User user = TestSupport.signIn(server, "13800000001");
        // Subscriptions are stored as comma-terminated channel ids, here only 102.
        SharePreferences.set(context, "myColumns", "102,");

        runService();

        for (String file : new String[]{"foot.xml", "city.xml", "happylife.xml", "culture.xml"}) {
            assertNotNull(file, FileUtilCache.readSpecifyFile(context, file));
        }
        assertTrue(FileUtilCache.readSpecifyFile(context, "happylife.xml").contains("<n>美食</n>"));
        // The pull times from the server are stored joined with trailing commas, and an alarm is
        // scheduled for the next one.
        assertEquals("08:00,12:00,18:00,", SharePreferences.get(context, "newsPullTime", ""));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        List<Map<String, Object>> takes = server.columns.takes.get(user.uid);
        // Exactly one take is stored for the user: the newest item, 1101. Channel 102's stored
        // time then becomes MS_LMT.
        assertEquals(1, takes.size());
        assertEquals("1101", takes.get(0).get("wcmnid"));
        assertEquals("小区加装电梯试点扩大", takes.get(0).get("title"));
        assertEquals(MS_LMT, SharePreferences.get(context, "limitTime", "limitTimeKey102", ""));

        Notification notification = notifications().get(0);
        assertEquals("订阅栏目有新闻更新", shadowOf(notification).getContentTitle().toString());
        assertEquals("小区加装电梯试点扩大", shadowOf(notification).getContentText().toString());
        // The saved intent of the notification's PendingIntent shows that tapping it opens
        // MyColumnsActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MyColumnsActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void afterTheDaysLastPullTimeTheAlarmIsTheFirstPullTimeTomorrow() {
        server.columns.takeTimes.clear();
        // The pull times become 00:00 and the current minute. For example, at 14:05 the list is
        // 00:00,14:05, so no time later today remains and the alarm must be 00:00 of the next day.
        server.columns.takeTimes.addAll(Arrays.asList("00:00", new SimpleDateFormat("HH:mm").format(new Date())));

        runService();

        Calendar now = Calendar.getInstance();
        // Adding 1 to DAY_OF_MONTH relies on GregorianCalendar being lenient, which rolls the last
        // day of a month over into the next month.
        Calendar tomorrow = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) + 1);
        AlarmManager alarms = (AlarmManager) TestSupport.context().getSystemService(Context.ALARM_SERVICE);
        assertEquals(tomorrow.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void aFootChannelListOfOneIsCachedAndTheServiceStops() throws Exception {
        Path data = folder.newFolder("stub-data").toPath();
        // Restarting the server on a copy in a temporary folder lets the test edit channels.xml
        // without touching the shared stub data.
        server = TestSupport.restartOnCopy(server, data);
        Path channels = data.resolve("appnews/channels.xml");
        // (?s) lets . match newlines, and the greedy .* spans from the first </c> to the last
        // </cs>, so only the first channel element survives.
        Files.write(channels, new String(Files.readAllBytes(channels), StandardCharsets.UTF_8)
                .replaceAll("(?s)</c>.*</cs>", "</c></cs>").getBytes(StandardCharsets.UTF_8));

        runService();
        assertTrue(FileUtilCache.readSpecifyFile(TestSupport.context(), "foot.xml").contains("<n>城事</n>"));
    }

    @Test
    public void failedUploadKeepsTheChannelChangedAndUnchangedChannelsAreNotUploaded() {
        Context context = TestSupport.context();
        SharePreferences.set(context, "myColumns", "102,103,");
        // A token matching no user makes the upload fail.
        SharePreferences.setToken(context, "token", "unknown");

        runService();
        // With two subscriptions only one upload request is made. Because the upload failed,
        // channel 102 keeps no stored time, so it stays changed and nothing is announced.
        assertEquals(1, uploads());
        assertEquals("", SharePreferences.get(context, "limitTime", "limitTimeKey102", ""));
        assertTrue(notifications().isEmpty());

        Accounts.User user = TestSupport.signIn(server, "13800000001");
        // Marking 102 as already seen makes the signed-in run store only 1201, not 102's item
        // 1101.
        SharePreferences.set(context, "limitTime", "limitTimeKey102", MS_LMT);
        runService();
        List<Map<String, Object>> takes = server.columns.takes.get(user.uid);
        assertEquals(1, takes.size());
        assertEquals("1201", takes.get(0).get("wcmnid"));
    }

    @Test
    public void aChangedDefaultChannelIsAnnouncedOnce() throws Exception {
        Context context = TestSupport.context();
        // Seeding the cached default data and its refresh URL gives the service something to
        // compare against, so the default channel counts as changed.
        FileUtilCache.writeSpecifyFile(context, SplashActivity.DEFAULT_DATA, new String(Files.readAllBytes(
                new File(server.dataDir, "appnews/tsxx/documents.xml").toPath()), StandardCharsets.UTF_8));
        SharePreferences.setTimeLimit(SplashActivity.DEFAULT_REFRESH_TIME_URL, context,
                SplashActivity.DEFAULT_REFRESH_TIME_URL, "http://appsource.news.example/appnews/tsxx/lmt.txt");

        runService();
        // Waits for the notification separately rather than relying on the service having stopped.
        TestSupport.waitUntil("the notification", () -> !notifications().isEmpty());
        assertEquals("海河沿岸新添十座口袋公园", shadowOf(notifications().get(0)).getContentText().toString());
        assertEquals(MS_LMT, SharePreferences.getTimeLimit(SplashActivity.DEFAULT_REFRESH_TIME_TIME, context,
                SplashActivity.DEFAULT_REFRESH_TIME_TIME, ""));

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        runService();
        // The second run finds MS_LMT already stored under the default refresh time, so it posts
        // nothing.
        assertTrue(notifications().isEmpty());
    }
}
