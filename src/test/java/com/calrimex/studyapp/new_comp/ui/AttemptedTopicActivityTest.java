/*
 * Test of the viewed-topics screen reached from a chapter row in the learn overview. The portal's
 * clock is pinned to 14:30:05 today, so every view recorded by the shared history gets the same
 * time and date. The rows can therefore be checked for their exact time text and for today's "dd
 * MMM" date.
 */
package com.calrimex.studyapp.new_comp.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class AttemptedTopicActivityTest {

    private PortalServer portal;

    @Before
    public void setUp() {
        portal = AppHarness.portal();
        AppHarness.startFirebase();
    }

    @Test
    public void listsTheTopicsViewedInTheChapterNewestFirstWithTimeAndDate() throws Exception {
        // Viewed today at 14:30
        ZoneId zone = ZoneId.systemDefault();
        // The fixed clock is built in the system zone, so the portal stamps views with a local
        // 14:30. The screen then formats this as "02:30 PM".
        portal.setClock(Clock.fixed(LocalDate.now(zone).atTime(14, 30, 5).atZone(zone).toInstant(), zone));
        Reports.ashaHistory();
        // The chapters tile with "All" picked opens the learn list that holds the Real Numbers
        // row.
        Activity overview = Reports.overview(Reports.openReports(portal, Reports.ASHA), R.id.llChapter);
        Reports.row(overview, R.id.rvSubject, "Real Numbers").findViewById(R.id.tvView).performClick();
        Activity topics = AppHarness.follow(overview, AttemptedTopicActivity.class);
        assertEquals("Real Numbers", ((TextView) topics.findViewById(R.id.textView6)).getText().toString());
        List<View> rows = Reports.rows(topics, R.id.rv);
        // Real Numbers has two viewed topics in the history, lessons 5001 and 5002, so exactly two
        // rows are expected.
        assertEquals(2, rows.size());
        String today = new SimpleDateFormat("dd MMM").format(new Date());
        // Expected titles, newest first. Both views carry the same pinned timestamp, so only their
        // order tells them apart.
        String[] names = {"Fundamental Theorem of Arithmetic", "Euclid's Division Lemma"};
        for (int i = 0; i < 2; i++) {
            List<String> texts = Reports.texts(rows.get(i));
            assertEquals(names[i], texts.get(0));
            assertEquals("02:30 PM", texts.get(1));
            assertEquals(today, texts.get(2));
        }
    }
}
