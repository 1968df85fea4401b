/*
 * Plays a chapter's lessons as HLS video in an ExoPlayer view, lists them in a RecyclerView and
 * reports viewing progress to a remote API with Volley. onCreateView builds the list and asks the
 * host VideoViewActivity for the chapter id, and loadLesson fetches the topics, fills lessonList,
 * wires the fullscreen and next/previous controls and starts the first lesson. A list tap, a
 * next/previous press or the end of a video each set currentVideoUrl and currentVideoPosition,
 * call recordHistory, then initializePlayer. The player is created and released by lifecycle
 * callbacks chosen by SDK level, and its resume point and track parameters survive release and
 * rotation through fields written in onSaveInstanceState.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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
import com.google.android.exoplayer2.offline.DownloadHelper;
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
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.activity.VideoViewActivity;
import com.calrimex.studyapp.adapter.LessonAdapter;
import com.calrimex.studyapp.dataset.Lesson;
import com.calrimex.studyapp.util.RecycleItemClickListener;
import com.calrimex.studyapp.util.SessionManagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for lesson rows through onClick(View, int) and as a plain
 * View.OnClickListener; its fields hold the playback, list and history state that all handlers
 * share.
 */
public class LessonFragment extends Fragment implements RecycleItemClickListener, View.OnClickListener {
    /**
     * Character set for random tokens, which generateString draws from.
     */
    private static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Token of the history record that is currently open; null until recordHistory first runs for
     * this view, and always paired with curtId.
     */
    private String curRanStr;
    /**
     * Topic id that curRanStr was issued for, resent when the next lesson closes that record.
     */
    private String curtId;
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreateView after recreation.
     */
    private static final String KEY_CURRENT_VIDEO_URL = "current_video_url";
    private static final String KEY_CURRENT_VIDEO_POSITION = "current_video_position";
    private static final String KEY_AUTO_PLAY = "auto_play";
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";

    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    /**
     * Argument key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static String TAG = "LessonFragment";

    private RandomString prvRanStr;
    private Dialog mFullScreenDialog;
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";
    private boolean isPlayerFullScreen = false;
    private int position = 0;

    private View rootView;
    /**
     * HLS address of the lesson being played; initializePlayer does nothing while this is null or
     * empty.
     */
    private String currentVideoUrl;
    /**
     * Index into lessonList of the current lesson; the next/previous buttons and their visibility
     * rules are driven by it.
     */
    private int currentVideoPosition;
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    /**
     * Resume point for the next prepare: startWindow equal to C.INDEX_UNSET means start from the
     * default position, otherwise playVideo seeks to startWindow and startPosition in
     * milliseconds.
     */
    private boolean startAutoPlay;
    private int startWindow;
    private long startPosition;
    private DefaultTrackSelector trackSelector;
    /**
     * Track selection settings copied out of trackSelector before each release and applied to the
     * new selector, so quality choices survive player recreation.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private PlayerView playerView;
    private DataSource.Factory dataSourceFactory;
    private DownloadHelper myDownloadHelper;
    private SessionManagement sessionManagement;
    private LessonAdapter lessonAdapter;
    private TrackGroupArray lastSeenTrackGroupArray;
    private Button exo_next;
    private Button exo_prev;
    /**
     * Passed to setAudioAttributes as the handle-audio-focus flag.
     */
    private boolean controlAudio = true;
    private List<Lesson> lessonList;
    private ImageView exo_fullscreen_icon;
    /**
     * True while playerView is hosted in mFullScreenDialog instead of the fragment layout.
     */
    private boolean mExoPlayerFullscreen = false;
    private boolean fullscreen = false;
    /**
     * Cleared by onPauseFragment and set by onPlayFragment; loadLesson starts playback only while
     * it is true.
     */
    private boolean isTabActive = true;
    private FrameLayout mFullScreenButton;
    private ImageView mFullScreenIcon;
    /**
     * Created per view in onCreateView and stopped in onDestroyView, so a recreated view gets a
     * new queue.
     */
    private RequestQueue requestQueue;
    public LessonFragment() {
    }

