package com.landevik.wenjin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.control.AppManager;
import com.landevik.wenjin.dao.NewsManage;
import com.landevik.wenjin.ui.LoginActivity;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.Accounts;
import stubserver.NewsServer;

/** The stand-in server behind the app's proxy, and waiting on the app's background work. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts a fresh stand-in server and routes the app's HTTP through it; resets the app's process-wide singletons. */
    public static NewsServer startServer() throws Exception {
        NewsManage.newsManage = null;
        AppManager.getAppManager().getStack().clear();
        NewsServer server = NewsServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Stops the server and starts a fresh one on a copy of its data in the folder, which a test may change. */
    public static NewsServer restartOnCopy(NewsServer server, Path copy) throws Exception {
        Path from = server.dataDir.toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, copy.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server.stop();
        System.setProperty("stub.data", copy.toString());
        try {
            return startServer();
        } finally {
            System.clearProperty("stub.data");
        }
    }

    public static void stopServer(NewsServer server) {
        if (server != null) {
            server.stop();
        }
        ImageLoader.getInstance().destroy();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, its clock 100 ms on per turn, until the condition holds (background HTTP answers arrive
     * through it), or fails after 10 s of real time.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the main screen's foot tabs work: after the foot channels answer, or at once from their cache. */
    public static void waitForFootTabs(Activity main) {
        waitUntil("the foot tabs", () -> ((RadioGroup) main.findViewById(R.id.radiogroup_main_foot))
                .getCheckedRadioButtonId() == R.id.radio_main_foot_index);
    }

    public static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start another and returns that intent. */
    public static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitUntil("an activity to start", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Builds and shows the activity an intent starts. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static final String PASSWORD = "123456";

    /** A reader the server registered (password PASSWORD), logged in through the app's log-in screen. */
    public static Accounts.User signIn(NewsServer server, String loginName) {
        Accounts.User user = server.accounts.add(loginName, Utils.md5(PASSWORD));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(loginName);
        ((EditText) login.findViewById(R.id.et_psw)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("log-in", () -> user.token.equals(SharePreferences.getToken(context(), "token", "")));
        return user;
    }

    public static void offline() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** The texts of the visible TextViews under a view, in tree order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
    /** The first visible view under the activity's content showing exactly this text. */
    public static View viewWithText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no view shows " + text);
        }
        return view;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the code the server "sent" to a phone number or mail address and reads it from the server's log. */
    public static String loggedCode(NewsServer server, String loginName) {
        String prefix = "code for " + loginName + ": ";
        String[] code = new String[1];
        waitUntil("a code for " + loginName, () -> {
            synchronized (server.log) {
                for (String line : server.log) {
                    if (line.startsWith(prefix)) {
                        code[0] = line.substring(prefix.length());
                    }
                }
            }
            return code[0] != null;
        });
        return code[0];
    }
}
