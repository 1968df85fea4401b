/*
 * Checks the web-based pages without a portal. SamplePapersActivity and Expiredusers hand .pdf
 * links to an outside viewer, while Expiredusers loads other links itself, reads the userid cookie
 * when a page finishes and stays open on Back. The dashboard and calendar screens show only their
 * titles. assertPdfGoesOut calls the WebViewClient directly instead of loading pages, so these
 * checks need no network.
 */
package com.calrimex.studyapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SidePagesTest {

    private static final String PAPER = "https://studyportal.example/app_nativ/papers/class10-maths-2025.pdf";

    @Before
    public void setUp() {
        AppHarness.startFirebase();
    }

    /** A .pdf link goes to an outside viewer as application/pdf. */
    private static void assertPdfGoesOut(Activity activity, WebView web) {
        // A return of true means the WebView does not load the link itself; the started intent
        // carries it instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAPER));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(PAPER, viewer.getDataString());
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void samplePapersHandPdfsToAViewerAndKeepOtherLinks() {
        Activity papers = Robolectric.buildActivity(SamplePapersActivity.class).setup().get();
        WebView web = papers.findViewById(R.id.webView);
        assertPdfGoesOut(papers, web);
        // A return of false lets the WebView load a non-PDF link itself, so no activity is
        // started.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://studyportal.example/app_nativ/samplepapers.php"));
        assertNull(shadowOf(papers).getNextStartedActivity());
    }

    @Test
    public void getPremiumOpensThePremiumPageWhichKeepsItsCookieAndStays() {
        // freepage is started with the pakstat extra set to off.
        Intent free = new Intent(RuntimeEnvironment.getApplication(), freepage.class).putExtra("pakstat", "off");
        Activity page = AppHarness.start(free);
        page.findViewById(R.id.btnGetPremium).performClick();
        Expiredusers premium = (Expiredusers) AppHarness.follow(page, Expiredusers.class);
        WebView web = premium.findViewById(R.id.webView);
        String url = "https://learning-portal.example/app_nativ/expiredusers.php";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        assertPdfGoesOut(premium, web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String other = "https://learning-portal.example/app_nativ/expiredusers.php?renew=1";
        // Unlike the sample papers page, the premium page returns true for ordinary links but
        // loads them into the same WebView, so nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(web, other));
        assertEquals(other, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(premium).getNextStartedActivity());

        // What a finished page left: the userid cookie beside another one.
        CookieManager.getInstance().setCookie(url, "userid=dev42");
        CookieManager.getInstance().setCookie(url, "lang=en");
        // The userid value must be picked out of a cookie string that holds more than one cookie.
        client.onPageFinished(web, url);
        assertEquals("dev42", premium.val);

        premium.onBackPressed();
        // Back on the premium page does not finish it.
        assertFalse(premium.isFinishing());
    }

    @Test
    public void dashboardAndCalendarOpen() {
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(List.of("Dashboard"), AppHarness.visibleTexts(dashboard));
        Activity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        assertEquals(List.of("Calendar"), AppHarness.visibleTexts(calendar));
    }
}
