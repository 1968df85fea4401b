/*
 * Shows the expired-users web page in a WebView with JavaScript and DOM storage on and file access
 * off. The WebView client hands links that end in ".pdf" to an external PDF viewer and loads every
 * other link in the same WebView, turning cookies on first. After each page finishes loading, the
 * client splits that page's cookie string into name/value pairs and keeps the "userid" value in
 * val.
 */
package com.calrimex.studyapp.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.calrimex.studyapp.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Expiredusers extends AppCompatActivity {

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    String url = "https://learning-portal.example/app_nativ/expiredusers.php";

    private WebView mywebview;
    /**
     * The last "userid" cookie value seen; it stays empty until a finished page carries that
     * cookie.
     */
    String val="";
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expiredusers);
        mywebview = findViewById(R.id.webView);
        mywebview.getSettings().setJavaScriptEnabled(true);
        mywebview.getSettings().setDomStorageEnabled(true);
        mywebview.getSettings().setAllowFileAccess(false);
        mywebview.getSettings().setAllowFileAccessFromFileURLs(false);
        mywebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mywebview.getSettings().setBuiltInZoomControls(true);
        // startSync begins CookieSyncManager's periodic syncing of cookies to storage.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        mywebview.loadUrl(url);
        mywebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }



            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The test is on the end of the whole URL, so a link such as "a.pdf?x=1" takes the
                // else branch and loads in the WebView.
                if (url.endsWith(".pdf")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setDataAndType(uri, "application/pdf");

                    // If no app handles application/pdf, the exception is caught and nothing
                    // opens.
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // user does not have a pdf viewer installed
                    }
                }
                else  {

                    CookieSyncManager syncManager =  CookieSyncManager.createInstance(view.getContext());
                    syncManager.startSync();

                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);

                    syncManager.sync();

                    mywebview.getSettings().setJavaScriptEnabled(true);
                    mywebview.loadUrl(url);
                }

                // Returning true claims every URL, so the WebView never loads one by itself; the
                // else branch loads it explicitly.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String cookies = CookieManager.getInstance().getCookie(url);
                Log.d("", "All the cookies in a string:" + cookies);
                if(null == cookies){
                    return;
                }
                Map<String, String> cookieList = new HashMap<String, String>();
                // A pair is a run of non-space characters around "=", cut at word boundaries. For
                // example, "userid=42; theme=dark" yields (userid, 42) and (theme, dark), since
                // the ";" falls outside the boundary.
                Pattern pattern = Pattern.compile("\\b([^\\s]+)=([^\\s]+)\\b");
                Matcher matcher = pattern.matcher(cookies);
                while (matcher.find()) {

                    System.out.println("Found a key/value: ("+matcher.group(1)+", "+matcher.group(2)+")");
                    // If a name appears twice, the later value overwrites the earlier one.
                    cookieList.put(matcher.group(1), matcher.group(2));
                }
                int countCookie = cookieList.size();
                if(cookieList.containsKey("userid"))
                {
                    val=cookieList.get("userid");
                    System.out.println("The Value mapped to Key 4 is:"+val);
                }
            }


        });

    }

    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;
    private final static int FILECHOOSER_RESULTCODE = 1;


    @Override
    public void onBackPressed() {

        mywebview.canGoBack();

    }

}
