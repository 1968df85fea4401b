/*
 * Robolectric tests of the report screen reached from the home drawer, run against the portal that
 * AppHarness starts. Each test logs a student in, waits for the first chart to load and then reads
 * the standard spinner, the pie chart slices, the subject strip and the two count tiles. Picking a
 * subject through Reports.pick reloads the chart. Tapping a tile must start OverviewActivity with
 * the student id and the type, id and test extras that match the current pick.
 */
package com.calrimex.studyapp.new_comp.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;
import com.github.mikephil.charting.data.PieData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class AnalysisReportActivityTest {

    /**
     * Slices for the "All" pick of the first standard, as Reports.slices prints them: a TreeMap
     * sorted by label, so the order is fixed whatever order the chart data uses.
     */
    private static final String OVERALL = "{History=0.0, Mathematics=66.0, Science=50.0}";
    private PortalServer portal;

    @Before
    public void setUp() {
        portal = AppHarness.portal();
        AppHarness.startFirebase();
    }

    @Test
    public void theDrawerReportChartsTheFirstStandardBySubjectAndItsTilesOpenTheOverview() throws Exception {
        // The history must exist before the report opens, because the report loads its data only
        // once, when it is created.
        Reports.ashaHistory();
        AnalysisReportActivity report = Reports.openReports(portal, Reports.ASHA);
        // The standards are listed newest class first, and the chart below belongs to the first of
        // them.
        assertEquals("Class 10 English", report.spnStd.getAdapter().getItem(0));
        assertEquals("Class 9 English", report.spnStd.getAdapter().getItem(1));
        assertEquals(OVERALL, Reports.slices(report.chart).toString());
        assertEquals(List.of("All", "Mathematics", "Science", "History"), Reports.lines(report, R.id.rvSubject));
        assertEquals("3", report.tvTotalTest.getText().toString()); // chapters learned
        assertEquals("2", report.tvTotalChapter.getText().toString()); // tests given
        // With "All" picked, the type extra is "all" and the id extra is empty, so the joined
        // string starts with "all|" and has nothing between the bars.
        assertOverview(report, R.id.llChapter, "all||");
        assertOverview(report, R.id.llTest, "all||test");

        Reports.pick(report, "Mathematics");
        // A single subject's pie pads its own share up to 100 with an "Incomplete" slice: 66 for
        // Mathematics leaves 100 - 66 = 34.
        assertEquals("{Incomplete=34.0, Mathematics=66.0}", Reports.slices(report.chart).toString());
        assertEquals("2", report.tvTotalTest.getText().toString());
        assertEquals("1", report.tvTotalChapter.getText().toString());
        assertEquals(View.VISIBLE, report.llTest.getVisibility());
        // With a subject picked, the type extra is empty and the id extra carries the subject id,
        // here 201.
        assertOverview(report, R.id.llChapter, "|201|");
        assertOverview(report, R.id.llTest, "|201|test");

        Reports.pick(report, "All");
        assertEquals(OVERALL, Reports.slices(report.chart).toString());
        // After going back to "All", the id extra is absent rather than empty, so it joins as
        // "null"; the first tap of the test gave "all||test".
        assertOverview(report, R.id.llTest, "all|null|test");
    }

    @Test
    public void aSubjectWithoutTestsHidesTheTestsTileAndASubjectWithTestsOrAllShowsIt() {
        AnalysisReportActivity report = Reports.openReports(portal, Reports.ASHA);
        PieData first = report.chart.getData();
        // Robolectric's setSelection(int) calls the listener itself, then the layout calls it again.
        report.spnStd.setSelection(1, false);
        // Wait for a new PieData object rather than for any data, because the first standard's
        // chart is already loaded.
        AppHarness.idleUntil("the second standard", () -> report.chart.getData() != first);
        assertEquals(List.of("All", "Mathematics", "Science", "Geography"), Reports.lines(report, R.id.rvSubject));
        Reports.pick(report, "Science");
        // A Science that no topic was viewed in gives a 0 share, so the Incomplete slice takes the
        // whole 100.
        assertEquals("{Incomplete=100.0, Science=0.0}", Reports.slices(report.chart).toString());
        assertEquals(View.GONE, report.llTest.getVisibility());
        Reports.pick(report, "Mathematics");
        assertEquals(View.VISIBLE, report.llTest.getVisibility());
        // Going through Science, which hides the tile, before "All" checks that "All" shows the
        // tile again rather than keeping the last state.
        Reports.pick(report, "Science");
        Reports.pick(report, "All");
        assertEquals(View.VISIBLE, report.llTest.getVisibility());
    }

    @Test
    public void aStandardWithoutDataShowsTheNoDataTextInsteadOfTheChartAndStrip() {
        // A mobile that has a standard but no recorded history, so the report shows only its
        // header, the spinner and the no-data text.
        AnalysisReportActivity none = Reports.openReports(portal, "9988776655");
        assertEquals(List.of("Back", "Analysis report", "Standard", "Class 8 Hindi", "No data found"),
                AppHarness.visibleTexts(none));
        assertEquals(View.GONE, none.chart.getVisibility());
    }

    /** Taps a tile and checks the overview it starts: type|id|test and the student. */
    private static void assertOverview(AnalysisReportActivity report, int tile, String extras) {
        report.findViewById(tile).performClick();
        Intent intent = AppHarness.nextStarted(report);
        assertEquals(OverviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Reports.ASHA_ID, intent.getStringExtra("studId"));
        // The three extras are joined with "|", so an absent extra shows up as "null" and can be
        // told apart from an empty one.
        assertEquals(extras, intent.getStringExtra("type") + "|" + intent.getStringExtra("id") + "|"
                + intent.getStringExtra("test"));
    }
}
