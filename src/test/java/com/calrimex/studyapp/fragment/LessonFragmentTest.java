package com.calrimex.studyapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LessonFragmentTest extends PlayerTab {

    public LessonFragmentTest() {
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
        AppHarness.idleUntil("the history", () -> !history().isEmpty());
        assertEquals(1, history().size());
        assertTrue(history().get(0), history().get(0).matches("9876543210/5001/[A-Za-z0-9]{8}/0:0"));
    }

    @Test
    public void aTapMovesTheTickAndSendsThePreviousTopicUnderItsTokenAndTheNewOneUnderANewToken() {
        AppHarness.idleUntil("the history", () -> history().size() == 1);
        String first = history().get(0).split("/")[2];
        player().seekTo(125_000); // the user drags the time bar to 2:05
        row(1).performClick();
        AppHarness.idleUntil("two more history records", () -> history().size() == 3);
        assertEquals("9876543210/5001/" + first + "/2:5", history().get(1));
        String[] second = history().get(2).split("/");
        assertEquals("5002", second[1]);
        assertTrue(second[2].matches("[A-Za-z0-9]{8}") && !second[2].equals(first));
        assertEquals(Arrays.asList(1), ticks());
        assertEquals(SECOND, playing());
    }

    @Test
    public void nextAndPreviousWalkTheListAndHideAtItsEnds() {
        View prev = view().findViewById(R.id.prevvid);
        View next = view().findViewById(R.id.nexvid);
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(Arrays.asList(1), ticks());
        assertEquals(SECOND, playing());
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(Arrays.asList(2), ticks());
        assertEquals("https://api.example/videos/irrational-numbers.m3u8", playing());
        assertEquals(View.INVISIBLE, next.getVisibility());
        AppHarness.idleUntil("the history of both steps", () -> history().size() == 5);
        assertTrue(history().get(4), history().get(4).startsWith("9876543210/5003/"));
        prev.performClick();
        prev.performClick();
        assertEquals(Arrays.asList(0), ticks());
        assertEquals(FIRST, playing());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
    }
}
