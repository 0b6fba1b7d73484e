/*
 * Walks the app's start-up chain in a Robolectric test: the launcher activity is built from the
 * package's launch intent, then each screen's next started activity is built in turn until the
 * main screen appears. The main screen's visible texts are printed and its drawn decor view is
 * saved as a PNG.
 */
package com.landevik.wenjin;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.landevik.wenjin.ui.WenJinMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.NewsServer;

/**
 * The start command (README): the app as a user starts it, in its host Robolectric, against the stand-in server.
 * Starts the manifest's launcher activity, follows the splash (and its launch ads) to the main screen, prints the main
 * screen's visible texts and writes its screenshot to target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void startsTheAppToItsMainScreen() throws Exception {
        NewsServer server = TestSupport.startServer();
        // The finally block stops the server and destroys the image loader even when a wait times
        // out, so the next test starts clean.
        try {
            Intent launch = TestSupport.context().getPackageManager()
                    .getLaunchIntentForPackage(TestSupport.context().getPackageName());
            Activity screen = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Each pass waits on the main looper until the current screen starts another, then
            // builds that one; the loop ends only on WenJinMainActivity, and a screen that never
            // starts one fails the wait after 10 s.
            while (!(screen instanceof WenJinMainActivity)) {
                Intent next = TestSupport.waitForStarted(screen);
                System.out.println("Screen " + screen.getClass().getSimpleName() + " opens " + next.getComponent().getShortClassName());
                screen = TestSupport.launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            }
            Activity main = screen;
            // More than 8 visible texts is taken as the main screen having filled in its content,
            // which arrives through the main looper.
            TestSupport.waitUntil("the main screen's content", () -> TestSupport.visibleTexts(
                    main.getWindow().getDecorView()).size() > 8);
            View root = main.getWindow().getDecorView();
            System.out.println("Screen " + main.getClass().getSimpleName() + ": " + TestSupport.visibleTexts(root));

            // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode on the
            // class makes draw render real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screenshots/main.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
            }
            System.out.println("Screenshot " + out.getAbsolutePath());
        } finally {
            TestSupport.stopServer(server);
        }
    }
}
