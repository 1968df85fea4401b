/*
 * Home screen of a study app: it greets the student, shows a horizontal two-row grid of subjects
 * and a progress overview, and offers a side navigation drawer. onCreate wires the views and reads
 * the saved session. It then sends the push token to the server on the main thread and, 100 ms
 * later, asks the server for the package status. Only an "on" answer goes on to loadSubject, which
 * saves each standard row into the session, starts the overview request and a profile picture
 * download, and calls getData for the first row to fill the grid. Network callbacks share state
 * through fields such as phone, studId, standardId, packstat and ppicbmp, and every Volley request
 * goes through the one queue held in requestQueue.
 */
package com.calrimex.studyapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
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
import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.adapter.SubjectAdapter;
import com.calrimex.studyapp.dataset.Subject;
import com.calrimex.studyapp.dataset.SubjectList;
import com.calrimex.studyapp.new_comp.ui.AnalysisReportActivity;
import com.calrimex.studyapp.util.ItemClickListener;
import com.calrimex.studyapp.util.SessionManagement;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Taps on subject tiles arrive through ItemClickListener.onClick, and drawer choices through
 * onNavigationItemSelected; both start other screens.
 */
public class HomeScreenActivity  extends AppCompatActivity implements ItemClickListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * The list handed to SubjectAdapter in onCreate. getData appends one Subject per server row
     * and then notifies the adapter, and onClick looks up a tapped position here.
     */
    private List<Subject> subjectList;
    /**
     * Gets only row 0 of each standardForStd response, added in loadSubject.
     */
    private List<SubjectList> subjectLists1;
    private RecyclerView recyclerView;
    private SubjectAdapter adapter;
    private SessionManagement sessionManagement;
    private DrawerLayout drawer;
    TextView txtName;
    private ImageView image_Share;
    TextView textView2;
    private ImageView image_Recently_Learned;
    private TextView txtRecentlyLearned, txtShare, image_subject_title, additCourses, pg_title1, pg_title2;
    private NavigationView navigationView;
    /**
     * Student id from the latest row loadSubject handled. It is null until that response arrives,
     * so the reports entry and the overview tap pass null before then.
     */
    String studId;
    /**
     * Parsed from each row's standard_id in loadSubject; the value 20 makes the sample papers
     * drawer entry visible.
     */
    private int standardIdNumber;
    private Button editprofile;
    private  LinearLayout contentView;
    /**
     * Written by the download thread that loadSubject starts, and read when image_more opens the
     * drawer. It is null until a download finishes, and stays null if decoding or the connection
     * fails.
     */
    Bitmap ppicbmp;
    static final float END_SCALE = 0.7f;
    String phone, expDate, loginType, profilepic;
    /**
     * Starts as "on". loadSubject overwrites packstat with each row's packstats value before
     * passing it to createLoginSession.
     */
    String hashkey, packstat="on";
    RelativeLayout rel_colour;
    LinearLayout ll;
    private TextView profilename;
    ImageView image_more, image_happy_student, image_page_title, image_group;
    /**
     * Snapshot of the session map. loadSubject reads it again after createLoginSession, and the
     * drawer header takes its name from here.
     */
    private HashMap<String, String> userDetails;
    private LinearLayoutManager linearLayoutManager;

    CircularProgressBar mainProgress;
    TextView tvPercentage;

    Menu navMenu;
    MenuItem samplepprItm;
    /**
     * ftoken and mob come from the launching intent's "token" and "phone" extras. standardId is
     * the last standard_id loadSubject read, and it forms part of the overview URL.
     */
    String ftoken, deviceId, mob, standardId;

    private DividerItemDecoration dividerItemDecoration;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_main);
        // The permissive thread policy lets network I/O run on the main thread. sendFcmToken
        // blocks the UI thread; without this policy it would throw NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The screen's one Volley queue; onDestroy stops its worker threads.
        requestQueue = Volley.newRequestQueue(this);

        standardIdNumber=0;

        textView2=findViewById(R.id.textView2);
        mainProgress=findViewById(R.id.progressBar2);
        tvPercentage=findViewById(R.id.tvPercentage);

        ll = findViewById(R.id.ll);
        image_group = (ImageView) findViewById(R.id.image_group);
        image_more = (ImageView) findViewById(R.id.image_more);
        pg_title1 = (TextView) findViewById(R.id.image_page_title1);
        pg_title2 = (TextView) findViewById(R.id.image_page_title2);
        image_happy_student = (ImageView) findViewById(R.id.image_happy_student);
        image_subject_title = (TextView) findViewById(R.id.image_subject_title);
        additCourses = (TextView) findViewById(R.id.additCourses);
        // Stays hidden until loadSubject receives at least one standard row.
        additCourses.setVisibility(View.GONE);

 
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        contentView = (LinearLayout) findViewById(R.id.content);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        Log.v("metr", metrics+" ");

        navigationView.setNavigationItemSelectedListener(this);

        // Must run after navigationView, image_more, drawer and contentView are found above,
        // because it attaches listeners to them.
        naviagtionDrawer();

        txtRecentlyLearned = (TextView) findViewById(R.id.txtRecentlyLearned);
        image_Recently_Learned = (ImageView) findViewById(R.id.image_Recently_Learned);
        image_Recently_Learned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeScreenActivity.this, RecentlyLearnedActivity.class);
                startActivity(intent);
            }
        });
        Log.v("homeact", "oncreate");

        image_Share = (ImageView) findViewById(R.id.image_Share);

        subjectList = new ArrayList<Subject>();
        adapter = new SubjectAdapter(this, subjectList);


        subjectLists1 = new ArrayList<SubjectList>();


        // Horizontal grid with two spans: items fill each column top to bottom before moving
        // right. Five subjects sit in columns [0,1], [2,3] and [4]. The next line sets the same
        // orientation the constructor already received.
        linearLayoutManager = new GridLayoutManager(HomeScreenActivity.this, 2, LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // sessionmanager
        sessionManagement = new SessionManagement(this);
        // phone and hashkey seed the package status request. A hashkey missing from the session is
        // filled from the intent further down.
        userDetails = sessionManagement.getUserDetails();
        String namevalue = userDetails.get("name");
        phone = userDetails.get("mobile");
        hashkey= userDetails.get("hashkey");
        txtName = (TextView) findViewById(R.id.txtName);
        txtName.setVisibility(View.VISIBLE);
        txtName.setText("Hi " + namevalue);

        final float scale = getResources().getDisplayMetrics().density;
        // Converts 195 dp to pixels, rounding to the nearest pixel. At density 2.0 this is
        // (int)(390 + 0.5) = 390, and at 1.5 it is (int)(292.5 + 0.5) = 293. The value is only
        // logged.
        int pixels = (int) (195 * scale + 0.5f);
        Log.v("metr",pixels+"  px "+width);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // A tap on a grid tile calls back into onClick(View, int) in this activity.
        adapter.setClickListener(HomeScreenActivity.this);


        image_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Your subject here");
                // The shared text links to the app's store page, built from this app's package
                // name.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Application Link : https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(sharingIntent, "Share using"));


            }
        });


        // navMenu is kept so that loadSubject can find the sample papers entry when its response
        // arrives.
        navMenu = navigationView.getMenu();
        samplepprItm = navMenu.findItem(R.id.nav_sample_papers);

        Bundle bundle = getIntent().getExtras();
        Intent extras = getIntent();

        deviceId = getDeviceId(getApplicationContext());
        // The session's hashkey wins; the intent's hashkey is used only when the session had none.
        if (extras != null) {
            mob = extras.getStringExtra("phone");
            ftoken = extras.getStringExtra("token");
            if (hashkey == null) {
                hashkey = extras.getStringExtra("hashkey");
            }

        }
        // The login passes the mobile as "phone"; when the splash opens this screen the session's
        // mobile is sent.
        sendFcmToken(ftoken, deviceId, mob != null ? mob : phone);

        // The status check runs on the main thread at least 100 ms later, after onCreate has
        // returned. It reads mob and hashkey as set above, and the request itself then goes
        // through requestQueue.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                packstat = getPackStat(mob,hashkey);
                sessionManagement.setPakstats(packstat);
            }
        }, 100);

    }
    @Override
    public void onResume() {
        super.onResume();
        // Coming back to this screen resets the drawer highlight to the dashboard entry.
        navigationView.setCheckedItem(R.id.nav_dashboard);

        Menu nav_Menu = navigationView.getMenu();
        samplepprItm = nav_Menu.findItem(R.id.nav_sample_papers);

        Bundle bundle = getIntent().getExtras();
        Log.v("msg", "Home The onResume() event");

    }

    /**
     * Returns Settings.Secure.ANDROID_ID. Both branches make the same call, so the API level check
     * gives the same result on every version.
     */
    public static String getDeviceId(Context context) {

        String deviceId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            deviceId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return deviceId;
    }

    /**
     * Sends the push token, device id and mobile to the server as path segments of a GET, and
     * blocks the calling thread until the reply has been read. The values go in unencoded, and a
     * null argument becomes the text "null" in the path. Whatever happens, the method returns the
     * fixed string "responce", and errors are only printed.
     */
    public String sendFcmToken(String fToken, String deviceId, String mob) {
        HttpURLConnection urlConnection;
        Log.i("fcm tok", fToken+" "+deviceId+" "+mob);
        String result = "responce";//variable to return data
        int responseCode;//response code from the sever
        String urlgen = "https://studyportal.example/app_nativ/savefcm.php/" + fToken + "/" + deviceId + "/" + mob;
        try {
            URL url = new URL(urlgen);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");//connection setup
            responseCode = urlConnection.getResponseCode();//get response
            Log.d("Responce code ", "" + responseCode);//log
            // Only a 200 reply has its body read; for any other code the connection is just
            // closed.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                // read the response through; its content is not used
                while (in.readLine() != null) {
                }
                in.close();

            }
            urlConnection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks the server for the package status of phone with hashkey and acts on the asynchronous
     * answer. "on" loads the subjects, "logout" ends the session and closes this screen, and
     * anything else opens the expired-user screen. inputJSON replaces phone only when the session
     * held no mobile.
     */
    private String getPackStat(final String inputJSON, final String hashkey) {
        String jsonurl = "";

        ProgressBar pg = findViewById(R.id.progressBar);
        // The spinner made visible here is hidden only by the response handlers of loadSubject and
        // getData. It stays up when the status is not "on" or the request fails.
        pg.setVisibility(View.VISIBLE);

        if(phone == null)
            phone=inputJSON;
        Log.e("haskkey", (hashkey != null ? "present" : "missing")+" -");

        // A null hashkey or phone becomes the text "null" in this URL.
        jsonurl="https://studyportal.example/app_nativ/app_api.php/packstat/"+phone+"/"+hashkey;

        final String[] strings = {null};
        StringRequest stringRequest = new StringRequest(Request.Method.GET, jsonurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!response.equals(null)) {
                            Log.e("Response", response);
                            // getPackStat returns before this answer arrives, so the answer is
                            // what the session keeps.
                            sessionManagement.setPakstats(response);

                            // These comparisons are exact and case-sensitive. Any other text,
                            // including an empty body, falls through to the expired-user screen.
                            if(response.equals("on")){
                                loadSubject(phone);

                            } else if(response.equals("logout")){
                                // The session is logged out before this screen finishes, so no
                                // further requests from here use the old session values.
                                sessionManagement.logoutUser();
                                finish();
                            }else{
                                startActivity(new Intent(HomeScreenActivity.this, Expiredusers.class));


                            }
                        } else {

                            Log.e("Your Array Response", "Data Null");

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only printed. The spinner stays visible, and no subjects load and no
                // redirect happens.
                error.printStackTrace();
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };
        //Adding request to the queue
        requestQueue.add(stringRequest);
        return strings[0];
    }

    /**
     * Sets up the profile icon. On each tap it fills the drawer header with the stored name, login
     * type and downloaded picture, then toggles the drawer. The header views are looked up at tap
     * time, and the edit-profile button gets a fresh listener on every tap.
     */
    private void naviagtionDrawer() {

        navigationView.bringToFront();

        //Setting Navigation View Item Selection Listener to handle the item click of the navigation menu
        navigationView.setNavigationItemSelectedListener(this);
        image_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                profilename = (TextView) findViewById(R.id.profile_name);
                profilename.setText(userDetails.get("name"));
                editprofile = (Button) findViewById(R.id.editprofile);
                ImageView ppic = (ImageView)findViewById(R.id.img_circle);
                // Shows whatever bitmap the download thread has stored by now; a null value clears
                // the header image.
                ppic.setImageBitmap(ppicbmp);
                TextView typetxt = (TextView) findViewById(R.id.typetp);
                // loginType is the type of the latest row loadSubject handled, and null before its
                // response arrives.
                typetxt.setText(loginType);
                editprofile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(HomeScreenActivity.this, editprofile.class);
                        startActivity(intent);
                    }
                });
                // The same icon closes a drawer that is showing, so each tap toggles it.
                if (drawer.isDrawerVisible(GravityCompat.START)) {

                    drawer.closeDrawer(GravityCompat.START);

                } else {

                    drawer.openDrawer(GravityCompat.START);

                }

            }
        });

        animateNavigationDrawer();
    }

    private void animateNavigationDrawer() {

        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override

            public void onDrawerSlide(View drawerView, float slideOffset) {

                final float diffScaledOffset = slideOffset * (1 - END_SCALE);
                final float offsetScale = 1 - diffScaledOffset;


                final float xOffset = drawerView.getWidth() * slideOffset;
                final float xOffsetDiff = contentView.getWidth() * diffScaledOffset / 2;
                final float xTranslation = xOffset - xOffsetDiff;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. The default back handling runs only when the drawer is
        // already closed.
        DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (dl.isDrawerOpen(GravityCompat.START)) {
            dl.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_drawer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The dashboard entry starts a new copy of this screen. Every branch then falls through to
        // resetting the highlight to the dashboard and closing the drawer. Returning true marks
        // the tap as handled.
        if (id == R.id.nav_dashboard) {
            Intent intent = new Intent(HomeScreenActivity.this, HomeScreenActivity.class);
            startActivity(intent);


        } else if (id == R.id.nav_courses) {
            Intent intent = new Intent(HomeScreenActivity.this, CoursesActivity.class);
            intent.putExtra("spos", "1");
            startActivity(intent);

        } else if (id == R.id.nav_reports) {
            Intent intent = new Intent(HomeScreenActivity.this, AnalysisReportActivity.class);
            intent.putExtra("studId", studId);
            startActivity(intent);

        } else if (id == R.id.nav_sample_papers) {
            startActivity(new Intent(HomeScreenActivity.this,SamplePapersActivity.class));

        } else if (id == R.id.nav_get_premium) {
            startActivity(new Intent(HomeScreenActivity.this, Expiredusers.class));


        } else if (id == R.id.nav_logout) {

            // Logs out through the session and finishes this screen. The drawer close below still
            // runs on the finishing activity.
            sessionManagement.logoutUser();
            finish();
        }
        navigationView.setCheckedItem(R.id.nav_dashboard);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View view, int position) {
        // position indexes subjectList directly, so the list's order must match the order the
        // adapter shows.
        Subject subject = subjectList.get(position);
        Intent intent = new Intent(HomeScreenActivity.this, ChapterActivity.class);
        intent.putExtra("sub_id", subject.subId);
        intent.putExtra("spos", "1");
        startActivity(intent);
    }

    /**
     * Fetches the student's standard rows for phone and copies each row's fields into activity
     * fields and the login session, in order. Row 0 also starts getOverview and getData. A row
     * whose standard_id is 20 shows the sample papers entry and ends the handler. For example,
     * rows with standard_id 12, 20 and 15 load the overview and subjects for 12, show sample
     * papers at row 1, and never reach 15.
     */
    public void loadSubject(final String inputJSON) {

        final ProgressBar pg = findViewById(R.id.progressBar);
        pg.setVisibility(View.VISIBLE);

        // Same fallback as in getPackStat: once the phone field is set, the argument never
        // replaces it.
        if(phone == null)
            phone=inputJSON;

         final String url = "https://studyportal.example/app_nativ/app_api.php/standardForStd/" + phone;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        if (!response.equals(null)) {
                            Log.i("Your Array Response", response + " "+url);
                        } else {

                            Log.e("Your Array Response", "Data Null");

                        }

                        try {

                            // The spinner is hidden before parsing, so it goes away even when the
                            // JSON is bad.
                            pg.setVisibility(View.INVISIBLE);
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing "std" key, or a missing field in any row, throws
                            // JSONException and stops at that row. Rows already handled keep what
                            // they stored.
                            JSONArray array = jsonObject.getJSONArray("std");
                            Log.d("array", "array");
                            Log.d("ppic", "arr: "+array.length());

                            Log.i("length", array.length()+" "+url);

                            for (int i = 0; i < array.length(); i++) {

                                JSONObject object = array.getJSONObject(i);
                                Log.d("jsonData", "object" + object);
                                SubjectList list = new SubjectList();

                                String stdId = object.getString("standard_id");
                                standardId = stdId;
                                String boardId = object.getString("board_id");
                                String standardName = object.getString("standard_name");
                                String status = object.getString("status");
                                studId = object.getString("student_id");
                                String studName = object.getString("name");
                                String city = object.getString("city");
                                String location = object.getString("location");
                                String school = object.getString("school");
                                // This local phone shadows the field: the row's phone goes into
                                // the session, while the URLs keep using the field.
                                String phone = object.getString("phone");
                                expDate = object.getString("expiryDate");
                                String startDate = object.getString("startDate");
                                loginType = object.getString("type");
                                profilepic = object.getString("pic");
                                packstat = object.getString("packstats");
                                // getOverview builds its URL from studId and standardId, so it
                                // must run after both are assigned from this row. Only the first
                                // row's overview is fetched, as only that row loads subjects.
                                if (i == 0) {
                                    getOverview();
                                }

                                // The picture is fetched on a thread of its own, so a slow
                                // network does not hold up this screen.
                                new Thread(() -> {
                                    try {
                                        String loc = "https://studyportal.example/"+"app/study/";
                                        String url = loc+profilepic;
                                        Log.v("ppic",loginType);
                                        URL urln = new URL(url);
                                        // decodeStream returns null for data it cannot decode,
                                        // which leaves the drawer picture empty.
                                        InputStream in = urln.openConnection().getInputStream();
                                        ppicbmp = BitmapFactory.decodeStream(in);
                                        in.close();

                                    } catch(IOException e) {
                                        e.printStackTrace();
                                    }
                                }).start();

                                Log.e("hashkey", (hashkey != null ? "present" : "missing")+"  of 0");
                                // Called once for each row handled, with that row's values plus
                                // the hashkey field.
                                sessionManagement.createLoginSession(studName, phone ,stdId,boardId,standardName,status,studId,city,location,school, expDate, startDate,loginType,packstat,hashkey);
                                userDetails = sessionManagement.getUserDetails();
                                String status1=userDetails.get("status");
                                String hashkey3=userDetails.get("hashkey");
                                Log.e("hashkey", (hashkey3 != null ? "present" : "missing")+"  of");


                                HashMap<String, String> user = new HashMap<>();
                                user.put("Name", studName);
                                user.put("Phone", phone);
                                user.put("standardId", stdId);
                                user.put("BoardId", boardId);
                                user.put("StandardName", standardName);
                                user.put("status", status1);
                                user.put("StudentId", studId);
                                user.put("City", city);
                                user.put("Location", location);
                                user.put("School", school);
                                user.put("ExpiryDate", expDate);
                                user.put("StartDate", startDate);
                                user.put("Type", loginType);
                                user.put("profilepic", profilepic);

                                list.setStandardId(object.getString("standard_id"));
                                list.setBoardId(object.getString("board_id"));
                                list.setStandardName(object.getString("standard_name"));
                                list.setStatus(object.getString("status"));
                                list.setStudentId(object.getString("student_id"));
                                list.setName(object.getString("name"));
                                list.setCity(object.getString("city"));
                                list.setLocation(object.getString("location"));
                                list.setSchool(object.getString("school"));
                                list.setPhone(object.getString("phone"));
                                list.setExpiryDate(object.getString("expiryDate"));
                                list.setStartDate(object.getString("startDate"));
                                list.setType(object.getString("type"));

                                // A non-numeric standard_id throws NumberFormatException, which is
                                // not a JSONException and so is not caught by the handler below.
                                standardIdNumber = Integer.parseInt(stdId);
                                Log.i("expd", packstat+standardIdNumber);

                                // The greeting follows the name in the latest row handled.
                                txtName.setText("Hi " + list.getName());

                                // Only row 0 fills the subject grid, so the subjects always come
                                // from the first standard the server lists.
                                if (i == 0) {
                                    subjectLists1.add(list);
                                    getData(stdId, standardName);
                                }

                                samplepprItm = navMenu.findItem(R.id.nav_sample_papers);
                                Log.i("update", "sample ppr " +standardIdNumber);

                                Log.i("length", i+" - "+array.length());
                                // Inside the loop the array is never empty, so the extra courses
                                // link appears on the first row, and each later row sets the same
                                // listener again.
                                if (array.length()>0){
                                    additCourses.setVisibility(View.VISIBLE);
                                    additCourses.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            Intent intent = new Intent(HomeScreenActivity.this, CoursesActivity.class);
                                            intent.putExtra("spos", "1");
                                            startActivity(intent);

                                        }
                                    });
                                }
                                // return leaves onResponse as a whole, not just the loop, so rows
                                // after a standard 20 row are never read.
                                if (standardIdNumber==20) {
                                    samplepprItm.setVisible(true);
                                    return;
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // Errors are only printed; the spinner stays visible and the grid stays empty.
                error.printStackTrace();

            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    public void setusename(String usename) {

    }

    /**
     * Loads the subjects of standard stdId for the phone field, appends one Subject per row to
     * subjectList, and then refreshes the grid. standardName is only printed; the heading takes
     * its text from the rows instead.
     */
    private void getData(final String stdId, final String standardName) {

        final ProgressBar pg = findViewById(R.id.progressBar);
        pg.setVisibility(View.VISIBLE);

        Log.d("Standard name", "String");

        System.out.println(standardName);

        final String url = "https://studyportal.example/app_nativ/app_api.php/subjects/" + stdId + "/" + phone;
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading...Please wait");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!response.equals(null)) {
                            Log.e("Your Array Response", response.toString());
                        } else {

                            Log.e("Your Array Response", "Data Null");

                        }

                        // Hidden before parsing, so the spinner also goes away when the JSON is
                        // bad.
                        pg.setVisibility(View.INVISIBLE);
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("subjects");
                            Log.d("array", "array");

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                Log.d("object", "object" + object);
                                Subject subject = new Subject();
                                String stdId = object.getString("standard_id");
                                String subId = object.getString("sub_id");
                                String subName = object.getString("sub_name");
                                String standardName = object.getString("standard_name");
                                String percent = object.getString("percent");

                                // Set on every row, so the heading ends up as the last row's
                                // standard_name plus " Medium". A standard_name of "Class 8" gives
                                // "Class 8 Medium".
                                image_subject_title.setText(standardName + " Medium");


                                // Called once for each subject row, with that row's ids and name.
                                sessionManagement.createSubjectSession(subId, subName, stdId);

                                HashMap<String, String> user = new HashMap<>();
                                user.put("standardId", stdId);
                                user.put("SubjectId", subId);
                                user.put("SubjectName", subName);


                                subject.setStandardId(object.getString("standard_id"));
                                subject.setStandardName(object.getString("standard_name"));
                                subject.setStd(object.getString("std"));
                                subject.setStatus(object.getString("status"));
                                subject.setSubId(object.getString("sub_id"));
                                subject.setSubName(object.getString("sub_name"));
                                subject.setBtnBg(object.getString("btn_bg"));
                                subject.setPercent(object.getString("percent"));
                                subject.setPngBg(object.getString("btn_bg_png"));


                                Log.d("object", "object" + object);
                                Log.d("subject", "json" + subject);
                                subjectList.add(subject);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after a successful parse and after a JSON error alike, so the grid
                        // shows whatever was appended.
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                error.printStackTrace();
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };

        //Adding request to the queue
        requestQueue.add(stringRequest);
    }
    @Override
    protected void onDestroy() {

        requestQueue.stop();
        // The finalization and gc calls only ask the runtime to collect; it may ignore them.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();

        super.onDestroy();
    }

    /**
     * Builds the progress overview. A tap on textView2 opens the report screen with studId. A
     * request keyed by studId and standardId then fills in the overall percentage and appends one
     * row to ll for each history entry. loadSubject calls this once both ids are set from row 0.
     */
    private void getOverview() {
        textView2.setOnClickListener(v -> {
            Intent intent = new Intent(HomeScreenActivity.this, AnalysisReportActivity.class);
            intent.putExtra("studId", studId);
            startActivity(intent);
        });
        String url="https://studyportal.example/app_nativ/get_api.php/percent/"+studId+"/"+standardId;
        Log.e("OVERVIEW_URL",url);
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                Log.e("OVERVIEW",response);
                JSONObject jsonObject=new JSONObject(response);
                JSONArray jsonArray=jsonObject.getJSONArray("history");
                // overallPercent is read as text and parsed as a float: "42.5" shows "42.5%" and
                // sets the ring to 42.5.
                tvPercentage.setText(jsonObject.getString("overallPercent")+"%");
                mainProgress.setProgress(Float.parseFloat(jsonObject.getString("overallPercent")));
                // With an empty history, only the overall percentage changes.
                if(jsonArray.length()>0){
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data=jsonArray.getJSONObject(i);
                        // The row is inflated without a parent, so the root layout parameters in
                        // its XML are dropped and ll applies its own defaults when it adds the
                        // row.
                        View view= LayoutInflater.from(this).inflate(R.layout.rv_overview_subject_item_layout,null);
                        TextView tv=view.findViewById(R.id.tv1);
                        ImageView ivScience=view.findViewById(R.id.ivScience1);
                        TextView textView=view.findViewById(R.id.textView3);
                        LinearProgressIndicator scienceProgress=view.findViewById(R.id.scienceProgress);
                        // Glide loads the icon asynchronously into the row's ImageView, tied to
                        // this activity's lifecycle.
                        Glide.with(this).load(data.getString("sub_icon")).into(ivScience);
                        tv.setText(data.getString("sub_name"));
                        textView.setText(data.getString("percent")+"%");
                        // percent may have a fraction, like "12.5"; the bar takes its whole part.
                        scienceProgress.setProgress((int) Float.parseFloat(data.getString("percent")));
                        // ll is not cleared here, so each call adds a full set of rows after any
                        // already shown.
                        ll.addView(view);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show());
        requestQueue.add(request);
    }
}
