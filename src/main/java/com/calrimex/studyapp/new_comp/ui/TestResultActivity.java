/*
 * Lists every recorded attempt of one test for a student and lets the user open an attempt's
 * questions. The id, name and student id arrive as intent extras. The name becomes the heading,
 * and the student id and id form the path of a single GET request. Each object in the response's
 * result array becomes a TestResult, shown through TestResultAdapter with this activity as its
 * click listener. A tap opens QuestionAnsActivity, passing the attempt's own id along with the
 * original id, name and student id.
 */
package com.calrimex.studyapp.new_comp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.new_comp.adapter.TestResultAdapter;
import com.calrimex.studyapp.new_comp.model.TestResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestResultActivity extends AppCompatActivity implements TestResultAdapter.OnChapterClickListener {

    String id, name, studentId;
    RecyclerView rvTestResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);

        // A missing extra is null, and a null id or student id ends up as the text "null" in the
        // request path.
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        studentId = getIntent().getStringExtra("studId");

        TextView textView6 = findViewById(R.id.textView6);
        textView6.setText(name);

        rvTestResult = findViewById(R.id.rvTestResult);
        rvTestResult.setLayoutManager(new LinearLayoutManager(this));

        String url = "https://studyportal.example/app_nativ/get_api.php/" +
                "getResPerAttmpt/" + studentId + "/" + id;
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject obj = new JSONObject(response);
                // The array key here is result, not the history key that the test lists read.
                JSONArray array = obj.getJSONArray("result");
                List<TestResult> testResults = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    TestResult result = new TestResult();
                    // Every field is read as a string, so marks and counts stay text. A key absent
                    // from any one object throws, and then no list is shown at all.
                    result.setScoredMarks(object.getString("Scored_Marks"));
                    result.setAppearedOn(object.getString("appeared_on"));
                    result.setUnikTestId(object.getString("unik_test_id"));
                    result.setStudentReqTestId(object.getString("student_req_test_id"));
                    result.setTotalMarks(object.getString("Total_Marks"));
                    result.setDuration(object.getString("duration"));
                    result.setTotalQuestion(object.getString("total_question"));
                    result.setRight(object.getString("right"));
                    result.setWrong(object.getString("wrong"));
                    result.setSkipped(object.getString("skipped"));
                    result.setAttempted(object.getString("attempt"));

                    testResults.add(result);
                }

                TestResultAdapter adapter = new TestResultAdapter(testResults, this);
                rvTestResult.setAdapter(adapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            Toast.makeText(TestResultActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
        });

        // Each onCreate builds its own queue to send this single request.
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    public void onChapterClick(TestResult result) {
        Intent intent = new Intent(TestResultActivity.this, QuestionAnsActivity.class);
        // id carries the tapped attempt's unik_test_id, while id2 keeps the id this screen was
        // opened with.
        intent.putExtra("id", result.getUnikTestId());
        intent.putExtra("id2", id);
        intent.putExtra("name", name);
        intent.putExtra("studId", studentId);
        startActivity(intent);
    }

    /**
     * It takes a View so it can serve as a click handler, and it only runs the normal back
     * handling.
     */
    public void onBack(View view) {
        onBackPressed();
    }
}
