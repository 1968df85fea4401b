/*
 * Test of the answer review screen reached from a test result. For each question it reads the
 * visible options in order and tags each option by the dot drawn on its left. The expected lines
 * follow from the first attempt in the shared history: the chosen answer is red when it is wrong,
 * and the right answer is always green.
 */
package com.calrimex.studyapp.new_comp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionAnsActivityTest {

    /**
     * Option views in display order. Options beyond a question's count are hidden, and the loop
     * skips them.
     */
    private static final int[] OPTIONS = {R.id.tvOption, R.id.tvOption2, R.id.tvOption3, R.id.tvOption4};
    private PortalServer portal;

    @Before
    public void setUp() {
        portal = AppHarness.portal();
        AppHarness.startFirebase();
    }

    @Test
    public void eachQuestionShowsItsOptionsWithTheChosenOneRedAndTheRightOneGreen() throws Exception {
        Reports.ashaHistory();
        Activity results = Reports.results(portal);
        // Row 0 is the first attempt. It answered opt1 on the second question, which shows the red
        // 3 against the green 6 below.
        Reports.rows(results, R.id.rvTestResult).get(0).findViewById(R.id.tvViewAnswer).performClick();
        Activity answers = AppHarness.follow(results, QuestionAnsActivity.class);
        assertEquals("Real Numbers", ((TextView) answers.findViewById(R.id.textView12)).getText().toString());
        List<String> shown = new ArrayList<>();
        for (View row : Reports.rows(answers, R.id.rvAnswers)) {
            StringBuilder line = new StringBuilder(((TextView) row.findViewById(R.id.tvQuestion)).getText());
            for (int id : OPTIONS) {
                TextView option = row.findViewById(id);
                if (option.getVisibility() == View.VISIBLE) {
                    line.append("|").append(option.getText()).append(dot(option));
                }
            }
            shown.add(line.toString());
        }
        // A right choice shows only green, as sqrt(2) does. An unanswered question, the third, has
        // no red, only its right answer in green.
        assertEquals(List.of("Which of these numbers is irrational?|0.25|sqrt(2) green|3/4|7",
                "The HCF of 12 and 18 is|3 red|6 green|9",
                "Every composite number is a product of primes.|True green|False",
                "The LCM of 4 and 6 is|8|10|12 green|24"), shown);
    }

    /**
     * Returns the tag for the option's left compound drawable, found from the resource id that
     * Robolectric records for it.
     */
    private static String dot(TextView option) {
        Drawable left = option.getCompoundDrawables()[0];
        if (left == null) {
            return "";
        }
        int id = shadowOf(left).getCreatedFromResId();
        // Any other drawable gives " ?", so an unexpected icon shows in the failed assertion
        // instead of passing as blank.
        return id == R.drawable.red_dot ? " red" : id == R.drawable.green_dot ? " green" : " ?";
    }
}
