/*
 * Tests of the learn side of the overview: the chapter lists per subject, their progress text and
 * the link from a chapter to its viewed topics. One test recreates the overview to check that its
 * list survives. Another leaves it while its request is still pending. A last one binds each of
 * the three adapters straight to a zero-count item.
 */
package com.calrimex.studyapp.new_comp.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.new_comp.adapter.ChapterAdapter;
import com.calrimex.studyapp.new_comp.adapter.LearnAdapter;
import com.calrimex.studyapp.new_comp.adapter.LearnAllAdapter;
import com.calrimex.studyapp.new_comp.model.Chapter;
import com.calrimex.studyapp.new_comp.model.Learn;
import com.calrimex.studyapp.new_comp.model.LearnAll;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LearnFragmentTest {

    /**
     * Progress is viewed over total topics, truncated to a whole percent: 2/5 gives 40%, and 1/3
     * gives 33% rather than a rounded 33.3.
     */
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
        // With "All" picked, each subject appears as a header row followed by its chapters.
        // Science's 1/3 comes from lesson 5031 alone.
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

    @Test
    public void theOverviewKeepsItsChaptersWhenRecreated() throws Exception {
        Reports.ashaHistory();
        AnalysisReportActivity report = Reports.openReports(portal, Reports.ASHA);
        Reports.pick(report, "Mathematics");
        // Built through a controller so the same activity can be recreated; a plain follow would
        // give no handle for that.
        ActivityController<OverviewActivity> overview = Reports.overviewController(report, R.id.llChapter);
        assertEquals(MATHS, Reports.lines(overview.get(), R.id.rvSubject));
        // The list is checked again after recreation, and the row link must still start the topic
        // screen.
        overview.recreate();
        assertEquals(MATHS, Reports.lines(overview.get(), R.id.rvSubject));
        assertOpensTopics(overview.get());
    }

    @Test
    public void aRequestFailingAfterTheOverviewIsLeftIsIgnored() throws Exception {
        AnalysisReportActivity report = Reports.openReports(portal, Reports.ASHA);
        // The test passes if the main looper runs past the failed request without an exception.
        Reports.leaveOverviewBeforeItsRequestFails(portal, report, R.id.llChapter, R.id.rvSubject);
    }

    @Test
    public void aChapterOrSubjectWithNothingInItShowsNoProgress() {
        // The zero counts check that a 0/0 chapter shows 0% rather than failing on the division.
        Chapter chapter = new Chapter();
        chapter.setChapterTitle("Probability");
        chapter.setTotalViews("0");
        chapter.setTotalTopics("0");
        assertEquals("Probability|0/0|Progress(0%)|View", bound(new ChapterAdapter(List.of(chapter), null)));

        LearnAll.History.Detail detail = new LearnAll.History.Detail();
        detail.setChapterTitle("Probability");
        detail.setTotalViews("0");
        detail.setTotalTopics("0");
        assertEquals("Probability|0/0|Progress(0%)|View", bound(new LearnAllAdapter(List.of(detail), null)));

        Learn subject = new Learn();
        // These fields are set by name through reflection, so renaming them in Learn breaks this
        // test.
        ReflectionHelpers.setField(subject, "subName", "Geography");
        ReflectionHelpers.setField(subject, "totalViews", "0");
        ReflectionHelpers.setField(subject, "totalChapters", "0");
        assertEquals("Geography|0/0|Progress(0%)|View", bound(new LearnAdapter(List.of(subject), null)));
    }

    /** The texts of the adapter's first row once bound. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static String bound(RecyclerView.Adapter adapter) {
        // The themed context lets row layouts that use the app theme's attributes inflate outside
        // any activity.
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // Creating and binding the holder directly runs the adapter's own create and bind code,
        // with no RecyclerView or layout pass involved.
        RecyclerView.ViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        return String.join("|", Reports.texts(row.itemView));
    }

    private static void assertOpensTopics(Activity overview) {
        Reports.row(overview, R.id.rvSubject, "Real Numbers").findViewById(R.id.tvView).performClick();
        Intent intent = AppHarness.nextStarted(overview);
        assertEquals(AttemptedTopicActivity.class.getName(), intent.getComponent().getClassName());
        // 2011 is the chapter id the portal gives Real Numbers; the topic screen receives it under
        // "chapterId".
        assertEquals("2011|Real Numbers|" + Reports.ASHA_ID, intent.getStringExtra("chapterId") + "|"
                + intent.getStringExtra("name") + "|" + intent.getStringExtra("studId"));
    }
}
