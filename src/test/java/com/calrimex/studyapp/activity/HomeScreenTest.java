/*
 * Covers HomeScreenActivity after an OTP login through AppHarness: the greeting, the standard
 * title and overview rows, and the two-row horizontal subject grid. It also checks which drawer
 * items show and where the share button, the courses link, grid rows and each drawer item lead.
 * Tests poll with idleUntil on the views they read, because portal answers and images arrive off
 * the main thread. select runs a drawer item the way NavigationView does and returns the intent it
 * started. One test logs the same mobile in from a second login screen to show the older session
 * is logged out on its next start.
 */
package com.calrimex.studyapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.new_comp.ui.AnalysisReportActivity;
import com.calrimex.studyapp.util.SessionManagement;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Mobile of the student with a paid pack, used by most tests; one test uses a second mobile
     * from another standard.
     */
    private static final String ASHA = "9876543210";
    private PortalServer portal;

    @Before
    public void setUp() {
        portal = AppHarness.portal();
        AppHarness.startFirebase();
    }

    /** Logs in and waits until the subject grid and the overview rows are shown. */
    private HomeScreenActivity loadedHome(String mobile, int subjects) {
        HomeScreenActivity home = AppHarness.logIn(portal, mobile);
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        LinearLayout overview = home.findViewById(R.id.ll);
        // All three conditions are needed, because the adapter count can be right before the last
        // row is bound and before the overview gets one child per subject; subjects - 1 is the
        // last position, so subjects must be at least 1.
        AppHarness.idleUntil("the subjects", () -> grid.getAdapter().getItemCount() == subjects
                && grid.findViewHolderForAdapterPosition(subjects - 1) != null
                && overview.getChildCount() == subjects);
        return home;
    }

    private static String text(Activity activity, int id) {
        // The decor view is searched so the id may sit anywhere in the window, including the
        // drawer header.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aPaidPackShowsTheFirstStandardAndOpensCoursesAndChapters() {
        HomeScreenActivity home = loadedHome(ASHA, 3);
        assertEquals("Hi Asha Patil", text(home, R.id.txtName));
        assertEquals("Class 10 English Medium", text(home, R.id.image_subject_title));
        // All progress reads 0% because nothing has been watched in a fresh portal.
        assertEquals("0%", text(home, R.id.tvPercentage));
        LinearLayout overview = home.findViewById(R.id.ll);
        assertEquals("Science", text(overview.getChildAt(1), R.id.tv1));
        assertEquals("0%", text(overview.getChildAt(1), R.id.textView3));

        RecyclerView grid = home.findViewById(R.id.recyclerView);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(2, layout.getSpanCount());
        // A span count of 2 with HORIZONTAL orientation means two rows, with new columns added
        // sideways as subjects grow.
        assertEquals(RecyclerView.HORIZONTAL, layout.getOrientation());
        String[] names = {"Mathematics", "Science", "History"};
        for (int i = 0; i < names.length; i++) {
            View row = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], text(row, R.id.txtSubject));
            assertEquals("Progress(0%)", text(row, R.id.tv_progress));
            ImageView icon = row.findViewById(R.id.image_Subject);
            // The icon loads asynchronously; only a BitmapDrawable counts as the loaded image.
            AppHarness.idleUntil("the icon", () -> icon.getDrawable() instanceof BitmapDrawable);
        }
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Sample papers show for this standard; the next test checks they are hidden for the class
        // 9 student.
        assertTrue(nav.getMenu().findItem(R.id.nav_sample_papers).isVisible());

        home.findViewById(R.id.additCourses).performClick();
        Intent courses = AppHarness.nextStarted(home);
        assertEquals(CoursesActivity.class.getName(), courses.getComponent().getClassName());
        // The courses screen is told to preselect spinner position 1, the first real standard
        // after the placeholder.
        assertEquals("1", courses.getStringExtra("spos"));
        // Tapping the row at adapter position 1 must open ChapterActivity with that subject's
        // sub_id.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent chapters = AppHarness.nextStarted(home);
        assertEquals(ChapterActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals("202", chapters.getStringExtra("sub_id"));
    }

    @Test
    public void aStudentOfAnotherStandardHasNoSamplePapers() {
        HomeScreenActivity home = loadedHome("9123456780", 3);
        assertEquals("Class 9 English Medium", text(home, R.id.image_subject_title));
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_sample_papers).isVisible());
    }

    @Test
    public void aLoginElsewhereLogsTheOlderSessionOut() {
        // This login stores a session on this device. The second login screen below acts as
        // another device with the same mobile, so the portal's key for this mobile changes.
        AppHarness.logIn(portal, ASHA);
        // Another device logs in with the same mobile: the portal now holds its newer key.
        Activity elsewhere = Robolectric.buildActivity(LoginScreenActivity.class).setup().get();
        ((EditText) elsewhere.findViewById(R.id.edtMobile)).setText(ASHA);
        elsewhere.findViewById(R.id.btnSendOtp).performClick();
        AppHarness.idleUntil("the OTP field", () ->
                elsewhere.findViewById(R.id.layoutOtp).getVisibility() == View.VISIBLE);
        ((EditText) elsewhere.findViewById(R.id.edtOtp)).setText(portal.lastOtp(ASHA));
        elsewhere.findViewById(R.id.btnVerifyOtp).performClick();
        // The intent started by the second login is only consumed; its home screen is never built.
        AppHarness.nextStarted(elsewhere);

        Activity splash = AppHarness.launch();
        // Three seconds of main-looper time are run before looking for the splash screen's next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity home = AppHarness.follow(splash, HomeScreenActivity.class);
        // The home screen finds its key out of date and sends the user to login, finishing itself
        // and clearing the stored session, as the two asserts check.
        AppHarness.follow(home, LoginScreenActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(new SessionManagement(home).isLoggedIn());
    }

    @Test
    public void shareSendsTheStoreLinkOfThisApp() {
        HomeScreenActivity home = AppHarness.logIn(portal, ASHA);
        home.findViewById(R.id.image_Share).performClick();
        Intent chooser = AppHarness.nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must point to the app's store page for its package name.
        assertEquals("Application Link : https://play.google.com/store/apps/details?id=com.calrimex.studyapp",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theDrawerShowsTheStudentAndOpensEachScreen() {
        HomeScreenActivity home = loadedHome(ASHA, 3);
        ImageView picture = home.findViewById(R.id.img_circle);
        // The picture is fetched on a thread of its own; a click shows it once it is there.
        AppHarness.idleUntil("the picture", () -> {
            home.findViewById(R.id.image_more).performClick();
            return picture.getDrawable() != null;
        });
        assertEquals("Asha Patil", text(home, R.id.profile_name));
        assertEquals("Student", text(home, R.id.typetp));
        // The bitmap width of 16 is what the portal's picture is expected to give.
        assertEquals(16, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        home.findViewById(R.id.editprofile).performClick();
        assertEquals(editprofile.class.getName(), AppHarness.nextStarted(home).getComponent().getClassName());

        // The dashboard item opens a new home screen; there Back closes an open drawer first.
        Activity again = AppHarness.start(select(home, R.id.nav_dashboard));
        assertTrue(again instanceof HomeScreenActivity);
        DrawerLayout drawer = again.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The first Back only starts closing the open drawer, so the activity must not finish.
        again.onBackPressed();
        assertFalse(again.isFinishing());
        // computeScroll is what each frame drawn would call while the drawer slides shut.
        AppHarness.idleUntil("the drawer to close", () -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // With the drawer shut, Back finishes the activity as usual.
        again.onBackPressed();
        assertTrue(again.isFinishing());

        // The remaining items are chosen on the first home screen; each select consumes exactly
        // one started intent.
        Intent courses = select(home, R.id.nav_courses);
        assertEquals(CoursesActivity.class.getName(), courses.getComponent().getClassName());
        assertEquals("1", courses.getStringExtra("spos"));
        Intent reports = select(home, R.id.nav_reports);
        assertEquals(AnalysisReportActivity.class.getName(), reports.getComponent().getClassName());
        // The reports screen must receive the student id as the studId extra.
        assertEquals("07b857e1", reports.getStringExtra("studId"));
        assertEquals(Expiredusers.class.getName(), select(home, R.id.nav_get_premium).getComponent().getClassName());
        Activity papers = AppHarness.start(select(home, R.id.nav_sample_papers));
        assertTrue(papers instanceof SamplePapersActivity);
        // SamplePapersActivity loads its page into the WebView on start, so the last loaded URL
        // can be checked without waiting.
        assertEquals("https://studyportal.example/app_nativ/samplepapers.php/20",
                shadowOf((WebView) papers.findViewById(R.id.webView)).getLastLoadedUrl());

        // Logout comes last because it finishes home and clears the session, after which no other
        // item could be checked on it.
        assertEquals(LoginScreenActivity.class.getName(), select(home, R.id.nav_logout).getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(new SessionManagement(home).isLoggedIn());
    }

    /** Chooses a drawer item as the NavigationView does and returns the intent it started. */
    private static Intent select(HomeScreenActivity home, int item) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        // onNavigationItemSelected must return true, which means the item was handled; the next
        // started intent is then the one it launched.
        assertTrue(home.onNavigationItemSelected(nav.getMenu().findItem(item)));
        return AppHarness.nextStarted(home);
    }
}
