/*
 * Shows the logged-in student's overall percentage and one progress row per subject, and opens the
 * analysis report when textView2 is tapped. The student id comes from SessionManagement; it goes
 * into the report intent and ends the percent request URL. On success the overall percentage fills
 * both the text view and the circular bar. Each "history" entry then inflates a row with icon,
 * name, percentage text and a linear bar, which is appended to ll. The request queue is created
 * inline and not kept.
 */
package com.calrimex.studyapp.new_comp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.util.SessionManagement;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity3 extends AppCompatActivity {
    TextView textView2,tvPercentage;
    LinearLayout ll;
    CircularProgressBar mainProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);

        textView2=findViewById(R.id.textView2);
        mainProgress=findViewById(R.id.progressBar);
        tvPercentage=findViewById(R.id.tvPercentage);
        ll=findViewById(R.id.ll);



        // The logged-in student's id, as HomeScreenActivity passes it
        String studId = new SessionManagement(this).getUserDetails().get(SessionManagement.KEY_STUDENT_ID);

        // The click handler captures studId, so the report opens with the same id the request
        // used.
        textView2.setOnClickListener(view -> {
            Intent intent = new Intent(this,AnalysisReportActivity.class);
            intent.putExtra("studId", studId);
            startActivity(intent);
        });

        // With studId "12" this gives .../get_api.php/percent/12.
        String url="https://studyportal.example/app_nativ/get_api.php/percent/"+studId;

        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject jsonObject1=new JSONObject(response);
                // history is read before overallPercent, so a response without the array shows
                // nothing at all.
                JSONArray jsonArray=jsonObject1.getJSONArray("history");

                tvPercentage.setText(jsonObject1.getString("overallPercent")+"%");
                // The value is read as a string and then parsed; a non-numeric value throws
                // NumberFormatException, which is outside the JSONException catch.
                mainProgress.setProgress(Float.parseFloat(jsonObject1.getString("overallPercent")));

                if (jsonArray.length()>0)
                {
                    for (int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        LayoutInflater inflater = LayoutInflater.from(this);
                        // Because there is no parent at inflation, the row's XML layout params are
                        // not applied, and addView gives it ll's defaults.
                        View itemA = inflater.inflate(R.layout.rv_overview_subject_item_layout, null);
                        TextView tv1=itemA.findViewById(R.id.tv1);
                        ImageView icon=itemA.findViewById(R.id.ivScience1);
                        TextView perc=itemA.findViewById(R.id.textView3);
                        LinearProgressIndicator progressBar=itemA.findViewById(R.id.scienceProgress);
                        // Glide loads the icon URL asynchronously, tied to this activity's
                        // lifecycle.
                        Glide.with(this).load(jsonObject.getString("sub_icon")).into(icon);
                        tv1.setText(jsonObject.getString("sub_name"));
                        perc.setText(jsonObject.getString("percent")+"%");
                        // The bar takes whole numbers, so "80.5" sets it to 80.
                        progressBar.setProgress((int) Float.parseFloat(jsonObject.getString("percent")));
                        // Rows are appended, not replaced, and the request is sent once per
                        // onCreate.
                        ll.addView(itemA);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
        });
        Volley.newRequestQueue(this).add(stringRequest);


    }
}
