/*
 * Shows a student's test history in one list, in one of two modes chosen by the type argument: an
 * overview grouped by subject, or test counts per chapter. The constructor stores type, id and
 * student id in the fragment arguments, and onViewCreated reads them back, sets up the
 * RecyclerView and a Volley queue, and starts one GET request. When the JSON response arrives, it
 * is parsed into model objects and a new adapter is set on the list. Tapping a row in either mode
 * opens AttemptedTestsActivity with that row's chapter id and the student id.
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
import com.calrimex.studyapp.new_comp.adapter.LearnAdapter;
import com.calrimex.studyapp.new_comp.adapter.TestAdapter;
import com.calrimex.studyapp.new_comp.adapter.TestAllAdapter;
import com.calrimex.studyapp.new_comp.model.Learn;
import com.calrimex.studyapp.new_comp.model.TestAll;
import com.calrimex.studyapp.new_comp.model.Tested;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestFragment2 extends Fragment implements LearnAdapter.OnClickListener,
        TestAdapter.OnTestClickListener {

    /**
     * These are filled from the arguments in onViewCreated, not in the constructor, so they stay
     * null until the view exists.
     */
    String type, id, studentId;
    RecyclerView rvTest;
    private RequestQueue requestQueue;

    /**
     * The system needs a no-argument constructor to recreate the fragment, and the values then
     * come from the saved arguments.
     */
    public TestFragment2() {
    }

    /**
     * The id is used only by the chapter request. The type picks which request runs and must be
     * non-null. The three values are kept in the arguments, so a fragment the system recreates has
     * them too.
     */
    public TestFragment2(String type, String id, String studentId) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("id", id);
        // The student id is stored under studId, and onViewCreated reads it back with that same
        // key.
        args.putString("studId", studentId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        type = requireArguments().getString("type");
        id = requireArguments().getString("id");
        studentId = requireArguments().getString("studId");

        rvTest = view.findViewById(R.id.rvTest);
        rvTest.setLayoutManager(new LinearLayoutManager(requireContext()));
        // A new queue is made each time the view is created and stopped in onDestroyView, so each
        // view has its own queue.
        requestQueue = Volley.newRequestQueue(requireContext());

        // Any value other than "all" selects the chapter mode.
        if (type.equals("all")) {
            setAll();
        } else {
            setChapter();
        }


    }

    private void setAll() {
        // The standard id is read from a static field of AnalysisReportActivity when this runs,
        // and the id argument plays no part in this request.
        String url = "https://studyportal.example/app_nativ/get_api.php/" +
                "getTestOverVwBySub/" + studentId + "/" + AnalysisReportActivity.standardId;
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject obj = new JSONObject(response);
                JSONArray array = obj.getJSONArray("history");
                // Subject headers and chapter details are mixed as Object in one list, in order:
                // each subject's History, then its Detail rows. For example, subjects with 3 and 1
                // chapters give [H1, D, D, D, H2, D], six items for TestAllAdapter.
                List<Object> testAlls = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    List<Object> details = new ArrayList<>();
                    TestAll.History test = new TestAll.History();
                    test.setSubId(object.getString("sub_id"));
                    test.setSubName(object.getString("sub_name"));

                    JSONArray det = object.getJSONArray("details");
                    for (int j = 0; j < det.length(); j++) {
                        TestAll.History.Detail detail
                                = new TestAll.History.Detail();
                        JSONObject jsonObject = det.getJSONObject(j);
                        detail.setToatlTest(jsonObject.getString("toatlTest"));
                        detail.setChapterTitle(jsonObject.getString("chapter_title"));
                        detail.setChTestId(jsonObject.getString("ch_test_id"));
                        detail.setChapterId(jsonObject.getString("chapter_id"));
                        detail.setAttempted(jsonObject.getString("attempted"));
                        details.add(detail);
                    }
                    // The header goes in before its details so the adapter meets the subject row
                    // first.
                    testAlls.add(test);
                    testAlls.addAll(details);
                }

                // The row callback receives a Detail and opens its attempts, the same screen that
                // onTestClick opens in chapter mode.
                TestAllAdapter adapter = new TestAllAdapter(testAlls, test -> {
                    Intent intent = new Intent(requireContext(),
                            AttemptedTestsActivity.class);
                    intent.putExtra("id", test.getChapterId());
                    intent.putExtra("studId", studentId);
                    startActivity(intent);

                });
                rvTest.setAdapter(adapter);
            } catch (JSONException e) {
                // The adapter is built only after every object has parsed, so a missing key or a
                // wrong type anywhere lands here and is only logged, and the list stays empty.
                e.printStackTrace();
            }
        }, error -> {
            // Only network failures reach this toast. Parse failures above show nothing. The error
            // can arrive after the user has left this screen.
            if (isAdded()) {
                Toast.makeText(requireContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        requestQueue.add(request);

    }

    private void setChapter() {
        String url = "https://studyportal.example/app_nativ/get_api.php/" +
                "getTestCountPerChapter/" + studentId + "/" + id;
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject obj = new JSONObject(response);
                JSONArray array = obj.getJSONArray("history");
                List<Tested> testeds = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Tested tested = new Tested();
                    tested.setChapterTitle(object.getString("chapter_title"));
                    tested.setTests(object.getString("tests"));
                    tested.setChTestId(object.getString("ch_test_id"));
                    tested.setChapterId(object.getString("chapter_id"));
                    // getInt accepts a number or a numeric string. Anything else throws, and the
                    // whole list is dropped.
                    tested.setTestAppeared(object.getInt("testAppeared"));
                    testeds.add(tested);
                }

                // Passing this makes onTestClick the row handler for chapter mode.
                TestAdapter adapter = new TestAdapter(testeds, this);
                rvTest.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            if (isAdded()) {
                Toast.makeText(requireContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        requestQueue.add(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This stops dispatching on this view's queue. A recreated view builds a fresh queue in
        // onViewCreated.
        requestQueue.stop();
    }

    @Override
    public void onClick(Learn learn) {

    }

    @Override
    public void onTestClick(Tested tested) {
        Intent intent = new Intent(requireContext(), AttemptedTestsActivity.class);
        intent.putExtra("id", tested.getChapterId());
        intent.putExtra("studId", studentId);
        startActivity(intent);
    }
}
