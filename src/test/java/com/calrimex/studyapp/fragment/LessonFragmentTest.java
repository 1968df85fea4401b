package com.calrimex.studyapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calrimex.studyapp.AppHarness;
import com.calrimex.studyapp.R;
import com.calrimex.studyapp.activity.VideoViewActivityTest;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import studyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LessonFragmentTest {

    private PortalServer portal;
    private FragmentActivity video;

    @Before
    public void setUp() {
        portal = AppHarness.portal();
        AppHarness.startFirebase();
        video = VideoViewActivityTest.open(AppHarness.logIn(portal, "9876543210"), "3", "3");
        AppHarness.idleUntil("the lessons", () -> view() != null && rows().getChildCount() == 3
                && player() != null);
    }

    private View view() {
        Fragment f = video.getSupportFragmentManager().findFragmentByTag("f0");
        return f == null ? null : f.getView();
    }

    private RecyclerView rows() {
        return view().findViewById(R.id.lessonRecycler);
    }

    private Player player() {
        return ((PlayerView) view().findViewById(R.id.player_view)).getPlayer();
    }

    private List<String> history() {
        return portal.requests().stream().filter(r -> r.contains("/insertUserHistory/"))
                .map(r -> r.substring(r.indexOf("/insertUserHistory/") + 19)).collect(Collectors.toList());
    }

    private List<Integer> ticks() {
        AppHarness.idleUntil("the list laid out", () -> !rows().isLayoutRequested());
        List<Integer> ticked = new ArrayList<>();
        for (int i = 0; i < rows().getAdapter().getItemCount(); i++) {
            if (rows().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.green_circle).isShown()) {
                ticked.add(i);
            }
        }
        return ticked;
    }

    private String playing() {
        return player().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private static final String FIRST = "https://api.example/videos/euclid-division-lemma.m3u8";
    private static final String SECOND = "https://api.example/videos/fundamental-theorem.m3u8";

    @Test
    public void theFirstLessonIsTickedPreparedAndRecordedOnce() {
        assertEquals(Arrays.asList(0), ticks());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View row = rows().findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(R.id.txtTopicName)).getText().toString());
        }
        assertEquals(Arrays.asList("Euclid's Division Lemma", "Fundamental Theorem of Arithmetic",
                "Irrational Numbers"), names);
        assertEquals(FIRST, playing());
        AppHarness.idleUntil("the playlist request", () -> portal.requests().contains(
                "GET api.example /videos/euclid-division-lemma.m3u8"));
        AppHarness.idleUntil("the history", () -> !history().isEmpty());
        assertEquals(1, history().size());
        assertTrue(history().get(0), history().get(0).matches("9876543210/5001/[A-Za-z0-9]{8}/0:0"));
    }

    @Test
    public void aTapMovesTheTickAndSendsThePreviousTopicUnderItsTokenAndTheNewOneUnderANewToken() {
        AppHarness.idleUntil("the history", () -> history().size() == 1);
        String first = history().get(0).split("/")[2];
        player().seekTo(125_000); // the user drags the time bar to 2:05
        rows().findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHarness.idleUntil("two more history records", () -> history().size() == 3);
        assertEquals("9876543210/5001/" + first + "/2:5", history().get(1));
        String[] second = history().get(2).split("/");
        assertEquals("5002", second[1]);
        assertTrue(second[2].matches("[A-Za-z0-9]{8}") && !second[2].equals(first));
        assertEquals(Arrays.asList(1), ticks());
        assertEquals(SECOND, playing());
    }

    @Test
    public void nextAndPreviousWalkTheListAndHideAtItsEnds() {
        View prev = view().findViewById(R.id.prevvid);
        View next = view().findViewById(R.id.nexvid);
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(Arrays.asList(1), ticks());
        assertEquals(SECOND, playing());
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(Arrays.asList(2), ticks());
        assertEquals("https://api.example/videos/irrational-numbers.m3u8", playing());
        assertEquals(View.INVISIBLE, next.getVisibility());
        AppHarness.idleUntil("the history of both steps", () -> history().size() == 5);
        assertTrue(history().get(4), history().get(4).startsWith("9876543210/5003/"));
        prev.performClick();
        prev.performClick();
        assertEquals(Arrays.asList(0), ticks());
        assertEquals(FIRST, playing());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void theSpeedDialogOffersTheSevenSpeedsWithTheCurrentOneCheckedAndSetsTheChosenOne() {
        view().findViewById(R.id.exo_speed_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        List<String> speeds = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            speeds.add(list.getAdapter().getItem(i).toString());
        }
        assertEquals(Arrays.asList("0.25x", "0.5x", "normal", "1.25x", "1.5x", "1.75x", "2x"), speeds);
        assertEquals(2, list.getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(4);
        assertEquals(1.5f, player().getPlaybackParameters().speed, 0f);
        assertFalse(dialog.isShowing());

        view().findViewById(R.id.exo_speed_button).performClick();
        assertEquals(4, ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().getCheckedItemPosition());
    }

    @Test
    public void theFullscreenButtonMovesThePlayerIntoItsDialogAndBack() {
        View playerView = view().findViewById(R.id.player_view);
        View button = view().findViewById(R.id.exo_fullscreen_button);
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertSame(dialog.getWindow().getDecorView(), playerView.getRootView());
        button.performClick();
        assertFalse(dialog.isShowing());
        assertSame(view().findViewById(R.id.main_media_frame_lesson), playerView.getParent());
    }
}
