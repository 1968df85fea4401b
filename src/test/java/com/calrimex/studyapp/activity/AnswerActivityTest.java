/*
 * Drives a full test attempt through TestFragmentTest's helpers, opens the answers from the result
 * dialog, and checks that each answer row marks the correct option and the student's wrong choice.
 * The fixed screen size in @Config makes the list lay out the same way on every run, and row()
 * scrolls each position into view before reading it.
 */
package com.calrimex.studyapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.fragment.TestFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AnswerActivityTest {

    /**
     * Per option, from opt1 to opt4, this holds the container id, the text id and the marker image
     * id.
     */
    private static final int[][] OPTIONS = {
        {R.id.linear_Opt1, R.id.txtOpt1, R.id.imageOpt1}, {R.id.linearOpt2, R.id.txtOpt2, R.id.imageOpt2},
        {R.id.linearOpt3, R.id.txtOpt3, R.id.imageOpt3}, {R.id.linearOpt4, R.id.txtOpt4, R.id.imageOpt4}};

    /** The question, then each option shown with its marker: "+" right, "x" wrong, "o" neither. */
    private static List<String> row(RecyclerView answers, int position) {
        // RecyclerView binds only the rows near the screen, so the test scrolls to the row and
        // waits until a holder exists for it.
        answers.scrollToPosition(position);
        AppHarness.idleUntil("answer " + position,
                () -> answers.findViewHolderForAdapterPosition(position) != null);
        View row = answers.findViewHolderForAdapterPosition(position).itemView;
        List<String> texts = new ArrayList<>();
        texts.add(((TextView) row.findViewById(R.id.txt_Question)).getText().toString());
        for (int[] option : OPTIONS) {
            // Only visible options are read, so a question with two or three options yields that
            // many entries.
            if (row.findViewById(option[0]).getVisibility() == View.VISIBLE) {
                ImageView image = row.findViewById(option[2]);
                // The marker is identified by the drawable resource the image was created from.
                int marker = shadowOf(image.getDrawable()).getCreatedFromResId();
                texts.add(((TextView) row.findViewById(option[1])).getText()
                        + (marker == R.drawable.right_answer ? " +"
                        : marker == R.drawable.wrong_answer ? " x" : " o"));
            }
        }
        return texts;
    }

    @Test
    public void viewAnswerOpensTheAttemptsReviewWithTheRightAndWrongMarkers() {
        TestFragmentTest tab = new TestFragmentTest();
        tab.openTheTestsTab();
        tab.start(0);
        tab.next(2);
        tab.next(1);
        tab.next(0);
        tab.next(3);
        TestFragmentTest.result();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_View_Answer).performClick();
        Intent intent = AppHarness.nextStarted(tab.video);
        // Opening the answers finishes the test screen.
        assertTrue(tab.video.isFinishing());
        // The unik_test_id extra must equal the fourth '/'-separated part of the first entry of
        // tab.answers(); for "a/b/c/d" that part is "d".
        assertEquals(tab.answers().get(0).split("/")[3], intent.getStringExtra("unik_test_id"));
        assertEquals("1", intent.getStringExtra("student_req_test_id"));

        ActivityController<AnswerActivity> screen = Robolectric.buildActivity(AnswerActivity.class, intent).setup();
        Activity review = screen.get();
        RecyclerView answers = review.findViewById(R.id.answerRecycler);
        AppHarness.idleUntil("the answers", () -> answers.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Which of these numbers is irrational?", "0.25 o", "sqrt(2) +", "3/4 o",
                "7 o"), row(answers, 0));
        // A wrong pick shows "x" on the chosen option and "+" on the correct one; all other
        // options show "o".
        assertEquals(Arrays.asList("The HCF of 12 and 18 is", "3 x", "6 +", "9 o"), row(answers, 1));
        assertEquals(Arrays.asList("Every composite number is a product of primes.", "True +", "False o"),
                row(answers, 2));
        assertEquals(Arrays.asList("The LCM of 4 and 6 is", "8 o", "10 o", "12 +", "24 o"), row(answers, 3));

        // Leaving the review stops its request queue's threads.
        long running = AppHarness.volleyThreads();
        screen.pause().stop().destroy();
        AppHarness.idleUntil("the review's threads to end", () -> AppHarness.volleyThreads() == running - 4);
    }
}
