/*
 * Runs a secure splash screen that reads the saved session and asks Firebase Messaging for a
 * registration token. After 3000 ms it opens HomeScreenActivity with that token if the session is
 * logged in, or MainActivity2 if not, and finishes itself in either case. The token arrives in an
 * asynchronous callback and is read by the delayed runnable, so it is still null if the callback
 * has not run by then. onDestroy cancels the pending runnable.
 */
package com.calrimex.studyapp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.util.SessionManagement;

import java.util.Date;
import java.util.HashMap;

public class LoadingScreenActivity extends AppCompatActivity {

    ImageView imageLoading;
    Handler handler;
    private SessionManagement sessionManagement;
    private String name;
    private String city;
    private String location;
    private String school;
    private String phone;
    private String expiryDate;
    private String startDate;
    private String type;
    private String standardName;
    private String standardId;
    private String boardId;
    private String status;
    private String studentId;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Written by the token callback and read by the delayed runnable: it holds the registration
     * token, the failure message, or null if neither has arrived yet.
     */
    private String token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_loading_screen);

        sessionManagement = new SessionManagement(LoadingScreenActivity.this);

        // Each field below comes from a HashMap get, so a key missing from the session gives null.
        HashMap<String, String> user = sessionManagement.getUserDetails();

        name = user.get("name");
        phone = user.get("mobile");
        standardId = user.get("standard_id");
        boardId = user.get("board_id");
        standardName = user.get("standard_name");
        status = user.get("status");
        studentId = user.get("student_id");
        city = user.get("city");
        location = user.get("location");
        school = user.get("school");
        expiryDate = user.get("expiryDate");
        startDate = user.get("startDate");
        type = user.get("type");

        // Both maps take a new Date at the moment they are built; Identity and Phone both hold the
        // phone number.
        HashMap<String, Object> pushPayload = new HashMap<String, Object>();
        pushPayload.put("Name", name);
        pushPayload.put("Phone", phone);
        pushPayload.put("Identity", phone);
        pushPayload.put("Date", new Date());

        HashMap<String, Object> otherUserAttributes = new HashMap<String, Object>();
        otherUserAttributes.put("Name", name);
        otherUserAttributes.put("Phone", phone);
        otherUserAttributes.put("Date", new Date());
        otherUserAttributes.put("StandardName",standardName);
        otherUserAttributes.put("Location",location);
        otherUserAttributes.put("School",school);
        otherUserAttributes.put("City",city);
        otherUserAttributes.put("Expiry Date", expiryDate);
        otherUserAttributes.put("Start Date",startDate);
        otherUserAttributes.put("Status",status);
        otherUserAttributes.put("Student Id",studentId);
        otherUserAttributes.put("Type",type);



        // The listener runs later on the main thread, not during onCreate; on failure it stores
        // the exception's message in place of a token.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            token = task.getException().getMessage();
                            Log.w("FCM TOKEN Failed", task.getException());
                        } else {
                            // Get new FCM registration token
                            token = task.getResult();
                            Log.i("FCM TOKEN", token);
                        }
                    }
                });

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
        }

        imageLoading = findViewById(R.id.imageLoading);

        // The no-argument Handler posts to this thread's looper. onDestroy removes the callback,
        // so a splash closed before the 3000 ms are up opens nothing.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Login state is read again when the timer fires, not taken from the session read
                // in onCreate.
                SessionManagement sessionManagement = new SessionManagement(LoadingScreenActivity.this);
                if (sessionManagement.isLoggedIn()) {
                    // The token extra may be a real token, a failure message, or null, depending
                    // on whether and how the callback has finished.
                    Intent intent = new Intent(LoadingScreenActivity.this, HomeScreenActivity.class);
                    intent.putExtra("token", token);
                    startActivity(intent);
                    // Finishing the splash keeps it off the back stack, so Back does not return to
                    // it.
                    finish();
                } else {
                    Intent intent = new Intent(LoadingScreenActivity.this, MainActivity2.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 3000);
    }
    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, including the
        // 3000 ms runnable.
        handler.removeCallbacksAndMessages(null);
        // These only ask the runtime to finalize and collect garbage; it may choose not to.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        super.onDestroy();
    }
}
