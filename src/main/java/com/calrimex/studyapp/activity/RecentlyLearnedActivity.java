/*
 * Fetches the session mobile's recent topics in one GET and turns each object of the reply's
 * "recent" array into a Recent row. recentList is created once, handed to RecentAdapter, and then
 * only appended to, so the adapter always reads the same list. Replacing that list object would
 * detach it from the view. The progress bar is shown before the request and hidden on both the
 * reply path and the error path. loadRecent runs once, from onCreate, after the adapter and layout
 * manager are in place.
 */
package com.calrimex.studyapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.adapter.RecentAdapter;
import com.calrimex.studyapp.dataset.Recent;
import com.calrimex.studyapp.util.SessionManagement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the topics the student learned most recently, newest first as the server sends them.
 */
public class RecentlyLearnedActivity extends AppCompatActivity {
    private RecyclerView recentRecycler;
    private RecentAdapter recentAdapter;
    private List<Recent> recentList;
    private SessionManagement sessionManagement;
    private Button btnBack;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_recently_learned);

        sessionManagement = new SessionManagement(this);
        // The mobile saved in the session decides whose recent topics are fetched.
        phone = sessionManagement.getUserDetails().get("mobile");

        recentRecycler = findViewById(R.id.recentRecycler);
        recentList = new ArrayList<>();
        // The adapter casts its context to Activity, so it gets this screen, not the application.
        recentAdapter = new RecentAdapter(this, recentList);
        // Vertical and not reversed, so the first object in the array is the top row.
        recentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recentRecycler.setAdapter(recentAdapter);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadRecent();
    }

    private void loadRecent() {
        // Looked up here and declared final so that both callbacks can hide it.
        final ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // The phone is appended as the last path segment, unencoded.
        String url = "https://studyportal.example/app_nativ/app_api.php/recentlyLearned/" + phone;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("recent", response);
                        // Hidden before parsing, so it goes away even when the reply cannot be
                        // parsed.
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getJSONArray throws when "recent" is missing or not an array, which
                            // leaves the list empty. An empty array likewise adds nothing.
                            JSONArray array = jsonObject.getJSONArray("recent");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                Recent recent = new Recent();
                                // getString throws on a missing key, ending the loop at that row.
                                // It converts non-string values such as numbers to their text.
                                recent.setTopicId(object.getString("topic_id"));
                                recent.setTopicName(object.getString("topic_name"));
                                recent.setChapterId(object.getString("chapter_id"));
                                recent.setChapterTitle(object.getString("chapter_title"));
                                recent.setSubName(object.getString("sub_name"));
                                recent.setDateTime(object.getString("date_time"));
                                recent.setSubjectImages(object.getString("sub_icon"));
                                // Rows are appended, so calling loadRecent again without clearing
                                // recentList would show every row twice.
                                recentList.add(recent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Rows parsed before a JSON error are still shown.
                        recentAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // On a network failure the list stays empty and no message is shown.
                error.printStackTrace();
            }
        });

        //Creating requestqueue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }
}
