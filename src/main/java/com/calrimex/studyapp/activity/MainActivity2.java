/*
 * Decides at launch, through PrefManager, whether to show the intro layout or go straight to
 * LoginScreenActivity. The only write to the first-time flag here is made by the Get Started tap.
 */
package com.calrimex.studyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.calrimex.studyapp.R;
import com.calrimex.studyapp.util.PrefManager;

/**
 * First-run intro. When the intro has been seen before, it moves straight on to the login screen;
 * otherwise the Get Started button marks it as seen and then opens the login screen.
 */
public class MainActivity2 extends AppCompatActivity {

    private Button btnGetStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // PrefManager gets this context before any of its other static calls in this class.
        PrefManager.init(this);
        // The intro is shown only once; after that the login screen opens at once.
        if (!PrefManager.shouldShowSlider()) {
            Log.i("intro", "already seen");
            launchLoginScreen();
            // The return skips setContentView and the button wiring for an activity that is
            // already finishing.
            return;
        }

        setContentView(R.layout.activity_main2);

        btnGetStarted = findViewById(R.id.btnGetStarted);
        btnGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefManager.saveFirstTimeLaunch(false);
                launchLoginScreen();
            }
        });
    }

    private void launchLoginScreen() {
        Intent intent = new Intent(MainActivity2.this, LoginScreenActivity.class);
        startActivity(intent);
        // finish takes the intro off the back stack, so Back from the login screen does not come
        // back here.
        finish();
    }
}
