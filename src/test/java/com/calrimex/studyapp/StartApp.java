/*
 * Runs the app once from its launcher and prints what each screen shows, so its output is the
 * screens' visible texts rather than a pass or a fail.
 */
package com.calrimex.studyapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, against the portal stand-in: the README's start
 * command, not part of the test suite. It prints the splash, then the screen reached after the
 * splash's delay, each with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // The portal and Firebase are set up before launch, as in every test, so the app's first
        // requests and Firebase calls find them ready.
        AppHarness.portal();
        AppHarness.startFirebase();
        Activity splash = AppHarness.launch();
        print(splash);
        // Moves the looper's clock three seconds at once, with no real wait, so a start the splash
        // delays by up to that long runs now. Robolectric only records the started intent, so the
        // next line starts it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        print(AppHarness.start(AppHarness.nextStarted(splash)));
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : AppHarness.visibleTexts(screen)) {
            System.out.println("   " + text);
        }
    }
}
