/*
 * Shared helpers for the report tests. They record history by sending the same portal requests
 * that the lesson and test screens send, then drive the app from the home drawer into the report
 * screens. Most helpers wait with AppHarness.idleUntil, so a test needs no sleeps. rows lays a
 * list out at 4000 pixels square so every row has a view holder. row, lines and texts build on
 * rows to find and print rows. slices prints a pie chart as a label-sorted map.
 */
package com.calrimex.studyapp.new_comp.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.activity.HomeScreenActivity;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import studyportal.PortalServer;

/**
 * What the report tests share: a student's history made with the requests the lesson and test
 * screens send, the way the app opens the report screens, and reading their lists and charts.
 */
final class Reports {

    /**
     * ASHA is the mobile the tests log in with, and ASHA_ID is the student id the screens pass
     * along as "studId".
     */
    static final String ASHA = "9876543210";
    static final String ASHA_ID = "07b857e1";

    private Reports() {
    }

    /**
     * Asha watches lessons 5001 and 5002 (Real Numbers), 5011 (Polynomials) and 5031 (Light),
     * then takes test 701 twice: 9001 right, 9002 wrong, 9003 unanswered, 9004 right; then all
     * right. Returns the two attempts' ids.
     */
    static List<String> ashaHistory() throws Exception {
        for (String topic : new String[] {"5001", "5002", "5011", "5031"}) {
            get("insertUserHistory/" + ASHA + "/" + topic + "/t" + topic + "/1:30");
        }
        // Returns the two attempts' ids in the order the attempts were taken.
        return List.of(takeTest701("opt2", "opt1", "", "opt3"), takeTest701("opt2", "opt2", "opt1", "opt3"));
    }

    /**
     * The answers are matched by index to the questions in the order the portal returns them. A
     * call with fewer answers than questions leaves the rest unanswered.
     */
    private static String takeTest701(String... answers) throws Exception {
        JSONArray questions = new JSONObject(get("getTestQuestions/701")).getJSONArray("quest");
        for (int i = 0; i < answers.length; i++) {
            JSONObject q = questions.getJSONObject(i);
            // An empty answer sends no request, which is how a question is left unanswered.
            if (!answers[i].isEmpty()) {
                get("insertTestAnswers/701/" + q.getString("question_id") + "/" + answers[i] + "/"
                        + q.getString("unikid") + "/" + ASHA);
            }
        }
        // The unikid the portal gave the first question is what the caller takes as the attempt's
        // id.
        return questions.getJSONObject(0).getString("unikid");
    }

    static String get(String path) throws Exception {
        // A plain GET to the portal's app API. getInputStream throws an IOException on an error
        // status, so a bad request fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(
                "https://studyportal.example/app_nativ/app_api.php/" + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs in, opens the reports from the home screen's drawer and waits for its first load. */
    static AnalysisReportActivity openReports(PortalServer portal, String mobile) {
        HomeScreenActivity home = AppHarness.logIn(portal, mobile);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_reports, 0);
        AnalysisReportActivity report = (AnalysisReportActivity) AppHarness.follow(home, AnalysisReportActivity.class);
        // A standard with no history never gets chart data, so the wait also ends when the no-data
        // text shows.
        AppHarness.idleUntil("the report", () -> report.chart.getData() != null
                || report.tvNoDataFound.getVisibility() == View.VISIBLE);
        return report;
    }

    /** Taps a subject (or "All") in the report's strip and waits for the chart it loads. */
    static void pick(AnalysisReportActivity report, String subject) {
        // The chart's current data object is kept so the wait ends only once a new one replaces
        // it, including when the same subject is picked again.
        PieData before = report.chart.getData();
        row(report, R.id.rvSubject, subject).performClick();
        AppHarness.idleUntil("the chart of " + subject, () -> report.chart.getData() != before);
    }

    /** Taps a tile of the report and starts the overview it opens. */
    static Activity overview(AnalysisReportActivity report, int tile) {
        report.findViewById(tile).performClick();
        return AppHarness.follow(report, OverviewActivity.class);
    }

