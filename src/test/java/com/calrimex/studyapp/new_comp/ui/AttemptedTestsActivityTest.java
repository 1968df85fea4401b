/*
 * Test of the attempted-tests list that opens from the report's tests tile. After the shared
 * history is recorded, the list must show one row for the chapter with the number of attempts. Its
 * Results link must start TestResultActivity with the test id, the chapter name and the student
 * id.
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

import java.util.List;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class AttemptedTestsActivityTest {

    private PortalServer portal;

    @Before
    public void setUp() {
        portal = AppHarness.portal();
        AppHarness.startFirebase();
    }

    @Test
    public void listsTheAttemptedTestsOfTheChapterAndResultsOpensTheirResults() throws Exception {
        Reports.ashaHistory();
        Activity tests = Reports.attemptedTests(portal);
        // Reports.ashaHistory takes test 701 twice, which gives the "2 Time Attempted" count in
        // the single row.
        assertEquals(List.of("Real Numbers|2 Time Attempted|Results"), Reports.lines(tests, R.id.rvAttemptedTest));
        Reports.row(tests, R.id.rvAttemptedTest, "Real Numbers").findViewById(R.id.tvResults).performClick();
        Intent intent = AppHarness.nextStarted(tests);
        assertEquals(TestResultActivity.class.getName(), intent.getComponent().getClassName());
        // The id extra is the test id 701 used by Reports.takeTest701, not the id of one attempt.
        assertEquals("701|Real Numbers|" + Reports.ASHA_ID, intent.getStringExtra("id") + "|"
                + intent.getStringExtra("name") + "|" + intent.getStringExtra("studId"));
    }
}
