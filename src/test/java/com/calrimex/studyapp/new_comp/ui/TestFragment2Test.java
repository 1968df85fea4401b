/*
 * Robolectric tests of the tests overview that the analysis report opens through R.id.llTest. Each
 * test opens the report for Reports.ASHA against the portal from AppHarness and compares the list
 * rows as the "|"-joined strings that Reports.lines returns. The first test checks the
 * all-subjects list and the Mathematics-only list. The second checks that the rows survive a
 * recreate. Each list must open AttemptedTestsActivity from its "View" link.
 */
package com.calrimex.studyapp.new_comp.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class TestFragment2Test {

    /**
     * The two Mathematics chapter rows, used by both the all-subjects and the Mathematics-only
     * checks; "1/2" with "Progress(50%)" is one of two tests attempted, 1 * 100 / 2.
     */
    private static final List<String> MATHS = List.of("Real Numbers|1/2|Progress(50%)|View",
            "Polynomials|0/1|Progress(0%)|View");
    private PortalServer portal;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with the harness portal and Firebase
        // started.
        portal = AppHarness.portal();
        AppHarness.startFirebase();
    }

    @Test
    public void allListsEachSubjectsChapterTestsAndASubjectItsOwnEachOpeningTheAttempts() throws Exception {
        // The history must exist before the report opens, because the overview rows count
        // attempted tests.
        Reports.ashaHistory();
        AnalysisReportActivity report = Reports.openReports(portal, Reports.ASHA);
        Activity all = Reports.overview(report, R.id.llTest);
        // Each subject heading comes before its own chapter rows, and subjects come in the order
        // the list shows them.
        assertEquals(List.of("Mathematics", MATHS.get(0), MATHS.get(1), "Science",
                "Light: Reflection and Refraction|0/1|Progress(0%)|View", "History",
                "The Rise of Nationalism in Europe|0/1|Progress(0%)|View"), Reports.lines(all, R.id.rvTest));
        assertOpensAttempts(all);

        // After a subject is picked, the same overview entry lists only that subject's chapters,
        // with no heading row.
        Reports.pick(report, "Mathematics");
        Activity maths = Reports.overview(report, R.id.llTest);
        assertEquals(MATHS, Reports.lines(maths, R.id.rvTest));
        assertOpensAttempts(maths);
    }

    @Test
    public void theOverviewKeepsItsTestsWhenRecreated() throws Exception {
        Reports.ashaHistory();
        AnalysisReportActivity report = Reports.openReports(portal, Reports.ASHA);
        Reports.pick(report, "Mathematics");
        // A controller rather than a plain activity, so that the same overview can be recreated
        // below.
        ActivityController<OverviewActivity> overview = Reports.overviewController(report, R.id.llTest);
        assertEquals(MATHS, Reports.lines(overview.get(), R.id.rvTest));
        // recreate() destroys and rebuilds the activity, so the rows compared next come from the
        // rebuilt instance and must match the first ones.
        overview.recreate();
        assertEquals(MATHS, Reports.lines(overview.get(), R.id.rvTest));
        assertOpensAttempts(overview.get());
    }

    @Test
    public void aRequestFailingAfterTheOverviewIsLeftIsIgnored() throws Exception {
        AnalysisReportActivity report = Reports.openReports(portal, Reports.ASHA);
        // Here no history was made before the report opened.
        Reports.leaveOverviewBeforeItsRequestFails(portal, report, R.id.llTest, R.id.rvTest);
    }

    private static void assertOpensAttempts(Activity overview) {
        // The click goes to the "View" text of the Real Numbers row, not to the row itself.
        Reports.row(overview, R.id.rvTest, "Real Numbers").findViewById(R.id.tvView).performClick();
        Intent intent = AppHarness.nextStarted(overview);
        assertEquals(AttemptedTestsActivity.class.getName(), intent.getComponent().getClassName());
        // The id and studId extras are joined with "|" so that one assertion checks both.
        assertEquals("2011|" + Reports.ASHA_ID, intent.getStringExtra("id") + "|" + intent.getStringExtra("studId"));
    }
}
