/*
 * Lists the chapters of one subject and opens a chapter's video screen on tap. onCreate reads the
 * sub_id and spos extras and calls loadChapter, which fetches the chapter list with Volley, fills
 * chapterList (shared with the adapter), stores totals and session data, and calls updateUi to
 * fill the header. The fields subjectName, imageUrl and the four totals are written only by the
 * response handler and read by updateUi and onClick, so they hold null until a response has been
 * parsed. requestQueue is created in loadChapter and stopped in onDestroy.
 */
package com.calrimex.studyapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.adapter.ChapterAdapter;
import com.calrimex.studyapp.dataset.Chapter;
import com.calrimex.studyapp.util.ItemClickListener;
import com.calrimex.studyapp.util.SessionManagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter calls back into onClick(View, int) with the tapped row's position.
 */
public class ChapterActivity extends AppCompatActivity implements ItemClickListener {
    private RecyclerView chapterRecycler;
    private ChapterAdapter chapterAdapter;
    private List<Chapter> chapterList;
    private LinearLayoutManager linearLayoutManager;
    private ImageView imageView,imageView3;
    private String subId, spos;
    private DividerItemDecoration dividerItemDecoration;
    private SessionManagement sessionManagement;
    private String subjectName;
    private TextView txt_Subject_Name;
    private String chapterTitle;
    /**
     * Strings taken from the response's totals object, except totLes, which is the number of
     * chapters returned.
     */
    private String totLes, totExc, totTst, totTop;
    private TextView lescnt, exccnt, tstcnt, topcnt;
    /**
     * Ends up holding the bg_img of the last chapter parsed, and is passed to the video screen and
     * recent-watched entry.
     */
    private String imageUrl ;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_chapter);


        sessionManagement = new SessionManagement(getApplicationContext());
        chapterRecycler = findViewById(R.id.chapterRecycler);
        lescnt = findViewById(R.id.lescnt);
        exccnt = findViewById(R.id.exccnt);
        tstcnt = findViewById(R.id.tstcnt);
        topcnt = findViewById(R.id.topcnt);
        chapterList = new ArrayList<>();
        chapterAdapter = new ChapterAdapter(getApplicationContext(), chapterList);
        linearLayoutManager = new LinearLayoutManager(ChapterActivity.this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        chapterRecycler.setLayoutManager(linearLayoutManager);
        // The click listener is attached before the adapter goes on the RecyclerView, so rows
        // bound from the start can report taps.
        chapterAdapter.setClickListener(this);
        chapterRecycler.setAdapter(chapterAdapter);

        imageView = findViewById(R.id.imageView);
        imageView3 = findViewById(R.id.imageView3);
        txt_Subject_Name = findViewById(R.id.txt_Subject_Name);
        // The launching intent must carry extras, with sub_id and spos as String values for these
        // casts.
        Bundle extras = getIntent().getExtras();
        subId = (String) extras.get("sub_id");
        spos = (String) extras.get("spos");
        Log.i("spos", spos + "  chap");

        // The back arrow just finishes this screen, returning to whatever launched it.
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent subjectIntent = new Intent(ChapterActivity.this, CoursesActivity.class);
                subjectIntent.putExtra("spos", spos);
                finish();
            }
        });
        loadChapter();

    }

    /**
     * Returns early until a response has set subjectName; the totals are assigned before the first
     * call, so they are non-null by then.
     */
    private void updateUi(){
        if (subjectName==null)
            return;
        txt_Subject_Name.setText(subjectName);
        // A count of "0" leaves the lesson and topic labels at their layout text; for exercise and
        // test a "0" hides both the label and its divider instead. Example: totExc "0", totTst "3"
        // hides exccnt and SplitLine_vert1 and shows "3 Test".
        if (!totLes.equals("0")){
            lescnt.setText(totLes+" Lesson");
        }
        if (!totTop.equals("0")){
            topcnt.setText(totTop+" Topic");
        }
        if (!totExc.equals("0")){
            exccnt.setText(totExc+" Excercise");
        }else {
            findViewById(R.id.SplitLine_vert1).setVisibility(View.GONE);
            exccnt.setVisibility(View.GONE);
        }
        if (!totTst.equals("0")){
            tstcnt.setText(totTst+ " Test");
        }else {
            findViewById(R.id.SplitLine_vert2).setVisibility(View.GONE);
            tstcnt.setVisibility(View.GONE);
        }
        if (imageUrl==null)
            return;
        // GlideToVectorYou loads the image URI into imageView, supporting vector images such as
        // SVG.
        GlideToVectorYou.justLoadImage(this, Uri.parse(imageUrl),imageView);
    }
    /**
     * position indexes chapterList directly, which matches the adapter because both use the same
     * list.
     */
    @Override
    public void onClick(View view, int position) {
        Intent newIntent = new Intent(ChapterActivity.this, VideoViewActivity.class);
        newIntent.putExtra("position", position);
        newIntent.putExtra("bg_img",imageUrl);
        newIntent.putExtra("chapter_title",chapterList.get(position).getChapterTitle());
        newIntent.putExtra("chapter_id",chapterList.get(position).chapterId);
        newIntent.putExtra("totex",totExc);
        newIntent.putExtra("tottst",totTst);
        Log.i("recnt","ca_"+chapterList.get(position).chapterId);

        Log.v("crash","crash "+newIntent);
        // Stores a recent-watched entry keyed "t" plus the chapter id, with the value position,
        // image URL and title joined by "&"; chapter id "12" at position 2 titled "Cells" gives
        // key "t12" and value "2&<imageUrl>&Cells".
        sessionManagement.saveRecentwatched("t"+chapterList.get(position).chapterId,position+"&"+imageUrl+"&"+chapterList.get(position).getChapterTitle());

        startActivity(newIntent);
    }

    private void loadChapter() {

        // The bar is shown while the request runs and hidden both at the start of the response
        // handler and in the error handler.
        ProgressBar progressBar=(ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // The subject id from the intent forms the last path segment.
        String JSON_URL = "https://studyportal.example/app_nativ/app_api.php/chapters/" + subId;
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
                            // Hidden before parsing starts, so the bar disappears even if the JSON
                            // is malformed.
                            progressBar.setVisibility(View.INVISIBLE);
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("chapters");
                            // Reads the first element of the totals array; its "test", "les" and
                            // "exc" values become totTst, totTop and totExc.
                            JSONObject object2 = jsonObject.getJSONArray("totals").getJSONObject(0);
                            totTst = object2.getString("test");
                            totTop = object2.getString("les");
                            totExc = object2.getString("exc");
                            // Counts chapters rather than reading a total; five chapters give "5".
                            totLes  =String.valueOf( array.length());


                            Log.d("array", "array");

                            for (int i = 0; i < array.length(); i++) {

                                JSONObject object1 = array.getJSONObject(i);

                                Log.d("chapter", "object" + object1);

                                String subjectId = object1.getString("sub_id");
                                String chapterId = object1.getString("chapter_id");
                                String chapterTitle = object1.getString("chapter_title");
                                // Rewritten for every chapter, so after the loop the session holds
                                // the last chapter's ids and title; setTotals receives the same
                                // values on each pass.
                                sessionManagement.createChapterSession(subjectId, chapterId, chapterTitle);
                                sessionManagement.setTotals(totExc,totLes,totTst);
                                HashMap<String, String> userDetails = new HashMap<String, String>();
                                userDetails.put("SubjectId", subjectId);
                                userDetails.put("ChapterId", chapterId);
                                userDetails.put("ChapterTitle", chapterTitle);

                                Chapter chapter = new Chapter();
                                chapter.setChapterId(object1.getString("chapter_id"));
                                chapter.setSubId(object1.getString("sub_id"));
                                chapter.setChapterTitle(object1.getString("chapter_title"));
                                chapter.setVideo(object1.getString("video"));
                                chapter.setExercise(object1.getString("Exercise"));
                                chapter.setTest(object1.getString("test"));
                                chapter.setState(object1.getString("state"));
                                chapter.setStdId(object1.getString("std_id"));
                                chapter.setSubName(object1.getString("sub_name"));
                                chapter.setBgImg(object1.getString("bg_img"));
                                chapter.setTopicCount(object1.getString("topic_count"));
                                chapter.setExerciseCount(object1.getString("exercise_count"));
                                chapter.setTestCount(object1.getString("test_count"));

                                Log.d("json", "json" + chapter);


                                // These fields are overwritten per chapter, so the header ends up
                                // showing the last chapter's subject name and image.
                                ChapterActivity.this.chapterTitle = object1.getString("chapter_title");
                                subjectName = object1.getString("sub_name");
                                imageUrl = object1.getString("bg_img");
                                // Called once per chapter; the repeated calls set the same header
                                // values, and views hidden on the first pass stay hidden.
                                updateUi();

                                // The chapter is added after updateUi, so a JSONException on a
                                // later element leaves the earlier chapters in the list.
                                chapterList.add(chapter);

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the try/catch, so rows parsed before any failure are still
                        // shown.
                        chapterAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On a network error the bar is hidden and the error message is shown in a toast;
                // the list stays empty.
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(ChapterActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // The screen's Volley queue; onDestroy stops its worker threads.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }


    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads of the queue created in loadChapter; the following calls
        // only request collection.
        requestQueue.stop();
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        super.onDestroy();
    }

}
