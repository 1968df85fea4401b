/*
 * Robolectric tests of how the app starts. On a fresh install the splash screen opens the intro
 * after its timer, and the intro's button opens the login screen. On a later launch the intro
 * finishes at once and hands on to login. Pressing back on the splash cancels the timed start. A
 * logged-in start goes home even when the push-token request fails, and it then sends that token
 * with the device id and the mobile number. Each test first starts Firebase through the harness.
 */
package com.calrimex.studyapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppHarness.startFirebase();
    }

    @Test
    public void freshInstallShowsTheIntroOnceThenTheLogin() {
        Activity splash = AppHarness.launch();
        assertTrue(splash instanceof LoadingScreenActivity);
        // The main looper is moved on 2900 ms. The splash has started nothing yet, so its hand-off
        // comes later than 2900 ms, and the next 100 ms step shows it comes by 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Activity intro = AppHarness.follow(splash, MainActivity2.class);
        assertTrue(splash.isFinishing());
        intro.findViewById(R.id.btnGetStarted).performClick();
        AppHarness.follow(intro, LoginScreenActivity.class);

        // This is a second launch in the same test, after the intro's button was pressed. The
        // intro now finishes itself and starts login without waiting for a tap.
        Activity again = AppHarness.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity pastIntro = AppHarness.follow(again, MainActivity2.class);
        assertTrue(pastIntro.isFinishing());
        assertEquals(LoginScreenActivity.class.getName(),
                shadowOf(pastIntro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheSplashOpensNothingLater() {
        ActivityController<LoadingScreenActivity> splash =
                Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        // One second into the splash's wait, back is pressed, and the activity is taken through
        // pause, stop and destroy. Running the looper three seconds more passes the point where
        // the start would fire, and no activity is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.get().onBackPressed();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void aLoggedInStartGoesStraightHomeAfterTheTokenRequestFails() {
        PortalServer portal = AppHarness.portal();
        AppHarness.logIn(portal, "9876543210");

        Activity splash = AppHarness.launch();
        // No Play services here: the token request ends in its failure branch.
        AppHarness.idleUntil("the token request",
                () -> !ShadowLog.getLogsForTag("FCM TOKEN Failed").isEmpty());
        // Even after the token request has failed, the home screen appears only once the splash's
        // three-second timer has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity home = AppHarness.follow(splash, HomeScreenActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals("Hi Asha Patil", ((TextView) home.findViewById(R.id.txtName)).getText().toString());
        // The saved key passes the pack check: the subjects load.
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        // Three subjects load only because the saved key passes the pack check, so this wait fails
        // if the key or the subject list changes.
        AppHarness.idleUntil("the subjects", () -> grid.getAdapter().getItemCount() == 3);
        // The splash's token (here the failure's message) and the session's mobile
        String token = ShadowLog.getLogsForTag("FCM TOKEN Failed").get(0).throwable.getMessage();
        // reduce((a, b) -> b) keeps the last matching request. If savefcm was called more than
        // once, the most recent call is the one checked.
        String sent = portal.requests().stream().filter(r -> r.contains("/savefcm.php/"))
                .reduce((a, b) -> b).get();
        // The failure's message stands in the path as the token, with each space sent as %20. The
        // device id and mobile number follow it in that order.
        assertEquals("GET studyportal.example /app_nativ/savefcm.php/" + token.replace(" ", "%20") + "/"
                + HomeScreenActivity.getDeviceId(home) + "/9876543210", sent);
    }
}
