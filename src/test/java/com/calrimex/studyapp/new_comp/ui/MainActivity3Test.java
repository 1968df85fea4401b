package com.calrimex.studyapp.new_comp.ui;

import static org.junit.Assert.assertEquals;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivity3Test {

    @Before
    public void setUp() {
        AppHarness.portal();
    }

    @Test
    public void showsItsStudentsOverallPercentageAndFirstThreeSubjects() throws Exception {
        Reports.ashaHistory();
        MainActivity3 overview = Robolectric.buildActivity(MainActivity3.class).setup().get();
        AppHarness.idleUntil("the subjects", () -> overview.ll.getChildCount() > 0);
        assertEquals("20%", overview.tvPercentage.getText().toString());
        assertEquals(20f, overview.mainProgress.getProgress(), 0f);
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < overview.ll.getChildCount(); i++) {
            LinearProgressIndicator bar = overview.ll.getChildAt(i).findViewById(R.id.scienceProgress);
            subjects.add(String.join("|", Reports.texts(overview.ll.getChildAt(i))) + "|" + bar.getProgress());
        }
        assertEquals(List.of("Mathematics|33%|33", "Science|25%|25", "History|0%|0"), subjects);
    }
}
