/*
 * Exercises what a user can do during a talking call and from the people panel: text, emoji and
 * GIF messages, a gift paid in clovers, plus and a mutual like, poking an online user, and
 * receiving a poke. Each test signs in through Host and has a Peer join the local servers; most
 * then reach a talking call with talkTo, which swipes to search, lets the peer request and accept
 * the match, and waits out the countdown. Time moves only through run, which advances the main
 * looper in 50 ms steps alongside real sleeps so both timers and server replies land. hangUp in
 * finally ends the call and stops searching, and CallControlsTest reuses these helpers.
 */
package com.solmetec.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import app.ui.GifItem;
import app.ui.GifSearchAdapter;
import app.ui.MatchEntry;
import app.ui.PeoplePanel;
import app.ui.MatchState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** In-call messages, gifts, plus, like, online users and pokes, received pokes. */
@RunWith(Host.Runner.class)
public class InCallTest {
    /** Runs the main looper for a while with its clock moving as the wall clock does, so timers fire. */
    static void run(MainActivity activity, long millis) throws InterruptedException {
        // Looked up once before the loop; when it or its pager is null only the looper is
        // advanced.
        MainActivity.MainFragment main = MatchTest.mainFragment(activity);
        // For example, millis 2000 gives 40 steps: about 2 s of looper time and about 2 s of wall
        // time.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (main != null && main.viewPager != null) main.viewPager.computeScroll(); // the pager's page flips end
            Thread.sleep(50);
        }
    }


    /** Swipes to the search page (the swipe tab), matches the peer and waits until the call is talking. */
    static MainActivity.RtcFragment talkTo(MainActivity activity, Peer peer) throws Exception {
        MainActivity.MainFragment main = MatchTest.mainFragment(activity);
        // Clicking the swipe tab starts the search, and two seconds pass before the peer asks for
        // the match.
        activity.findViewById(R.id.imageViewSwipe).performClick();
        run(activity, 2000);
        peer.requestMatch(2);
        assertNotNull(peer.awaitCall());
        assertNotNull(peer.await(Peer.CALL_ACK, 8000)); // the partner's phone answers once the app's end is ready
        peer.ack();
        // Polls in 500 ms steps, at most 16 times (8 s), until the fragment reports TALKING; the
        // assertion after the loop fails the test if it never does.
        for (int i = 0; i < 16 && main.uiState != MatchState.TALKING; i++) run(activity, 500);
        assertEquals(MatchState.TALKING, main.uiState);
        // The call screen is taken to be the main fragment's first child fragment.
        MainActivity.RtcFragment rtc = (MainActivity.RtcFragment) main.getChildFragment(0);
        run(activity, 5000); // the 5 s countdown before the sheets, plus and like open
        // callTimer is expected to become null once the countdown is over; up to ten more 200 ms
        // steps (2 s) allow for a late finish.
        for (int i = 0; i < 10 && rtc.callTimer != null; i++) run(activity, 200);
        return rtc;
    }

    /** The partner hangs up and the app stops searching again, so the next call of the process starts clean. */
    static void hangUp(MainActivity activity, Peer peer) throws Exception {
        // The partner ends first; the stop button is clicked only if the layout currently has one,
        // which stops any search restarted by the call's end, and the peer's connection closes
        // last.
        peer.endCall();
        run(activity, 1500);
        View stop = activity.findViewById(R.id.btnStop);
        if (stop != null) stop.performClick();
        run(activity, 1500);
        peer.close();
    }

    /** The text of the latest toast, also of the app's own toast layouts (toast_layout). */
    static String toast() {
        // Returns null when no toast has been shown yet.
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // A toast with a custom view shows its text in toast_text; for a plain toast the shadow's
        // recorded text is used instead.
        View v = t.getView() == null ? null : t.getView().findViewById(R.id.toast_text);
        return v != null ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * The emoji, GIF and gift sheets all use this grid id, so callers fetch the grid again after
     * each sheet opens or changes.
     */
    static GridView sheetGrid(MainActivity.RtcFragment rtc) {
        return (GridView) rtc.bottomSheet.findViewById(R.id.gridViewRtcBottomSheet);
    }

    /**
     * Joins every event label with a trailing bar, so labels a and b give "a|b|"; used both as the
     * text searched and as the failure message.
     */
    static String texts(MainActivity.RtcFragment rtc) {
        StringBuilder b = new StringBuilder();
        for (MatchEntry e : rtc.rtcEvents) b.append(e.label).append('|');
        return b.toString();
    }

    @Test
    public void textEmojiAndGifMessagesTravelBetweenThePartners() throws Exception {
        MainActivity activity = Host.signedIn("5501", "Una", "female");
        Peer peer = Peer.join("5502", "Pete", 0);
        try {
            MainActivity.RtcFragment rtc = talkTo(activity, peer);
            // The message bar is opened first so its edit text can be filled and sent.
            activity.findViewById(R.id.viewEditRtcMessage).performClick();
            ((EditText) activity.findViewById(R.id.editTextRtcMessage)).setText("hello there");
            activity.findViewById(R.id.btnSendRtcMessage).performClick();
            // The partner receives a JSON object whose msg field names the kind and whose text
            // field holds what was typed.
            JSONObject got = peer.await(Peer.RTC_MESSAGE, 5000);
            assertEquals("text", got.getString("msg"));
            assertEquals("hello there", got.getString("text"));
            peer.sendMessage("hi Una");
            run(activity, 1000);
            assertTrue(texts(rtc), texts(rtc).contains("hi Una"));

            activity.findViewById(R.id.imageViewEmoji).performClick(); // the stickers of emoji.json
            run(activity, 2000);
            GridView grid = sheetGrid(rtc);
            // The emoji sheet must list 16 stickers; clicking the first is expected to send its
            // picture URL to the partner.
            assertEquals(16, grid.getAdapter().getCount());
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            got = peer.await(Peer.RTC_MESSAGE, 3000);
            assertEquals("emoji", got.getString("msg"));
            assertTrue(got.getString("url").endsWith("/emoji/smile.png"));
            run(activity, 1000);

            activity.findViewById(R.id.textViewGif).performClick(); // 18 categories, each filled by a GIF search
            run(activity, 3000);
            grid = sheetGrid(rtc);
            // The GIF sheet first lists 18 categories; clicking one swaps in that category's
            // search results, which is why the grid and its adapter are read again.
            assertEquals(18, grid.getAdapter().getCount());
            grid.performItemClick(grid.getChildAt(0), 0, 0); // "hello"
            run(activity, 1000);
            List<GifItem> gifs = ((GifSearchAdapter) sheetGrid(rtc).getAdapter()).items;
            assertEquals(3, gifs.size());
            // Waits up to ten times 500 ms (5 s) for the first result to finish loading.
            for (int i = 0; i < 10 && !gifs.get(0).loaded; i++) run(activity, 500); // a GIF is sent once it shows
            grid = sheetGrid(rtc);
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            got = peer.await(Peer.RTC_MESSAGE, 3000);
            assertNotNull(got);
            assertEquals("gif", got.getString("msg"));
            // The sent URL must be the one of the GIF shown first in the results.
            assertEquals(gifs.get(0).url, got.getString("url"));
        } finally {
            hangUp(activity, peer);
        }
    }

    @Test
    public void giftCostsCloversAndReachesThePartner() throws Exception {
        MainActivity activity = Host.signedIn("5503", "Vera", "female");
        Peer peer = Peer.join("5504", "Quinn", 0);
        try {
            MainActivity.RtcFragment rtc = talkTo(activity, peer);
            activity.findViewById(R.id.imageViewGift).performClick();
            run(activity, 2000);
            // The price label shown for the gifts in the sheet.
            assertEquals("10 clovers", ((TextView) rtc.bottomSheet.findViewById(R.id.textView)).getText().toString());
            GridView grid = sheetGrid(rtc);
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            JSONObject got = peer.await(Peer.RTC_MESSAGE, 3000);
            assertEquals("gift", got.getString("msg"));
            assertEquals("rose", got.getString("gift"));
            run(activity, 1000);
            // The balance is read straight from the signed-in user's User2 instance after the
            // server has answered.
            assertEquals(90, app.backend.User2.instance.clover);
            assertNotNull(rtc.particles[0]); // the confetti of the server's acknowledgement
        } finally {
            hangUp(activity, peer);
        }
    }

    @Test
    public void plusAndMutualLikeFromACall() throws Exception {
        MainActivity activity = Host.signedIn("5505", "Wren", "female");
        Peer peer = Peer.join("5506", "Rob", 0);
        try {
            MainActivity.RtcFragment rtc = talkTo(activity, peer);
            // The plus button lives inside the call screen's view tagged INNER_TAG.
            View plus = rtc.rootView.findViewWithTag(MainActivity.RtcFragment.INNER_TAG);
            plus.findViewById(R.id.btnPlus).performClick();
            assertNotNull(peer.await(Peer.RTC_PLUS, 3000));
            run(activity, 1000);
            assertEquals("1", ((TextView) plus.findViewById(R.id.textViewPlus)).getText().toString());
            assertEquals(1, peer.http("GET", "/auth/signIn", null).getInt("plus")); // POST /user/plus counted it

            peer.befriend(app.backend.User2.instance.userId); // the partner liked first: the heart makes a match
            View heart = activity.findViewById(R.id.imageViewRequestFriend);
            assertEquals(View.VISIBLE, heart.getVisibility());
            heart.performClick();
            run(activity, 2000);
            assertEquals("You matched with Rob!", toast());
        } finally {
            hangUp(activity, peer);
        }
    }

    @Test
    public void onlineUsersCanBePokedAndThePokeReachesThem() throws Exception {
        // The servers start before anything else because the peer joins ahead of the app's
        // sign-in.
        Host.startServers();
        Peer peer = Peer.join("5508", "Sam", 0); // online before the app opens its people panel
        MainActivity activity = Host.signedIn("5507", "Xena", "female");
        try {
            run(activity, 1500);
            MainActivity.RtcFragment rtc = (MainActivity.RtcFragment) MatchTest.mainFragment(activity).getChildFragment(0);
            PeoplePanel panel = rtc.peoplePanel;
            int at = -1;
            // Finds the peer's index in the panel's list; the last match wins, and -1 stays if the
            // peer is absent.
            for (int i = 0; i < panel.onlineUsers.size(); i++) if (panel.onlineUsers.get(i).uid.equals(peer.uid)) at = i;
            assertTrue("online: " + panel.onlineUsers.size(), at >= 0);
            activity.findViewById(R.id.btnShowOnline).performClick();
            run(activity, 1000);
            assertTrue(panel.isPokeMode());
            // Grid positions count the header cells first, so header rows times columns gives the
            // first user's position; one header row in a 3-column grid puts the first user at 3.
            int row = panel.onlineGrid.getHeaderViewCount() * panel.onlineGrid.getNumColumns(); // the header row comes first
            // No view is passed, so only the position decides which user is poked.
            panel.onlineGrid.performItemClick(null, row + at, 0);
            assertEquals(1, panel.pokedUsers.size());
            // Pressing the same button again leaves poke mode before the search is started.
            activity.findViewById(R.id.btnShowOnline).performClick();
            run(activity, 1000);
            activity.findViewById(R.id.imageViewSwipe).performClick(); // the search sends the pokes along
            run(activity, 2500);
            JSONObject poke = peer.await(Peer.POKE_NOTIFY, 5000);
            assertNotNull(poke);
            assertEquals("Xena", poke.getString("name"));
            View stop = activity.findViewById(R.id.btnStop);
            // Stops the search so the app is not left looking for a match when the test ends.
            stop.performClick();
            run(activity, 1000);
        } finally {
            peer.close();
        }
    }

    @Test
    public void receivedPokeShowsAToast() throws Exception {
        MainActivity activity = Host.signedIn("5509", "Yuri", "male");
        Peer peer = Peer.join("5510", "Tess", 1);
        try {
            run(activity, 1500);
            // The peer first reports its address, then sends a match request whose arr lists the
            // signed-in user; the app is expected to show it as a poke toast.
            peer.send(Peer.UPDATE_ADDRESS, new JSONObject().put("ip_pub", "127.0.0.1").put("ip_prv", "127.0.0.1").put("port", 40000));
            peer.send(Peer.MATCH_REQ, new JSONObject().put("poke_key", 0).put("arr", new JSONArray().put(app.backend.User2.instance.userId)).put("gdc", 2));
            run(activity, 1500);
            assertEquals("Tess poked you. Poke Tess back to match!", toast());
        } finally {
            // Closed in finally so the peer's connection does not outlive the test.
            peer.close();
        }
    }
}
