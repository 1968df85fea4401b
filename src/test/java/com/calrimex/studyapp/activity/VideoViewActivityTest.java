/*
 * Tests of the chapter video screen and a shared helper that opens it. open builds the intent with
 * the extras the chapter list passes: position, background image, title, chapter id, and the
 * exercise and test totals. The lesson, exercise and test tab tests also use it. The totals decide
 * which tabs exist. Each tab's fragment is found under the tag "f" plus the tab index. Switching
 * tabs leaves only the selected tab's player active.
 */
package com.calrimex.studyapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    private PortalServer portal;

    @Before
    public void setUp() {
        portal = AppHarness.portal();
        AppHarness.startFirebase();
    }

    /** The video screen of chapter 2011 (Real Numbers) with the extras ChapterActivity puts. */
    public static FragmentActivity open(Activity from, String totex, String tottst) {
        // The extras are strings except position. totex and tottst are passed as text, for example
        // "3", and not as numbers.
        Intent intent = new Intent(from, VideoViewActivity.class);
        intent.putExtra("position", 0);
        intent.putExtra("bg_img", "https://studyportal.example/app/study/chapters/probability.png");
        intent.putExtra("chapter_title", "Real Numbers");
        intent.putExtra("chapter_id", "2011");
        intent.putExtra("totex", totex);
        intent.putExtra("tottst", tottst);
        return (FragmentActivity) AppHarness.start(intent);
    }

    private static List<String> tabs(Activity video) {
        TabLayout tabLayout = video.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(tabLayout.getTabAt(i).getText().toString());
        }
        return titles;
    }

    @Test
    public void theTabsFollowTheChaptersExerciseAndTestTotals() {
        Activity home = AppHarness.logIn(portal, "9876543210");
        // With three exercises and three tests all three tabs appear. The calls below show a tab
        // is left out when its total is "0", so "0" and "0" leave Lessons alone.
        Activity video = open(home, "3", "3");
        TextView title = video.findViewById(R.id.txtChapterTitle);
        assertEquals("Real Numbers", title.getText().toString());
        assertEquals(Arrays.asList("Lessons", "Exercises", "Tests"), tabs(video));
        assertEquals(Arrays.asList("Lessons", "Tests"), tabs(open(home, "0", "1")));
        assertEquals(Arrays.asList("Lessons", "Exercises"), tabs(open(home, "2", "0")));
        assertEquals(Arrays.asList("Lessons"), tabs(open(home, "0", "0")));
    }

    /** The player of the tab's fragment, once the fragment and its player exist. */
    private static Player player(FragmentActivity video, int tab) {
        // A one-element array lets the lambda hand out the player it finds, because a lambda can
        // only capture effectively final locals.
        Player[] player = new Player[1];
        // The poll goes on until the fragment exists, its view is inflated and the PlayerView has
        // a player attached. Any of these can still be missing just after a tab is selected.
        AppHarness.idleUntil("the player of tab " + tab, () -> {
            Fragment f = video.getSupportFragmentManager().findFragmentByTag("f" + tab);
            View view = f == null ? null : f.getView();
            if (view != null) {
                player[0] = ((PlayerView) view.findViewById(R.id.player_view)).getPlayer();
            }
            return player[0] != null;
        });
        return player[0];
    }

    private long playlistRequests(String name) {
        // This counts HLS playlist requests for one video name. A new request shows that the
        // player prepared that video again.
        return portal.requests().stream().filter(r -> r.endsWith("/videos/" + name + ".m3u8")).count();
    }

    @Test
    public void changingTabPausesTheOtherPlayersAndPlaysTheSelectedOne() {
        FragmentActivity video = open(AppHarness.logIn(portal, "9876543210"), "3", "3");
        TabLayout tabLayout = video.findViewById(R.id.tabLayout);
        Player lesson = player(video, 0);
        // The player counts as started only once its playlist has been requested, so the state
        // check waits for that request.
        AppHarness.idleUntil("the lesson's playlist", () -> playlistRequests("euclid-division-lemma") > 0);
        assertNotEquals(Player.STATE_IDLE, lesson.getPlaybackState());

        tabLayout.getTabAt(1).select();
        Player exercise = player(video, 1);
        AppHarness.idleUntil("the exercise's playlist", () -> playlistRequests("exercise-1-1") > 0);
        // Selecting the exercises tab puts the lesson player back in STATE_IDLE, while the
        // exercise player is preparing.
        assertEquals(Player.STATE_IDLE, lesson.getPlaybackState());
        assertNotEquals(Player.STATE_IDLE, exercise.getPlaybackState());

        // The count before going back to the lessons tab is saved. The wait then needs a new
        // lesson playlist request, which proves the lesson was prepared again rather than left as
        // it was.
        long lessonPlaylists = playlistRequests("euclid-division-lemma");
        tabLayout.getTabAt(0).select();
        AppHarness.idleUntil("the lesson's playlist again",
                () -> playlistRequests("euclid-division-lemma") > lessonPlaylists);
        assertEquals(Player.STATE_IDLE, exercise.getPlaybackState());
        assertNotEquals(Player.STATE_IDLE, lesson.getPlaybackState());

        // The tests tab has no player. Once its fragment exists, both video players are idle.
        tabLayout.getTabAt(2).select();
        AppHarness.idleUntil("the tests",
                () -> video.getSupportFragmentManager().findFragmentByTag("f2") != null);
        assertEquals(Player.STATE_IDLE, lesson.getPlaybackState());
        assertEquals(Player.STATE_IDLE, exercise.getPlaybackState());
    }
}
