/*
 * Shows a fixed layout with one button. Its only work is logging the "pakstat" extra it was
 * started with and opening Expiredusers on a tap.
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

/**
 * Shown instead of the courses when the pack is not active. Its button opens the premium page.
 */
public class freepage extends AppCompatActivity {

    private Button btnGetPremium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_freepage);

        // A missing extra is joined into the log line as the text "null".
        Log.i("pakstat", getIntent().getStringExtra("pakstat") + " free");

        btnGetPremium = findViewById(R.id.btnGetPremium);
        btnGetPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished, so Back from Expiredusers returns here.
                startActivity(new Intent(freepage.this, Expiredusers.class));
            }
        });
    }
}