    /**
     * Creates the fragment with its section number in the argument bundle, which survives fragment
     * recreation.
     */
    public static LessonFragment newInstance(int sectionNumber) {
        LessonFragment fragment = new LessonFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Built first because buildMediaSource, reached from initializePlayer, needs it for every
        // lesson.
        dataSourceFactory = buildDataSourceFactory();
        // FLAG_SECURE marks the activity window as secure, so its content is kept out of
        // screenshots and non-secure displays.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        rootView = inflater.inflate(R.layout.fragment_lesson, container, false);
        playerView = rootView.findViewById(R.id.player_view);
        exo_prev = rootView.findViewById(R.id.prevvid);
        exo_next = rootView.findViewById(R.id.nexvid);



        // A new view starts a new chain of history records, so the first recordHistory call opens
        // a fresh token.
        curRanStr=null;
        lessonList = new ArrayList<>();
        RecyclerView lessonRecycler = rootView.findViewById(R.id.lessonRecycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lessonRecycler.setLayoutManager(linearLayoutManager);
        lessonAdapter = new LessonAdapter(lessonList, this);

        lessonRecycler.setAdapter(lessonAdapter);
        // Row taps come back to onClick(View, int) of this fragment.
        lessonAdapter.setClickListener(this);
        // The queue must exist before loadLesson enqueues its request on the next line.
        requestQueue = Volley.newRequestQueue(getActivity());
        // The host must be a VideoViewActivity or the cast throws; with no activity attached, no
        // lessons are requested.
        VideoViewActivity videoViewActivity = (VideoViewActivity) getActivity();
        if (videoViewActivity != null) {
            String chapterID = videoViewActivity.getChapterID();
            loadLesson(chapterID);
        }

        // Volley delivers responses on the main thread after this method returns, so
        // sessionManagement is set before loadLesson's response handler or sendHistorytodb uses
        // it.
        sessionManagement = new SessionManagement(getActivity());
        // Restore state after rotation
        if (savedInstanceState != null) {
            currentVideoUrl = savedInstanceState.getString(KEY_CURRENT_VIDEO_URL);
            currentVideoPosition = savedInstanceState.getInt(KEY_CURRENT_VIDEO_POSITION);
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
            startAutoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY);
            startWindow = savedInstanceState.getInt(KEY_WINDOW);
            startPosition = savedInstanceState.getLong(KEY_POSITION);
            isPlayerFullScreen = savedInstanceState.getBoolean(STATE_PLAYER_FULLSCREEN);

        } else {
            // On a first start, playback begins automatically from the default position with
            // default track settings.
            startAutoPlay = true;
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(getActivity()).build();
            clearStartPosition();
        }

        // Keeps the screen on while this fragment's activity is shown, so the display does not
        // sleep during a video.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setSpeed(rootView);
        return rootView;
    }
    /**
     * Wires the speed button inside the inflated layout to the speed dialog.
     */
    private void setSpeed(View view)
    {
        FrameLayout speedButton = view.findViewById(R.id.exo_speed_button);
        speedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpeedSelectionDialog();
            }
        });
    }
    /**
     * The player must be non-null when the dialog opens, since the current speed is read from it;
     * for example a speed of 1.5 matches index 4, so "1.5x" is pre-checked.
     */
    private void showSpeedSelectionDialog() {
        final float[] speeds = {0.25f, 0.5f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f};
        final String[] speedStrings = {"0.25x", "0.5x", "normal","1.25x", "1.5x", "1.75x", "2x"};

        // Stays 2 ("normal") when the current speed matches none of the listed values exactly.
        int currentSpeedIndex = 2;
        for (int i = 0; i < speeds.length; i++) {
            if (speeds[i] == player.getPlaybackParameters().speed) {
                currentSpeedIndex = i;
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Select Speed");
        builder.setSingleChoiceItems(speedStrings, currentSpeedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes speeds and speedStrings in parallel, so label and value stay
                // aligned only while both arrays keep the same order and length.
                float selectedSpeed = speeds[which];
                setPlayerSpeed(selectedSpeed);
                dialog.dismiss();
            }
        });

        builder.show();
    }
    private void setPlayerSpeed(float speed) {
        PlaybackParameters param = new PlaybackParameters(speed);
        player.setPlaybackParameters(param);
    }
    /**
     * Above API 23 the player is created in onStart and released in onStop, so it keeps playing
     * while visible in multi-window; at or below API 23 onResume and onPause do this instead.
     */
    @Override
    public void onStart() {
        super.onStart();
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
        // Stopping the queue ends its dispatchers, so nothing queued later on it is sent;
        // onCreateView builds a new queue for a new view.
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

        // The fullscreen dialog and button are otherwise wired only after the lesson list loads,
        // so they are set up here when the player view had to be looked up again.
        if (playerView == null) {

            playerView = rootView.findViewById(R.id.player_view);
            initFullscreenDialog();
            initFullscreenButton();
        }

        // Above API 23 this only runs when onStart left the player null, for example because
        // currentVideoUrl was still empty then.
        if (Util.SDK_INT <= 23 || player == null) {
            if (!mExoPlayerFullscreen) {
                initializePlayer();
            }
            if (playerView != null) {
                playerView.onResume();
            }
        }
        // While the fullscreen flag is set, the player view is moved back into the dialog and the
        // dialog is shown again; the view is detached from its parent first because a view can
        // have only one parent.
        if (mExoPlayerFullscreen) {

            ((ViewGroup) playerView.getParent()).removeView(playerView);
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_fullscreen_skrink));
            mFullScreenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            mFullScreenDialog.show();
        }
        consolelog(" on res","fusc","i");

        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // At or below API 23 the player is released here, saving its resume point first through
        // releasePlayer.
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
        // Above API 23 release happens here, matching creation in onStart.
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
     * Copies the live player's track settings and resume point into fields before writing them;
     * with no player, the values saved at the last release are written as they are.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        updateTrackSelectorParameters();
        updateStartPosition();
        outState.putString(KEY_CURRENT_VIDEO_URL, currentVideoUrl);
        outState.putInt(KEY_CURRENT_VIDEO_POSITION, currentVideoPosition);
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters);
        outState.putBoolean(KEY_AUTO_PLAY, startAutoPlay);
        outState.putInt(KEY_WINDOW, startWindow);
        outState.putLong(KEY_POSITION, startPosition);
        outState.putBoolean(STATE_PLAYER_FULLSCREEN, isPlayerFullScreen);
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
    }

    /**
     * Creates the player only when none exists, but every call with a non-empty address rebuilds
     * the media source and prepares it, so calling this with a live player reloads the current
     * lesson.
     */
    private void initializePlayer() {
        Log.d(TAG, "initializePlayer");

        if (currentVideoUrl != null && currentVideoUrl.length() != 0) {
            if (player == null) {
                consolelog("player null","onclick","v");
                Log.d(TAG, "initializePlayer : inside init player");
                AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
                trackSelector = new DefaultTrackSelector(getActivity(), trackSelectionFactory);
                // Applies the settings kept from the previous player or restored from the bundle.
                trackSelector.setParameters(trackSelectorParameters);
                lastSeenTrackGroupArray = null;
                SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(getActivity());
                builder.setTrackSelector(trackSelector);
                player = builder.build();
                player.addListener(new PlayerEventListener());
                final AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MOVIE).build();
                // With controlAudio true the player requests and gives up audio focus itself.
                player.setAudioAttributes(audioAttributes, controlAudio);
                // Autoplay follows startAutoPlay, which clearStartPosition resets to true and
                // updateStartPosition copies from the player.
                player.setPlayWhenReady(startAutoPlay);
                playerView.setPlayer(player);
                // The player view calls this preparer when the user retries after an error, which
                // reruns the whole set-up.
                playerView.setPlaybackPreparer(new PlaybackPreparer() {
                    @Override
                    public void preparePlayback() {
                        initializePlayer();
                    }
                });
            }
            consolelog("cvu null","onclick"+currentVideoUrl,"v");
            mediaSource = buildMediaSource(Uri.parse(currentVideoUrl));
            playVideo();
        }
        else {
            consolelog("cvu null","onclick","v");
        }
    }

    /**
     * Requires player and mediaSource to be set. With a saved point, for example window 0 at 42000
     * ms after rotation, it seeks there and prepares without resetting the position; after
     * clearStartPosition the window is C.INDEX_UNSET, so prepare starts from the default position.
     */
    private void playVideo() {
        Log.d(TAG, "initializePlayer : playVideo : currentVideoUrl : " + currentVideoUrl);
        consolelog("onclick play"+position,"onclick","v");
        boolean haveStartPosition = startWindow != C.INDEX_UNSET;
        Log.d("TAG", "initializePlayer: " + startWindow + " " + startPosition + " " + haveStartPosition);
        if (haveStartPosition) {
            player.seekTo(startWindow, startPosition);
        }
        Log.d("TAG", "initializePlayer: , " + player.getContentDuration() + ", " + player.getBufferedPosition());
        player.prepare(mediaSource, !haveStartPosition, false);
    }

    /**
     * Every lesson address is treated as an HLS playlist, loaded through dataSourceFactory.
     */
    private MediaSource buildMediaSource(Uri uri) {

        return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

    }

    /**
     * Saves the track settings and resume point before releasing, so the next initializePlayer
     * continues the same lesson where it stopped.
     */
    private void releasePlayer() {

        if (player != null) {
            updateTrackSelectorParameters();
            updateStartPosition();
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
        Log.d("TAG", "releasePlayer");
    }

    /**
     * Keeps the track settings but clears the resume point, so the next lesson starts from its
     * beginning with autoplay on.
     */
    private void releaseAndClearPlayer() {

        if (player != null) {
            updateTrackSelectorParameters();
            clearStartPosition();
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
        Log.d("TAG", "releaseAndClearPlayer");
    }

    private void updateTrackSelectorParameters() {

        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
        Log.d("TAG", "updateTrack");
    }

    /**
     * Math.max keeps the stored position from going below 0.
     */
    private void updateStartPosition() {
        if (player != null) {
            startAutoPlay = player.getPlayWhenReady();
            startWindow = player.getCurrentWindowIndex();
            startPosition = Math.max(0, player.getContentPosition());
        }
        Log.d("TAG", "updateStart");
    }

    /**
     * Resets to autoplay from the default position, which playVideo detects by C.INDEX_UNSET.
     */
    private void clearStartPosition() {
        startAutoPlay = true;
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    /**
     * Builds a new dialog only when not in fullscreen, so the dialog that currently holds the
     * player view is never replaced; its back handler leaves fullscreen first and then lets the
     * default back action dismiss the dialog.
     */
    private void initFullscreenDialog() {
        if(!mExoPlayerFullscreen) {

            mFullScreenDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                public void onBackPressed() {
                    if (mExoPlayerFullscreen)
                        closeFullscreenDialog();
                    super.onBackPressed();
                }
            };
        }
    }

    /**
     * Needs mFullScreenDialog and mFullScreenIcon from initFullscreenDialog and
     * initFullscreenButton. Hides the system bars, forces landscape and moves the player view into
     * the dialog, removing it from its old parent first because a view can have only one parent.
     */
    private void openFullscreenDialog() {

        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_fullscreen_skrink));
        mFullScreenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        mExoPlayerFullscreen = true;
        mFullScreenDialog.show();
    }

    /**
     * Restores the system bars and portrait, then returns the player view to
     * main_media_frame_lesson at full width and 250 dp high; the dp value is scaled by screen
     * density, so a density of 2.0 gives 500 px. The cast requires the view's layout params to be
     * FrameLayout.LayoutParams.
     */
    private void closeFullscreenDialog() {

        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerView.getLayoutParams();
        params.width  = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = (int) ( 250 * getActivity().getResources().getDisplayMetrics().density);
        playerView.setLayoutParams(params);
        showToolbarAndClearFullScreen();
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        ((FrameLayout) getActivity().findViewById(R.id.main_media_frame_lesson)).addView(playerView);
        mExoPlayerFullscreen = false;
        mFullScreenDialog.dismiss();
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_fullscreen_expand));
    }

    private void initFullscreenButton() {

        // The fullscreen icon and button live inside the player's controller view, so they are
        // looked up there rather than in rootView.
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

        // The next/previous buttons are wired here too, so every path that sets up fullscreen also
        // refreshes their visibility and listeners.
        initNextandPreviousButton();
    }

    /**
     * Stops quietly when a button or the list is missing. Visibility example with three lessons:
     * at index 0 previous is hidden and next shown, at index 1 both are shown, at index 2 next is
     * hidden and previous shown; with a single lesson both are hidden.
     */
    private void initNextandPreviousButton() {
        if(exo_prev==null)
        {
            consolelog("prev null","onclick","v");
            return;
        }
        if(exo_next==null)
        {
            consolelog("next nul","onclick","v");
            return;
        }
        if(lessonList==null)
        {
            consolelog("ll null","onclick","v");
            return;
        }
        if(currentVideoPosition == 0)
        {
            exo_prev.setVisibility(View.INVISIBLE);
            exo_next.setVisibility(View.VISIBLE);
        }
        else
        {
            exo_prev.setVisibility(View.VISIBLE);
        }
        if(currentVideoPosition < (lessonList.size() - 1))
        {
            exo_next.setVisibility(View.VISIBLE);
        }
        if(currentVideoPosition == (lessonList.size() - 1))
        {
            exo_next.setVisibility(View.INVISIBLE);
            exo_prev.setVisibility(lessonList.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            consolelog("cvp max","onclick","v");

        }

        //next btn
        exo_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consolelog("onclick exo_next"+currentVideoPosition,"onclick","v");
                if(currentVideoPosition < (lessonList.size() - 1))
                {
                    consolelog("onclick exo_next 1"+currentVideoPosition,"onclick","v");
                    currentVideoPosition++;
                    currentVideoUrl = lessonList.get(currentVideoPosition).getVideoUrl();
                    String topicId = lessonList.get(currentVideoPosition).topicId;

                    recordHistory(topicId);
                    clearStartPosition();
                    initializePlayer();

                    lessonAdapter.setTickVisoble(currentVideoPosition);
                    exo_prev.setVisibility(View.VISIBLE);
                }
                if(currentVideoPosition > 0)
                {
                    exo_prev.setVisibility(View.VISIBLE);
                }
                if(currentVideoPosition == (lessonList.size() - 1))
                {
                    exo_next.setVisibility(View.INVISIBLE);
                }
            }});

        // Steps back one lesson when not at the first, in the same order as next so the left
        // lesson's position is recorded first.
        exo_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consolelog("onclick exo_prev"+position,"onclick","v");
                if(currentVideoPosition > 0)
                {
                    currentVideoPosition--;
                    currentVideoUrl = lessonList.get(currentVideoPosition).getVideoUrl();
                    String topicId = lessonList.get(currentVideoPosition).topicId;

                    recordHistory(topicId);
                    clearStartPosition();
                    initializePlayer();

                    lessonAdapter.setTickVisoble(currentVideoPosition);
                }
                if(currentVideoPosition < 1)
                {
                    exo_prev.setVisibility(View.INVISIBLE);
                }
                if(currentVideoPosition < (lessonList.size() - 1))
                {
                    exo_next.setVisibility(View.VISIBLE);
                }
            }});
    }


    /**
     * Each character is drawn independently and uniformly from the 62 characters of ALPHABET, so a
     * length of 8 gives 62^8 possible tokens; a length of 0 gives an empty string.
     */
    public String generateString(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            int randomIndex = random.nextInt(ALPHABET.length());
            char randomChar = ALPHABET.charAt(randomIndex);
            sb.append(randomChar);
        }

        return sb.toString();
    }
    /**
     * The first call opens a record for the topic with a new token. Later calls first resend the
     * previous topic with its old token, carrying the current player position, then open the new
     * topic with a fresh token; for lessons A then B this sends (A, t1), then (A, t1) and (B, t2).
     * The fields are updated even when sendHistorytodb sent nothing because the player was null.
     */
    private void recordHistory(String topicId) {
        String  randomString = generateString(8);
        if(curRanStr == null)
        {
            randomString = generateString(8);

            curtId = topicId;
            curRanStr = randomString;

            sendHistorytodb(topicId,randomString);
        }
        else
        {
            sendHistorytodb(curtId,curRanStr);
            String newRandomString = generateString(8);
            sendHistorytodb(topicId,newRandomString);
            curRanStr = newRandomString;
            curtId = topicId;
        }

    }
    /**
     * Sends nothing when the player is null. Otherwise issues a GET whose path carries the user's
     * mobile number from the session, the topic id, the token and the player's position as minutes
     * and seconds; startp is only logged.
     */
    private void sendHistorytodb(String topic,String rstr) {
        if (player != null) {
            long startp = Math.max(0, player.getContentPosition());
            long positionMs = Math.max(0, player.getCurrentPosition());
            long ldur = player.getDuration();
            // mins is whole minutes and secs the seconds within the minute. For example,
            // 60000 ms gives "1:0" and 125000 ms gives "2:5".
            String mins=String.valueOf(TimeUnit.MILLISECONDS.toMinutes(positionMs));
            long secondsb= TimeUnit.MILLISECONDS.toSeconds(positionMs) % 60;
            if(secondsb==60)
            {
                secondsb =0;
            }
            String secs=String.valueOf(secondsb);
            String timestamp=mins+":"+secs;
            String mobile = sessionManagement.getUserDetails().get("mobile");
            Log.v("ranstr",rstr+" & topic = "+topic+ "  sp = "+startp+"  seconds  "+secs+"  minutes  "+timestamp);


            String URL = "https://api.example/app_nativ/app_api.php/insertUserHistory/"+mobile+"/"+topic+"/"+rstr+"/"+timestamp;

            //Creating a string request
            StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The response is only logged and parsed for a "topics" array; the parse
                    // result is not used, and a JSONException is printed and ignored.
                    if (!response.equals(null)) {
                        Log.i("Yrresp", response.toString());
                    } else {
                        Log.i("Yrresp", "Data Null");
                    }
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONArray array = json.getJSONArray("topics");
                        Log.d("array", "array");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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

            // The request runs asynchronously; a failure is only printed by the error listener.
            requestQueue.add(stringRequest);
        }
    }


    /**
     * Clears FLAG_FULLSCREEN on the host activity's window; the cast requires a VideoViewActivity
     * host.
     */
    private void showToolbarAndClearFullScreen(){
        VideoViewActivity viewActivity = (VideoViewActivity) getActivity();
        viewActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }
    private void hideToolbarAndClearFullScreen(){
        VideoViewActivity viewActivity = (VideoViewActivity) getActivity();
        viewActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Wraps the HTTP factory so that http and https addresses go through it, sending a user agent
     * built from "Study App" and the library version.
     */
    public DataSource.Factory buildDataSourceFactory() {
        return new DefaultDataSourceFactory(getActivity(), buildHttpDataSourceFactory());
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(getActivity(), "Study App"));
    }

    /**
     * Only source errors qualify; the cause chain is walked to its end, so a
     * BehindLiveWindowException nested at any depth counts.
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
     * Fetches the topics of a chapter and appends one Lesson per entry, storing each topic id and
     * name in the session as well. Every listed key must be present: a missing key throws
     * JSONException, which ends the loop, keeps the lessons already added, skips the controls and
     * first-lesson steps, and still refreshes the adapter.
     */
    private void loadLesson(String chapterID) {
        String url = "https://api.example/app_nativ/app_api.php/topics/" + chapterID;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.equals(null)) {
                    Log.e("Your Array Response", response.toString());
                } else {
                    Log.e("Your Array Response", "Data Null");
                }
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray array = json.getJSONArray("topics");
                    Log.d("array", "array");
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject object = array.getJSONObject(i);
                        Log.d("object", "object" +object);
                        String topicId = object.getString("topic_id");
                        String topicName = object.getString("topic_name");
                        // session part
                        sessionManagement.createTopicSession(topicId, topicName);

                        HashMap<String, String> topic = new HashMap<>();
                        topic.put("Topic Id", topicId);
                        topic.put("Topic Name", topicName);

                        Lesson lesson = new Lesson();
                        lesson.setTopicId(object.getString("topic_id"));
                        lesson.setSubId(object.getString("sub_id"));
                        lesson.setChapterId(object.getString("Chapter_id"));
                        lesson.setTopicName(object.getString("topic_name"));
                        lesson.setVideoUrl(object.getString("video_url"));
                        lesson.setImgUrl(object.getString("imgurl"));
                        lesson.setChapterTitle(object.getString("chapter_title"));
                        lesson.setVideo(object.getString("video"));
                        lesson.setSubName(object.getString("sub_name"));
                        Log.d("object", "object" +object);
                        Log.d("json", "json" +lesson);

                        lessonList.add(lesson);
                    }
                    // Controls are wired after the list is filled so next/previous visibility uses
                    // the real lesson count.
                    initFullscreenDialog();
                    initFullscreenButton();
                    if (lessonList.size() > 0) {
                        // When the first lesson is already loaded in a live player, for example
                        // after rotation where onStart rebuilt it, playback and its resume point
                        // are kept and only the list is refreshed.
                        if (currentVideoUrl != null && currentVideoUrl.equals(lessonList.get(0).getVideoUrl()) && player != null) {
                            lessonAdapter.notifyDataSetChanged();
                            return;
                        } else {
                            currentVideoUrl = lessonList.get(0).getVideoUrl();
                        }

                        // Otherwise playback restarts at lesson 0 from its beginning.
                        currentVideoPosition = 0;
                        releaseAndClearPlayer();
                        // While the tab is inactive the lesson is selected but not started;
                        // onPlayFragment starts it later.
                        if(isTabActive)
                        {
                            initializePlayer();
                        }
                        String topicId = lessonList.get(0).topicId;

                        // Runs after initializePlayer, so the record is sent only if a player
                        // exists at this point.
                        recordHistory(topicId);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on both success and parse failure, so the rows added so far are always
                // shown.
                lessonAdapter.notifyDataSetChanged();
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

        requestQueue.add(stringRequest);
    }




    /**
     * Logs v under tag from at verbose, debug or error level for type "v", "d" or "e"; any other
     * type logs nothing.
     */
    public void consolelog(String v,String from,String type)
    {
        if(type=="v")
        {
            Log.v(from, v);
        }
        if(type=="d")
        {
            Log.d(from, v);
        }
        if(type=="e")
        {
            Log.e(from, v);
        }

    }
    /**
     * These video callbacks come from an implemented listener type; this fragment ignores all of
     * them.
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
     * Handles a row tap at index pos. The history record is sent before the player is released, so
     * the left lesson's position is still readable; the buttons are then refreshed for the new
     * index and a fresh player starts the tapped lesson from its beginning.
     */
    @Override
    public void onClick(View view, int pos) {
        consolelog("onclick "+pos,"ocp","v");
        position=pos;
        currentVideoUrl = lessonList.get(pos).getVideoUrl();
        recordHistory(lessonList.get(pos).topicId);
        currentVideoPosition = pos;

        releaseAndClearPlayer();
        initNextandPreviousButton();

        initializePlayer();
    }

    /**
     * Falls back to the first lesson when no address is set yet, marks the tab active and starts
     * or reloads playback.
     */
    @Override
    public void onPlayFragment() {
        Log.i(TAG, "onPlayFragment outside");
        if (currentVideoUrl==null || (currentVideoUrl!=null && currentVideoUrl.length()<=0))
        {
            if(lessonList!=null && lessonList.size()>0 )
            {
                this.currentVideoUrl = lessonList.get(0).getVideoUrl();
                this.currentVideoPosition=0;
            }
        }
        isTabActive=true;
        initializePlayer();
    }
    /**
     * Stops playback but keeps the player object; clearing isTabActive keeps a lesson list that
     * arrives later from starting playback.
     */
    @Override
    public void onPauseFragment() {
        Log.i(TAG, "onPauseFragment outside");
        if(player!=null){
            Log.i(TAG, "onPauseFragment inside");
            player.stop();
        }
        isTabActive=false;

    }


    /**
     * Only logs; views dispatch no action here.
     */
    @Override
    public void onClick(View v) {
        consolelog("onclick view"+position,"ocp","v");
        int id = v.getId();
    }

    /**
     * Reacts to player events: advances to the next lesson when one ends and keeps the resume
     * point current on errors.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Remembers the latest track groups whenever they differ by reference from those last
            // seen.
            if (trackGroups != lastSeenTrackGroupArray) {
                lastSeenTrackGroupArray = trackGroups;
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d("TAG", "onPlayerStateChanged: " + playWhenReady + " " + playbackState);
            Log.d("Tag", "PlayerEventListener : onPlayerStateChanged : initializePlayer: total duration " + player.getContentDuration() + ", current duration " + player.getCurrentPosition() + ", streamed duration " + player.getBufferedPosition() + ", connection " + NetworkTypeObserver.getInstance(getContext()).getNetworkType());

            // When a lesson ends, moves to the next one in the list; after the last one nothing
            // happens, for example with three lessons at index 2 the new position 3 is not below
            // the size of 3, so it returns.
            if (playbackState == Player.STATE_ENDED) {
                if(lessonList==null)
                {
                    return;
                }
                position=currentVideoPosition;
                position++;

                if (lessonList.size() <= position) {
                    return;
                }

                currentVideoUrl = lessonList.get(position).getVideoUrl();
                String topicId = lessonList.get(position).topicId;
                currentVideoPosition = position;
                lessonAdapter.setTickVisoble(position);

                // Recorded before initializePlayer() so the finished lesson's record still gets the
                // old player's position.
                recordHistory(topicId);
                // The next lesson starts from its beginning with autoplay, reusing the existing
                // player.
                clearStartPosition();
                initializePlayer();
            }
        }

        /**
         * A BehindLiveWindowException restarts from the default position; any other error saves
         * the current point so a retry through the preparer continues from there.
         */
        @Override
        public void onPlayerError(ExoPlaybackException e) {
            if (isBehindLiveWindow(e)) {
                clearStartPosition();
                initializePlayer();
            } else {
                updateStartPosition();
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            if (player.getPlaybackError() != null) {
                updateStartPosition();
            }
        }

    }
}
