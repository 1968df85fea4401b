/*
 * Checks ChapterActivity against PortalServer data for two students: the header counts and chapter
 * rows it shows, the extras and saved recent entry when a chapter is tapped, the hiding of zero
 * counts, its behaviour when the network fails, and that leaving the screen stops its request
 * queue. Each test gets a fresh portal and Firebase in setUp, and chaptersOf then logs in and
 * opens a subject. The network test swaps the JVM's ProxySelector only while the screen loads and
 * always restores it.
 */
package com.calrimex.studyapp.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.adapter.ChapterAdapter;
import com.calrimex.studyapp.util.SessionManagement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ChapterActivityTest {

    private PortalServer portal;

    @Before
    public void setUp() {
        portal = AppHarness.portal();
        AppHarness.startFirebase();
    }

    /** Logs the student in and taps the home screen's subject at that grid position. */
    private Activity chaptersOf(String mobile, int subject) {
        // Returns only after at least one chapter row is laid out, so callers can read texts and
        // rows straight away; subject is an adapter position in the home grid.
        Activity home = AppHarness.logIn(portal, mobile);
        RecyclerView subjects = home.findViewById(R.id.recyclerView);
        AppHarness.idleUntil("the subjects",
                () -> subjects.findViewHolderForAdapterPosition(subject) != null);
        subjects.findViewHolderForAdapterPosition(subject).itemView.performClick();
        Activity chapters = AppHarness.follow(home, ChapterActivity.class);
        RecyclerView rows = chapters.findViewById(R.id.chapterRecycler);
        AppHarness.idleUntil("the chapters", () -> rows.getChildCount() > 0);
        return chapters;
    }

    @Test
    public void theSubjectsCountsAndChaptersShowAndATapSavesTheChapterAndOpensIt() {
        Activity chapters = chaptersOf("9876543210", 0);
        // The order is the header (the subject name and its four totals), then each chapter's
        // title and counts. Probability shows only its topic count because its zero exercise and
        // test counts are hidden.
        assertEquals(Arrays.asList("Mathematics", "3 Lesson", "6 Topic", "3 Excercise", "3 Test",
                "Real Numbers", "3 Topics", "2 Exercise", "2 Tests", "Polynomials", "2 Topics", "1 Exercise",
                "1 Tests", "Probability", "1 Topics"), AppHarness.visibleTexts(chapters));

        RecyclerView rows = chapters.findViewById(R.id.chapterRecycler);
        // Child 1 is adapter position 1, Polynomials, because the list has not scrolled.
        rows.getChildAt(1).performClick();
        Intent video = AppHarness.nextStarted(chapters);
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(1, video.getIntExtra("position", -1));
        assertEquals("2012", video.getStringExtra("chapter_id"));
        assertEquals("Polynomials", video.getStringExtra("chapter_title"));
        String image = "https://studyportal.example/app/study/chapters/probability.png";
        assertEquals(image, video.getStringExtra("bg_img"));
        // totex and tottst carry the subject's totals from the header (3 and 3), not the tapped
        // chapter's own counts.
        assertEquals("3", video.getStringExtra("totex"));
        assertEquals("3", video.getStringExtra("tottst"));
        // The recent entry is keyed by "t" plus the chapter id, and its value joins the position,
        // the image and the title with '&'.
        assertEquals("1&" + image + "&Polynomials",
                new SessionManagement(chapters).getrecentfor("t2012").get("t2012"));
    }

    @Test
    public void noExercisesAndNoTestsHideTheirCountsAndDividers() {
        Activity chapters = chaptersOf("9123456780", 2);
        assertEquals(Arrays.asList("Geography", "1 Lesson", "1 Topic", "India: Size and Location",
                "1 Topics"), AppHarness.visibleTexts(chapters));
        // These must be GONE rather than INVISIBLE, so they take up no space in the header.
        for (int id : new int[] {R.id.exccnt, R.id.SplitLine_vert1, R.id.tstcnt, R.id.SplitLine_vert2}) {
            assertEquals(View.GONE, chapters.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aFailedLoadHidesTheSpinnerAndSaysSoAndLeavingStopsTheQueue() {
        Activity home = AppHarness.logIn(portal, "9876543210");
        RecyclerView subjects = home.findViewById(R.id.recyclerView);
        // Waits for home's three subjects and its percent request, so that home's loads are done
        // before the JVM-wide proxy is swapped and only the chapter screen's requests fail.
        AppHarness.idleUntil("the subjects", () -> subjects.getChildCount() == 3
                && portal.requests().stream().anyMatch(r -> r.contains("/percent/")));
        subjects.getChildAt(0).performClick();
        Intent intent = AppHarness.nextStarted(home);

        ProxySelector network = ProxySelector.getDefault();
        // No network: every connection goes to a port where nothing listens.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Port 1 on the loopback address has no listener, so every connection is refused
                // and Volley reports an error.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            // Nothing needs doing on failure; the error reaches the app through Volley.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        ActivityController<ChapterActivity> screen;
        try {
            screen = Robolectric.buildActivity(ChapterActivity.class, intent).setup();
            AppHarness.idleUntil("the failure", () -> ShadowToast.getLatestToast() != null);
        } finally {
            // Restored in finally, so a timeout here does not leave later tests without a network.
            ProxySelector.setDefault(network);
        }
        assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.progressBar).getVisibility());

        // The thread count is taken before the screen is destroyed, and exactly one queue's four
        // threads must stop.
        long running = AppHarness.volleyThreads();
        screen.pause().stop().destroy();
        AppHarness.idleUntil("the screen's threads to end", () -> AppHarness.volleyThreads() == running - 4);
    }

    @Test
    public void aReusedRowShowsOrHidesItsOwnDividersAndTheScreensConstructorMakesRows() {
        ChapterActivity chapters = (ChapterActivity) chaptersOf("9876543210", 0);
        RecyclerView rows = chapters.findViewById(R.id.chapterRecycler);
        ChapterAdapter adapter = (ChapterAdapter) rows.getAdapter();
        // Two holders are made so that the first is not the newest. Binding it to position 2 and
        // then to 0 shows that each bind sets the dividers both ways instead of keeping a previous
        // row's state.
        ChapterAdapter.ViewHolder first = adapter.createViewHolder(rows, 0);
        adapter.createViewHolder(rows, 0); // a later holder than the one reused
        // Probability (2) has no exercises and no tests, Real Numbers (0) has both.
        for (int[] bound : new int[][] {{2, View.GONE}, {0, View.VISIBLE}}) {
            adapter.bindViewHolder(first, bound[0]);
            assertEquals(bound[1], first.itemView.findViewById(R.id.view).getVisibility());
            assertEquals(bound[1], first.itemView.findViewById(R.id.view1).getVisibility());
        }
        // Builds an adapter directly from an empty list and the activity, and checks only that it
        // can create a row without throwing.
        new ChapterAdapter(new ArrayList<>(), chapters).createViewHolder(rows, 0);
    }

    @Test
    public void theSessionKeepsTheSubjectsThreeTotalsApart() {
        Activity chapters = chaptersOf("9876543210", 2);
        // History: no exercises, 1 lesson (its one chapter)
        HashMap<String, String> totals = new SessionManagement(chapters).getTotals();
        // The exercise total and the lesson total come back as different values, which shows that
        // one key does not overwrite the other.
        assertEquals(Arrays.asList("0", "1"), Arrays.asList(totals.get(SessionManagement.totexc),
                totals.get(SessionManagement.totles)));
    }
}
