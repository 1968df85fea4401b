/*
 * Shows the dashboard layout; this activity holds no state and no logic of its own.
 */
package com.calrimex.studyapp.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calrimex.studyapp.R;

public class DashboardActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
    }
}
