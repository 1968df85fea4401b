/*
 * Tests of the Lessons tab of chapter 2011, built on PlayerTab with tab 0 and three rows. Lesson
 * history records and playlists both go to api.example. The lessons tab records the first lesson
 * as soon as it shows, so most tests first wait for that record and read its token. Each step then
 * sends two racing records, looked up with record(). Other tests cover playback ending, next and
 * prev, the Recently Learned list after switches in both tabs, rotation, and leaving the screen
 * before its lists arrive.
 */
package com.calrimex.studyapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.activity.RecentlyLearnedActivity;
import com.calrimex.studyapp.activity.VideoViewActivityTest;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LessonFragmentTest extends PlayerTab {

    public LessonFragmentTest() {
        // The host is api.example, which is also the playlist host. history() therefore keeps only
        // insertUserHistory paths from it and leaves out exercise records sent to
        // api.studyapp.example.
        super(0, 3, R.id.main_media_frame_lesson, "api.example");
    }

    private static final String FIRST = "https://api.example/videos/euclid-division-lemma.m3u8";
    private static final String SECOND = "https://api.example/videos/fundamental-theorem.m3u8";

    @Test
    public void theFirstLessonIsTickedPreparedAndRecordedOnce() {
        assertEquals(Arrays.asList("Euclid's Division Lemma", "Fundamental Theorem of Arithmetic",
                "Irrational Numbers"), names());
        assertEquals(Arrays.asList(0), ticks());
        assertEquals(FIRST, playing());
        AppHarness.idleUntil("the playlist request", () -> portal.requests().contains(
                "GET api.example /videos/euclid-division-lemma.m3u8"));
        // After any record has arrived, exactly one is expected: the first lesson at 0:0 under an
        // eight-character token.
        AppHarness.idleUntil("the history", () -> !history().isEmpty());
        assertEquals(1, history().size());
        assertTrue(history().get(0), history().get(0).matches("9876543210/5001/[A-Za-z0-9]{8}/0:0"));
    }

    @Test
    public void aTapMovesTheTickAndSendsThePreviousTopicUnderItsTokenAndTheNewOneUnderANewToken() {
        // The opening record is awaited so its token can be read and later records counted from
        // index 1.
        AppHarness.idleUntil("the history", () -> history().size() == 1);
        String first = history().get(0).split("/")[2];
        // 125 000 ms is 2:05, and it is sent as "2:5".
        player().seekTo(125_000); // the user drags the time bar to 2:05
        row(1).performClick();
        AppHarness.idleUntil("two more history records", () -> history().size() == 3);
        // A tap re-sends the lesson being left under its existing token with the time reached. The
        // chosen lesson is sent under a fresh token.
        assertEquals("9876543210/5001/" + first + "/2:5", record(1, "5001"));
        String[] second = record(1, "5002").split("/");
        assertTrue(second[2].matches("[A-Za-z0-9]{8}") && !second[2].equals(first));
        assertEquals(Arrays.asList(1), ticks());
        assertEquals(SECOND, playing());
    }

    @Test
    public void aLessonThatEndsIsRecordedWhereItEndedAndTheNextOneStarts() {
        AppHarness.idleUntil("the history", () -> history().size() == 1);
        String first = history().get(0).split("/")[2];
        // 9 000 ms puts the player at 0:09, so the ended lesson is recorded as "0:9".
        player().seekTo(9_000); // played to 0:09, where the stream ends
        // The player tells its listeners that playback ended, as it does at the end of a stream.
        ListenerSet<Player.EventListener> listeners =
                ReflectionHelpers.getField(ReflectionHelpers.getField(player(), "player"), "listeners");
        // The event's arguments are playWhenReady true and STATE_ENDED.
        listeners.sendEvent(Player.EVENT_PLAYBACK_STATE_CHANGED,
                l -> l.onPlayerStateChanged(true, Player.STATE_ENDED));
        // The tick and media item are checked with no idling in between, so the move to the next
        // lesson happens inside the listener call.
        assertEquals(Arrays.asList(1), ticks());
        assertEquals(SECOND, playing());
        AppHarness.idleUntil("two more history records", () -> history().size() == 3);
        assertEquals("9876543210/5001/" + first + "/0:9", record(1, "5001"));
    }

    @Test
    public void nextAndPreviousWalkTheListAndHideAtItsEnds() {
        View prev = view().findViewById(R.id.prevvid);
        View next = view().findViewById(R.id.nexvid);
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        AppHarness.idleUntil("the history", () -> history().size() == 1);
        String first = history().get(0).split("/")[2];
        player().seekTo(7_000); // played to 0:07
        // This is the first step from 0:07, so the record it sends for 5001 carries "0:7".
        next.performClick();
        assertEquals(Arrays.asList(1), ticks());
        assertEquals(SECOND, playing());
        assertEquals(View.VISIBLE, prev.getVisibility());
        // On the middle row both buttons are shown. Only the last row hides next.
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(Arrays.asList(2), ticks());
        assertEquals("https://api.example/videos/irrational-numbers.m3u8", playing());
        assertEquals(View.INVISIBLE, next.getVisibility());
        // Five records: the opening one plus two for each of the two steps. The second step's pair
        // starts at index 3.
        AppHarness.idleUntil("the history of both steps", () -> history().size() == 5);
        assertTrue(history().toString(), history().contains("9876543210/5001/" + first + "/0:7"));
        assertTrue(history().toString(), record(3, "5003") != null);
        prev.performClick();
        prev.performClick();
        assertEquals(Arrays.asList(0), ticks());
        assertEquals(FIRST, playing());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        // the steps back are recorded before the next test's portal is reset
        AppHarness.idleUntil("the history of the steps back", () -> history().size() == 9);
    }

    @Test
    public void recentlyLearnedKeepsEachViewingWhereItBeganAfterSwitchesInBothTabs() {
        AppHarness.idleUntil("the first lesson's record", () -> history().size() == 1);
        // Exercises: 1.2, then 1.1 (which re-sends 1.2's record)
        ((TabLayout) video.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The exercises fragment is looked up by tag "f1" because this class's view() helper is
        // fixed to the lessons tab.
        View exercises = video.getSupportFragmentManager().findFragmentByTag("f1").getView();
        RecyclerView rows = exercises.findViewById(R.id.lessonRecycler);
        // Both row 1's holder and the exercise player must exist before a row tap can switch what
        // plays.
        AppHarness.idleUntil("the exercise player", () -> rows.findViewHolderForAdapterPosition(1) != null
                && ((PlayerView) exercises.findViewById(R.id.player_view)).getPlayer() != null);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHarness.idleUntil("the record of 1.2", () -> exerciseRecords() == 1);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first exercise tap sent one record and the second sent two, three in total.
        AppHarness.idleUntil("the records of 1.2 and 1.1", () -> exerciseRecords() == 3);
        // Lessons: the second lesson, which re-sends the first lesson's record
        ((TabLayout) video.findViewById(R.id.tabLayout)).getTabAt(0).select();
        // After going back to the lessons tab, row 1 must be bound again before row(1) can be
        // used.
        AppHarness.idleUntil("the lesson rows", () -> rows().findViewHolderForAdapterPosition(1) != null);
        row(1).performClick();
        // history() counts only lesson records: the opening one plus two for this tap.
        AppHarness.idleUntil("two more records", () -> history().size() == 3);

        // The home activity still exists under the video screen, so its Recently Learned button
        // can be pressed here.
        home.findViewById(R.id.image_Recently_Learned).performClick();
        Activity recent = AppHarness.follow(home, RecentlyLearnedActivity.class);
        RecyclerView list = recent.findViewById(R.id.recentRecycler);
        // The four topics viewed each appear once. Records re-sent under an existing token do not
        // add rows.
        AppHarness.idleUntil("the list", () -> list.getAdapter().getItemCount() == 4
                && list.findViewHolderForAdapterPosition(3) != null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.TopicTitle))
                    .getText().toString());
        }
        // The order asserted is newest viewing first, each by when its viewing began. Euclid's
        // lemma was re-sent last but began first, so it comes last.
        assertEquals(Arrays.asList("Fundamental Theorem of Arithmetic", "Exercise 1.1: HCF by Division",
                "Exercise 1.2: Prime Factorisation", "Euclid's Division Lemma"), titles);
    }

    /**
     * This counts records sent to the exercise host, which history() leaves out.
     */
    private long exerciseRecords() {
        return portal.requests().stream()
                .filter(r -> r.startsWith("GET api.studyapp.example ") && r.contains("/insertUserHistory/")).count();
    }

    @Test
    public void afterARotationNextStartsTheSecondLessonFromItsStart() {
        AppHarness.idleUntil("the history", () -> history().size() == 1);
        // The 0:07 position is set before rotation. The step after rotation must start the second
        // lesson at 0 regardless.
        player().seekTo(7_000); // played to 0:07
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(video), "controller");
        screen.recreate(); // the phone is turned
        video = (FragmentActivity) screen.get();
        AppHarness.idleUntil("the list again",
                () -> view() != null && rows().getAdapter().getItemCount() == 3 && player() != null);
        assertEquals(FIRST, playing());
        view().findViewById(R.id.nexvid).performClick();
        assertEquals(SECOND, playing());
        assertEquals(0, player().getCurrentPosition());
        // After rotation only one more record arrives for the step, making two with the opening
        // record.
        AppHarness.idleUntil("the step's record", () -> history().size() == 2);
    }

    private long listRequests() {
        // This counts requests for chapter 2011's topic list and exercise list, the two lists the
        // screen asks for.
        return portal.requests().stream().filter(r -> r.contains("/topics/2011") || r.contains("/exercises/2011")).count();
    }

    @Test
    public void leavingTheScreenBeforeItsListsArriveIsNoCrash() throws InterruptedException {
        long asked = listRequests();
        // The screen is opened, checked and destroyed while this thread holds the portal's
        // monitor. The existing comment ties this to the portal answering only once the screen is
        // gone.
        synchronized (portal) { // the portal answers once the screen is gone
            video = VideoViewActivityTest.open(home, "3", "3");
            // The list is still empty because no answers have arrived.
            assertTrue(view() != null && rows().getAdapter().getItemCount() == 0);
            Thread.sleep(500); // the lists are asked for
            ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(video), "controller");
            screen.pause().stop().destroy();
        }
        // Exactly two new list requests show that the destroyed screen had asked for both lists.
        AppHarness.idleUntil("both lists asked for", () -> listRequests() == asked + 2);
        long settled = System.currentTimeMillis() + 1000; // time for the answers
        // A wall-clock second gives the late answers time to reach the destroyed screen. The test
        // passes if nothing throws.
        AppHarness.idleUntil("a second", () -> System.currentTimeMillis() > settled);
    }
}
