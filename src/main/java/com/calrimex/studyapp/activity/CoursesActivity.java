/*
 * Shows the signed-in student's subjects for one standard in a two-column grid, picked through a
 * spinner, and opens a subject's chapters on tap. When the session's package status is "on",
 * loadCourse fetches the student's standards by phone number. updateUi then fills the spinner and
 * selects the index passed in as the "spos" extra, and getData fetches that standard's subjects
 * into subjectList, the list the adapter shows. Any other status opens freepage instead. onResume
 * clears and reloads the screen on every return, and every request goes through the one Volley
 * queue this activity holds.
 */
package com.calrimex.studyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.adapter.CourseAdapter;
import com.calrimex.studyapp.dataset.Course;
import com.calrimex.studyapp.dataset.Subject;
import com.calrimex.studyapp.dataset.SubjectList;
import com.calrimex.studyapp.util.ItemClickListener;
import com.calrimex.studyapp.util.SessionManagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the adapter's click listener, so a tap on a grid cell arrives in onClick with
 * that cell's position.
 */
public class CoursesActivity extends AppCompatActivity implements ItemClickListener{

    private CourseAdapter courseAdapter;
    /**
     * The list handed to CourseAdapter and changed only in place: getData fills it, onResume and
     * getData empty it, and onClick reads it by position.
     */
    private List<Subject> subjectList;
    private List<Course> courseList;
    private RecyclerView courseRecycler;

    private List<SubjectList> subjectLists1;
    private LinearLayoutManager linearLayoutManager;

    private ImageView imageView_back;
    private DividerItemDecoration dividerItemDecoration;
    private SessionManagement sessionManagement;
    private String standardName;
    String phone;
    /**
     * This default is replaced in onCreate by the session's "Pakstats" value; only the exact
     * string "on" lets the screen fetch data.
     */
    private String pakstat="on";
    private TextView txtText;
    /**
     * The spinner position kept as text: it comes in as the "spos" extra, updateUi parses it, the
     * spinner listener rewrites it, and onClick passes it on to ChapterActivity.
     */
    private String spos;

    /**
     * The id of the selected standard, read from StandardIdList at the same index as the spinner
     * row.
     */
    private int stdid;

