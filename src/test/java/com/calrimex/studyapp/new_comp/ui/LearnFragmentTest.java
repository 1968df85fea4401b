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
public class LearnFragmentTest {

    private static final List<String> MATHS = List.of("Real Numbers|2/5|Progress(40%)|View",
            "Polynomials|1/3|Progress(33%)|View", "Probability|0/1|Progress(0%)|View");
    private PortalServer portal;

    @Before
    public void setUp() {
        portal = AppHarness.portal();
        AppHarness.startFirebase();
    }

    @Test
    public void allListsEachSubjectsChaptersAndASubjectItsOwnEachOpeningTheViewedTopics() throws Exception {
        Reports.ashaHistory();
        AnalysisReportActivity report = Reports.openReports(portal, Reports.ASHA);
        Activity all = Reports.overview(report, R.id.llChapter);
        assertEquals(List.of("Mathematics", MATHS.get(0), MATHS.get(1), MATHS.get(2), "Science",
                "Light: Reflection and Refraction|1/3|Progress(33%)|View", "Electricity|0/1|Progress(0%)|View",
                "History", "The Rise of Nationalism in Europe|0/2|Progress(0%)|View"),
                Reports.lines(all, R.id.rvSubject));
        assertOpensTopics(all);

        Reports.pick(report, "Mathematics");
        Activity maths = Reports.overview(report, R.id.llChapter);
        assertEquals(MATHS, Reports.lines(maths, R.id.rvSubject));
        assertOpensTopics(maths);
    }

    private static void assertOpensTopics(Activity overview) {
        Reports.row(overview, R.id.rvSubject, "Real Numbers").findViewById(R.id.tvView).performClick();
        Intent intent = AppHarness.nextStarted(overview);
        assertEquals(AttemptedTopicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2011|Real Numbers|" + Reports.ASHA_ID, intent.getStringExtra("chapterId") + "|"
                + intent.getStringExtra("name") + "|" + intent.getStringExtra("studId"));
    }
}
