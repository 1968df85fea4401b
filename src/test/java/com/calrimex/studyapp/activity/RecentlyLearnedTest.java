/*
 * Checks that watched lessons are recorded and reported back. From the home grid the test enters a
 * subject's chapters, and each chapter opened plays its first lesson, which sends an
 * insertUserHistory request to the portal. The recently learned screen must then list those topics
 * newest first, and a new home screen must count them in the subject and overall progress. The
 * second test builds a RecentAdapter by hand with the recently learned activity and binds a single
 * row.
 */
package com.calrimex.studyapp.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.adapter.RecentAdapter;
import com.calrimex.studyapp.dataset.Recent;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class RecentlyLearnedTest {

    private static final String MOBILE = "9876543210";
    private PortalServer portal;

    @Before
    public void setUp() {
        portal = AppHarness.portal();
        AppHarness.startFirebase();
    }

    /** Waits for row pos of a list and taps it. */
    private static void tap(Activity activity, int list, int pos) {
        RecyclerView rows = activity.findViewById(list);
        // The row is waited for because rows are bound only after the portal's answer arrives.
        AppHarness.idleUntil("row " + pos, () -> rows.findViewHolderForAdapterPosition(pos) != null);
        rows.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    /** Opens a chapter's lessons, which plays its first lesson, and waits for its history. */
    private void watchFirstLesson(Activity chapters, int pos, String topicId) {
        tap(chapters, R.id.chapterRecycler, pos);
        Activity lessons = AppHarness.follow(chapters, VideoViewActivity.class);
        // The path ends with a slash after the topic id, so a topic id that is a prefix of a
        // longer one cannot match by mistake.
        String sent = "/insertUserHistory/" + MOBILE + "/" + topicId + "/";
        AppHarness.idleUntil("the history of " + topicId,
                () -> portal.requests().stream().anyMatch(r -> r.contains(sent)));
        // Finishing the lesson screen returns to the chapter list for the next tap.
        lessons.finish();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void watchedLessonsAreListedNewestFirstAndCountInTheProgress() {
        HomeScreenActivity home = AppHarness.logIn(portal, MOBILE);
        tap(home, R.id.recyclerView, 0);
        Activity chapters = AppHarness.follow(home, ChapterActivity.class);
        watchFirstLesson(chapters, 0, "5001");
        // The first lesson of chapter row 1 is watched second, so it must come out as the newest
        // entry.
        watchFirstLesson(chapters, 1, "5011");

        home.findViewById(R.id.image_Recently_Learned).performClick();
        Activity recent = AppHarness.follow(home, RecentlyLearnedActivity.class);
        RecyclerView list = recent.findViewById(R.id.recentRecycler);
        AppHarness.idleUntil("the list", () -> list.getAdapter().getItemCount() == 2
                && list.findViewHolderForAdapterPosition(1) != null);
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        // The newest row is the topic watched second.
        assertEquals("Zeroes of a Polynomial", text(newest, R.id.TopicTitle));
        assertEquals("Polynomials", text(newest, R.id.ChapterTitle));
        assertEquals("Mathematics", text(newest, R.id.SubjectTitle));
        assertEquals("Euclid's Division Lemma", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.TopicTitle));

        // The next home load counts them: 2 of Mathematics' 9 topics, 2 of the standard's 15.
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_dashboard));
        Activity again = AppHarness.follow(home, HomeScreenActivity.class);
        RecyclerView grid = again.findViewById(R.id.recyclerView);
        AppHarness.idleUntil("the subjects", () -> grid.findViewHolderForAdapterPosition(0) != null);
        // 2 of 9 topics is 22.2 and 2 of 15 is 13.3, shown as 22% and 13%, so the fraction is
        // dropped.
        assertEquals("Progress(22%)", text(grid.findViewHolderForAdapterPosition(0).itemView, R.id.tv_progress));
        TextView overall = again.findViewById(R.id.tvPercentage);
        AppHarness.idleUntil("the overview", () -> overall.getText().toString().equals("13%"));
    }

    @Test
    public void theListAndScreenConstructorShowsARow() {
        HomeScreenActivity home = AppHarness.logIn(portal, MOBILE);
        home.findViewById(R.id.image_Recently_Learned).performClick();
        Activity recent = AppHarness.follow(home, RecentlyLearnedActivity.class);
        Recent topic = new Recent();
        topic.setTopicName("Zeroes of a Polynomial");
        topic.setSubjectImages("https://studyportal.example/app/study/chapters/probability.png");
        // The adapter gets a one-item list and the activity through its constructor, apart from
        // the list the screen loaded for itself.
        RecentAdapter adapter = new RecentAdapter(Collections.singletonList(topic),
                (RecentlyLearnedActivity) recent);
        // createViewHolder and bindViewHolder are called as RecyclerView would call them, with
        // view type 0, so the row is built without a layout pass.
        RecentAdapter.ViewHolder row =
                adapter.createViewHolder(recent.findViewById(R.id.recentRecycler), 0);
        adapter.bindViewHolder(row, 0);
        assertEquals("Zeroes of a Polynomial", text(row.itemView, R.id.TopicTitle));
    }
}
