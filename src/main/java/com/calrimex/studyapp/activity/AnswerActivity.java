/*
 * Shows the review of a submitted test as a vertical list. onCreate takes the user's mobile number
 * from the session and two test ids from the launching intent, then loadAnswer fetches the review
 * results with Volley. The response handler turns each element of the "qr" array into an Answer
 * and appends it to answerList, the same list instance the adapter was built with, then notifies
 * the adapter to redraw. requestQueue is created in loadAnswer, so onDestroy relies on onCreate
 * having reached that call.
 */
package com.calrimex.studyapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.adapter.AnswerAdapter;
import com.calrimex.studyapp.dataset.Answer;
import com.calrimex.studyapp.util.SessionManagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerActivity extends AppCompatActivity {
    private RecyclerView answerRecycler;
    private AnswerAdapter answerAdapter;
    private List<Answer> answerList;
    private LinearLayoutManager linearLayoutManager;
    private ImageView imageView_back;
    private String unikid, testId;
    private DividerItemDecoration dividerItemDecoration;
    private HashMap<String, String> userDetails;
    private TextView txt_Answer;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is set before the layout is inflated, so the screen cannot be captured in
        // screenshots or shown on non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_answer);
        answerRecycler = findViewById(R.id.answerRecycler);
        answerList = new ArrayList<>();
        // The adapter keeps this list reference; rows added later in onResponse appear only after
        // notifyDataSetChanged.
        answerAdapter = new AnswerAdapter(getApplicationContext(), answerList);
        linearLayoutManager = new LinearLayoutManager(AnswerActivity.this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        SessionManagement session = new SessionManagement(AnswerActivity.this);
        // The session map supplies the "mobile" entry read below; if it is absent the URL path
        // gets the text "null".
        userDetails = session.getUserDetails();

        answerRecycler.setLayoutManager(linearLayoutManager);
        answerRecycler.setAdapter(answerAdapter);

        imageView_back = findViewById(R.id.imageView_back);
        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txt_Answer = (TextView) findViewById(R.id.txt_Answer);


        String mobile = userDetails.get("mobile");
        Intent intent = getIntent();
        // Without the extras, unikid and testId stay null and are concatenated into the request
        // path as "null".
        if (intent != null) {
            unikid = intent.getStringExtra("unik_test_id");
            testId = intent.getStringExtra("student_req_test_id");
        }

        // Argument order is mobile, unik id, then test id; loadAnswer places the test id before
        // the unik id in the path.
        loadAnswer(mobile,unikid,testId);
    }

    private void loadAnswer( String mobile, String id,String testId) {
        // Path segments run mobile, testId, id; for example mobile "9000", testId "7", id "42"
        // give ".../getreviewresults/9000/7/42".
        String JSON_URL = "https://studyportal.example/app_nativ/app_api.php/getreviewresults/" + mobile + "/" +testId + "/" + id;
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...Please wait");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!response.equals(null)) {
                            Log.e("Your Array Response", response.toString());
                        } else
                            Log.e("Your Array Response", "Data Null");
                        try {

                            // The body must be a JSON object holding a "qr" array; a missing key
                            // throws JSONException, which the catch below swallows.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("qr");

                            Log.d("array", "array");

                            // Each array element becomes one Answer, and getString needs all ten
                            // keys present; if the third element lacks one, the first two stay in
                            // the list and the loop stops.
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject object1 = array.getJSONObject(i);

                                Log.d("object", "object" + object1);

                                Answer answer = new Answer();

                                answer.setOpt1(object1.getString("opt1"));
                                answer.setOpt2(object1.getString("opt2"));
                                answer.setOpt3(object1.getString("opt3"));
                                answer.setOpt4(object1.getString("opt4"));
                                answer.setAnswer(object1.getString("answer"));
                                answer.setSubmitAns(object1.getString("submit_ans"));
                                answer.setCorrectAns(object1.getString("correct_ans"));
                                answer.setMarksObtained(object1.getString("marks_obtained"));
                                answer.setSelectedAns(object1.getString("selectedAns"));
                                answer.setQuestions(object1.getString("questions"));

                                Log.d("object", "object" + object1);
                                Log.d("json", "json" + answer);
                                answerList.add(answer);

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the try/catch, so the adapter refreshes even when parsing
                        // failed part way, showing whatever rows were added.
                        answerAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only printed; the list stays empty and the screen shows no
                // rows.
                error.printStackTrace();

            }
        }) {
            @Override
            public String getBodyContentType() {
                // Overrides the content type Volley reports for this request.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // The screen's Volley queue; onDestroy stops its worker threads.
        requestQueue = Volley.newRequestQueue(this);
        // Volley.newRequestQueue starts the queue at once, and responses are delivered on the main
        // thread, so the listener can touch answerList and the adapter directly.
        requestQueue.add(stringRequest);
    }


    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads created in loadAnswer.
        requestQueue.stop();
        // These three calls only request finalization and garbage collection; the runtime decides
        // whether either happens.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
