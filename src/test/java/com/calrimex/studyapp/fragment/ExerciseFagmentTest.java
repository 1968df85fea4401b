/*
 * Tests of the Exercises tab of chapter 2011. PlayerTab opens the screen, selects tab 1, and waits
 * for the two exercise rows and the player; the speed and fullscreen tests come from it as well.
 * Exercise history records go to api.studyapp.example as mobile/topic/token/m:s, and the tests
 * read them through history() and record().
 */
package com.calrimex.studyapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ExerciseFagmentTest extends PlayerTab {

    public ExerciseFagmentTest() {
        // The arguments are tab index 1, two rows, the frame that holds the player outside
        // fullscreen, and the host that history() filters on. Playlists, by contrast, come from
        // api.example.
        super(1, 2, R.id.main_media_frame, "api.studyapp.example");
    }

    private static final String FIRST = "https://api.example/videos/exercise-1-1.m3u8";
    private static final String SECOND = "https://api.example/videos/exercise-1-2.m3u8";

    @Test
    public void theFirstExerciseIsTickedAndPreparedWhenTheTabIsChosen() {
        assertEquals(Arrays.asList("Exercise 1.1: HCF by Division", "Exercise 1.2: Prime Factorisation"),
                names());
        // Only the first row is ticked on arrival. Unlike the lessons tab, no history record is
        // sent yet.
        assertEquals(Arrays.asList(0), ticks());
        assertEquals(FIRST, playing());
        AppHarness.idleUntil("the playlist request", () -> portal.requests().contains(
                "GET api.example /videos/exercise-1-1.m3u8"));
    }

    @Test
    public void tapsMoveTheTickAndSendThePreviousTopicUnderItsTokenAndTheNewOneUnderANewToken() {
        // 65 000 ms is 1:05, and the record shows it as "1:5": minutes and seconds, with no zero
        // padding.
        player().seekTo(65_000); // the user drags the time bar to 1:05
        row(1).performClick();
        assertEquals(Arrays.asList(1), ticks());
        assertEquals(SECOND, playing());
        // The first tap sends one record. It is for topic 5005, carries the time the player had
        // reached (1:5), and uses a new token of eight letters or digits.
        AppHarness.idleUntil("the first record", () -> history().size() == 1);
        String[] first = history().get(0).split("/");
        assertEquals("9876543210/5005", first[0] + "/" + first[1]);
        assertEquals("1:5", first[3]);
        assertTrue(first[2].matches("[A-Za-z0-9]{8}"));

        row(0).performClick();
        // Tapping back sends two records. Topic 5005 is re-sent under its earlier token at 0:0,
        // and topic 5004 goes under a further new token. The two race, so record() looks them up
        // by topic from index 1.
        AppHarness.idleUntil("two more records", () -> history().size() == 3);
        assertEquals("9876543210/5005/" + first[2] + "/0:0", record(1, "5005"));
        String[] second = record(1, "5004").split("/");
        assertTrue(second[2].matches("[A-Za-z0-9]{8}") && !second[2].equals(first[2]));
        assertEquals(Arrays.asList(0), ticks());
        assertEquals(FIRST, playing());
    }

    @Test
    public void nextAndPreviousWalkTheListAndHideAtItsEnds() {
        View prev = view().findViewById(R.id.prevvid);
        View next = view().findViewById(R.id.nexvid);
        // At the first row prev is hidden and next shown. After one step, on the last of the two
        // rows, this is reversed.
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(Arrays.asList(1), ticks());
        assertEquals(SECOND, playing());
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertEquals(View.INVISIBLE, next.getVisibility());
        AppHarness.idleUntil("the history", () -> history().size() == 1);
        assertTrue(history().get(0), history().get(0).startsWith("9876543210/5005/"));
        String second = history().get(0).split("/")[2];
        player().seekTo(3_000); // played to 0:03
        prev.performClick();
        AppHarness.idleUntil("two more records", () -> history().size() == 3);
        // The 3 000 ms seek shows as "0:3" in the record sent for 5005 when prev is pressed.
        assertTrue(history().toString(), history().contains("9876543210/5005/" + second + "/0:3"));
        assertEquals(Arrays.asList(0), ticks());
        assertEquals(FIRST, playing());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void afterARotationPrevGoesBackToTheFirstExerciseFromItsStart() {
        row(1).performClick();
        player().seekTo(3_000); // played to 0:03
        // The ActivityController is read from the shadow's "controller" field so the screen can be
        // recreated as it is on rotation.
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(video), "controller");
        screen.recreate(); // the phone is turned
        // recreate makes a new activity instance, and view(), player() and the other helpers read
        // this field, so it must be replaced.
        video = (FragmentActivity) screen.get();
        AppHarness.idleUntil("the list again",
                () -> view() != null && rows().getAdapter().getItemCount() == 2 && player() != null);
        assertEquals(SECOND, playing());
        view().findViewById(R.id.prevvid).performClick();
        assertEquals(FIRST, playing());
        // After rotation the second row is still playing. prev then starts the first exercise at
        // position 0 instead of any earlier position.
        assertEquals(0, player().getCurrentPosition());
        // Two records in all: the one from the tap before rotation and the one from the step after
        // it.
        AppHarness.idleUntil("the step's record", () -> history().size() == 2);
    }

    @Test
    public void historySentOnSwitchesLeavesNoRequestThreadsOnceTheScreenIsGone() {
        // The count of Volley threads is taken before any switch. Destroying the screen must bring
        // the count below it, so the request threads made for history sends end with the screen.
        long before = AppHarness.volleyThreads();
        row(1).performClick();
        AppHarness.idleUntil("the first record", () -> history().size() == 1);
        row(0).performClick();
        AppHarness.idleUntil("three records", () -> history().size() == 3);
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(video), "controller");
        screen.pause().stop().destroy();
        AppHarness.idleUntil("the screen's request threads to end", () -> AppHarness.volleyThreads() < before);
    }
}
