/*
 * Runs the app once the way a launch from the device would. It starts a server on a free port,
 * points the app at it and builds the activity that the launcher intent names. It then idles the
 * main looper every 50 ms, for up to 30 seconds, until the splash starts another screen. That
 * screen is built and drawn into an ARGB bitmap of its decor view's size, saved as PNG, and the
 * server is then stopped.
 */
package com.seldelio.forum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.server.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the replacement forum server, then the app from its launcher entry, as the
 * manifest declares it, until the splash screen has opened the next screen; prints that screen's
 * name and saves a picture of it as target/start-&lt;screen&gt;.png.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ForumServer server = ForumServer.start(0);
        RequestUrl.baseUrl = server.baseUrl();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity is taken from the manifest rather than named here, so the run
        // follows whichever activity holds the launcher entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = null;
        // If no screen starts within 30 seconds, next stays null and building the next screen
        // throws a NullPointerException.
        for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        // The size comes from the laid-out decor view, and native graphics mode is what makes
        // drawing produce real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        String name = screen.getClass().getSimpleName();
        File file = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + name + " (picture: " + file.getPath() + ")");
        server.stop();
    }
}
