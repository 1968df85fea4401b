/*
 * lists the tests of a chapter, runs one as a timed quiz question by question, sends each chosen
 * option to the server and ends with a score dialog that leads to the answer screen. onCreateView
 * builds the views and the request queue, then loadTest fetches the chapter's tests into the
 * recycler; a tap on a test calls showQuestion, which fetches its questions, shows the first one
 * and starts one countdown for the whole test. Back and Next send the current answer through
 * sendAnswer, whose callback either moves to another question or, for the last step, calls
 * showResult and the result dialog. The methods share questionList, currentQuestionPosition,
 * ctdTimer, timeLeft and requestQueue, so nothing may load before onCreateView has made the queue.
 */
package com.calrimex.studyapp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.activity.AnswerActivity;
import com.calrimex.studyapp.activity.VideoViewActivity;
import com.calrimex.studyapp.adapter.TestAdapter;
import com.calrimex.studyapp.dataset.Question;
import com.calrimex.studyapp.dataset.Result;
import com.calrimex.studyapp.dataset.Test;
import com.calrimex.studyapp.util.Calback;
import com.calrimex.studyapp.util.RecycleItemClickListener;
import com.calrimex.studyapp.util.SessionManagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * tapping a test row arrives through onClick(View, int), and the Back and Next buttons through
 * onClick(View); the tab callbacks onPauseFragment and onPlayFragment pause and resume the running
 * countdown.
 */
public class TestFragment extends Fragment implements RecycleItemClickListener, View.OnClickListener {

