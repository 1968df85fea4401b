/*
 * Tests of the Tests tab of chapter 2011. @Before opens the video screen, selects tab 2 and waits
 * until both test rows are laid out. start, next, result and clock drive a test the way a user
 * does: open a test, choose an option, press Next, read the clock and the result dialog. Answers
 * sent to insertTestAnswers are read from the portal as test/question/option/attempt/mobile. The
 * clock is moved with main-looper time, and some waits use wall-clock time so that requests
 * answered off the looper can arrive.
 */
package com.calrimex.studyapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.activity.VideoViewActivityTest;
import com.calrimex.studyapp.adapter.TestAdapter;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TestFragmentTest {

    private PortalServer portal;
    /** The video screen and its Tests tab's view. */
    public FragmentActivity video;
    /**
     * This is the Tests fragment's view. It is reassigned inside the setup poll and then used by
     * every helper.
     */
    private View tests;

    @Before
    public void openTheTestsTab() {
        portal = AppHarness.portal();
        AppHarness.startFirebase();
        video = VideoViewActivityTest.open(AppHarness.logIn(portal, "9876543210"), "3", "3");
        ((TabLayout) video.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Each pass looks up "f2" again and stores its view. The poll ends only once row 1 exists,
        // meaning both tests are listed.
        AppHarness.idleUntil("the tests", () -> {
            Fragment f = video.getSupportFragmentManager().findFragmentByTag("f2");
            tests = f == null ? null : f.getView();
            return tests != null && row(1) != null;
        });
    }

    private View row(int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) tests.findViewById(R.id.testRecycler))
                .findViewHolderForAdapterPosition(position);
        // This returns null while the position has no holder, so the setup poll can call it before
        // the list is laid out.
        return holder == null ? null : holder.itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The options of the question shown, as its radio buttons read. */
    private List<String> options() {
        // The radio buttons are read in child order, which is the option order.
        ViewGroup group = tests.findViewById(R.id.rb_group);
        List<String> options = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            options.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return options;
    }

    /** What insertTestAnswers received: test/question/option/attempt/mobile. */
    public List<String> answers() {
        return portal.requests().stream().filter(r -> r.contains("/insertTestAnswers/"))
                .map(r -> r.substring(r.indexOf("/insertTestAnswers/") + 19)).collect(Collectors.toList());
    }

    public void start(int test) {
        row(test).findViewById(R.id.btn_StartTest).performClick();
        // A non-empty option list shows that the first question has arrived.
        AppHarness.idleUntil("the first question", () -> !options().isEmpty());
    }

    /** Chooses option 1 to 4 (0: none), presses Next, waits for the answer sent and the next question. */
    public void next(int option) {
        // The count taken here lets the wait below require exactly one new answer for this press.
        int sent = answers().size();
        String number = text(tests, R.id.txtQuetionNumber);
        if (option > 0) {
            // The option is found inside the radio group by id, so option n is the button whose id
            // is n.
            tests.findViewById(R.id.rb_group).findViewById(option).performClick();
        }
        tests.findViewById(R.id.btnNext).performClick();
        AppHarness.idleUntil("the answer sent", () -> answers().size() == sent + 1);
        // When the number shown equals the total, as on question 4 of 4, Next submits and no next
        // question is awaited. Otherwise the wait runs until the number changes.
        if (!number.equals(text(tests, R.id.txtTotalQuetions))) {
            AppHarness.idleUntil("the next question",
                    () -> !text(tests, R.id.txtQuetionNumber).equals(number));
        }
    }

    /** Total, scored, right, wrong and skipped of the result dialog, once it shows. */
    public static List<String> result() {
        // The check for txt_Skipped makes sure the latest showing dialog is the result dialog and
        // not another one.
        AppHarness.idleUntil("the result", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_Skipped) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> result = new ArrayList<>();
        for (int id : new int[] {R.id.txt_Total_Marks_Count, R.id.txt_Scored_Marks_Count, R.id.txtRight,
                R.id.txt_wrong, R.id.txt_Skipped}) {
            result.add(text(dialog.getWindow().getDecorView(), id));
        }
        return result;
    }

    /** The clock's reading in seconds. */
    private int clock() {
        // The text is split at each run of non-digits. "09:58" gives 9 and 58, so 9 × 60 + 58 =
        // 598.
        String[] parts = text(tests, R.id.txtClock).split("\\D+");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    @Test
    public void theListShowsEachTestAndARowOpensAndClosesItsDetails() {
        // Test 1 has four questions over ten minutes; test 2 has three over five. Neither has been
        // attempted.
        assertEquals(Arrays.asList("Real Numbers Test 1", "Questions: 4", "Duration: 10", "Attempt: 0"),
                Arrays.asList(text(row(0), R.id.txtTest), text(row(0), R.id.txt_questions),
                        text(row(0), R.id.txt_duration), text(row(0), R.id.txt_attempt)));
        assertEquals(Arrays.asList("Real Numbers Test 2", "Questions: 3", "Duration: 5", "Attempt: 0"),
                Arrays.asList(text(row(1), R.id.txtTest), text(row(1), R.id.txt_questions),
                        text(row(1), R.id.txt_duration), text(row(1), R.id.txt_attempt)));
        View details = row(1).findViewById(R.id.expanded_menu);
        assertEquals(View.GONE, details.getVisibility());
        // Clicking row 1's header shows its details and leaves row 0's closed. A second click
        // hides them again.
        row(1).findViewById(R.id.linear_layout).performClick();
        AppHarness.idleUntil("the details", () -> row(1).findViewById(R.id.expanded_menu).isShown());
        assertEquals(View.GONE, row(0).findViewById(R.id.expanded_menu).getVisibility());
        row(1).findViewById(R.id.linear_layout).performClick();
        AppHarness.idleUntil("the details closed", () -> !row(1).findViewById(R.id.expanded_menu).isShown());
    }

    @Test
    public void aTestGoesQuestionByQuestionAndItsSubmitShowsTheResultOfTheAnswersSent() {
        start(0);
        assertEquals("Which of these numbers is irrational?", text(tests, R.id.txtTestQuestion));
        assertEquals(Arrays.asList("0.25", "sqrt(2)", "3/4", "7"), options());
        assertEquals("1", text(tests, R.id.txtQuetionNumber));
        assertEquals("4", text(tests, R.id.txtTotalQuetions));
        int first = clock();
        // Ten minutes is 600 s. Up to two seconds may already have passed by the first reading.
        assertTrue(first + "s", first <= 600 && first >= 598);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Thirty seconds of looper time moves the clock by 29 to 31 s, so the clock runs on
        // main-looper posts.
        assertTrue(clock() + "s", clock() <= first - 29 && clock() >= first - 31);

        next(2);
        // The attempt is read from the first answer, and every later answer of this run must carry
        // the same value.
        String attempt = answers().get(0).split("/")[3];
        assertEquals("701/9001/opt2/" + attempt + "/9876543210", answers().get(0));
        assertEquals("2", text(tests, R.id.txtQuetionNumber));
        assertEquals("The HCF of 12 and 18 is", text(tests, R.id.txtTestQuestion));
        assertEquals(Arrays.asList("3", "6", "9"), options());
        next(1);
        assertEquals(Arrays.asList("True", "False"), options());
        next(0);
        // Skipping with next(0) leaves the option field empty, giving "701/9003//".
        assertEquals("701/9003//" + attempt + "/9876543210", answers().get(2));
        assertEquals("4", text(tests, R.id.txtQuetionNumber));
        // On the last question the Next button reads Submit.
        assertEquals("Submit", text(tests, R.id.btnNext));
        next(3);
        // The fourth answer is sent before the result dialog opens. The total of 8 is four
        // questions at the two marks each that the comment below gives.
        assertEquals("701/9004/opt3/" + attempt + "/9876543210", answers().get(3));
        // 2 marks for each of 2 right answers, 1 off for the wrong one, 1 skipped
        assertEquals(Arrays.asList("8", "3", "2", "1", "1"), result());
    }

    @Test
    public void backOnTheFirstQuestionSubmitsAndStopsTheClock() {
        // Test 2 has three questions and five minutes.
        start(1);
        tests.findViewById(R.id.rb_group).findViewById(1).performClick();
        // Back on the first question sends the chosen answer and submits the test.
        tests.findViewById(R.id.btnBack).performClick();
        AppHarness.idleUntil("the answer sent", () -> answers().size() == 1);
        // "702/9011/opt1/" is the first 14 characters. The attempt and the mobile number are not
        // compared.
        assertEquals("702/9011/opt1/", answers().get(0).substring(0, 14));
        // The result is a total of 3, with 1 scored for the one right answer and the two
        // unanswered questions counted as skipped.
        assertEquals(Arrays.asList("3", "1", "1", "0", "2"), result());

        // Past the five minutes nothing more is sent and no second result opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertNotEquals("Time up!", text(tests, R.id.txtClock));
        // The wait is a wall-clock second, so a request sent late would have arrived before the
        // counts below.
        long settled = System.currentTimeMillis() + 1000; // time for a late answer and its result
        AppHarness.idleUntil("a second", () -> System.currentTimeMillis() > settled);
        assertEquals(1, answers().size());
        // Only the one result dialog has ever been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void timeUpSubmitsTheChosenAnswerWithItsOwnResult() {
        start(1);
        tests.findViewById(R.id.rb_group).findViewById(2).performClick();
        // Five minutes of looper time is test 2's whole duration. The chosen second option is then
        // submitted as a wrong answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("Time up!", text(tests, R.id.txtClock));
        assertEquals(Arrays.asList("3", "0", "0", "1", "2"), result());
    }

    @Test
    public void theListAndFragmentConstructorMakesRows() {
        // The fragment under "f2" is a TestFragment, so it can be passed to the adapter's
        // list-and-fragment constructor.
        TestFragment fragment = (TestFragment) video.getSupportFragmentManager().findFragmentByTag("f2");
        TestAdapter adapter = new TestAdapter(new ArrayList<>(), fragment);
        // View type 0 inflates a test row, which must contain the start button.
        View made = adapter.createViewHolder(tests.findViewById(R.id.testRecycler), 0).itemView;
        assertNotNull(made.findViewById(R.id.btn_StartTest));
    }

    @Test
    public void theClockStandsWhileAnotherTabIsShownAndGoesOnWhenTheTestIsBack() {
        start(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        int left = clock();
        TabLayout tabs = video.findViewById(R.id.tabLayout);
        tabs.getTabAt(0).select();
        // Six minutes on the lessons tab is longer than the time left. The clock still does not
        // reach Time up, so it stood still while the test tab was hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertNotEquals("Time up!", text(tests, R.id.txtClock));
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(clock() + "s of " + left, clock() <= left - 29 && clock() >= left - 31);
        // The 30 s already run plus left − 29 s is one second past left. For example, with left =
        // 240 the looper runs 241 s in all, which takes the clock to zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left - 29));
        assertEquals("Time up!", text(tests, R.id.txtClock));
        // No option was chosen, so all three questions count as skipped.
        assertEquals(Arrays.asList("3", "0", "0", "0", "3"), result());
    }

    @Test
    public void leavingTheScreenDuringATestEndsItsClock() {
        start(1);
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(video), "controller");
        // After the screen is destroyed, six minutes of looper time neither shows Time up on the
        // old view nor sends an answer.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertNotEquals("Time up!", text(tests, R.id.txtClock));
        long settled = System.currentTimeMillis() + 1000; // time for a late answer
        AppHarness.idleUntil("a second", () -> System.currentTimeMillis() > settled);
        assertEquals(0, answers().size());
    }
}
