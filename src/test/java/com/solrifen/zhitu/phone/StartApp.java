package com.solrifen.zhitu.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import mooc.server.MoocServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (./start): the server replacement on loopback, then the app as a phone runs
 * it: ZhituApplication from the manifest, the launcher WelcomeActivity, the splash's delay, and
 * the screen it hands on to. Prints the texts shown and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MoocServer server = AppRunner.startServer();
        try {
            Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            System.out.println("launched: " + splash.getClass().getName());
            // Idling 1100 ms moves the main looper's clock past the splash's delay, so its posted
            // hand-on runs. A plain idle() would not advance the clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The next screen is built from the class named in the started intent, with that
            // intent, so whichever screen the splash picks is shown with its extras.
            Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Runs what the new screen posted during setup before its texts and screenshot are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("shown: " + shown.getClass().getName());
            for (String text : AppRunner.texts(shown)) {
                System.out.println("  " + text);
            }
            File png = AppRunner.screenshot(shown, new File("target/start.png"));
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            // Stopped in finally so the loopback server goes down even when a step above throws.
            server.stop();
        }
    }
}
