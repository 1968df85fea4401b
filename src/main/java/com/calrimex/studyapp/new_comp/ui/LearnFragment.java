/*
 * Shows a student's learning progress as a list, either grouped by subject when type is "all" or
 * as the chapters for the id passed in, and opens the topic screen for a tapped chapter. The type,
 * id and student id travel through the fragment arguments. onViewCreated reads them back, sets up
 * the RecyclerView and a request queue, and then calls setAll or setChapter. Each of these sends
 * one GET request and, on success, installs an adapter with this fragment as its click listener.
 * The queue is stopped in onDestroyView.
 */
package com.calrimex.studyapp.new_comp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.new_comp.adapter.ChapterAdapter;
import com.calrimex.studyapp.new_comp.adapter.LearnAdapter;
import com.calrimex.studyapp.new_comp.adapter.LearnAllAdapter;
import com.calrimex.studyapp.new_comp.model.Chapter;
import com.calrimex.studyapp.new_comp.model.Learn;
import com.calrimex.studyapp.new_comp.model.LearnAll;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearnFragment extends Fragment implements LearnAdapter.OnClickListener, ChapterAdapter.OnChapterClickListener, LearnAllAdapter.OnClickListener {
    RecyclerView rvSubject;
    /**
     * These are copied from the arguments in onViewCreated and stay null until then.
     */
    String type,id,studentId;
    private RequestQueue requestQueue;

    public LearnFragment() {
    }

    /**
     * type must not be null, because onViewCreated calls equals on it. The three values are kept
     * in the arguments, so a fragment the system recreates has them too.
     */
    public LearnFragment(String type, String id,String studentId) {
        Bundle args=new Bundle();
        args.putString("type",type);
        args.putString("id",id);
        args.putString("studId",studentId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       return inflater.inflate(R.layout.fragment_learn, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        type=requireArguments().getString("type");
        id=requireArguments().getString("id");
        studentId=requireArguments().getString("studId");
        rvSubject=view.findViewById(R.id.rvSubject);
        rvSubject.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The queue is created per view, to match onDestroyView stopping it, so a recreated view
        // gets a fresh queue.
        requestQueue=Volley.newRequestQueue(requireContext());
        // Only the exact string "all" takes the subject branch; any other value, including "All",
        // goes to setChapter.
        if (type.equals("all"))
        {
            setAll();
        }else
        {
            setChapter();
        }
    }

    private void setAll() {
        // This request is keyed by the static AnalysisReportActivity.standardId rather than by
        // this fragment's id argument.
        String url = "https://studyportal.example/app_nativ/get_api.php"+"/getOverVwBySub"+"/"+studentId+"/"+ AnalysisReportActivity.standardId;
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject jsonObject1=new JSONObject(response);
                JSONArray jsonArray=jsonObject1.getJSONArray("history");
                // Subject headers and their chapter details share one flat list
                List l=new ArrayList<>();
                for (int i=0;i<jsonArray.length();i++)
                {
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    // Each subject's details are collected in their own list so the subject header
                    // can be added ahead of them.
                    List<LearnAll.History.Detail> l1 = new ArrayList<LearnAll.History.Detail>();
                    LearnAll.History history = new LearnAll.History();
                    history.setSubId(jsonObject.getString("sub_id"));
                    history.setSubName(jsonObject.getString("sub_name"));
                    JSONArray jsonArray1 = jsonObject.getJSONArray("details");
                    for (int j=0;j<jsonArray1.length();j++)
                    {
                        LearnAll.History.Detail detail = new LearnAll.History.Detail();
                        JSONObject jsonObject11 = jsonArray1.getJSONObject(j);
                        // totalViews and totalTopics are stored as strings without being parsed.
                        detail.setTotalViews(jsonObject11.getString("totalViews"));
                        detail.setChapterTitle(jsonObject11.getString("chapter_title"));
                        detail.setChId(jsonObject11.getString("ch_id"));
                        detail.setSubId(jsonObject11.getString("sub_id"));
                        detail.setTotalTopics(jsonObject11.getString("totalTopics"));
                        l1.add(detail);
                    }

                    // Header first, then its details: subjects A with 2 chapters and B with 1 give
                    // the flat list A, A1, A2, B, B1, which LearnAllAdapter receives as a raw
                    // List.
                    l.add(history);
                    l.addAll(l1);

                }

                LearnAllAdapter adapter = new LearnAllAdapter(l,this);
                rvSubject.setAdapter(adapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // The error can arrive after the user has left this screen
            if (isAdded()) {
                Toast.makeText(requireContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(stringRequest);
    }

    private void setChapter() {
        // With studId "12" and id "3" this gives .../get_api.php/getTotalTpVwbyChapter/12/3.
        String att_url= "https://studyportal.example/app_nativ/get_api.php"+"/getTotalTpVwbyChapter"+"/"+studentId+"/"+id;
        StringRequest stringRequest=new StringRequest(Request.Method.GET, att_url, response -> {
            try {
                JSONObject jsonObject1=new JSONObject(response);
                JSONArray jsonArray=jsonObject1.getJSONArray("history");
                List<Chapter> l=new ArrayList<>();
                for (int i=0;i<jsonArray.length();i++)
                {
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    Chapter chapter=new Chapter();
                    chapter.setChapterTitle(jsonObject.getString("chapter_title"));
                    chapter.setTotalTopics(jsonObject.getString("totalTopics"));
                    chapter.setTotalViews(jsonObject.getString("totalViews"));
                    chapter.setCh_id(jsonObject.getString("ch_id"));
                    l.add(chapter);
                }
                ChapterAdapter adapter = new ChapterAdapter(l,this);
                rvSubject.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            if (isAdded()) {
                Toast.makeText(requireContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The queue is stopped here rather than in onDestroy because it is created in
        // onViewCreated, once per view.
        requestQueue.stop();
    }

    @Override
    public void onClick(Learn learn) {

    }

    @Override
    public void onChapterClick(Chapter chapter) {
        // Both chapter callbacks send the three extras AttemptedTopicActivity reads: "chapterId",
        // "name" and "studId".
        Intent i = new Intent(requireContext(),AttemptedTopicActivity.class);
        i.putExtra("chapterId",chapter.getCh_id());
        i.putExtra("name",chapter.getChapterTitle());
        i.putExtra("studId",studentId);
        startActivity(i);
    }



    @Override
    public void onClick2(LearnAll.History.Detail detail) {
        // This is the same hand-off as onChapterClick, for a detail row of the all-subjects list.
        Intent i = new Intent(requireContext(),AttemptedTopicActivity.class);
        i.putExtra("chapterId",detail.getChId());
        i.putExtra("studId",studentId);
        i.putExtra("name",detail.getChapterTitle());
        startActivity(i);
    }
}
