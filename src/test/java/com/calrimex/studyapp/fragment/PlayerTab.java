/*
 * The shared base of the Lessons and Exercises tab tests. Its @Before logs in, opens chapter
 * 2011's video screen with three exercises and three tests, waits for this tab's list, selects the
 * tab and waits for its player. The helpers read the tab's fragment through the video field on
 * every call, so a subclass that recreates the activity only needs to reassign video. The speed
 * dialog and fullscreen tests here run once for each subclass.
 */
package com.calrimex.studyapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import studyportal.PortalServer;

/**
 * The Lessons or Exercises tab of chapter 2011 (Real Numbers), chosen as a user chooses it, and
 * the jobs both tabs' players share: the speed dialog and the fullscreen dialog.
 */
abstract class PlayerTab {

    /**
     * This is the tab index; the tab's fragment is found under the tag "f" plus it.
     */
    private final int tab;
    /**
     * This is the number of rows the list must reach before the tab counts as loaded. names() and
     * ticks() also walk this many rows.
     */
    private final int topics;
    /**
     * This is the id of the layout that holds the PlayerView when it is not in the fullscreen
     * dialog.
     */
    private final int frame;
    /**
     * history() counts only requests to this host, so each subclass sees only its own tab's
     * records.
     */
    private final String host;
    PortalServer portal;
    Activity home;
    FragmentActivity video;

    PlayerTab(int tab, int topics, int frame, String host) {
        this.tab = tab;
        this.topics = topics;
        this.frame = frame;
        this.host = host;
    }

    @Before
    public void openTheTab() {
        portal = AppHarness.portal();
        AppHarness.startFirebase();
        home = AppHarness.logIn(portal, "9876543210");
        video = VideoViewActivityTest.open(home, "3", "3");
        // This tab's fragment view and its full list are awaited before the tab is selected, so
        // the selection happens on a loaded list.
        AppHarness.idleUntil("the list",
                () -> view() != null && rows().getAdapter().getItemCount() == topics);
        ((TabLayout) video.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        AppHarness.idleUntil("the player", () -> player() != null);
    }

    /**
     * This returns null until the fragment exists and its view is inflated, so polls can call it
     * safely. rows() and player() do not check for null.
     */
    View view() {
        Fragment f = video.getSupportFragmentManager().findFragmentByTag("f" + tab);
        return f == null ? null : f.getView();
    }

    RecyclerView rows() {
        return view().findViewById(R.id.lessonRecycler);
    }

    Player player() {
        return ((PlayerView) view().findViewById(R.id.player_view)).getPlayer();
    }

    String playing() {
        // This is the URI of the current media item, which the tests compare with the expected
        // playlist URLs.
        return player().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** What this tab sent to insertUserHistory: mobile/topic/token/m:s. */
    List<String> history() {
        // 19 is the length of "/insertUserHistory/". What is kept is the path after it, for
        // example "9876543210/5001/token/0:0".
        return portal.requests().stream()
                .filter(r -> r.startsWith("GET " + host + " ") && r.contains("/insertUserHistory/"))
                .map(r -> r.substring(r.indexOf("/insertUserHistory/") + 19)).collect(Collectors.toList());
    }

    /** The record of a topic among those sent from that index on: a step's two records race. */
    String record(int from, String topic) {
        // The records of one step can arrive in either order, so this searches by topic prefix
        // from index from onward. It returns null when none matches.
        List<String> sent = history();
        return sent.subList(from, sent.size()).stream().filter(h -> h.startsWith("9876543210/" + topic + "/"))
                .findFirst().orElse(null);
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < topics; i++) {
            // row(i) throws if position i has no laid-out holder, so this relies on every row
            // fitting on the configured screen.
            names.add(((TextView) row(i).findViewById(R.id.txtTopicName)).getText().toString());
        }
        return names;
    }

    /** The rows showing the tick. */
    List<Integer> ticks() {
        // This waits until no layout is pending, so the tick views reflect the latest selection
        // before they are read.
        AppHarness.idleUntil("the list laid out", () -> !rows().isLayoutRequested());
        List<Integer> ticked = new ArrayList<>();
        for (int i = 0; i < topics; i++) {
            // isShown is false if the tick or any of its parents is hidden, so only a visible tick
            // counts.
            if (row(i).findViewById(R.id.green_circle).isShown()) {
                ticked.add(i);
            }
        }
        return ticked;
    }

    View row(int position) {
        return rows().findViewHolderForAdapterPosition(position).itemView;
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
        // "normal" is at index 2, and it is checked on a fresh player.
        assertEquals(Arrays.asList("0.25x", "0.5x", "normal", "1.25x", "1.5x", "1.75x", "2x"), speeds);
        assertEquals(2, list.getCheckedItemPosition());
        // Item 4 is "1.5x". The choice sets the player's speed to 1.5 and closes the dialog, and
        // reopening the dialog checks index 4.
        shadowOf(dialog).clickOnItem(4);
        assertEquals(1.5f, player().getPlaybackParameters().speed, 0f);
        assertFalse(dialog.isShowing());

        view().findViewById(R.id.exo_speed_button).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, dialog.getListView().getCheckedItemPosition());
    }

    @Test
    public void theFullscreenButtonMovesThePlayerIntoItsDialogAndBack() {
        View playerView = view().findViewById(R.id.player_view);
        View button = view().findViewById(R.id.exo_fullscreen_button);
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The PlayerView's root is now the dialog's decor view, so the same view was moved into
        // the dialog window.
        assertSame(dialog.getWindow().getDecorView(), playerView.getRootView());
        button.performClick();
        assertFalse(dialog.isShowing());
        // The second press closes the dialog and puts the PlayerView back under this tab's frame.
        assertSame(view().findViewById(frame), playerView.getParent());
    }
}
