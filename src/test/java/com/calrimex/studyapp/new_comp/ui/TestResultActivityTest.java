/*
 * Robolectric tests of the per-attempt results screen and of TestResultAdapter. The first test
 * makes a history and opens the results against the portal. It then checks each attempt row's
 * texts and the slices of its pie chart, and that "View answers" starts QuestionAnsActivity with
 * the attempt's extras. The second test binds one view holder twice, first to a result with no
 * duration and then to one with a duration. This checks that the rebound row shows the time again.
 * Expected dates are matched loosely where the server stamps them with the current time.
 */
package com.calrimex.studyapp.new_comp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.new_comp.adapter.TestResultAdapter;
import com.calrimex.studyapp.new_comp.model.TestResult;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class TestResultActivityTest {

    private PortalServer portal;

    @Before
    public void setUp() {
        portal = AppHarness.portal();
        AppHarness.startFirebase();
    }

    @Test
    public void oneRowPerAttemptWithItsCountsAndChartAndViewAnswersOpensTheAnswers() throws Exception {
        // The returned list holds the ids of the history's attempts, oldest first; the first one
        // is needed for the answers intent below.
        List<String> attempts = Reports.ashaHistory();
        Activity results = Reports.results(portal);
        assertEquals("Real Numbers", ((TextView) results.findViewById(R.id.textView6)).getText().toString());
        List<View> rows = Reports.rows(results, R.id.rvTestResult);
        assertEquals(2, rows.size());
        // Two right, one wrong and one skipped add up to four questions, and "Total Marks 8" is
        // four questions at the test's marks each. "1min" is the minimum the portal reports, since
        // it rounds the time taken up to whole minutes.
        assertRow(rows.get(0), List.of("Attempt", "1", "Questions Attempted: 3", "Taken Time: 1min",
                "Total Marks\n\n8", "Right\n\n2", "Wrong\n\n1", "Skip\n\n1", "View answers"),
                "{Right=2.0, Skipped=1.0, Wrong=1.0}");
        assertRow(rows.get(1), List.of("Attempt", "2", "Questions Attempted: 4", "Taken Time: 1min",
                "Total Marks\n\n8", "Right\n\n4", "Wrong\n\n0", "Skip\n\n0", "View answers"), "{Right=4.0}");

        // The first row belongs to the oldest attempt, so its answers intent must carry
        // attempts.get(0).
        rows.get(0).findViewById(R.id.tvViewAnswer).performClick();
        Intent intent = AppHarness.nextStarted(results);
        assertEquals(QuestionAnsActivity.class.getName(), intent.getComponent().getClassName());
        // The four extras are joined with "|" so that one assertion shows every mismatch at once.
        assertEquals(attempts.get(0) + "|701|Real Numbers|" + Reports.ASHA_ID, intent.getStringExtra("id") + "|"
                + intent.getStringExtra("id2") + "|" + intent.getStringExtra("name") + "|"
                + intent.getStringExtra("studId"));
    }

    @Test
    public void aRowWithATimeShowsItAfterItsViewShowedOneWithout() {
        // result("") gives attempt 1 with no duration and result("3") gives attempt 2; the
        // adapter's second argument is null because no click is made.
        TestResultAdapter adapter = new TestResultAdapter(List.of(result(""), result("3")), null);
        // The parent is a themed FrameLayout, so the row layout inflates with AppTheme's
        // attributes outside any activity.
        TestResultAdapter.Viewholder row = adapter.createViewHolder(new FrameLayout(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)), 0);
        // With an empty duration the time view must be hidden.
        adapter.bindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tvTimeTaken).getVisibility());
        // Binding the same holder again, now to a result with a duration, checks that the recycled
        // row makes the hidden time view visible. "2026-12-15 02:30:05PM" must read "15 Dec 2026
        // 02:30 PM".
        adapter.bindViewHolder(row, 1);
        assertEquals(List.of("Attempt", "2", "15 Dec 2026 02:30 PM", "Questions Attempted: 2", "Taken Time: 3min"),
                Reports.texts(row.itemView).subList(0, 5));
    }

    /** An attempt, numbered by its duration's length, with one right and one wrong answer. */
    private static TestResult result(String duration) {
        TestResult result = new TestResult();
        // The attempt number follows the duration's length: "" gives "1" and "3" gives "2".
        result.setAttempted(String.valueOf(duration.length() + 1));
        result.setAppearedOn("2026-12-15 02:30:05PM");
        result.setTotalMarks("4");
        result.setDuration(duration);
        result.setRight("1");
        result.setWrong("1");
        result.setSkipped("0");
        return result;
    }

    /** The row's texts but its date, which must be today's, and its chart's slices. */
    private static void assertRow(View row, List<String> texts, String slices) {
        List<String> shown = Reports.texts(row);
        // The date sits third among the texts and is taken out, so the rest can be compared
        // exactly.
        String date = shown.remove(2);
        // The portal stamps appeared_on with the moment the attempt started, so only today's date
        // and a 12-hour time with AM or PM can be expected.
        assertTrue(date, date.matches(new SimpleDateFormat("dd MMM yyyy").format(new Date()) + " \\d\\d:\\d\\d [AP]M"));
        assertEquals(texts, shown);
        PieChart chart = row.findViewById(R.id.pieChart);
        assertEquals(slices, Reports.slices(chart).toString());
        // The chart's center text has one line break, while the row's "Total Marks" text has two.
        assertEquals("Total Marks\n8", chart.getCenterText().toString());
    }
}
