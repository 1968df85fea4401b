/*
 * Drives CoursesActivity under Robolectric against the PortalServer from AppHarness. It reaches
 * the screen from a logged-in home screen and checks what the standard spinner and the subject
 * grid show. The screen fires several overlapping requests, so the tests wait with settle, which
 * watches the portal's request log, instead of waiting on one view. The first test walks the
 * spinner through two standards and the placeholder, opens a chapter list, then pauses and resumes
 * to see the grid emptied and filled again. The second test follows an unpaid login through the
 * drawer to the free page.
 */
package com.calrimex.studyapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class CoursesActivityTest {

    /**
     * Set fresh before each test; settle and the assertions read its request log, so every request
     * the screen makes is counted here.
     */
    private PortalServer portal;

    @Before
    public void setUp() {
        portal = AppHarness.portal();
        AppHarness.startFirebase();
    }

    /**
     * Runs the main looper until the stand-in has heard no request for half a second: the screen
     * loads the standards twice (onCreate and onResume) and the subjects more than once.
     */
    private void settle() {
        // heard and since are one-element arrays so the lambda can update them. heard starts at
        // -1, so the first poll always counts as a change and sets since to now; if since stayed
        // at 0, the wait would end at once.
        int[] heard = {-1};
        long[] since = {0};
        AppHarness.idleUntil("the answers", () -> {
            if (portal.requests().size() != heard[0]) {
                heard[0] = portal.requests().size();
                since[0] = System.currentTimeMillis();
            }
            // The wait ends only after 500 ms with no new request; requests at 0 ms and 300 ms
            // mean it ends no earlier than about 800 ms.
            return System.currentTimeMillis() - since[0] > 500;
        });
    }

    @Test
    public void theSpinnerListsTheStandardsAndTheGridShowsTheChosenOnesSubjects() {
        Activity home = AppHarness.logIn(portal, "9876543210");
        AppHarness.idleUntil("additional courses", () -> home.findViewById(R.id.additCourses).isShown());
        home.findViewById(R.id.additCourses).performClick();
        // The activity is built from the intent the home screen started, so it gets the same
        // extras, such as spos, that the click put in.
        ActivityController<CoursesActivity> screen =
                Robolectric.buildActivity(CoursesActivity.class, AppHarness.nextStarted(home)).setup();
        Activity courses = screen.get();
        Spinner spinner = courses.findViewById(R.id.stdSpinner);
        RecyclerView grid = courses.findViewById(R.id.courseRecycler);
        settle();
        List<String> standards = Arrays.asList(spinner.getItemAtPosition(0).toString(),
                spinner.getItemAtPosition(1).toString(), spinner.getItemAtPosition(2).toString());
        assertEquals(Arrays.asList("Select a Standard", "Class 10 English Medium", "Class 9 English Medium"),
                standards);
        assertEquals(3, spinner.getCount());
        // Position 1 is chosen without touching the spinner, matching the spos "1" the home screen
        // sends, as HomeScreenTest checks.
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // visibleTexts gives the shown texts in screen order: the title, the chosen standard, then
        // a name and a progress line per subject.
        assertEquals(Arrays.asList("Courses", "Class 10 English Medium", "Mathematics", "Progress(0%)",
                "Science", "Progress(0%)", "History", "Progress(0%)"), AppHarness.visibleTexts(courses));

        spinner.setSelection(2);
        settle();
        List<String> nine = Arrays.asList("Courses", "Class 9 English Medium", "Mathematics", "Progress(0%)",
                "Science", "Progress(0%)", "Geography", "Progress(0%)");
        assertEquals(nine, AppHarness.visibleTexts(courses));
        int requests = portal.requests().size();
        // Choosing the placeholder at position 0 must send nothing: the request counts before and
        // after are compared, and the grid keeps the previous standard's subjects.
        spinner.setSelection(0);
        settle();
        assertEquals(requests, portal.requests().size());
        assertEquals("Select a Standard", AppHarness.visibleTexts(courses).get(1));
        assertEquals(nine.subList(2, 8), AppHarness.visibleTexts(courses).subList(2, 8));

        // The grid still holds the class 9 subjects although the placeholder is selected; tapping
        // the third child must start ChapterActivity with the extras checked below.
        grid.getChildAt(2).performClick();
        Intent chapters = AppHarness.nextStarted(courses);
        assertEquals(ChapterActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals("213", chapters.getStringExtra("sub_id"));
        assertEquals("2", chapters.getStringExtra("spos"));

        // Back on the grid, the next layout drops the rows of the list emptied for the reload, so
        // none is left to tap before the subjects come again.
        screen.pause().resume();
        // Measuring and laying out at the grid's current bounds forces the pass a drawn frame
        // would run after the resume, so the child count reflects the emptied list.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        assertEquals(0, grid.getChildCount());
        // Once the reload's requests stop, the grid shows the same texts as after choosing class
        // 9.
        settle();
        assertEquals(nine, AppHarness.visibleTexts(courses));
    }

    @Test
    public void anUnpaidPackOpensTheFreePageInstead() {
        // Logs in by hand instead of through AppHarness.logIn, so the unpaid path can be followed:
        // home opens Expiredusers, and the drawer's courses item then leads through
        // CoursesActivity to freepage.
        Activity login = Robolectric.buildActivity(LoginScreenActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtMobile)).setText("9876543210");
        login.findViewById(R.id.btnSendOtp).performClick();
        // The OTP is typed only once the portal reports one for this mobile, since sending it
        // takes a round trip.
        AppHarness.idleUntil("the OTP", () -> portal.lastOtp("9876543210") != null);
        ((EditText) login.findViewById(R.id.edtOtp)).setText(portal.lastOtp("9876543210"));
        login.findViewById(R.id.btnVerifyOtp).performClick();
        Activity home = AppHarness.follow(login, HomeScreenActivity.class);
        AppHarness.follow(home, Expiredusers.class);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item as a drawer tap would, without opening the drawer.
        drawer.getMenu().performIdentifierAction(R.id.nav_courses, 0);
        Activity courses = AppHarness.follow(home, CoursesActivity.class);
        AppHarness.follow(courses, freepage.class);
    }
}
