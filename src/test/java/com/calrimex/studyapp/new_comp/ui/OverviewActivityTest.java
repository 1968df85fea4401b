/*
 * Test of the tab screen that both report tiles open. It must have a Learn tab and a Test tab. The
 * chapters tile must select Learn and the tests tile must select Test. Only the selected tab's
 * list is in the view tree, which the test checks by looking for the other list and expecting
 * null.
 */
package com.calrimex.studyapp.new_comp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class OverviewActivityTest {

    private PortalServer portal;

    @Before
    public void setUp() {
        portal = AppHarness.portal();
        AppHarness.startFirebase();
    }

    @Test
    public void theChaptersTileOpensTheLearnTabAndTheTestsTileTheTestTab() {
        AnalysisReportActivity report = Reports.openReports(portal, Reports.ASHA);
        Activity learn = Reports.overview(report, R.id.llChapter);
        TabLayout tabs = learn.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Learn", tabs.getTabAt(0).getText().toString());
        assertEquals("Test", tabs.getTabAt(1).getText().toString());
        assertEquals(0, tabs.getSelectedTabPosition());
        // The call waits until the learn list has rows, so the tab has finished loading before the
        // absence of the test list is checked.
        Reports.rows(learn, R.id.rvSubject);
        // The test list is not inflated while the learn tab is selected, so the lookup returns
        // null.
        assertNull(learn.findViewById(R.id.rvTest));

        Activity test = Reports.overview(report, R.id.llTest);
        // The tests tile opens the same screen with the second tab selected.
        assertEquals(1, ((TabLayout) test.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        Reports.rows(test, R.id.rvTest);
        assertNull(test.findViewById(R.id.rvSubject));
    }
}
