/*
 * Displays the calendar layout; the screen has no behaviour beyond inflating it.
 */
package com.calrimex.studyapp.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calrimex.studyapp.R;

public class CalendarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
    }
}
