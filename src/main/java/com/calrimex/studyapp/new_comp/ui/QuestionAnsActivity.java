/*
 * Shows a review of a submitted test: each question with its four options and the answer and marks
 * fields the server returns. onCreate reads the student id, two ids and a title from the launching
 * intent and puts the title in the header. It then requests the review with studentId, id2 and id
 * in that path order. On success each "qr" entry becomes a QuestionAns and the list goes to
 * QuestionAnsAdapter. onChapterClick, the adapter's callback, has an empty body.
 */
package com.calrimex.studyapp.new_comp.ui;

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
import com.calrimex.studyapp.new_comp.adapter.QuestionAnsAdapter;
import com.calrimex.studyapp.new_comp.model.QuestionAns;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAnsActivity extends AppCompatActivity implements QuestionAnsAdapter.OnChapterClickListener {
    RecyclerView rvAnswers;
    String studentId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_ans);
        rvAnswers = findViewById(R.id.rvAnswers);
        studentId = getIntent().getStringExtra("studId");

        rvAnswers.setLayoutManager(new LinearLayoutManager(this));

        String id = getIntent().getStringExtra("id");
        // In the URL path id2 comes before id, the reverse of the order they are read here.
        String id2 = getIntent().getStringExtra("id2");
        String name = getIntent().getStringExtra("name");
        TextView tv = findViewById(R.id.textView12);
        tv.setText(name);

        // With studId "12", id2 "3" and id "40" this gives
        // .../get_api.php/getreviewresults/12/3/40.
        String url = "https://studyportal.example/app_nativ/get_api.php"+"/getreviewresults"+"/"+studentId+"/"+id2+"/"+id;
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject jsonObject1=new JSONObject(response);
                // This endpoint's array key is "qr", not "history" as on the other screens.
                JSONArray jsonArray=jsonObject1.getJSONArray("qr");
                List<QuestionAns> l=new ArrayList<>();
                for (int i=0;i<jsonArray.length();i++)
                {
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    QuestionAns questionAns=new QuestionAns();
                    questionAns.setQuestions(jsonObject.getString("questions"));
                    questionAns.setOpt1(jsonObject.getString("opt1"));
                    questionAns.setOpt2(jsonObject.getString("opt2"));
                    questionAns.setOpt3(jsonObject.getString("opt3"));
                    questionAns.setOpt4(jsonObject.getString("opt4"));
                    questionAns.setAnswer(jsonObject.getString("answer"));
                    questionAns.setSelectedAns(jsonObject.getString("selectedAns"));
                    // The answer-related fields are copied as separate strings; nothing here
                    // compares them, so any use of them is left to the adapter.
                    questionAns.setSubmitAns(jsonObject.getString("submit_ans"));
                    questionAns.setCorrectAns(jsonObject.getString("correct_ans"));
                    questionAns.setMarksObtained(jsonObject.getString("marks_obtained"));
                    // total is the only field read as a number, so a non-integer value throws and
                    // drops the entire list.
                    questionAns.setTotal(jsonObject.getInt("total"));
                    l.add(questionAns);
                }

                QuestionAnsAdapter adapter = new QuestionAnsAdapter(l,this);
                rvAnswers.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
        });
        Volley.newRequestQueue(this).add(stringRequest);

    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onChapterClick(QuestionAns questionAns) {

    }
}