    /** The overview a tile of the report opens, started by a controller a test can recreate. */
    static ActivityController<OverviewActivity> overviewController(AnalysisReportActivity report, int tile) {
        report.findViewById(tile).performClick();
        // The activity is built from the intent the report started, so it gets the same extras.
        // setup runs it up to resumed.
        return Robolectric.buildActivity(OverviewActivity.class, AppHarness.nextStarted(report)).setup();
    }

    /**
     * Opens the overview from a tile while the portal answers nothing, leaves it once its list has
     * asked, and runs the main looper until Volley has given up (2.5 s, then a 5 s retry).
     */
    static void leaveOverviewBeforeItsRequestFails(PortalServer portal, AnalysisReportActivity report, int tile,
            int list) throws InterruptedException {
        // Everything inside runs while this thread holds the portal's monitor, the state the doc
        // comment relies on for the portal answering nothing.
        synchronized (portal) {
            ActivityController<OverviewActivity> overview = overviewController(report, tile);
            AppHarness.idleUntil("the list", () -> overview.get().findViewById(list) != null);
            // The half second gives the list's request time to leave before the activity is torn
            // down.
            Thread.sleep(500);
            overview.pause().stop().destroy();
            // 9 s covers Volley's 2.5 s timeout plus its 5 s retry, with some margin, so the
            // failure callback arrives after destroy.
            long end = System.currentTimeMillis() + 9000;
            AppHarness.idleUntil("the request to fail", () -> System.currentTimeMillis() > end);
        }
    }

    /** Asha's tests of Real Numbers, reached from the report's tests tile. */
    static Activity attemptedTests(PortalServer portal) {
        Activity overview = overview(openReports(portal, ASHA), R.id.llTest);
        row(overview, R.id.rvTest, "Real Numbers").findViewById(R.id.tvView).performClick();
        return AppHarness.follow(overview, AttemptedTestsActivity.class);
    }

    /** The results of Asha's Real Numbers test, reached through the attempted tests. */
    static Activity results(PortalServer portal) {
        Activity tests = attemptedTests(portal);
        row(tests, R.id.rvAttemptedTest, "Real Numbers").findViewById(R.id.tvResults).performClick();
        return AppHarness.follow(tests, TestResultActivity.class);
    }

    /** The rows of a list once its adapter has some, laid out on a screen large enough for all. */
    static List<View> rows(Activity activity, int list) {
        // Waits until the list exists and its adapter has at least one item. A list that stays
        // empty therefore times out here.
        AppHarness.idleUntil("rows", () -> {
            RecyclerView rv = activity.findViewById(list);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
        });
        RecyclerView rv = activity.findViewById(list);
        // Measuring and laying out at 4000 pixels gives every row a holder. Rows off a smaller
        // screen would have none, and findViewHolderForAdapterPosition would return null.
        int size = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        rv.measure(size, size);
        rv.layout(0, 0, 4000, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rows.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** The row whose first text is that title. */
    static View row(Activity activity, int list, String title) {
        for (View row : rows(activity, list)) {
            if (texts(row).get(0).equals(title)) {
                return row;
            }
        }
        // A missing title fails the calling test with the title in the message.
        throw new AssertionError(title + " is not listed");
    }

    /** Each row's texts joined by "|". */
    static List<String> lines(Activity activity, int list) {
        List<String> lines = new ArrayList<>();
        for (View row : rows(activity, list)) {
            lines.add(String.join("|", texts(row)));
        }
        return lines;
    }

    /** The texts of the visible text views in a view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped, so the joined lines have no empty fields between the bars.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** A pie chart's slices, label to value, sorted by label. */
    static Map<String, Float> slices(PieChart chart) {
        // The TreeMap sorts the slices by label, which makes toString stable, for example
        // "{Incomplete=34.0, Mathematics=66.0}".
        Map<String, Float> slices = new TreeMap<>();
        // Only the chart's single data set is read.
        for (PieEntry e : chart.getData().getDataSet().getValues()) {
            slices.put(e.getLabel(), e.getValue());
        }
        return slices;
    }
}
