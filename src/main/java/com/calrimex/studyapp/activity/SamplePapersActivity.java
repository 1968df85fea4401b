/*
 * Loads one page for the session's standard into a WebView and routes link taps through a
 * WebViewClient. Each tapped link is judged by its ending. PDFs go to another app through
 * ACTION_VIEW, and everything else navigates inside the WebView.
 */
package com.calrimex.studyapp.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.calrimex.studyapp.R;
import com.calrimex.studyapp.util.SessionManagement;

/**
 * Shows the sample papers page of the student's standard. PDF links go to an outside viewer;
 * every other link opens inside the WebView.
 */
public class SamplePapersActivity extends AppCompatActivity {

    private WebView mywebview;
    private SessionManagement sessionManagement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_sample_papers);

        sessionManagement = new SessionManagement(this);
        // Taken from the session details and appended as the last path segment.
        String standardId = sessionManagement.getUserDetails().get("standard_id");
        String url = "https://studyportal.example/app_nativ/samplepapers.php/" + standardId;
        Log.i("samplepapers", url);

        mywebview = findViewById(R.id.webView);
        // JavaScript and DOM storage are on for the page's own scripts, while file access is
        // turned off.
        mywebview.getSettings().setJavaScriptEnabled(true);
        mywebview.getSettings().setDomStorageEnabled(true);
        mywebview.getSettings().setAllowFileAccess(false);
        mywebview.getSettings().setBuiltInZoomControls(true);
        mywebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The test is case-sensitive and covers the whole URL, so "paper.PDF" or
                // "paper.pdf?v=2" loads in the WebView instead.
                if (url.endsWith(".pdf")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setDataAndType(uri, "application/pdf");
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // user does not have a pdf viewer installed
                    }
                    // Returning true tells the WebView the tap is handled, so it stays on the
                    // current page whether or not a viewer was found.
                    return true;
                }
                // Any other link stays in this WebView.
                return false;
            }
        });
        mywebview.loadUrl(url);
    }
}
