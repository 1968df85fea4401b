/*
 * Lists the topics a student has covered within one chapter, with the chapter name from the intent
 * as the heading. onCreate reads the student id, chapter id and name from the launching intent and
 * requests the topic history for that pair. On success it maps each "history" entry to an
 * AttemptedTopic and gives the list to AttemptedTopicAdapter. onClick, the adapter's callback, has
 * an empty body. The request queue is kept in a field so onDestroy can stop it.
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
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.new_comp.adapter.AttemptedTopicAdapter;
import com.calrimex.studyapp.new_comp.model.AttemptedTopic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttemptedTopicActivity extends AppCompatActivity implements AttemptedTopicAdapter.OnClickListener {

    RecyclerView rv;
    private String chID;
    String studentId;
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attempted_topic);
        studentId = getIntent().getStringExtra("studId");
        // LearnFragment's two chapter callbacks send this as "chapterId", together with "name" and
        // "studId".
        chID=getIntent().getStringExtra("chapterId");
        String name=getIntent().getStringExtra("name");
        TextView t=findViewById(R.id.textView6);
        t.setText(name);
        rv=findViewById(R.id.rv);


        // With studId "12" and chapterId "7" this gives .../get_api.php/getTopicByChapterid/12/7.
        String url = "https://studyportal.example/app_nativ/get_api.php"+"/getTopicByChapterid"+"/"+studentId+"/"+chID;
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject jsonObject1=new JSONObject(response);
                JSONArray jsonArray=jsonObject1.getJSONArray("history");
                List<AttemptedTopic> l=new ArrayList<>();
                for (int i=0;i<jsonArray.length();i++)
                {
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    AttemptedTopic attemptedTopic=new AttemptedTopic();
                    // Every field is read with getString, so any entry missing a key throws and
                    // the whole list is dropped; only a complete response fills the screen.
                    attemptedTopic.setDateTime(jsonObject.getString("date_time"));
                    attemptedTopic.setTopicName(jsonObject.getString("topic_name"));
                    attemptedTopic.setTpId(jsonObject.getString("topic_id"));
                    attemptedTopic.setChId(jsonObject.getString("chapter_id"));
                    l.add(attemptedTopic);

                }

                AttemptedTopicAdapter adapter=new AttemptedTopicAdapter(l,this);
                // The layout manager is set only after a successful parse, so after a failure the
                // RecyclerView has neither a layout manager nor an adapter.
                rv.setLayoutManager(new LinearLayoutManager(this));
                rv.setAdapter(adapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show());
        requestQueue=Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);



    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    @Override
    public void onClick(AttemptedTopic attemptedTopic) {

    }
}
