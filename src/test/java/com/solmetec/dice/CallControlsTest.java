/*
 * Drives three in-call features through a signed-in MainActivity and a Peer joined to the local
 * servers: reporting the partner, the blur layer that follows whether the remote picture shows a
 * face, and the filter picked in the preview together with mute. Each test signs in under its own
 * ids, reaches a talking call through InCallTest.talkTo or by swiping and matching by hand, and
 * hangs up in finally so the next test starts without a live call. Static state that outlives one
 * activity, MainFragment.matchScheduled and the dice.remoteVideo property, is reset before each
 * test.
 */
package com.solmetec.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import app.backend.User2;
import app.ui.MatchState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** In-call report with a screenshot; mute, face blur and camera filter. */
@RunWith(Host.Runner.class)
public class CallControlsTest {
    /**
     * Runs before every test because both values are process-wide: a match left scheduled or a
     * face left in the remote picture by an earlier test would change how the next call starts.
     */
    @Before
    public void matchRequestNotPending() {
        MainActivity.MainFragment.matchScheduled = false;
        System.clearProperty("dice.remoteVideo");
    }

    /**
     * Reads the toolbar's current menu on each call; findItem returns null when the id is not in
     * it.
     */
    static MenuItem menuItem(MainActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Advances the main looper in 50 ms steps and sleeps as long, so background work such as an
     * upload can progress; it stops early once the report activity is finishing. For example,
     * millis 1500 allows at most 30 steps.
     */
    static void runReport(ActivityController<RtcReportActivity> report, long millis) throws InterruptedException {
        for (long t = 0; t < millis && !report.get().isFinishing(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void reportingThePartnerUploadsTheScreenshotAndSearchesAgain() throws Exception {
        MainActivity activity = Host.signedIn("9101", "Ida", "female");
        Peer peer = Peer.join("9102", "Jon", 0);
        try {
            InCallTest.talkTo(activity, peer);
            // Choosing report is expected to start RtcReportActivity for a result rather than a
            // plain start, which is why the started intent is read back with its request code.
            activity.onOptionsItemSelected(menuItem(activity, R.id.action_report));
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(RtcReportActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(109, started.requestCode);
            // Pausing MainActivity by hand plays the part of the report screen coming in front;
            // the screenshot toast and the end of the call are expected after that pause.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            InCallTest.run(activity, 1500);
            assertEquals(activity.getString(R.string.taking_screenshot), InCallTest.toast());
            assertNotNull(peer.await(Peer.CALL_END, 3000)); // the call ends a second later

            // Built from the same intent MainActivity started, so the report screen gets the
            // extras the call screen put in it.
            ActivityController<RtcReportActivity> report = Robolectric.buildActivity(RtcReportActivity.class, started.intent).setup();
            runReport(report, 1500); // the panel opens after 1 s, as the store items listed by the billing host are loaded
            report.get().findViewById(R.id.btnReportHarassment).performClick();
            // After the harassment reason is chosen, waits up to 5 s for the screen to finish on
            // its own.
            runReport(report, 5000);
            assertTrue(report.get().isFinishing());
            // The server keys the stored image by reporter id, reported id and reason; null means
            // no upload arrived for that report.
            byte[] jpeg = server.Servers.reportImage(User2.instance.userId + " reported " + peer.uid + ": harassment");
            assertNotNull(jpeg);
            // 0xFF 0xD8 is the JPEG start-of-image marker, so these two checks show the upload is
            // a JPEG and not an empty or other payload.
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);

            report.pause().stop().destroy();
            // Delivers RESULT_CANCELED with no data and then resumes, as returning from the report
            // screen does; after that the main fragment is expected to be searching again.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
            InCallTest.run(activity, 2000);
            assertEquals(MatchState.SEARCHING, MatchTest.mainFragment(activity).uiState);
        } finally {
            // Runs even when an assertion fails, so the partner's call is ended before the next
            // test signs in.
            InCallTest.hangUp(activity, peer);
        }
    }

    @Test
    public void blurCoversThePartnerUntilTheFaceDetectorFindsAFace() throws Exception {
        MainActivity activity = Host.signedIn("9103", "Kay", "female");
        Peer peer = Peer.join("9104", "Lou", 0);
        Peer next = null;
        try {
            MainActivity.RtcFragment rtc = InCallTest.talkTo(activity, peer); // the partner's picture shows no face
            // With no face in the partner's picture the blur layer is shown and the status text
            // names the partner.
            assertEquals(View.VISIBLE, rtc.layoutBlur.getVisibility());
            assertEquals(activity.getString(R.string.waiting_for_face, "Lou"), rtc.tvTalk.getText().toString());
            // Setting the property switches the remote picture to one with a face; one second of
            // looper time is enough for the blur to be hidden.
            System.setProperty("dice.remoteVideo", "face");
            InCallTest.run(activity, 1000);
            assertEquals(View.INVISIBLE, rtc.layoutBlur.getVisibility());
            System.clearProperty("dice.remoteVideo"); // the face leaves the picture
            InCallTest.run(activity, 1000);
            assertEquals(View.VISIBLE, rtc.layoutBlur.getVisibility());
            // The remove-blur text hides the layer by hand even though no face is in view.
            activity.findViewById(R.id.textViewRemoveBlur).performClick();
            InCallTest.run(activity, 1000);
            assertEquals(View.INVISIBLE, rtc.layoutBlur.getVisibility());

            // Blur starts checked; unchecking it means the second partner below must be visible
            // without waiting for a face.
            MenuItem blur = menuItem(activity, R.id.action_use_blur_effect);
            assertTrue(blur.isChecked());
            activity.onOptionsItemSelected(blur); // blur off: the next partner shows at once
            assertFalse(blur.isChecked());
            InCallTest.hangUp(activity, peer);
            next = Peer.join("9105", "Mo", 0);
            rtc = InCallTest.talkTo(activity, next);
            assertEquals(View.INVISIBLE, rtc.layoutBlur.getVisibility());
        } finally {
            System.clearProperty("dice.remoteVideo");
            // next is non-null only once the second partner has joined, so whichever peer is the
            // current partner is the one hung up.
            InCallTest.hangUp(activity, next != null ? next : peer);
        }
    }

    @Test
    public void filterChosenInThePreviewReachesThePartnerAndMuteToggles() throws Exception {
        MainActivity activity = Host.signedIn("9106", "Ned", "male");
        Peer peer = Peer.join("9107", "Ola", 1);
        try {
            InCallTest.run(activity, 1500);
            activity.findViewById(R.id.btnFilter).performClick();
            InCallTest.run(activity, 1000);
            RecyclerView filters = activity.findViewById(R.id.recyclerViewFilter);
            assertEquals(View.VISIBLE, filters.getVisibility());
            // Picks the filter at adapter position 2 and taps it with a hand-built down and up
            // pair at (5, 5), so the item's own touch handling does the selecting.
            View antique = filters.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageView);
            long t = SystemClock.uptimeMillis();
            antique.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            antique.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            activity.findViewById(R.id.btnHideFilter).performClick();
            InCallTest.run(activity, 1000);
            assertEquals(View.INVISIBLE, filters.getVisibility());

            activity.findViewById(R.id.imageViewSwipe).performClick();
            InCallTest.run(activity, 2000);
            peer.requestMatch(2);
            assertNotNull(peer.awaitCall());
            // The acknowledgement's user object must carry the filter chosen in the preview,
            // checked by its number.
            JSONObject ack = peer.await(Peer.CALL_ACK, 8000); // the app's session description
            assertEquals(12, ack.getJSONObject("user").getInt("filter"));
            peer.ack();
            InCallTest.run(activity, 2000);
            assertEquals(MatchState.TALKING, MatchTest.mainFragment(activity).uiState);

            // Each selection flips the title between the mute and unmute strings, so two
            // selections bring it back to mute.
            MenuItem mute = menuItem(activity, R.id.action_mute);
            activity.onOptionsItemSelected(mute);
            assertEquals(activity.getString(R.string.unmute), mute.getTitle().toString());
            activity.onOptionsItemSelected(mute);
            assertEquals(activity.getString(R.string.mute), mute.getTitle().toString());
        } finally {
            InCallTest.hangUp(activity, peer);
        }
    }
}
