/*
 * Shows a student's learning progress as a pie chart for a chosen standard or for one subject,
 * using Volley GET requests whose JSON responses are parsed inside the response callbacks.
 * onCreate loads the student's standards into the spinner. Picking one stores standardId and calls
 * setPieChart, which charts per-subject chapter completion and fills a horizontal subject list.
 * Tapping a list entry reaches onClick, which redraws the standard chart or calls
 * setSubjectWisePieChart, and re-binds the chapter and test panels to open OverviewActivity. The
 * counters, standardId and one request queue are shared across these calls.
 */
package com.calrimex.studyapp.new_comp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.new_comp.adapter.SubjectListAdapter;
import com.calrimex.studyapp.new_comp.model.History;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SubjectListAdapter reports taps through onClick, which is why setPieChart passes this activity
 * to the adapter as its listener.
 */
public class AnalysisReportActivity extends AppCompatActivity implements SubjectListAdapter.OnClickListener {

    PieChart chart;
    TextView textView8,tvTotalTest;
    TextView tvTotalChapter;
    AppCompatSpinner spnStd;
    LinearLayout llChapter;
    LinearLayout llTest;
    TextView tvNoDataFound;
    LinearLayout llBottom;
    String studentId;
    RecyclerView rvSubject;
    /**
     * Sum of chapter views for the latest chart. Both chart methods reset it to zero before adding
     * up their response.
     */
    int totalChapterViewed=0;
    /**
     * setPieChart adds each subject's totalTopicViewed to this value. It starts at zero when the
     * activity is created.
     */
    int totalTestViewed=0;
    /**
     * Static, so the last selected standard outlives this instance. onClick reads it to redraw the
     * standard-level chart when All is tapped.
     */
    public static String standardId;
    BarChart barChart;
    /**
     * One queue serves every request in this class; it is created in onCreate and stopped in
     * onDestroy.
     */
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_report);
        // The queue has to exist before the first add at the end of onCreate and before any chart
        // method can run.
        requestQueue=Volley.newRequestQueue(this);
        chart=findViewById(R.id.pieChart);
        textView8=(TextView)findViewById(R.id.textView8);
        spnStd=(AppCompatSpinner)findViewById(R.id.spnStd);
        llChapter=(LinearLayout)findViewById(R.id.llChapter);
        barChart=(BarChart)findViewById(R.id.barChart);
        llTest=(LinearLayout)findViewById(R.id.llTest);
        tvNoDataFound=(TextView)findViewById(R.id.tvNoDataFound);
        llBottom=(LinearLayout)findViewById(R.id.llBottom);
        rvSubject=(RecyclerView)findViewById(R.id.rvSubject);
        tvTotalTest=(TextView)findViewById(R.id.tvTotalTest);
        tvTotalChapter=(TextView)findViewById(R.id.tvTotalChapter);
        // The student id from the launching Intent is appended to every request URL and forwarded
        // to OverviewActivity. If the extra is missing, string concatenation puts the text "null"
        // into the URLs.
        studentId=getIntent().getStringExtra("studId");
        String url="https://learnhub.example/app_nativ/get_api.php/getStdList/"+studentId;
        // The response is expected to be an object with a "list" array whose items carry
        // standard_name and standard_id. Names are added in array order, so spinner position i
        // matches jsonArray item i.
        StringRequest sr=new StringRequest(com.android.volley.Request.Method.GET, url, response -> {
            try {
                JSONObject jsonObject=new JSONObject(response);
                JSONArray jsonArray=jsonObject.getJSONArray("list");
                List<String> lstStandard=new ArrayList<>();
                for(int i=0;i<jsonArray.length();i++)
                {
                    lstStandard.add(jsonArray.getJSONObject(i).getString("standard_name"));
                }
                ArrayAdapter arrayAdapter=new ArrayAdapter(this,android.R.layout.simple_spinner_item,lstStandard);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnStd.setAdapter(arrayAdapter);
                // The listener is set after the adapter. A Spinner reports its initial selection
                // once laid out, so the first standard's chart loads without a tap, and each later
                // selection sends a new TotalViews request.
                spnStd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            // Position i indexes the same array the names came from, so the id
                            // always belongs to the chosen name.
                            standardId= jsonArray.getJSONObject(i).getString("standard_id");

                            setPieChart(standardId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            } catch (JSONException e) {
                // A malformed response leaves the spinner without items; the exception is only
                // printed.
                e.printStackTrace();
            }

        }, error -> {
            // Network or HTTP failures show Volley's error message as a short toast; nothing is
            // retried.
            Toast.makeText(AnalysisReportActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
        );
        requestQueue.add(sr);
        // These are the default panel handlers before any subject tap: type "all", an empty id and
        // an empty test flag. onClick later replaces both listeners.
        llChapter.setOnClickListener(view ->
        {
            Intent intent=new Intent(AnalysisReportActivity.this,OverviewActivity.class);
            intent.putExtra("type","all");
            intent.putExtra("studId",studentId);
            intent.putExtra("id","");
            intent.putExtra("test","");
            startActivity(intent);
        });
        // Same extras as the chapter panel except test is "test", which is the only difference
        // between the two launches.
        llTest.setOnClickListener(view ->
        {
            Intent intent=new Intent(AnalysisReportActivity.this,OverviewActivity.class);
            intent.putExtra("type","all");
            intent.putExtra("id","");
            intent.putExtra("studId",studentId);
            intent.putExtra("test","test");
            startActivity(intent);
        });
    }

    /**
     * Fetches TotalViews for the student and standard. A non-empty history array is turned into
     * History rows with chapter-view totals and percentages, the chart is drawn, the subject list
     * is rebuilt and the data views are shown. An empty array hides them and shows the no-data
     * text instead. The request is asynchronous, so all view changes happen later in the callback.
     */
    private void setPieChart(String standardId)
    {

        String url2 = "https://learnhub.example/app_nativ/get_api.php/TotalViews/" + studentId + "/"+standardId;
        StringRequest sr2 = new StringRequest(com.android.volley.Request.Method.GET, url2, response ->{
            try {
                JSONObject jsonObject = new JSONObject(response);
                Log.e("TotalViews",jsonObject.toString());
                JSONArray jsonArray1 = jsonObject.getJSONArray("history");
                if (jsonArray1.length()>0) {
                    List<History> lstHistory1 = new ArrayList<>();
                    // Reset so the displayed total covers only this response, not earlier
                    // selections.
                    totalChapterViewed=0;
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                        History history = new History();
                        history.setSubName(jsonObject1.getString("sub_name"));
                        history.setSubIcon(jsonObject1.getString("sub_icon"));
                        history.setSubId(jsonObject1.getString("sub_id"));
                        // The counts arrive as strings and go through Integer.parseInt. A
                        // non-numeric value throws NumberFormatException, which the JSONException
                        // catch below does not handle.
                        int totalChapter=Integer.parseInt(jsonObject1.getString("total_chapter"));
                        int totalViews=Integer.parseInt(jsonObject1.getString("totalChapterViewed"));
                        int totalTopicViewed=Integer.parseInt(jsonObject1.getString("totalTopicViewed"));
                        totalChapterViewed=totalChapterViewed+totalViews;
                        totalTestViewed=totalTestViewed+totalTopicViewed;
                        // Integer division truncates. For example, 7 of 9 chapters viewed gives
                        // 700 / 9 = 77. A subject with no chapters gives 0.
                        int percentage=totalChapter==0?0:(totalViews*100)/totalChapter;
                        history.setPercentage(String.valueOf(percentage));
                        lstHistory1.add(history);
                    }
                    // tvTotalTest receives the summed chapter views, and tvTotalChapter receives
                    // the top-level totalTestGiven string unchanged.
                    tvTotalTest.setText(String.valueOf(totalChapterViewed));
                    tvTotalChapter.setText(jsonObject.getString("totalTestGiven"));
                    ArrayList<PieEntry> pieEntries=new ArrayList<>();
                    // The map is keyed by subject name, so two subjects with the same name leave a
                    // single slice and the last one wins. HashMap iteration order, not response
                    // order, also decides the slice order.
                    HashMap<String,String> hsmap=new HashMap<>();
                    for(History w : lstHistory1)
                    {
                        hsmap.put(w.getSubName(),w.getPercentage());
                    }
                    // Fourteen fixed colours are listed. MPAndroidChart cycles through them from
                    // the start when there are more slices than colours.
                    ArrayList<Integer> colorClassArray=new ArrayList<>();
                    colorClassArray.add(Color.parseColor("#304567"));
                    colorClassArray.add(Color.parseColor("#309967"));
                    colorClassArray.add(Color.parseColor("#476567"));
                    colorClassArray.add(Color.parseColor("#890567"));
                    colorClassArray.add(Color.parseColor("#a35567"));
                    colorClassArray.add(Color.parseColor("#ff5f67"));
                    colorClassArray.add(Color.parseColor("#3ca567"));
                    colorClassArray.add(Color.parseColor("#BF6852"));
                    colorClassArray.add(Color.parseColor("#007E0D"));
                    colorClassArray.add(Color.parseColor("#008F6E"));
                    colorClassArray.add(Color.parseColor("#117AB5"));
                    colorClassArray.add(Color.parseColor("#4330AF"));
                    colorClassArray.add(Color.parseColor("#9702A1"));
                    colorClassArray.add(Color.parseColor("#84B62A"));
                    for(Map.Entry<String,String> m:hsmap.entrySet()){
                        // Each slice size is the subject's percentage. Slices are drawn relative
                        // to each other, so subjects at 50 and 25 take two thirds and one third of
                        // the circle.
                        pieEntries.add( new PieEntry(Float.parseFloat(m.getValue()), m.getKey()));
                    }
                    PieDataSet pieDataSet=new PieDataSet(pieEntries,"Subjects");
                    pieDataSet.setValueTextSize(12);
                    pieDataSet.setColors(colorClassArray);
                    pieDataSet.setValueTextColor(Color.parseColor("#FFFFFF"));
                    // This override only defers to the default formatter, so values are printed
                    // the way the library normally prints them.
                    pieDataSet.setValueFormatter(new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float value) {
                            return super.getFormattedValue(value);
                        }
                    });
                    PieData pieData=new PieData(pieDataSet);
                    pieData.setDrawValues(true);
                    chart.setData(pieData);
                    chart.getLegend().setWordWrapEnabled(true);
                    chart.invalidate();
                    // Leading "All" entry lets the user return to the overall chart
                    History history = new History();
                    history.setSubIcon("all");
                    history.setSubName("All");
                    lstHistory1.add(0,history);
                    // A new layout manager and adapter on each response replace whatever list was
                    // shown before.
                    rvSubject.setLayoutManager(new LinearLayoutManager(AnalysisReportActivity.this,LinearLayoutManager.HORIZONTAL,false));
                    SubjectListAdapter subjectListAdapter = new SubjectListAdapter(lstHistory1,this);
                    rvSubject.setAdapter(subjectListAdapter);
                    llBottom.setVisibility(View.VISIBLE);
                    // The test panel is shown again here because setSubjectWisePieChart may have
                    // hidden it.
                    llTest.setVisibility(View.VISIBLE);
                    chart.setVisibility(View.VISIBLE);
                    tvNoDataFound.setVisibility(View.GONE);
                    rvSubject.setVisibility(View.VISIBLE);
                    textView8.setVisibility(View.VISIBLE);
                }
                else
                {
                    // On an empty history the test panel and the summary texts keep their previous
                    // state.
                    llBottom.setVisibility(View.GONE);
                    chart.setVisibility(View.GONE);
                    tvNoDataFound.setVisibility(View.VISIBLE);
                    rvSubject.setVisibility(View.GONE);
                    textView8.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {

            Toast.makeText(AnalysisReportActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
        });
        requestQueue.add(sr2);
    }
    /**
     * Fetches getTotalperSubject for the student and one subject. Each history item yields a
     * learned slice named after the subject plus an Incomplete slice for the remainder. Unlike
     * setPieChart, it leaves the subject list's adapter alone, so the list from the last standard
     * chart stays available for further taps.
     */
    private void setSubjectWisePieChart(String subId) {
        String url2 = "https://learnhub.example/app_nativ/get_api.php/getTotalperSubject/" + studentId + "/"+subId;
        StringRequest sr2 = new StringRequest(com.android.volley.Request.Method.GET, url2, response ->{
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray1 = jsonObject.getJSONArray("history");
                if (jsonArray1.length()>0) {
                    List<History> lstHistory1 = new ArrayList<>();
                    totalChapterViewed=0;
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                        History history = new History();
                        history.setSubName(jsonObject1.getString("sub_name"));
                        history.setSubId(jsonObject1.getString("sub_id"));
                        // This response uses different field names from TotalViews, and the same
                        // parse failure applies when a value is not numeric.
                        int totalChapter=Integer.parseInt(jsonObject1.getString("totalChapters"));
                        int totalViews=Integer.parseInt(jsonObject1.getString("totalLearned"));
                        int testCompleted=Integer.parseInt(jsonObject1.getString("testCompleted"));
                        int totalTest= Integer.parseInt(jsonObject1.getString("totalTest"));
                        // A totalTest of 0 hides the test panel, and any other value shows it.
                        // With several history items, the last item decides.
                        if(totalTest==0)
                        {
                            llTest.setVisibility(View.GONE);
                        }
                        else
                            llTest.setVisibility(View.VISIBLE);
                        // tvTotalChapter shows testCompleted and is overwritten by each item, so
                        // the last item's value remains.
                        tvTotalChapter.setText(String.valueOf(testCompleted));
                        totalChapterViewed=totalChapterViewed+totalViews;
                        // For example, 3 of 12 chapters learned gives 25, and the Incomplete slice
                        // then gets 75, so the pair always sums to 100. A subject with no
                        // chapters gives 0.
                        int percentage=totalChapter==0?0:(totalViews*100)/totalChapter;
                        history.setPercentage(String.valueOf(percentage));
                        lstHistory1.add(history);
                        // Remaining share of the subject shown as a separate slice
                        History history1 = new History();
                        // Each item adds a slice keyed "Incomplete", so with several items the map
                        // below keeps only the last Incomplete value.
                        history1.setSubName("Incomplete");
                        int inpercentage=100-percentage;
                        history1.setPercentage(String.valueOf(inpercentage));
                        lstHistory1.add(history1);
                    }
                    tvTotalTest.setText(String.valueOf(totalChapterViewed));
                    ArrayList<PieEntry> pieEntries=new ArrayList<>();
                    HashMap<String,String> hsmap=new HashMap<>();
                    for(History w : lstHistory1)
                    {
                        hsmap.put(w.getSubName(),w.getPercentage());
                    }
                    List<Integer> colorClassArray=new ArrayList<>();
                    colorClassArray.add(Color.parseColor("#304567"));
                    colorClassArray.add(Color.parseColor("#309967"));
                    colorClassArray.add(Color.parseColor("#476567"));
                    colorClassArray.add(Color.parseColor("#890567"));
                    colorClassArray.add(Color.parseColor("#a35567"));
                    colorClassArray.add(Color.parseColor("#ff5f67"));
                    colorClassArray.add(Color.parseColor("#3ca567"));
                    colorClassArray.add(Color.parseColor("#BF6852"));
                    colorClassArray.add(Color.parseColor("#007E0D"));
                    colorClassArray.add(Color.parseColor("#008F6E"));
                    colorClassArray.add(Color.parseColor("#117AB5"));
                    colorClassArray.add(Color.parseColor("#4330AF"));
                    colorClassArray.add(Color.parseColor("#9702A1"));
                    colorClassArray.add(Color.parseColor("#84B62A"));
                    // The list is shuffled on every call, so slice colours can change each time
                    // the same subject is redrawn.
                    Collections.shuffle(colorClassArray);
                    for(Map.Entry<String,String> m:hsmap.entrySet()){
                        pieEntries.add( new PieEntry(Float.parseFloat(m.getValue()), m.getKey()));
                    }
                    PieDataSet pieDataSet=new PieDataSet(pieEntries,"Subjects");
                    pieDataSet.setValueTextSize(12);
                    pieDataSet.setColors(colorClassArray);
                    pieDataSet.setValueTextColor(Color.parseColor("#FFFFFF"));
                    PieData pieData=new PieData(pieDataSet);
                    pieData.setDrawValues(true);
                    chart.setData(pieData);
                    chart.getLegend().setWordWrapEnabled(true);
                    chart.invalidate();
                    // The list is shown again in case an earlier empty response hid it; it still
                    // holds the adapter set by setPieChart.
                    rvSubject.setVisibility(View.VISIBLE);
                    chart.setVisibility(View.VISIBLE);
                    llBottom.setVisibility(View.VISIBLE);
                    textView8.setVisibility(View.VISIBLE);
                    tvNoDataFound.setVisibility(View.GONE);
                }
                else
                {
                    // On an empty response, the test panel visibility is left unchanged.
                    llBottom.setVisibility(View.GONE);
                    chart.setVisibility(View.GONE);
                    tvNoDataFound.setVisibility(View.VISIBLE);
                    rvSubject.setVisibility(View.GONE);
                    textView8.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {

            Toast.makeText(AnalysisReportActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
        });
        requestQueue.add(sr2);
    }
    /**
     * The subIcon marker chooses the branch: the All entry redraws the standard chart with the
     * stored standardId, and any other entry loads that subject's chart. Both branches replace the
     * panel listeners, so later panel taps carry this entry's id.
     */
    @Override
    public void onClick(History subject) {
        if(subject.getSubIcon().equals("all"))
        {
            setPieChart(standardId);
            llChapter.setOnClickListener(view ->
            {
                Intent intent=new Intent(AnalysisReportActivity.this,OverviewActivity.class);
                intent.putExtra("studId",studentId);
                intent.putExtra("type","all");
                // The All entry never had a subId set, so this extra is null, not the empty string
                // that onCreate passes.
                intent.putExtra("id",subject.getSubId());
                intent.putExtra("test","");
                startActivity(intent);
            });
            llTest.setOnClickListener(view ->
            {
                Intent intent=new Intent(AnalysisReportActivity.this,OverviewActivity.class);
                intent.putExtra("type","all");
                intent.putExtra("studId",studentId);
                intent.putExtra("id",subject.getSubId());
                intent.putExtra("test","test");
                startActivity(intent);
            });
        }
        else {
            setSubjectWisePieChart(subject.getSubId());
            llChapter.setOnClickListener(view ->
            {
                Intent intent=new Intent(AnalysisReportActivity.this,OverviewActivity.class);
                // An empty type together with the subject's id marks a single-subject overview, as
                // opposed to "all" above.
                intent.putExtra("type","");
                intent.putExtra("studId",studentId);
                intent.putExtra("id",subject.getSubId());
                intent.putExtra("test","");
                startActivity(intent);
            });
            llTest.setOnClickListener(view ->
            {
                Intent intent=new Intent(AnalysisReportActivity.this,OverviewActivity.class);
                intent.putExtra("type","");
                intent.putExtra("studId",studentId);
                intent.putExtra("id",subject.getSubId());
                intent.putExtra("test","test");
                startActivity(intent);
            });

        }
    }


    /**
     * Takes a View so it fits a view click handler signature, and simply runs the normal back
     * behaviour.
     */
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared queue's dispatchers when the activity is destroyed.
        requestQueue.stop();
    }
}
