package com.solmetec.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import app.ui.MatchState;

/** Random match and the chat gender with its clover cost, against a second client (Peer). */
@RunWith(Host.Runner.class)
public class MatchTest {
    static MainActivity.MainFragment mainFragment(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainActivity.MainFragment) return (MainActivity.MainFragment) f;
        }
        return null;
    }

    /**
     * Runs the phone for a while of real and of its own time: the main looper's tasks, the answers that arrive,
     * and the frames the screen draws (Robolectric draws none; scrolls and animations move on a frame).
     */
    static void run(Activity activity, long millis) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (!activity.isDestroyed()) decor.draw(canvas);
            Thread.sleep(50);
        }
    }


    /** Swipes to the search page by its swipe tab; the app asks for a match. */
    static MainActivity.MainFragment search(MainActivity activity) throws Exception {
        MainActivity.MainFragment main = mainFragment(activity);
        run(activity, 1200);
        activity.findViewById(R.id.imageViewSwipe).performClick();
        run(activity, 2500);
        return main;
    }

    /** The peer asks for a match too, answers the call set-up, and the call runs. */
    static void meet(MainActivity activity, Peer peer, int chatGender) throws Exception {
        peer.requestMatch(chatGender);
        assertNotNull(peer.awaitCall());
        run(activity, 400); // the peer's punching: the app gets to set up its side first
        peer.ack();
        run(activity, 2000);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A match request still pending when the previous test closed its activity would have cleared this flag on
     * the device (the process's looper runs on); Robolectric drops that task with the looper between tests.
     */
    @Before
    public void matchRequestNotPending() {
        MainActivity.MainFragment.matchScheduled = false;
    }

    @Test
    public void randomMatchTalksEndsSearchesAgainAndStops() throws Exception {
        MainActivity activity = Host.signedIn("4401", "Ann", "female");
        Peer peer = Peer.join("4402", "Bob", 0);
        MainActivity.MainFragment main = search(activity);
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals(MatchState.SEARCHING, main.uiState);

        meet(activity, peer, 2);
        assertEquals(MatchState.TALKING, main.uiState);
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals("Bob", text(activity, R.id.title));

        peer.endCall(); // the partner leaves: the app searches again and meets the next one
        run(activity, 2500);
        assertEquals(MatchState.SEARCHING, main.uiState);
        assertEquals(1, main.viewPager.getCurrentItem());
        meet(activity, peer, 2);
        assertEquals(MatchState.TALKING, main.uiState);

        peer.endCall();
        run(activity, 2500);
        activity.findViewById(R.id.btnStop).performClick();
        run(activity, 2500);
        assertEquals(MatchState.IDLE, main.uiState);
        assertEquals(0, main.viewPager.getCurrentItem());
        peer.requestMatch(2); // nobody waits any more
        assertNull(peer.await(Peer.RTC_CALL, 3000));
        peer.close();
    }

    @Test
    public void chatGenderCostsCloversAndWithoutEnoughTheSearchOpensTheStore() throws Exception {
        System.setProperty("dice.startClover", "7");
        MainActivity activity;
        Peer peer;
        try {
            activity = Host.signedIn("4403", "Carl", "male");
            peer = Peer.join("4404", "Dora", 1);
        } finally {
            System.clearProperty("dice.startClover");
        }
        run(activity, 500);
        activity.findViewById(R.id.toolbar_left_button).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.btnFemale).performClick();
        picker.findViewById(R.id.btnOk).performClick();
        assertEquals("Female", text(activity, R.id.toolbar_left_text));

        MainActivity.MainFragment main = search(activity);
        meet(activity, peer, 2); // a woman: the match costs 7 clovers
        assertEquals(MatchState.TALKING, main.uiState);
        assertEquals(0, app.backend.User2.instance.clover);

        peer.endCall(); // searching again for a woman without clovers: the store opens
        run(activity, 3000);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(activity.getString(R.string.message_gender_selection, 7), store.getStringExtra("message"));
        shadowOf(activity).receiveResult(store, Activity.RESULT_CANCELED, null);
        run(activity, 500);
        assertEquals("Both", text(activity, R.id.toolbar_left_text)); // back without buying: both genders again

        activity.findViewById(R.id.toolbar_left_button).performClick(); // the picker needs 7 clovers
        store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        peer.close();
    }
}
