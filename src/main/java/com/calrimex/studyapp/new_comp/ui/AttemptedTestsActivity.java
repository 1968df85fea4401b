/*
 * Fetches the chapter tests a student has attempted, lists them, and opens the results of a chosen
 * one. onCreate reads the student id and an id from the launching intent and builds a GET URL from
 * both. On success, each entry of the "history" array becomes an AttemptedTest, and the list is
 * handed to AttemptedTestAdapter with this activity as its click listener. The request queue is
 * kept in a field so onDestroy can stop it. onChapterClick, called back through the adapter,
 * forwards the test id, chapter title and student id to TestResultActivity.
 */
package com.calrimex.studyapp.new_comp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.new_comp.adapter.AttemptedTestAdapter;
import com.calrimex.studyapp.new_comp.model.AttemptedTest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttemptedTestsActivity extends AppCompatActivity implements AttemptedTestAdapter.OnChapterClickListener {
    RecyclerView rvAttemptedTest;
    /**
     * Both come from the launching intent: id becomes the last path segment of the request URL,
     * and studentId is also forwarded to the results screen.
     */
    String id,studentId;
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attempted_tests);
        rvAttemptedTest = findViewById(R.id.rvAttemptedTest);
        studentId = getIntent().getStringExtra("studId");
        id = getIntent().getStringExtra("id");
        rvAttemptedTest.setLayoutManager(new LinearLayoutManager(this));

        // With studId "12" and id "5" this gives .../get_api.php/getTestPerChapter/12/5; a missing
        // extra is concatenated as the text "null".
        String url = "https://studyportal.example/app_nativ/get_api.php"+"/getTestPerChapter"+"/"+studentId+"/"+id;
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject jsonObject1=new JSONObject(response);
                // A missing "history" key throws here and lands in the catch, so the RecyclerView
                // never gets an adapter.
                JSONArray jsonArray=jsonObject1.getJSONArray("history");
                List<AttemptedTest> l=new ArrayList<>();
                for (int i=0;i<jsonArray.length();i++)
                {
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    AttemptedTest attemptedTest=new AttemptedTest();
                    attemptedTest.setChapterTitle(jsonObject.getString("chapter_title"));
                    attemptedTest.setChTestId(jsonObject.getString("ch_test_id"));
                    attemptedTest.setChTestName(jsonObject.getString("ch_test_name"));
                    // attempt is read as an int, so a non-numeric value throws JSONException and
                    // discards every entry parsed so far, not just this one.
                    attemptedTest.setAttempt(jsonObject.getInt("attempt"));
                    l.add(attemptedTest);
                }

                AttemptedTestAdapter adapter=new AttemptedTestAdapter(l,this);
                rvAttemptedTest.setAdapter(adapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show());
        requestQueue=Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatcher threads so they do not outlive the activity;
        // this relies on onCreate having assigned requestQueue.
        requestQueue.stop();
    }

    @Override
    public void onChapterClick(AttemptedTest attemptedTest) {
        // The results screen receives the chapter test id of the tapped row under "id", not the id
        // this screen was opened with.
        Intent i=new Intent(this,TestResultActivity.class);
        i.putExtra("id",attemptedTest.getChTestId());
        i.putExtra("name",attemptedTest.getChapterTitle());
        i.putExtra("studId",studentId);
        startActivity(i);
    }

    public void onBack(View view) {
        onBackPressed();
    }
}