    private Spinner stdNameSpin;
    /**
     * Set by getData, so that updateUi requests subjects only on its first run and leaves later
     * fetches to the spinner listener.
     */
    private boolean subjectsRequested=false;
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_courses);

        sessionManagement= new SessionManagement(CoursesActivity.this);

        HashMap<String, String> user = sessionManagement.getUserDetails();

        String name = user.get("name");
        pakstat = user.get("Pakstats");

        phone = user.get("mobile");

        courseRecycler = findViewById(R.id.courseRecycler);
        subjectList = new ArrayList<>();
        subjectLists1 = new ArrayList<>();
        courseList = new ArrayList<>();

        courseAdapter = new CourseAdapter(this, subjectList);

        // GridLayoutManager is a subclass of LinearLayoutManager, which is why it fits this field;
        // the 2 gives two columns.
        linearLayoutManager = new GridLayoutManager(this, 2,GridLayoutManager.VERTICAL,false);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        courseRecycler.setLayoutManager(linearLayoutManager);
        courseRecycler.setAdapter(courseAdapter);
        courseAdapter.setClickListener(this);

        stdNameSpin=findViewById(R.id.stdSpinner);

        imageView_back= findViewById(R.id.imageView_back);

        // The intent must carry extras with a "spos" value, and updateUi later parses it as a
        // whole number.
        spos=(String)getIntent().getExtras().get("spos");
        Log.i("spos",spos+"  cor");
        Log.i("update","CR");

        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The screen's one Volley queue; onDestroy stops its worker threads.
        requestQueue = Volley.newRequestQueue(CoursesActivity.this);
        // With status "on" the standards load; otherwise freepage opens with the status as an
        // extra, and this activity stays beneath it.
        if(pakstat.equals("on")){
            Log.i("pakstat",pakstat);
            loadCourse();
        }else{
            Log.i("pakstat else",pakstat);
            Intent intent = new Intent(CoursesActivity.this, freepage.class);
            intent.putExtra("pakstat",pakstat);
            startActivity(intent);
        }

    }

    @Override
    protected void onResume() {
        Log.i("update","TES");
        super.onResume();
        if (pakstat.equals("on")) {
            // Emptied before reloading, and the adapter told at once, so no row of the old list
            // is left to tap or lay out.
            subjectList.clear();
            courseAdapter.notifyDataSetChanged();
            loadCourse();
        } else {
            startActivity(new Intent(CoursesActivity.this, freepage.class));
        }
    }

    /**
     * Builds the spinner from two parallel lists whose index 0 is the "Select a Standard"
     * placeholder with id 0, so a spinner position indexes both. For example, with two standards
     * the names are [placeholder, A Medium, B Medium] and the ids [0, idA, idB]; spos "2" selects
     * B and stdid becomes idB. standardName is set only when the response held at least one
     * standard, so an empty list returns before the spinner changes.
     */
    private void updateUi(final List<String> StandardNameList, final List<Integer> StandardIdList) {

        Log.i("update","UI");

        if (standardName == null) {
            return;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_text, StandardNameList);
        stdNameSpin.setAdapter(adapter);

        // spos must be a valid index into both lists, for example at most 2 when there are two
        // standards.
        int npos=Integer.parseInt(spos);

        // The selection is made before the listener below is attached.
        stdNameSpin.setSelection(npos,true);
        stdid=StandardIdList.get(npos);

        Log.i("update","UI size "+subjectList.size());
        // Only the first build fetches subjects here, since subjectsRequested is already true on
        // every later call.
        if(subjectsRequested==false) getData(stdid);

        // Each call attaches a new listener in place of the old one. Picking a real standard
        // stores its id and position and fetches its subjects; picking the placeholder changes
        // nothing, so the grid keeps the last standard's subjects.
        stdNameSpin.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                        if(arg0.getItemAtPosition(position).equals("Select a Standard")){
                            Log.v("select0","pos ");
                        } else {

                            stdid=StandardIdList.get(position);
                            Log.i("update","pos "+stdid);
                            spos=String.valueOf(position);
                            getData(stdid);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
    }

    /**
     * The position indexes subjectList. The subject's id and the current spinner position both go
     * to ChapterActivity.
     */
    @Override
    public void onClick(View view, int position) {
        Subject s = subjectList.get(position);
        Log.d("index", "pos =" + position + " & " + s.subName);

        Intent intent = new Intent(CoursesActivity.this, ChapterActivity.class);
        intent.putExtra("sub_id", s.subId);
        intent.putExtra("spos", spos);
        startActivity(intent);

    }

    /**
     * Fetches the student's standards by phone number and builds the spinner lists from the "std"
     * array. A JSON error or a network error is only printed, and in that case updateUi is not
     * called.
     */
    private void loadCourse(){
        Log.i("update","LC");
        String url = "https://learning-portal.example/app_nativ/app_api.php/standardForStd/"+phone;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(!response.equals(null)){
                            Log.e("Your Array Response", response.toString());
                        }else{
                            Log.e("Your Array Response", "Data Null");
                        }
                        try {
                            JSONObject jsnobject = new JSONObject(response);
                            JSONArray jsonArray = jsnobject.getJSONArray("std");

                            List<String> StandardNameList = new ArrayList<String>();
                            List<Integer> StandardIdList = new ArrayList<Integer>();

                            // The placeholder sits at index 0, so standard i goes to index i+1 in
                            // both lists.
                            StandardNameList.add(0,"Select a Standard");
                            StandardIdList.add(0,0);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                Log.d("jsonData", "object" + object);
                                Course course = new Course();

                                course.setStandardId(object.getString("standard_id"));
                                course.setBoardId(object.getString("board_id"));
                                course.setStandardName(object.getString("standard_name"));
                                course.setStatus(object.getString("status"));
                                course.setStudentId(object.getString("student_id"));
                                course.setName(object.getString("name"));
                                course.setCity(object.getString("city"));
                                course.setLocation(object.getString("location"));
                                course.setSchool(object.getString("school"));
                                course.setPhone(object.getString("phone"));
                                course.setExpiryDate(object.getString("expiryDate"));
                                course.setStartDate(object.getString("startDate"));
                                course.setType(object.getString("type"));

                                // After the loop this holds the last standard's name plus "
                                // Medium"; updateUi uses the field only to check that it is not
                                // null.
                                standardName = object.getString("standard_name");
                                standardName += " Medium";
                                // standard_id comes in as a string and is parsed into the Integer
                                // that the spinner listener later reads.
                                StandardIdList.add(i+1,Integer.valueOf(object.getString("standard_id")));
                                StandardNameList.add(i+1,standardName);

                            }
                            updateUi(StandardNameList, StandardIdList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }){
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }};
        requestQueue.add(stringRequest);
    }

    /**
     * Marks subjects as requested, then fetches the subjects for standId and this phone and
     * rebuilds subjectList from the "subjects" array. If a JSON error stops parsing part way, the
     * subjects already added stay in the list and are still shown when the adapter is notified.
     */
    private void getData(int standId) {

        subjectsRequested=true;
        String url = "https://learning-portal.example/app_nativ/app_api.php/subjects/"+standId+"/"+phone;
        Log.i("update","GD "+subjectList.size());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(!response.equals(null)){
                            Log.e("Your Array Response", response.toString());
                        }else{
                            Log.e("Your Array Response", "Data Null");
                        }
                        // Cleared when the answer arrives, so the answers to two requests in flight
                        // (updateUi's and the spinner listener's) do not add up.
                        subjectList.clear();
                        try {
                            JSONObject jsnobject = new JSONObject(response);
                            JSONArray jsonArray = jsnobject.getJSONArray("subjects");
                            Log.d("array_1", String.valueOf(jsonArray));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                Log.d("object", "object" + object);
                                Subject listData = new Subject();

                                listData.setStandardId(object.getString("standard_id"));
                                listData.setStandardName(object.getString("standard_name"));
                                listData.setStd(object.getString("std"));
                                listData.setStatus(object.getString("status"));
                                listData.setSubId(object.getString("sub_id"));
                                listData.setSubName(object.getString("sub_name"));
                                listData.setBtnBg(object.getString("btn_bg"));
                                listData.setPercent(object.getString("percent"));

                                Log.d("subject", "json" + listData);
                                subjectList.add(listData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The count is read only for the log line below.
                        int totalItem = courseAdapter.getItemCount();
                        courseAdapter.notifyDataSetChanged();

                        Log.i("update","cnt "+totalItem);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }){
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }};
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads before the activity is destroyed.
        requestQueue.stop();
        super.onDestroy();
    }

}
