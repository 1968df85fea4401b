/*
 * Tests of the home overview screen. It shows the logged-in student's overall percentage on a bar,
 * one row per subject with its percentage and bar, and a link that opens the report. Each test
 * records history, logs in through the home screen and waits until that screen has loaded its
 * three subjects. Only then is the overview built, so late answers to the home screen cannot land
 * during its checks.
 */
package com.calrimex.studyapp.new_comp.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivity3Test {

    @Before
    public void setUp() {
        // The portal is started here but never kept, because these tests only read what it serves
        // back.
        AppHarness.portal();
        AppHarness.startFirebase();
    }

    @Test
    public void showsTheLoggedInStudentsOverallPercentageAndSubjectsAndOpensTheirReport() throws Exception {
        Reports.ashaHistory();
        // Rohan (Class 9) watches one of the three Mathematics topics and the one Science topic.
        Reports.get("insertUserHistory/9123456780/5101/t5101/1:30");
        Reports.get("insertUserHistory/9123456780/5111/t5111/2:10");
        logIn("9123456780");
        MainActivity3 overview = Robolectric.buildActivity(MainActivity3.class).setup().get();
        AppHarness.idleUntil("the subjects", () -> overview.ll.getChildCount() > 0);
        assertEquals("40%", overview.tvPercentage.getText().toString());
        assertEquals(40f, overview.mainProgress.getProgress(), 0f);
        // Each row is printed as its texts plus its bar's progress: one of three Mathematics
        // topics gives 33 and the one Science topic gives 100.
        assertEquals(List.of("Mathematics|33%|33", "Science|100%|100", "Geography|0%|0"), subjects(overview));

        overview.textView2.performClick();
        Intent report = AppHarness.nextStarted(overview);
        assertEquals(AnalysisReportActivity.class.getName(), report.getComponent().getClassName());
        // The report receives the student id that the portal knows, not the mobile used to log in.
        assertEquals("3c41d9a2", report.getStringExtra("studId"));
    }

    @Test
    public void showsEverySubjectOfAStudentWithTwoStandards() throws Exception {
        Reports.ashaHistory();
        logIn(Reports.ASHA);
        MainActivity3 overview = Robolectric.buildActivity(MainActivity3.class).setup().get();
        AppHarness.idleUntil("the subjects", () -> overview.ll.getChildCount() > 0);
        // Both standards' subjects are listed, Class 10 first. Mathematics 33% is 3 of the 9
        // topics across its three chapters, and Science 25% is 1 of 4.
        assertEquals(List.of("Mathematics|33%|33", "Science|25%|25", "History|0%|0", "Mathematics|0%|0",
                "Science|0%|0", "Geography|0%|0"), subjects(overview));
    }

    /** Logs in and waits for the home screen's subjects, so none of its answers comes later. */
    private static void logIn(String mobile) {
        RecyclerView subjects = AppHarness.logIn(PortalServer.start(), mobile).findViewById(R.id.recyclerView);
        // Exactly three subject rows must appear before this returns.
        AppHarness.idleUntil("the home screen's subjects", () -> subjects.getChildCount() == 3);
    }

    /** Each subject row's texts and its bar's progress. */
    private static List<String> subjects(MainActivity3 overview) {
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < overview.ll.getChildCount(); i++) {
            // Every subject row uses the same scienceProgress id for its bar, whatever its
            // subject.
            LinearProgressIndicator bar = overview.ll.getChildAt(i).findViewById(R.id.scienceProgress);
            subjects.add(String.join("|", Reports.texts(overview.ll.getChildAt(i))) + "|" + bar.getProgress());
        }
        return subjects;
    }
}
