/*
 * Lets Robolectric tests drive the real app end to end. portal() prepares the JVM's https handling
 * and a freshly reset PortalServer, and startFirebase() readies Firebase; after that, launch,
 * start and follow create activities from intents, and logIn walks the login screens. Every wait
 * goes through idleUntil, which alternates between running the main looper and sleeping in real
 * time so that results from background threads get delivered. visibleTexts reads the screen back
 * for assertions.
 */
package com.calrimex.studyapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrimex.studyapp.activity.HomeScreenActivity;
import com.calrimex.studyapp.activity.LoginScreenActivity;
import com.calrimex.studyapp.util.SessionManagement;

import com.android.volley.NetworkDispatcher;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import studyportal.PortalServer;

/**
 * The host's part of starting the app under Robolectric (the launcher activity, the content
 * providers the manifest declares), the portal stand-in, and the waits the tests share: Volley,
 * Glide and ExoPlayer deliver on the main looper, which only runs while a test idles it.
 */
public final class AppHarness {

    private AppHarness() {
    }

    /** The portal stand-in, running and back at its data file's state. */
    public static PortalServer portal() {
        // This runs first, so every https connection made afterwards in the JVM passes through the
        // encoding handler. reset then restores the portal's data, so writes made by an earlier
        // test do not carry into this one.
        encodeSpacesAsADeviceDoes();
        PortalServer portal = PortalServer.start();
        portal.reset();
        return portal;
    }

    /**
     * A device's HttpURLConnection sends a space in a URL's path as %20; the JVM's sends it as it
     * is, which splits the request line. Set once for the JVM, so a later sandbox finds it set.
     */
    private static void encodeSpacesAsADeviceDoes() {
        try {
            // This URL is made before the factory is installed, so it keeps the JVM's built-in
            // https handler. new URL(jvmHttps, spec) reuses the handler of a context URL with the
            // same protocol, which keeps the delegated connection from coming back into this
            // factory.
            URL jvmHttps = new URL("https://localhost/");
            // Returning null for any other protocol leaves it to the JVM's default handlers. For
            // https, only the spaces in the path and query are rewritten: "/get list?a=b c"
            // becomes "/get%20list?a=b%20c".
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    String encoded = "https://" + url.getAuthority() + url.getFile().replace(" ", "%20");
                    return new URL(jvmHttps, encoded).openConnection();
                }
            });
        } catch (MalformedURLException | Error alreadySet) {
            // set by an earlier test
        }
    }

    /**
     * A device creates the manifest's FirebaseInitProvider before the app runs; Robolectric does
     * not, so this does. Each test has a new application, so the previous one's FirebaseApp goes.
     */
    public static void startFirebase() {
        // Clearing first lets the provider register a FirebaseApp bound to this test's application
        // rather than keeping the previous one.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class,
                "com.calrimex.studyapp.firebaseinitprovider");
    }

    /**
     * Logs a student in through the login screen with the OTP the portal made, with the pack paid
     * by the test's own call, and returns the home screen once it has written the session.
     */
    public static HomeScreenActivity logIn(PortalServer portal, String mobile) {
        // The pack is marked paid before logging in. The steps then run in a fixed order: send the
        // OTP, wait until the portal has recorded it, type it, verify, and follow to the home
        // screen.
        portal.setPackPaid(mobile, true);
        Activity login = Robolectric.buildActivity(LoginScreenActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtMobile)).setText(mobile);
        login.findViewById(R.id.btnSendOtp).performClick();
        idleUntil("the OTP", () -> portal.lastOtp(mobile) != null);
        ((EditText) login.findViewById(R.id.edtOtp)).setText(portal.lastOtp(mobile));
        login.findViewById(R.id.btnVerifyOtp).performClick();
        HomeScreenActivity home = (HomeScreenActivity) follow(login, HomeScreenActivity.class);
        SessionManagement session = new SessionManagement(home);
        // The session is polled through a new SessionManagement on the home context, so logIn
        // returns only after the login has been stored.
        idleUntil("the session", session::isLoggedIn);
        return home;
    }

    /** Starts the activity the manifest names as launcher, as the home screen does. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.calrimex.studyapp");
        assertNotNull("no launcher activity", intent);
        return start(intent);
    }

    /** Creates, starts and resumes the activity an intent names. */
    public static Activity start(Intent intent) {
        try {
            // The class comes from the intent's component name. A class that is not an Activity
            // makes asSubclass throw ClassCastException, and an unknown class fails the test
            // through the AssertionError below.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, its clock going on with the real one, until the condition holds;
     * fails after ten seconds.
     */
    public static void idleUntil(String what, BooleanSupplier done) {
        // The deadline uses wall-clock time, because idling moves the looper's clock on its own.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Each pass runs 20 ms of main-looper time and checks the condition, then sleeps 20 ms
            // of real time so that network and decoder threads can post their results. Even a
            // condition that is already true costs one idle, and the timeout is tested only after
            // a failed check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** How many of Volley's network threads are running: four for each queue not stopped. */
    public static long volleyThreads() {
        // Counts live NetworkDispatcher threads across the whole JVM, so tests compare the count
        // before and after a screen is destroyed rather than expecting a fixed number.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof NetworkDispatcher && thread.isAlive()).count();
    }

    /** Waits for the next activity that this one starts and returns its intent. */
    public static Intent nextStarted(Activity from) {
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in this
        // one-element array; calling it a second time would not return the same intent.
        Intent[] next = new Intent[1];
        idleUntil("an activity started by " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity this one starts, checks its class, and starts it. */
    public static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent intent = nextStarted(from);
        // Compares class names only; a mismatch fails with both names before the wrong activity is
        // created.
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName()
                    + ", not " + expected.getName());
        }
        return start(intent);
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden container
        // skips its whole subtree. Children are visited in index order after their parent, which
        // gives the layout order. Empty TextViews, including buttons and edit fields with no text,
        // are left out.
        if (!view.isShown()) {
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
}