    /**
     * every request adds an endpoint name and its values to this base as path segments by plain
     * string concatenation, so ids, option keys and the phone number are sent without any
     * encoding.
     */
    private static final String BASE_URL = "https://learning-portal.example/app_nativ/app_api.php/";
    private TestAdapter testAdapter;
    private List<Test> testList;
    private LinearLayoutManager linearLayoutManager;
    private  DividerItemDecoration dividerItemDecoration;
    private RecyclerView testRecycler;
    /**
     * newInstance stores the section number in the arguments bundle under this key.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static String TAG = TestFragment.class.getSimpleName();
    private TextView txtTestQuestion;
    private Button btnBack,btnNext;
    private TextView txtClock,txtQuetionNumber,txtTotalQuestions;
    private List<Question> questionList;
    /**
     * index into questionList of the question on screen; only gotoQuestion assigns it, and only
     * after a bounds check, so it stays a valid index while the list is not empty.
     */
    private int currentQuestionPosition;
    private RadioGroup mRgAllButtons;
    private LinearLayout linear_layout_questionList;
    /**
     * these become the view ids of the option radio buttons, so the checked id the RadioGroup
     * reports maps straight back to an option key in getOptionString.
     */
    private static final int OPT1_ID=1,OPT2_ID=2,OPT3_ID=3,OPT4_ID=4;
    /**
     * option keys sent to the server as the selected answer; getOptionString picks one from the
     * checked radio button id.
     */
    public static final String OPT1_STR="opt1",OPT2_STR="opt2",OPT3_STR="opt3",OPT4_STR="opt4";
    /**
     * a new timer replaces this one each time a test starts or resumes; it is cancelled before new
     * tests or questions load, when the tab pauses, on submit and when the view is destroyed.
     */
    public CountDownTimer ctdTimer;
    /**
     * the session's "mobile" value; it fills the last path segment of the test list request.
     */
    String phone;
    private TextView test_result, test_performance, txt_Total_Marks, txt_Total_Marks_Count, txt_Scored_Marks, txt_Scored_Marks_Count, txt_wrong, txt_Skipped , txtRight;
    private ImageView img_correct_answer , img_wrong_answer , img_skipped_answer;
    private Button btn_View_Answer;
    private List<Result> resultList;
    /**
     * read once per view from the session; its "mobile" entry is also sent as the student id with
     * every answer and result request.
     */
    private HashMap<String, String> userDetails;
    /**
     * created in onCreateView and stopped in onDestroyView, so every request is tied to the life
     * of the view.
     */
    private RequestQueue requestQueue;
    // what is left of a running test's time; 0 when no test runs
    private long timeLeft;
    /**
     * the only place the section number is set; it travels in the arguments bundle, so it outlives
     * the fragment being recreated.
     */
    public static TestFragment newInstance(int sectionNumber) {
        TestFragment fragment = new TestFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "qwerty onDestroyView");
        // a test left running ends with the screen, and no answer reaches it any more
        if (ctdTimer != null) {
            ctdTimer.cancel();
        }
        requestQueue.cancelAll(request -> true);
        // stopping the queue ends its dispatching; the next onCreateView builds a fresh queue
        // rather than restarting this one.
        requestQueue.stop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "qwerty onDestroy");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "qwerty onDetach");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "qwerty onStop");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_test, container, false);
        testRecycler = (RecyclerView) view.findViewById(R.id.testRecycler);
        // all three lists are made new with each view, so tests, questions and results from an
        // earlier view never show in a new one.
        resultList = new ArrayList<>();
        questionList = new ArrayList<>();
        testList = new ArrayList<>();
        // the adapter holds this list itself; loadTest fills the same list in place and notifies
        // the adapter, so testList must never be reassigned while the adapter uses it.
        testAdapter = new TestAdapter(getActivity(), testList);
        linear_layout_questionList = view.findViewById(R.id.linear_layout_questionList);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);

        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // the recycler's own size never depends on its content, which lets it skip relayout when
        // the test list changes.
        testRecycler.setHasFixedSize(true);
        testRecycler.setLayoutManager(linearLayoutManager);
        txtTestQuestion = view.findViewById(R.id.txtTestQuestion);
        //next previous buttons
        btnBack = view.findViewById(R.id.btnBack);
        btnNext = view.findViewById(R.id.btnNext);

        txtQuetionNumber = view.findViewById(R.id.txtQuetionNumber);
        txtTotalQuestions = view.findViewById(R.id.txtTotalQuetions);
        txtClock  = view.findViewById(R.id.txtClock);
        mRgAllButtons = view.findViewById(R.id.rb_group);

        btnBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);


        testRecycler.setAdapter(testAdapter);
        testAdapter.setClickListener(this);

        // the phone must be read before loadTest, because the test list URL ends with it.
        SessionManagement sessionManagement = new SessionManagement(getActivity());
        userDetails = sessionManagement.getUserDetails();
        phone = userDetails.get("mobile");
        // the queue must exist before loadTest adds its request just below.
        requestQueue = Volley.newRequestQueue(getActivity());
        // the host is expected to be a VideoViewActivity, which gives the chapter whose tests are
        // loaded; with no host activity nothing is requested and the list stays empty.
        VideoViewActivity activity=(VideoViewActivity)getActivity();
        if(activity!=null) {
            // the request completes later on the main thread, after this method has returned, so
            // the view lookups that follow are done before any response can touch the UI.
            loadTest(activity.getChapterID());
        }
        // these views come from the fragment's own layout; the score itself is shown later in a
        // separate dialog with its own views.
        test_result = view.findViewById(R.id.test_result);
        test_performance = view.findViewById(R.id.test_performance);
        txt_Total_Marks = view.findViewById(R.id.txt_Total_Marks);
        txt_Total_Marks_Count = view.findViewById(R.id.txt_Total_Marks_Count);
        txt_Scored_Marks = view.findViewById(R.id.txt_Scored_Marks);
        txt_Scored_Marks_Count = view.findViewById(R.id.txt_Scored_Marks_Count);
        img_correct_answer = view.findViewById(R.id.img_correct_answer);
        txtRight = view.findViewById(R.id.txtRight);
        img_wrong_answer = view.findViewById(R.id.img_wrong_answer);
        txt_wrong = view.findViewById(R.id.txt_wrong);
        img_skipped_answer = view.findViewById(R.id.img_skipped_answer);
        txt_Skipped = view.findViewById(R.id.txt_Skipped);
        btn_View_Answer = view.findViewById(R.id.btn_View_Answer);

        return view;

    }
    /**
     * the adapter reports a tapped row by its position in testList; an empty list ignores the tap.
     */
    @Override
    public void onClick(View view, int position) {

        if(testList!=null) {
            if (testList.size() > 0) {
                Test test = testList.get(position);
                txtTotalQuestions.setText(test.getTotalQuestion());
                // starting a test cancels any countdown and fetches that test's questions; the
                // question view appears only once they arrive.
                showQuestion(test.getChTestId());
            }
        }
    }

    private void loadTest(String chapter_id) {
        // the chapter id and the phone number become the last two path segments of the "tests"
        // endpoint.
        String url = BASE_URL+"tests"+"/"+chapter_id+"/" +phone ;

        //clearing the previous history all data
        testList.clear();
        // the new list replaces any test in progress, so its countdown must not keep running and
        // submit on its own.
        if (ctdTimer != null) {
            ctdTimer.cancel();
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.equals(null)) {
                    Log.i("Load test Response",response.toString());
                } else {
                    Log.i("Load test Response","Data Null");
                }

                try {
                    
                    // the response must be an object holding a "test" array; a missing key throws,
                    // and the catch leaves whatever tests were already added in the list.
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("test");
                    Log.d("array","array");

                    // getString throws on any missing field, so parsing stops at the first
                    // incomplete test and the tests after it are dropped.
                    for(int i =0;i<array.length();i++){

                        JSONObject jsonObject = array.getJSONObject(i);
                        Log.d("object","object"+jsonObject);

                        Test test = new Test();
                        test.setChTestId(jsonObject.getString("ch_test_id"));
                        test.setChapterId(jsonObject.getString("chapter_id"));
                        test.setChTestName(jsonObject.getString("ch_test_name"));
                        test.setDescription(jsonObject.getString("description"));
                        test.setValidFrom(jsonObject.getString("valid_from"));
                        test.setValidTo(jsonObject.getString("valid_to"));
                        test.setInstruction(jsonObject.getString("instruction"));
                        test.setDuration(jsonObject.getString("duration"));
                        test.setTestType(jsonObject.getString("test_type"));
                        test.setStatus(jsonObject.getString("status"));
                        test.setMarks(jsonObject.getString("marks"));
                        test.setNegativeMarks(jsonObject.getString("negative_marks"));
                        test.setTotalQuestion(jsonObject.getString("total_question"));
                        test.setCreatedOn(jsonObject.getString("created_on"));
                        test.setCreatedBy(jsonObject.getString("created_by"));
                        test.setAttempt(jsonObject.getString("attempt"));


                        Log.d("object","object" + jsonObject);
                        Log.d("json","json" + test);
                        testList.add(test);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //notify adapter for any change made
                testAdapter.notifyDataSetChanged();
                // the list is shown even when parsing failed or found no tests, hiding any
                // question view that was open.
                showTestListUI();
            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // on a network error nothing is shown and the screen stays as it was.
                error.printStackTrace();
            }
        }) {

            // every request in this class declares this form content type.
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        requestQueue.add(request);

    }


    /**
     * only the timer stops here; timeLeft keeps the value of the last tick, so onPlayFragment can
     * continue from it.
     */
    @Override
    public void onPauseFragment() {
        if(ctdTimer != null){
           ctdTimer.cancel();
        }
        Log.v("switch", "qwerty onStop");
    }

    @Override
    public void onPlayFragment() {
        // a test whose tab was left goes on with the time it had left
        if (ctdTimer != null && timeLeft > 0) {
            // the paused timer is dropped and a fresh one is built, which starts from timeLeft
            // because it is above zero.
            ctdTimer.cancel();
            // the current question is passed only because startTImerTest wants a question; with
            // timeLeft above zero its duration is not used, and the countdown resumes with at most
            // one second's tick lost.
            startTImerTest(questionList.get(currentQuestionPosition));
        }
        Log.d(TAG, "qwerty onStop");
    }
    private void showTestListUI(){
        testRecycler.setVisibility(View.VISIBLE);
        linear_layout_questionList.setVisibility(View.GONE);

    }
    private void showQuestionListUI(){
        testRecycler.setVisibility(View.GONE);
        linear_layout_questionList.setVisibility(View.VISIBLE);

    }
    /**
     * one countdown covers the whole test: it is started once per question list, and moving
     * between questions never restarts it.
     */
    private void startTImerTest(Question question) {
        // parseInt throws NumberFormatException when the duration is not a whole number.
        int duration = Integer.parseInt(question.getDuration());
        // duration is given in minutes
        int totalMillis = duration*60*1000;
        // a positive timeLeft means a paused test resumes with its remaining time; zero means a
        // fresh start with the full duration; ticks come every second.
        ctdTimer = new CountDownTimer(timeLeft > 0 ? timeLeft : totalMillis, 1000L) {
            public void onTick(long millisUntilFinished) {
                // saved on every tick so a tab switch can resume from here.
                timeLeft = millisUntilFinished;

                // minutes, then the seconds left over; 125,000 ms shows as 2 min, 5 sec, because
                // 125 seconds minus 2 * 60 gives 5.
                txtClock.setText(String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }
            // when time runs out the test ends with whatever option is checked on the question on
            // screen, as if the user had pressed submit.
            public void onFinish() {
                txtClock.setText("Time up!");
                cancel();
                //assuming finished current question
                submitTest(currentQuestionPosition,mRgAllButtons.getCheckedRadioButtonId());
            }
        }.start();
    }
    private void showQuestion(String ch_test_id) {

        // the test id is the only path segment of the question request.
        String url = BASE_URL+"getTestQuestions"+"/"+ch_test_id;

        //clearing the previous history all data
        questionList.clear();
        // the countdown of any earlier test stops before the new test's questions arrive.
        if (ctdTimer != null) {
            ctdTimer.cancel();
        }
        // a test that starts has its whole time
        timeLeft = 0;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (!response.equals(null)) {
                    Log.i("Show Question Response",response.toString());
                } else {
                    Log.i("Show Question Response","Data Null");
                }

                try {
                    // the response must be an object with a "quest" array; one entry missing a
                    // field stops parsing there, as in loadTest.
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("quest");
                    Log.d("array","array");

                    for(int i =0;i<array.length();i++){

                        JSONObject jsonObject = array.getJSONObject(i);
                        Log.d("object","object"+jsonObject);

                        Question question = new Question();
                        question.setChTestQuestionId(jsonObject.getString("ch_test_question_id"));
                        question.setChTestId(jsonObject.getString("ch_test_id"));
                        question.setQuestionId(jsonObject.getString("question_id"));
                        question.setAquest(jsonObject.getString("aquest"));
                        question.setOpt1(jsonObject.getString("opt1"));
                        question.setOpt2(jsonObject.getString("opt2"));
                        question.setOpt3(jsonObject.getString("opt3"));
                        question.setOpt4(jsonObject.getString("opt4"));
                        question.setAnswer(jsonObject.getString("answer"));
                        question.setLevel(jsonObject.getString("level"));
                        question.setImage(jsonObject.getString("image"));
                        question.setType(jsonObject.getString("type"));
                        question.setDisplayOrder(jsonObject.getString("display_order"));
                        question.setUnikid(jsonObject.getString("unikid"));
                        question.setOpt(jsonObject.getString("opt"));
                        question.setQuestions(jsonObject.getString("questions"));
                        question.setDuration(jsonObject.getString("duration"));

                        Log.d("object","object" + jsonObject);
                        Log.d("json","json" + question);
                        questionList.add(question);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //show the first question and start the timer
                if(questionList != null && questionList.size() >0) {
                    // with no parsed questions the test list stays on screen and no countdown
                    // starts; otherwise the first question's duration sets the time for the whole
                    // test.
                    gotoQuestion(0);
                    startTImerTest(questionList.get(0));
                }

            }}, new Response.ErrorListener() {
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

        requestQueue.add(request);


    }

    /**
     * shows the question view, fills the options and makes both buttons clickable again after
     * onClick disabled one of them.
     */
    private void setQuestiontoLayout(Question question) {
        showQuestionListUI();

        txtTestQuestion.setText(question.getQuestions());

        loadAnswerOnUI(question);
        // onClick makes the pressed button unclickable to stop repeated sends; this is where it
        // comes back after a move, while the error callbacks restore it after a failed send.
        btnBack.setClickable(true);
        btnNext.setClickable(true);

        // on the last question Next reads as submit; with 5 questions, position 4 gets the submit
        // text and onClick submits the test there.
        if(currentQuestionPosition == questionList.size()-1){
            btnNext.setText(getResources().getString(R.string.submit_answer));
        }
        else{
            btnNext.setText(getResources().getString(R.string.next_question));
        }
        // positions count from 0, the number shown counts from 1.
        txtQuetionNumber.setText(String.valueOf(currentQuestionPosition+1));

    }

    @Override
    public void onClick(View view) {
        // only the pressed button is disabled; it stays so until a move re-renders the question or
        // a send fails.
        view.setClickable(false);
        switch (view.getId()){
            case R.id.btnBack:{

                // Back on the first question ends the whole test with its current answer instead
                // of moving.
                if(currentQuestionPosition == 0){
                    //submit answer and exit test
                    submitTest(currentQuestionPosition,mRgAllButtons.getCheckedRadioButtonId());
                }
                else{
                    // the answer is sent and the view moves back at once without waiting; on
                    // success the callback moves to the same earlier position again, which
                    // re-renders it.
                    submitQuestion(currentQuestionPosition,mRgAllButtons.getCheckedRadioButtonId(),currentQuestionPosition-1);
                    gotoQuestion(currentQuestionPosition-1);
                }
                break;
            }
            case R.id.btnNext:{
                Log.i("TEST", "q.no. "+ currentQuestionPosition +" " +questionList.size());

                // Next on the last question ends the test; on any other question it waits for the
                // server to accept the answer before moving on.
                if(currentQuestionPosition == questionList.size()-1){
                    submitTest(currentQuestionPosition,mRgAllButtons.getCheckedRadioButtonId());
                }
                else{
                    Log.i("TEST", "submit " + currentQuestionPosition + " " );
                    submitQuestion(currentQuestionPosition,mRgAllButtons.getCheckedRadioButtonId(),currentQuestionPosition+1);
                }
                break;
            }
        }
    }

    /**
     * a dialog that cannot be dismissed by tapping outside; Yes ends the test with the current
     * answer and clears the questions, No closes the dialog and leaves the test and its countdown
     * running.
     */
    private void showAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // set message
        alertDialogBuilder.setMessage("Do you want to exit ?");
        // show alert title
        alertDialogBuilder.setTitle("Alert !");
        // set cancelable
        alertDialogBuilder.setCancelable(false);
        // alert button Yes
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        submitTest(currentQuestionPosition,mRgAllButtons.getCheckedRadioButtonId());
                        ctdTimer.onFinish();
                        questionList.clear();
                    }
                });
        // alert button No
        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show alert
        alertDialog.show();
    }

    /**
     * sends one answer with every value in the URL path and reports to the callback: onSuccess
     * only when the JSON "status" equals "1" ignoring case, onError for any other status, a parse
     * failure or a network error, both with null.
     */
    private void sendAnswer(String ch_test_id, String question_id, String sel_opt, final String unik_id, final String studentId, final Calback calback ) {


        // an unanswered question has an empty option key, so its segment between the question id
        // and the unik id is empty.
        String url = BASE_URL+"insertTestAnswers"+"/"+ch_test_id+ "/"+question_id+"/"+sel_opt+"/"+ unik_id+"/"+studentId;
        final StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    boolean succeed = jsonObject.getString("status").equalsIgnoreCase("1");
                    if(succeed){
                        calback.onSuccess(null);
                    }
                    else {
                        calback.onError(null);
                    }

                } catch (JSONException e) {
                    calback.onError(null);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                calback.onError(null);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError  {
                Map<String, String> params = new HashMap<>();

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        requestQueue.add(request);

    }

   /**
    * asks the server for the student's last attempt at this test and shows the score dialog; the
    * unik id identifies the attempt, as it did when the answers were sent.
    */
   private void showResult(final String studentId, final String ch_test_id, final String unik_id) {

        String url = BASE_URL+"getLastAppeared"+"/"+ studentId +"/"+ch_test_id +"/"+ unik_id ;
        final StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (!response.equals(null)) {
                    Log.i("Show Result Response", response.toString());
                } else {
                    Log.i("Show Result Response", "Data Null");
                }

                try {

                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("result");
                    Log.d("array","array");
                    // results are cleared only after the "result" array is found, so a malformed
                    // response leaves the old entries, and the dialog is not shown then.
                    resultList.clear();

                    for(int i =0;i<array.length();i++){

                        JSONObject jsonObject = array.getJSONObject(i);
                        Log.d("object","object"+jsonObject);

                        Result result = new Result();
                        result.setScoredMarks(jsonObject.getString("Scored_Marks"));
                        result.setAppearedOn(jsonObject.getString("appeared_on"));
                        result.setUnikTestId(jsonObject.getString("unik_test_id"));
                        result.setTotalMarks(jsonObject.getString("Total_Marks"));
                        result.setDuration(jsonObject.getString("duration"));
                        result.setTotalQuestion(jsonObject.getString("total_question"));
                        result.setRi(jsonObject.getString("ri"));
                        result.setWr(jsonObject.getString("wr"));
                        result.setUn(jsonObject.getString("un"));
                        result.setStudentReqTestId(jsonObject.getString("student_req_test_id"));

                        Log.d("object", "object" + jsonObject);
                        Log.d("json", "json" + result);
                        resultList.add(result);

                    }
                    // only a non-empty result opens the dialog, and the dialog reads the first
                    // entry alone.
                    if (resultList.size() > 0) {
                        Showdialogquetionsanswer(resultList);
                    }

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
            }
        };

        requestQueue.add(request);

    }
    private void loadAnswerOnUI(Question question) {

        //clear previous list and layout
        mRgAllButtons.clearCheck();
        mRgAllButtons.removeAllViews();

        // an option of "0" means the question has no such option
        if(!question.getOpt1().equals("0"))loadRadioButton(question.getOpt1(),OPT1_ID);
        // ids stay fixed per slot, so when option 2 is "0" the third option still has id 3 and is
        // sent as "opt3".
        if(!question.getOpt2().equals("0"))loadRadioButton(question.getOpt2(),OPT2_ID);
        if(!question.getOpt3().equals("0"))loadRadioButton(question.getOpt3(),OPT3_ID);
        if(!question.getOpt4().equals("0"))loadRadioButton(question.getOpt4(),OPT4_ID);

    }

    /**
     * the id set here is the one the RadioGroup reports when this button is checked.
     */
    private void loadRadioButton(String text,int id) {
        RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setId(id);
        radioButton.setText(text);
        radioButton.setTextSize(16.0F);
        radioButton.setTextColor(getResources().getColor(R.color.radio));
        mRgAllButtons.addView(radioButton);
    }


    private void gotoQuestion(int position) {
        // positions outside the list are ignored, leaving the question on screen and the current
        // position unchanged.
        if(position >= 0 && position < questionList.size()) {
            currentQuestionPosition = position;
            setQuestiontoLayout(questionList.get(position));
        }
    }

    /**
     * a dialog that cannot be cancelled; its only exit is View Answer, which opens AnswerActivity
     * for this attempt and closes the host activity.
     */
    private void Showdialogquetionsanswer(final List<Result> resultList) {
        final Dialog dialog = new Dialog(getActivity());

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.activity_performance_result);
        dialog.show();

        TextView totalMarksCount = dialog.findViewById(R.id.txt_Total_Marks_Count);
        TextView scoredMarksCount = dialog.findViewById(R.id.txt_Scored_Marks_Count);
        TextView rightCount = dialog.findViewById(R.id.txtRight);
        TextView wrongCount = dialog.findViewById(R.id.txt_wrong);
        TextView skippedCount = dialog.findViewById(R.id.txt_Skipped);
        Button btnViewAnswer = dialog.findViewById(R.id.btn_View_Answer);

        // only the first result is shown, taken as the attempt just submitted.
        totalMarksCount.setText(resultList.get(0).getTotalMarks());
        scoredMarksCount.setText(resultList.get(0).getScoredMarks());
        rightCount.setText(resultList.get(0).getRi());
        wrongCount.setText(resultList.get(0).getWr());
        skippedCount.setText(resultList.get(0).getUn());


        btnViewAnswer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showTestListUI();
                testAdapter.expandableMethod();
                Intent intent = new Intent(getActivity(), AnswerActivity.class);
                // the answer screen is told which attempt to show through these two ids from the
                // same first result.
                intent.putExtra("unik_test_id", resultList.get(0).unikTestId);
                intent.putExtra("student_req_test_id", resultList.get(0).studentReqTestId);
                startActivity(intent);
                // finishing the host activity means going back from the answer screen does not
                // return to this test.
                requireActivity().finish();
            }
        });



    }

    /**
     * the parameter shadows the field of the same name; with an empty question list or a position
     * out of range nothing is sent and the countdown keeps running.
     */
    private void submitTest(int currentQuestionPosition, int selectedOptionId) {

        if(currentQuestionPosition >= 0 && currentQuestionPosition < questionList.size()) {

            ctdTimer.cancel();
            // resetting timeLeft ensures onPlayFragment does not restart the countdown of a test
            // that has ended.
            timeLeft = 0;
            final Question question = questionList.get(currentQuestionPosition);
            // the same session "mobile" value as phone, sent as the student id.
            final String studentId = userDetails.get("mobile");

            sendAnswer(question.getChTestId(),question.getQuestionId(),getOptionString(selectedOptionId),question.getUnikid(),studentId,new Calback() {
                @Override
                public void onSuccess(Object result) {
                    Toast.makeText(getActivity(),"Submitted Successfully",Toast.LENGTH_SHORT).show();
                    // the result is asked for with the test id and unik id of the question that
                    // was answered last.
                    showResult(studentId,question.getChTestId(),question.getUnikid());
                }

                @Override
                public void onError(Object result) {
                    Toast.makeText(getActivity(),"Failed to Submit",Toast.LENGTH_SHORT).show();
                    // the answer can be sent again
                    btnBack.setClickable(true);
                    btnNext.setClickable(true);
                }
            });

        }
    }

    //submit selected option of current question
    //and goto next selected question
    private void submitQuestion(int currentQuestionPosition, int selectedOptionId,final int nextQuestionPosition) {

        // the answer of the question at currentQuestionPosition is sent; nextQuestionPosition is
        // where the view goes only after the server accepts it.
        if(currentQuestionPosition>=0 && currentQuestionPosition < questionList.size()) {

            final Question question = questionList.get(currentQuestionPosition);
            final String studentId = userDetails.get("mobile");
            sendAnswer(question.getChTestId(),question.getQuestionId(),getOptionString(selectedOptionId),question.getUnikid(),studentId,new Calback() {
                @Override
                public void onSuccess(Object result) {
                    Toast.makeText(getActivity(),"Submitted Successfully",Toast.LENGTH_SHORT).show();
                    // gotoQuestion ignores a position outside the list.
                    gotoQuestion(nextQuestionPosition);
                }

                @Override
                public void onError(Object result) {
                    Toast.makeText(getActivity(),"Failed to Submit",Toast.LENGTH_SHORT).show();
                    // the answer can be sent again
                    btnBack.setClickable(true);
                    btnNext.setClickable(true);
                }
            });
        }
    }
    /**
     * video events reach this fragment through these overrides and none of them has any effect on
     * the test.
     */
    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    /**
     * logging only, beside the base class behaviour; the countdown is not touched here.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("TEST", "on resume");
    }

    @Override
    public void onPause() {
        Log.i("TEST", "On Pause");
        super.onPause();
    }


    /**
     * maps a checked radio button id to its option key; for example id 3 gives "opt3", while -1
     * for nothing checked or any other id gives an empty string.
     */
    private String getOptionString(int selectedOptionId) {
        switch (selectedOptionId){
            case OPT1_ID:return OPT1_STR;
            case OPT2_ID:return OPT2_STR;
            case OPT3_ID:return OPT3_STR;
            case OPT4_ID:return OPT4_STR;
        }

        return "";
    }


}
