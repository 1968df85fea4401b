package com.calrimex.studyapp.new_comp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        List<String> attempts = Reports.ashaHistory();
        Activity results = Reports.results(portal);
        assertEquals("Real Numbers", ((TextView) results.findViewById(R.id.textView6)).getText().toString());
        List<View> rows = Reports.rows(results, R.id.rvTestResult);
        assertEquals(2, rows.size());
        assertRow(rows.get(0), List.of("Attempt", "1", "Questions Attempted: 3", "Taken Time: 1min",
                "Total Marks\n\n8", "Right\n\n2", "Wrong\n\n1", "Skip\n\n1", "View answers"),
                "{Right=2.0, Skipped=1.0, Wrong=1.0}");
        assertRow(rows.get(1), List.of("Attempt", "2", "Questions Attempted: 4", "Taken Time: 1min",
                "Total Marks\n\n8", "Right\n\n4", "Wrong\n\n0", "Skip\n\n0", "View answers"), "{Right=4.0}");

        rows.get(0).findViewById(R.id.tvViewAnswer).performClick();
        Intent intent = AppHarness.nextStarted(results);
        assertEquals(QuestionAnsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(attempts.get(0) + "|701|Real Numbers|" + Reports.ASHA_ID, intent.getStringExtra("id") + "|"
                + intent.getStringExtra("id2") + "|" + intent.getStringExtra("name") + "|"
                + intent.getStringExtra("studId"));
    }

    /** The row's texts but its date, which must be today's, and its chart's slices. */
    private static void assertRow(View row, List<String> texts, String slices) {
        List<String> shown = Reports.texts(row);
        String date = shown.remove(2);
        assertTrue(date, date.matches(new SimpleDateFormat("dd MMM yyyy").format(new Date()) + " \\d\\d:\\d\\d [AP]M"));
        assertEquals(texts, shown);
        PieChart chart = row.findViewById(R.id.pieChart);
        assertEquals(slices, Reports.slices(chart).toString());
        assertEquals("Total Marks\n8", chart.getCenterText().toString());
    }
}
