/*
 * Fetches a chapter's exercises over HTTP with Volley, lists them in a RecyclerView and plays the
 * chosen item's HLS video in an ExoPlayer with a fullscreen dialog, a speed picker and
 * previous/next buttons. The list index and URL in currentVideoPosition and currentVideoUrl pick
 * what initializePlayer plays, and every way of switching items (list tap, next/prev buttons,
 * auto-advance at the end) updates them before calling it. Resume state (startAutoPlay,
 * startWindow, startPosition, trackSelectorParameters) outlives each player instance and is saved
 * across recreation. The player is built lazily and released in onStop on API above 23 or onPause
 * otherwise, mirroring onStart/onResume. Fullscreen and prev/next wiring happen only once the
 * exercise response has filled the list.
 */
package com.calrimex.studyapp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.NetworkTypeObserver;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.activity.VideoViewActivity;
import com.calrimex.studyapp.adapter.ExerciseAdapter;
import com.calrimex.studyapp.dataset.Exercise;
import com.calrimex.studyapp.util.RecycleItemClickListener;
import com.calrimex.studyapp.util.SessionManagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseFagment extends Fragment implements RecycleItemClickListener,
        VideoRendererEventListener, View.OnClickListener {
    /**
     * Filled only by the loadExercise response; the same list instance is handed to the adapter,
     * so adding items and calling notifyDataSetChanged is what updates the screen.
     */
    private List<Exercise> exerciseList;
    private ExerciseAdapter exerciseAdapter;
    private PlayerView playerView;// this is the video player
    private View rootView;
    private FrameLayout mFullScreenButton;
    private ImageView mFullScreenIcon;
    private Dialog mFullScreenDialog;

    private SessionManagement sessionManagement;

    private boolean fullscreen =false;
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";
    private static final String KEY_AUTO_PLAY = "auto_play";
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";
    private static final String ARG_SECTION_NUMBER = "section_number";
    private boolean isPlayerFullScreen = false;

    private VideoViewActivity videoViewActivity;

    private static String TAG = "ExerciseFagment";
    private static final String KEY_CURRENT_VIDEO_URL = "current_video_url";
    private static final String KEY_CURRENT_VIDEO_POSITION = "current_video_position";
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    /**
     * Last index set by a list tap, playVideo(int) or the end-of-video auto-advance.
     */
    private int position = 0;
    /**
     * Index into exerciseList of the item being played; the prev/next visibility rules and the
     * step logic all read it, so it must stay in range 0..size-1 once the list is loaded.
     */
    private int currentVideoPosition;
    /**
     * HLS URL of the current item; while it is null or empty initializePlayer does nothing at all.
     */
    private String currentVideoUrl;
    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Copied out of trackSelector before each release so the next player's selector starts with
     * the same choices.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private boolean controlAudio = true;
    /**
     * Resume state for the next prepare; startWindow equal to C.INDEX_UNSET means playVideo skips
     * the seek and lets prepare reset to the default position.
     */
    private boolean startAutoPlay;
    private int startWindow;
    private long startPosition;

    private Button exo_next;
    private Button exo_prev;


    /**
     * True while playerView is hosted inside mFullScreenDialog rather than the normal layout.
     */
    private boolean mExoPlayerFullscreen = false;
    private MediaSource mediaSource;
    private TrackGroupArray lastSeenTrackGroupArray;
    private FrameLayout main_media_frame;
    /**
     * Token and topic of the item currently being watched, kept so the next switch can send a
     * closing history record for it.
     */
    private RandomString curRanStr;
    private String curtId;
    /**
     * Created in onCreateView before loadExercise needs it, and cancelled and stopped in
     * onDestroyView.
     */
    private RequestQueue requestQueue;

    public ExerciseFagment() {
        // Required empty public constructor
    }

    /**
     * Stores sectionNumber in the arguments bundle under ARG_SECTION_NUMBER; use this rather than
     * the constructor to pass it.
     */
    public static ExerciseFagment newInstance(int sectionNumber) {
        ExerciseFagment fragment = new ExerciseFagment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Cleared by onPauseFragment and set again by onPlayFragment.
     */
    private boolean isTabActive = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Built first because every later initializePlayer call feeds this factory into
        // buildMediaSource.
        dataSourceFactory = buildDataSourceFactory();
        // Inflate the layout for this fragment
        videoViewActivity = (VideoViewActivity) getActivity();

         rootView = inflater.inflate(R.layout.fragment_exercise_fagment, container, false);

        sessionManagement = new SessionManagement(getActivity());

        playerView = (PlayerView)rootView.findViewById(R.id.player_view);

        exo_prev = (Button)rootView.findViewById(R.id.prevvid);
        exo_next =(Button)rootView.findViewById(R.id.nexvid);


        exerciseList = new ArrayList<>();

        RecyclerView topicRecycler = (RecyclerView) rootView.findViewById(R.id.lessonRecycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        topicRecycler.setLayoutManager(linearLayoutManager);
        // The adapter receives this fragment as well as the shared list, and the click listener
        // set next routes item taps to onClick(View, int).
        exerciseAdapter = new ExerciseAdapter(exerciseList,this);
        topicRecycler.setAdapter(exerciseAdapter);
        exerciseAdapter.setClickListener(ExerciseFagment.this);

        requestQueue = Volley.newRequestQueue(getActivity());
        VideoViewActivity videoViewActivity = (VideoViewActivity) getActivity();
        if (videoViewActivity != null){
            // Asynchronous: the list stays empty and no fullscreen or prev/next wiring exists
            // until the response arrives.
            loadExercise(videoViewActivity.getChapterID());

        }


        // Restored instance: the saved URL and index are kept, and loadExercise's response leaves
        // the index alone when a URL is present.
        if (savedInstanceState != null) {
            currentVideoUrl = savedInstanceState.getString(KEY_CURRENT_VIDEO_URL);
            currentVideoPosition = savedInstanceState.getInt(KEY_CURRENT_VIDEO_POSITION);
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
            startAutoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY);
            startWindow = savedInstanceState.getInt(KEY_WINDOW);
            startPosition = savedInstanceState.getLong(KEY_POSITION);
            isPlayerFullScreen = savedInstanceState.getBoolean(STATE_PLAYER_FULLSCREEN);
        } else {
            // Fresh start: autoplay on, default track parameters and no start position, so the
            // first prepare begins at the start of the video.
            startAutoPlay = true;
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(getActivity()).build();
            clearStartPosition();
        }

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Wires the speed button that lives in the inflated layout.
        setSpeed(rootView);
        return rootView;
    }

    private void setSpeed(View rootView) {
        FrameLayout frameLayout = rootView.findViewById(R.id.exo_speed_button);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSpeedSelectionDialog();
            }
        });
    }

    /**
     * Shows a single-choice list of seven speeds and preselects the entry whose value equals the
     * player's current speed, falling back to index 2 ("normal"). Exact float comparison works
     * because speeds are only ever set from this same array; for example a player at 1.5f
     * preselects index 4. The player must already exist when the dialog opens, since its current
     * speed is read here.
     */
    private void showSpeedSelectionDialog() {
        float[] speeds = {0.25f, 0.50f, 1.00f, 1.25f, 1.50f, 1.75f, 2.0f};
        String[] speedLabels = {"0.25x", "0.5x", "normal", "1.25x", "1.5x", "1.75x", "2x"};

        int selectedSpeedIndex = 2;
        for (int i = 0; i < speeds.length; i++) {
            if (speeds[i] == player.getPlaybackParameters().speed) {
                selectedSpeedIndex = i;
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Select Speed");
        builder.setSingleChoiceItems(speedLabels, selectedSpeedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row, so it indexes speeds directly in the same order as the
                // labels.
                float selectedSpeed = speeds[which];
                setPlayerSpeed(selectedSpeed);
                dialog.dismiss();
            }
        });

        builder.show();
    }
    /**
     * Applies the chosen speed to the live player; a later player built by initializePlayer starts
     * with its own default parameters.
     */
    private void setPlayerSpeed(float speed) {
        PlaybackParameters params = new PlaybackParameters(speed);
        player.setPlaybackParameters(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On API above 23 the player is created in onStart and released in onStop, so it keeps
        // playing while visible but paused in multi-window; lower APIs use onResume and onPause
        // instead.
        if (Util.SDK_INT > 23) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
        Log.d(TAG, "onStart");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "qwerty onDestroyView");
        // no answer reaches a view that is gone
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "qwerty onDetach");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-finds the player view and wires the fullscreen dialog and button when no view
        // reference is held.
        if (playerView == null) {
            playerView = rootView.findViewById(R.id.player_view);
            initFullscreenDialog();
            initFullscreenButton();
        }

        // Covers API 23 and below, plus any case where no player exists yet; creation is skipped
        // while fullscreen is active.
        if (Util.SDK_INT <= 23 || player == null) {
            if (!mExoPlayerFullscreen) {
                initializePlayer();
            }

            if (playerView != null) {
                playerView.onResume();
            }
        }

        // If the fullscreen state survived a pause, the player view is moved back into the dialog.
        // It must be detached from its current parent first, because a view can only have one
        // parent.
        if (mExoPlayerFullscreen) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_fullscreen_skrink));
            // FLAG_SECURE stops the dialog window's contents from appearing in screenshots or on
            // non-secure displays.
            mFullScreenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            mFullScreenDialog.show();
        }
        Log.d(TAG, "onResume");
    }


    @Override
    public void onPause() {
        super.onPause();
        // API 23 and below have no guaranteed onStop on leaving multi-window focus, so the player
        // is released here.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Counterpart of onStart on API above 23; releasePlayer saves the resume position before
        // freeing the player.
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "qwerty onDestroy");
    }

    /**
     * A full-screen black dialog that hosts playerView in fullscreen mode; back while fullscreen
     * first moves the player back to the normal layout, then lets the dialog handle back itself.
     */
    private void initFullscreenDialog() {
        mFullScreenDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            public void onBackPressed() {
                if (mExoPlayerFullscreen)
                    closeFullscreenDialog();
                super.onBackPressed();
            }
        };
    }

    /**
     * Order matters: system bars are hidden and landscape is requested first, then playerView is
     * detached from its parent before being added to the dialog, otherwise addContentView would
     * fail. The flag is set before show so onResume and the toggle see the new state.
     */
    private void openFullscreenDialog() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        hideToolbarAndClearFullScreen();
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_fullscreen_skrink));
        mFullScreenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        mExoPlayerFullscreen = true;
        mFullScreenDialog.show();
    }

    /**
     * Restores portrait, resizes the player to full width and 250dp high, then moves it from the
     * dialog back into main_media_frame, which is looked up through the activity. For example, on
     * a density of 2.0 the height becomes 500 pixels.
     */
    private void closeFullscreenDialog() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = (int) (250 * getActivity().getResources().getDisplayMetrics().density);
        playerView.setLayoutParams(params);

       showToolbarAndClearFullScreen();
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        ((FrameLayout) getActivity().findViewById(R.id.main_media_frame)).addView(playerView);
        mExoPlayerFullscreen = false;
        mFullScreenDialog.dismiss();
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_fullscreen_expand));
    }
    /**
     * The icon and button live inside the player's own controller view, so this needs playerView
     * to be set. It also wires prev/next, which is why it runs only after the exercise list has
     * loaded.
     */
    private void initFullscreenButton() {
        PlayerControlView controlView = playerView.findViewById(R.id.exo_controller);
        mFullScreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);
        mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);
        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mExoPlayerFullscreen)
                    openFullscreenDialog();
                else
                    closeFullscreenDialog();
            }
        });
        initNextandPreviousButton();
    }

    /**
     * Returns early without wiring anything if either button or the list is missing. Worked
     * example: with 3 items at index 2, prev is visible and next is hidden; with 1 item both are
     * hidden. With an empty list, index 0 hides prev and leaves next visible, and tapping next
     * does nothing because 0 is not below -1.
     */
    private void initNextandPreviousButton() {
        if (exo_prev == null) {
            consolelog("prev null", "onclick", "v");
            return;
        }
        if (exo_next == null) {
            consolelog("next nul", "onclick", "v");
            return;
        }

        if (exerciseList == null) {
            consolelog("ll null", "onclick", "v");
            return;
        }

        // Visibility rules, applied in order with later rules overriding earlier ones: first item
        // hides prev and any other shows it, last item hides next, and a single item hides both.
        if (currentVideoPosition ==0) {
            exo_prev.setVisibility(View.INVISIBLE);
            exo_next.setVisibility(View.VISIBLE);
        } else {
            exo_prev.setVisibility(View.VISIBLE);
        }

        if (currentVideoPosition < exerciseList.size() - 1){
            exo_next.setVisibility(View.VISIBLE);
        }

        if (currentVideoPosition == exerciseList.size()- 1){
            exo_next.setVisibility(View.INVISIBLE);
            exo_prev.setVisibility(View.VISIBLE);
            consolelog("cvp max", "onclick", "v");
        }

        if (exerciseList.size()== 1){
            exo_prev.setVisibility(View.INVISIBLE);
            exo_next.setVisibility(View.INVISIBLE);
        }



        // Advances only when not already on the last item. The history is recorded while the
        // player still holds the outgoing video's position. The start position is then cleared so
        // the new video begins at zero, and the existing player is reused, getting only a new
        // media source.
        exo_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consolelog("onclick exo_next"+currentVideoPosition, "onclick", "v");
                if (currentVideoPosition < exerciseList.size() - 1){
                    consolelog("onclick exo_next 1"+currentVideoPosition, "onclick", "v");
                    currentVideoPosition +=1;
                    currentVideoUrl = exerciseList.get(currentVideoPosition).getVideoUrl();
                    String topic_id = exerciseList.get(currentVideoPosition).topicId;
                    recordHistory(topic_id);
                    clearStartPosition();
                    initializePlayer();
                    exerciseAdapter.setTickVisoble(currentVideoPosition);
                    exo_prev.setVisibility(View.VISIBLE);
                }
                // Visibility is refreshed after the step; for example, stepping from index 1 to 2
                // in a 3-item list shows prev and hides next.
                if (currentVideoPosition > 0  ){
                    exo_prev.setVisibility(View.VISIBLE);
                }
                if (currentVideoPosition == exerciseList.size()- 1){
                    exo_next.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Mirror of next: steps back only above index 0, records history, restarts the new video
        // from zero on the same player, then hides prev at index 0 and shows next when not on the
        // last item.
        exo_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consolelog("onclick exo_prev"+position, "onclick", "v");

                if (currentVideoPosition > 0) {
                    currentVideoPosition -= 1;
                    currentVideoUrl = exerciseList.get(currentVideoPosition).getVideoUrl();

                    String topic_id = exerciseList.get(currentVideoPosition).topicId;

                    recordHistory(topic_id);
                    clearStartPosition();
                    initializePlayer();
                    exerciseAdapter.setTickVisoble(currentVideoPosition);
                }

                if (currentVideoPosition < 1) {
                    exo_prev.setVisibility(View.INVISIBLE);
                }
                if (currentVideoPosition < exerciseList.size() - 1) {
                    exo_next.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * The first call opens a record for the topic with a new random token. Each later call first
     * resends the previous topic with its old token, then opens the new topic with a fresh token.
     * Every caller runs this before the player switches videos, so both records carry the position
     * reached in the outgoing video.
     */
    private void recordHistory(String topic_id) {
        if (curRanStr == null){
            RandomString s = new RandomString(8, ThreadLocalRandom.current());
            curtId = topic_id;
            curRanStr = s;
            sendHistorytodb(topic_id,s);
        }else{
            sendHistorytodb(curtId,curRanStr);
            RandomString s = new RandomString(8, ThreadLocalRandom.current());
            sendHistorytodb(topic_id,s);
            curRanStr = s;
            curtId = topic_id;
        }
    }
    /**
     * Sends one GET whose path carries the session's mobile value, the topic id, the token and an
     * m:s timestamp from the player's current position. Nothing is sent when there is no player.
     * Seconds are not zero-padded: 125000 ms gives 2 minutes and 5 seconds, so "2:5". The reply is
     * only parsed for a "topics" array and logged; JSON and network errors are printed and
     * otherwise ignored.
     */
    private void sendHistorytodb(String topic_id, RandomString s) {
        long seconds;
        long minutes;
        long sp;
        String mob;
        if (player != null) {
            // Content position, clamped at zero; it is used only in the log line below.
            sp = Math.max(0, player.getContentPosition());
            long positionMs = Math.max(0, player.getCurrentPosition());

            player.getDuration();
            minutes = TimeUnit.MILLISECONDS.toMinutes(positionMs);
            // seconds within the current minute
            seconds = TimeUnit.MILLISECONDS.toSeconds(positionMs) % 60;
            String timestamp = minutes+":"+seconds;
            HashMap<String, String> user = sessionManagement.getUserDetails();
            mob = user.get("mobile");
            Log.v("ranstr", s+" & topic = "+topic_id+"  sp = "+sp+"  seconds  "+seconds+"  minutes  "+timestamp);
            String url = "https://api.studyapp.example/app_nativ/app_api.php/insertUserHistory/"+mob+"/"+topic_id+"/"+s+"/"+timestamp ;

                        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                                new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (!response.equals(null)) {
                                    Log.e("Your Array Response", response.toString());
                                } else {
                                    Log.e("Your Array Response", "Data Null");
                                }
                                JSONObject jsonObject1 = null;
                                try {
                                    jsonObject1 = new JSONObject(response);
                                    JSONArray jsonArray = jsonObject1.getJSONArray("topics");
                                    Log.d("array","array");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        }, new com.android.volley.Response.ErrorListener() {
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
                requestQueue.add(stringRequest);

        }
    }


    /**
     * Only clears FLAG_FULLSCREEN on the hosting activity's window; the system-bar visibility
     * itself is set in closeFullscreenDialog.
     */
    private void showToolbarAndClearFullScreen() {
        VideoViewActivity videoViewActivity = (VideoViewActivity) getActivity();
        videoViewActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Clears the same window flag as showToolbarAndClearFullScreen; the actual hiding of system
     * bars happens in openFullscreenDialog.
     */
    private void hideToolbarAndClearFullScreen() {
        VideoViewActivity videoViewActivity = (VideoViewActivity) getActivity();
        videoViewActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Inner listener, so it reads and changes the fragment's player, list and resume state
     * directly.
     */
    private class PlayerEventListener implements Player.EventListener {


        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d("TAG", "onPlayerStateChanged: " + playWhenReady + " " + playbackState);
            Log.d("Tag", "PlayerEventListener : onPlayerStateChanged : " +
                    "initializePlayer: total duration "  + player.getContentDuration() +
                    ", current duration "  + player.getCurrentPosition() +
                    ", streamed duration " +player.getBufferedPosition() +
                    ", connection " + NetworkTypeObserver.getInstance(getContext()).getNetworkType());
            // Auto-advance at the end of a video. For example, at index 1 of 3 it moves to index
            // 2, records history and plays from zero. At index 2, the candidate index 3 is not
            // below the size of 3, so playback simply stays ended.
            if (playbackState == Player.STATE_ENDED){
                if (exerciseList == null){
                    return;
                }
                position = currentVideoPosition;
                position+=1;
                if (exerciseList.size() <=position){
                    return;
                }
                currentVideoUrl = exerciseList.get(position).getVideoUrl();
                currentVideoPosition=position;
                String topic_id = exerciseList.get(position).topicId;
                recordHistory(topic_id);
                exerciseAdapter.setTickVisoble(position);
                clearStartPosition();
                initializePlayer();
            }

        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            if (player.getPlaybackError() != null) {
                // The user has performed a seek whilst in the error state. Update the resume position so
                // that if the user then retries, playback will resume from the position to which they seeked.
                updateStartPosition();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // A stream that fell behind its live window restarts from the default position; any
            // other error keeps the current position so a retry through the preparer resumes
            // there.
            if (isBehindLiveWindow(e)) {
                clearStartPosition();
                initializePlayer();
            } else {
                updateStartPosition();
            }
        }

        @Override
        @SuppressWarnings("ReferenceEquality")
        public void onTracksChanged(
                TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Only remembers the latest track groups by reference.
            if (trackGroups != lastSeenTrackGroupArray) {
                lastSeenTrackGroupArray = trackGroups;
            }
        }

    }

    /**
     * Refreshes the parameters and position from a live player first; if the player was already
     * released, the values captured by releasePlayer are the ones saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        updateTrackSelectorParameters();
        updateStartPosition();
        outState.putString(KEY_CURRENT_VIDEO_URL,currentVideoUrl);
        outState.putInt(KEY_CURRENT_VIDEO_POSITION,currentVideoPosition);
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters);
        outState.putBoolean(KEY_AUTO_PLAY, startAutoPlay);
        outState.putInt(KEY_WINDOW, startWindow);
        outState.putLong(KEY_POSITION, startPosition);
        outState.putBoolean(STATE_PLAYER_FULLSCREEN, isPlayerFullScreen);
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
    }

    /**
     * The VideoRendererEventListener callbacks below are intentionally left empty; the fragment
     * reacts to no renderer events.
     */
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
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    /**
     * Does nothing without a URL. The player, track selector and listener are built only when none
     * exists. Later calls reuse that player and just build and prepare a new media source for
     * currentVideoUrl, so switching items without a release keeps the same instance and its speed.
     * Play-when-ready comes from startAutoPlay only at creation time.
     */
    private void initializePlayer() {
        Log.d(TAG, "initializePlayer");
        if (currentVideoUrl != null && currentVideoUrl.length() != 0) {
            if (player == null) {
                // a factory to create an AdaptiveVideoTrackSelection
                AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

                trackSelector = new DefaultTrackSelector(getActivity(), trackSelectionFactory);

                trackSelector.setParameters(trackSelectorParameters);
                lastSeenTrackGroupArray = null;

                // Create a player instance.
                SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(getActivity());
                builder.setTrackSelector(trackSelector);
                player = builder.build();

                player.addListener(new PlayerEventListener());

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.CONTENT_TYPE_MOVIE)
                        .build();

                // With controlAudio true the player manages audio focus itself for these media
                // attributes.
                player.setAudioAttributes(audioAttributes, controlAudio);

                player.setPlayWhenReady(startAutoPlay);
                playerView.setPlayer(player);
                // The view's retry action re-runs initializePlayer, which re-prepares the current
                // URL on the existing player.
                playerView.setPlaybackPreparer(new PlaybackPreparer(){
                    @Override
                    public void preparePlayback() {
                        ExerciseFagment.this.initializePlayer();
                    }
                });
            }

            mediaSource = buildMediaSource(Uri.parse(currentVideoUrl));

            playVideo();
        }
    }

    /**
     * Seeks before preparing so a saved position is honoured. For example, after rotation
     * startWindow is 0 and startPosition is 42000, so playback resumes at 42 s. When no window is
     * set, prepare is asked to reset to the default position instead.
     */
    private void playVideo() {
        Log.d(TAG, "initializePlayer : playVideo : currentVideoUrl : "+currentVideoUrl);

        boolean haveStartPosition = startWindow != C.INDEX_UNSET;
        Log.d("TAG", "initializePlayer: "+startWindow+" "+ startPosition +" "+ haveStartPosition);
        if (haveStartPosition) {
            player.seekTo(startWindow, startPosition);
        }

        Log.d("TAG", "initializePlayer: , "+player.getContentDuration()+", "+player.getBufferedPosition());

        // Prepare the Player to play the MediaSource
        player.prepare(mediaSource, !haveStartPosition, false);
    }

    /**
     * Every URL is treated as an HLS playlist and fetched through dataSourceFactory.
     */
    private MediaSource buildMediaSource(Uri uri) {

        return new HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri);
    }

    /**
     * Captures track parameters and the resume position before freeing the player, then nulls all
     * player objects so the next initializePlayer builds a fresh set.
     */
    private void releasePlayer() {
        if (player != null ) {
            updateTrackSelectorParameters();
            updateStartPosition();
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
    }
    private void updateTrackSelectorParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    /**
     * Has no effect once the player is gone, so callers must run it before release; the position
     * is clamped at zero.
     */
    private void updateStartPosition() {
        if (player != null) {
            startAutoPlay = player.getPlayWhenReady();
            startWindow = player.getCurrentWindowIndex();
            startPosition = Math.max(0, player.getContentPosition());
        }
    }

    /**
     * Marks "no resume point"; playVideo then skips its seek and the next video starts from the
     * beginning with autoplay.
     */
    private void clearStartPosition() {
        startAutoPlay = true;
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }
    /**
     * DefaultDataSourceFactory serves local schemes itself and delegates http(s) to the factory
     * below.
     */
    public DataSource.Factory buildDataSourceFactory() {
        return new DefaultDataSourceFactory(getActivity(), buildHttpDataSourceFactory());
    }
    /**
     * The user agent is built by Util.getUserAgent from the activity and the given application
     * name.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(getActivity(), "Study App"));
    }

    /**
     * Walks the whole cause chain of a source error, since the BehindLiveWindowException may be
     * wrapped at any depth.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Fetches the chapter's exercises and appends one Exercise per element of the "excercise"
     * array. Each element must carry all nine keys: a missing one throws JSONException and ends
     * the loop. Items already added stay, but the fullscreen and prev/next wiring below is then
     * skipped. The adapter is refreshed in either case.
     */
    private void loadExercise(String chapter_id) {
        String url = "https://api.studyapp.example/app_nativ/app_api.php/exercises/"+chapter_id ;

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!response.equals(null)) {
                            Log.e("Your Array Response", response.toString());
                        } else {
                            Log.e("Your Array Response", "Data Null");
                        }
                        JSONObject jsonObject1 = null;
                        try {
                            jsonObject1 = new JSONObject(response);
                            JSONArray jsonArray = jsonObject1.getJSONArray("excercise");
                            Log.d("array","array");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Log.d("object","object"+jsonObject);
                                Exercise exercise = new Exercise();
                                exercise.setTopicId(jsonObject.getString("topic_id"));
                                exercise.setSubId(jsonObject.getString("sub_id"));
                                exercise.setChapterId(jsonObject.getString("Chapter_id"));
                                exercise.setTopicName(jsonObject.getString("topic_name"));
                                exercise.setVideoUrl(jsonObject.getString("video_url"));
                                exercise.setImgUrl(jsonObject.getString("imgurl"));
                                exercise.setChapterTitle(jsonObject.getString("chapter_title"));
                                exercise.setVideo(jsonObject.getString("video"));
                                exercise.setSubName(jsonObject.getString("sub_name"));

                                Log.d("object","object"+jsonObject);
                                Log.d("json","json"+exercise);


                                exerciseList.add(exercise);

                            }

                            // Runs after the list is filled so the prev/next visibility rules see
                            // the real item count.
                            initFullscreenDialog();
                            initFullscreenButton();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        exerciseAdapter.notifyDataSetChanged();

                        // a restored exercise keeps its place in the list
                        if (currentVideoUrl == null) {
                            // With no restored URL, the index starts at the first item even though
                            // nothing is playing yet.
                            currentVideoPosition = 0;
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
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
        requestQueue.add(stringRequest);

    }
    /**
     * Picks Log.v, Log.d or Log.e from type; any other type logs nothing.
     */
    public void consolelog(String message , String tag  , String type)
    {
        if (type == "v")
            Log.v(tag, message);

        if (type == "d")
            Log.d(tag, message);

        if (type == "e")
            Log.e(tag, message);

    }

    /**
     * A list tap records history while the old video's position is still available. It then
     * discards the player together with its resume state, so the new item starts from zero with
     * autoplay. The buttons are refreshed for the new index before a new player is built.
     */
    @Override
    public void onClick(View view, int position) {
        this.position = position;
        currentVideoUrl = exerciseList.get(position).getVideoUrl();
        currentVideoPosition=position;
        String topic_id = exerciseList.get(position).topicId;
        recordHistory(topic_id);
        releaseAndClearPlayer();
        initNextandPreviousButton();
        initializePlayer();
    }
    /**
     * Same switch as a list tap but without a history record.
     */
    private void playVideo(int position){
        this.position = position;
        currentVideoUrl = exerciseList.get(position).getVideoUrl();
        currentVideoPosition=position;
        releaseAndClearPlayer();
        initializePlayer();
    }

    /**
     * stop keeps the player instance, so onPlayFragment can prepare it again without rebuilding.
     */
    @Override
    public void onPauseFragment() {
        Log.i(TAG, "onPauseFragment outside");
        if (player != null){
            Log.i(TAG, "onPauseFragment inside");
            player.stop();
        }
        isTabActive = false;
    }

    /**
     * Unlike releasePlayer, this resets the resume point instead of saving it; with no player, the
     * start position is left as it is.
     */
    private void releaseAndClearPlayer() {
        if (player != null ) {
            updateTrackSelectorParameters();
            clearStartPosition();
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
        Log.d("TAG", "releaseAndClearPlayer");
    }

    @Override
    public void onPlayFragment() {
        Log.i(TAG, "onPlayFragment outside");
        // Defaults to the first item when nothing has been chosen yet; with an empty list and no
        // URL, initializePlayer below does nothing.
        if (currentVideoUrl == null || currentVideoUrl.length() <= 0){
            if (exerciseList != null && exerciseList.size() > 0){
                currentVideoUrl = exerciseList.get(0).getVideoUrl();
                currentVideoPosition = 0;
            }
        }

        isTabActive = true;
        initializePlayer();
    }

    /**
     * Handles the exo_next and exo_prev ids. At either end of the list it only adjusts visibility;
     * otherwise it plays the neighbouring item through playVideo(int), which sends no history
     * record and resets the resume position.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exo_next:
                exo_prev.setVisibility(View.VISIBLE);
                if (currentVideoPosition == exerciseList.size()- 1){
                    exo_next.setVisibility(View.INVISIBLE);
                    break;
                }

             else {
                exo_next.setVisibility(View.VISIBLE);
                int position = currentVideoPosition + 1;
                playVideo(position);

                break;
            }

            case R.id.exo_prev:
                exo_next.setVisibility(View.VISIBLE);
                if (currentVideoPosition == 0){
                    exo_prev.setVisibility(View.INVISIBLE);
                    break;
                }

               else {
                exo_prev.setVisibility(View.VISIBLE);
                int position = currentVideoPosition - 1;
                playVideo(position);
                break;
            }
        }
    }
}
