/*
 * Drives MainActivity end to end against the local servers on localhost:8080. It covers the
 * version gate and its version comparison, log-out from Settings followed by a new log-in in the
 * same window, forced log-outs from a second socket login or revoked tokens, the rate-app prompt
 * and its ten-day rule, a group message raising the Messages badge, an app-link launch intent, and
 * tab switching with double-press back. Shared helpers keep the steps realistic: tap waits past
 * the click throttle, online polls until the session socket is up, and http sends raw requests so
 * the server's side can be checked. Host.settle is often paired with advancing the main looper's
 * clock because some steps are posted with delays.
 */
package com.solmetec.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.backend.Backend;
import app.backend.User2;

/**
 * The app's shell: start-up with the version gate's update overlay, log-out (from Settings, and forced by the
 * session socket or a revoked token), rating the app, events reaching the main screen, deep links on the
 * launch intent, and the switching between the Discover, Nearby, Messages and Me tabs with the back key.
 */
@RunWith(Host.Runner.class)
public class ShellTest {
    /** Taps a view after the one-second click throttle of the app's listeners has passed. */
    private static void tap(View view) {
        // 1.1 s is just over the one-second throttle, so back-to-back taps each count.
        // performClick returns false when no listener ran, which the assert catches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(view.performClick());
    }

    /** Waits until the app's session socket is logged in. */
    private static void online() throws Exception {
        // Up to 40 rounds of 250 ms settles. The instance may still be null right after sign-in,
        // so it is checked before isOnline.
        for (int i = 0; i < 40 && !(NetworkManager.instance != null && NetworkManager.instance.isOnline()); i++) {
            Host.settle(250);
        }
        assertTrue(NetworkManager.instance.isOnline());
    }

    /** The HTTP status of a request to the server replacements (stubs/server). */
    private static int http(String method, String path, String auth, String json) throws Exception {
        // The request goes straight to the servers, not through the app, so its status reflects
        // only the server's state.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("authorization", auth);
        // With a null body nothing is written, so a GET works. getResponseCode returns error
        // statuses such as 401 as plain numbers.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("content-type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c.getResponseCode();
    }

    @Test
    public void updateRequiredShowsTheUpdateOverlayThatOpensTheStore() throws Exception {
        Host.signedIn("1101", "Uma", "female");
        // The server's shared version record is edited in place. The finally below restores 1.9.3,
        // not required, even if the launch throws, so later launches in other tests are not gated.
        JSONObject aos = server.Servers.data.getJSONObject("versions").getJSONObject("aos");
        aos.put("version", "1.10.0").put("update_required", true);
        MainActivity activity;
        try {
            activity = (MainActivity) Host.launch().get();
        } finally {
            aos.put("version", "1.9.3").put("update_required", false);
        }
        View update = activity.findViewById(R.id.btnUpdate);
        assertTrue(update.isShown());
        // The gate stops start-up before sign-in completes, so the user is not logged in while the
        // overlay shows.
        assertFalse(Backend.isLoggedIn());
        tap(update);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.solmetec.dice"), store.getData());

        // The gate's rule: only a newer version marked as required stops the app; versions compare by number.
        assertTrue(required("1.9.4", true));
        assertTrue(required("1.9.3.1", true));
        assertFalse(required("1.9.3", true));
        assertFalse(required("1.9", true));
        assertFalse(required("1.8.10", true));
        assertFalse(required("2.0.0", false));
    }

    /**
     * Builds the map the gate reads, keyed version and update_required, and asks Backend for its
     * decision without any network call.
     */
    private static boolean required(String version, boolean updateRequired) {
        Map<String, Object> info = new HashMap<>();
        info.put("version", version);
        info.put("update_required", updateRequired);
        return Backend.instance.isUpdateRequired(info);
    }

    @Test
    public void logOutFromSettingsSignsOutAndShowsTheLogInScreen() throws Exception {
        MainActivity activity = Host.signedIn("1102", "Ben", "male");
        String access = Backend.instance.accessToken;
        // Settings opens from the Me tab. Robolectric only records the start intent, so the
        // activity is built by hand from it.
        tap(activity.findViewById(R.id.tab_edit));
        tap(activity.findViewById(R.id.settings));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        try {
            tap(settings.get().findViewById(R.id.tvLogout));
            // Log-out asks for confirmation, and after the positive button Settings finishes with
            // RESULT_OK.
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
            Host.settle(200);
            assertTrue(settings.get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(settings.get()).getResultCode());
        } finally {
            // Settings is torn down before its result is delivered, as happens after an activity
            // finishes.
            settings.pause().stop().destroy();
        }
        // Handing RESULT_OK back to the main activity for the same intent is what triggers its
        // log-out and the reset to the log-in screen.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        Host.settle(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the main screen's reset comes 500 ms later
        Host.settle(1000);
        assertTrue(activity.findViewById(R.id.btnFacebook).isShown());
        assertFalse(Backend.isLoggedIn());
        assertNull(Backend.instance.accessToken);
        // The server signed the session out: the old access token is refused, and the socket is closed.
        assertEquals(401, http("GET", "/transaction/clover", "Bearer " + access, null));
        assertFalse(server.Servers.online("1102"));
        // Someone else logs in in the same window: the socket signs in as that account and the main screen is whole.
        signin.SignInHostStandIn.facebookLogIn(activity, "fb-token-1110",
                signin.SignInHostStandIn.facebookProfile("1110", "Gil", "male", "01/02/1990", "1110@example.org"));
        // The new log-in runs in the same activity, and the 300 ms looper advance covers the delay
        // before the main screen is built.
        Host.settle(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the main screen comes 300 ms after the log-in
        Host.settle(2000);
        online();
        // The socket must now belong to 1110 and not 1102, so it was reopened under the new
        // account.
        assertTrue(server.Servers.online("1110"));
        assertFalse(server.Servers.online("1102"));
        assertTrue(activity.findViewById(R.id.bottomBar).isShown());
        // The bottom bar and the toolbar's left button confirm the main screen was rebuilt fully
        // after the reset.
        assertTrue(activity.toolbarLeftButton.isShown());
    }

    @Test
    public void loggingInElsewhereLogsOutSilently() throws Exception {
        MainActivity activity = Host.signedIn("1103", "Cal", "male");
        online();
        // A Peer logging in as the same user makes the server end the app's session. The activity
        // then finishes and the stored access token is cleared.
        Peer elsewhere = Peer.join("1103", "Cal", 0);
        try {
            Host.settle(2000);
            assertTrue(activity.isFinishing());
            assertFalse(Backend.isLoggedIn());
            assertNull(activity.getSharedPreferences("Backend", 0).getString("access_token", null));
        } finally {
            // Closing in finally means a failed assert does not leave the peer's connection open.
            elsewhere.close();
        }
    }

    @Test
    public void revokedTokenLogsOutToTheLogInScreen() throws Exception {
        MainActivity activity = Host.signedIn("1104", "Dot", "female");
        // Basic credentials are built from the server's default secret, and the signOut call sends
        // both tokens so both are revoked.
        String basic = "Basic " + Base64.getEncoder().encodeToString(
                server.Servers.DEFAULT_SECRET.getBytes(StandardCharsets.UTF_8));
        // The account is signed out on the server (as from another device): both tokens are revoked.
        assertEquals(200, http("POST", "/auth/signOut", basic, new JSONObject().put("access_token", Backend.instance.accessToken)
                .put("refresh_token", Backend.instance.refreshToken).toString()));
        // The next request, from opening Nearby, meets the revoked refresh token. This case ends
        // on the log-in screen in the same activity after the 500 ms reset, and the refresh token
        // is cleared.
        tap(activity.findViewById(R.id.tab_nearby));
        Host.settle(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the main screen's reset
        Host.settle(500);
        assertTrue(activity.findViewById(R.id.btnFacebook).isShown());
        assertFalse(Backend.isLoggedIn());
        assertNull(Backend.instance.refreshToken);
    }

    @Test
    public void rateAppAfterASearchLeadsFourStarsToTheStoreReview() throws Exception {
        MainActivity activity = Host.signedIn("1105", "Eve", "female");
        User2 user = User2.instance;
        // The app was first used eleven days before this log-in; the rating decision is made anew, as in a new process.
        activity.getSharedPreferences(user.userId, 0).edit()
                .putLong("rate_time", user.lastLogin.getTime() - 11L * 24 * 3600 * 1000).apply();
        // rate_time 11 days before the last login is past the ten-day threshold. Clearing the
        // static cached decision makes shouldRate recompute from the preference.
        User2.shouldRate = null;
        MainActivity.MainFragment main = mainFragment(activity);
        // Page 1 of the main pager holds the search, and stopping it with btnStop is what raises
        // the rate prompt here.
        swipeTo(main.viewPager, 1);
        tap(activity.findViewById(R.id.btnStop));
        Host.settle(500);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // The positive button stays hidden until a rating is chosen. A 5-star rating reveals it,
        // and the text asks for a review.
        assertEquals(View.GONE, rate.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
        assertEquals(View.VISIBLE, rate.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(activity.getString(R.string.alert_message_write_review),
                ((TextView) rate.findViewById(R.id.text_content)).getText().toString());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the posted work lets the click start the store intent and dismiss the dialog
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.solmetec.dice"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(rate.isShowing());
        assertFalse(user.shouldRate());
        // After rating, rate_time is moved to the last login time, and shouldRate reports false
        // from then on.
        assertEquals(user.lastLogin.getTime(), activity.getSharedPreferences(user.userId, 0).getLong("rate_time", 0));
    }

    @Test
    public void ratePromptIsDueTenDaysAfterFirstUseAndALowRatingOnlyMarksItRated() throws Exception {
        MainActivity activity = Host.signedIn("1108", "Ivy", "male");
        User2 user = User2.instance;
        android.content.SharedPreferences prefs = activity.getSharedPreferences(user.userId, 0);
        long login = user.lastLogin.getTime(), day = 24L * 3600 * 1000;
        // With rate_time absent, the first shouldRate call stores the last login as the baseline
        // and returns false. With the baseline at login minus 9 days the answer is false, and at
        // minus 10 days it is true, so exactly ten days counts. Each check first resets the static
        // cache, or the earlier decision would be returned.
        prefs.edit().remove("rate_time").apply();
        User2.shouldRate = null;
        assertFalse(user.shouldRate()); // the first use only sets the baseline
        assertEquals(login, prefs.getLong("rate_time", 0));
        prefs.edit().putLong("rate_time", login - 9 * day).apply();
        User2.shouldRate = null;
        assertFalse(user.shouldRate());
        prefs.edit().putLong("rate_time", login - 10 * day).apply();
        User2.shouldRate = null;
        assertTrue(user.shouldRate());
        MainActivity.showRateAppDialog(activity); // asks again: the decision is kept for the session
        // The dialog is reached through chatController, which is set to null once the dialog
        // closes.
        AlertDialog rate = activity.chatController.dialog;
        assertTrue(rate.isShowing());
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(2);
        assertFalse(rate.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activity.chatController);
        assertEquals(login, prefs.getLong("rate_time", 0));
    }

    /** Pages the pager as a swipe does: the scroll settles over the frames that follow (the host draws none itself). */
    private static void swipeTo(android.support.v4.view.ViewPager pager, int page) {
        // The scroll to the page is finished by hand: 20 rounds of 50 ms looper time, each
        // followed by computeScroll, about one second of frames.
        pager.setCurrentItem(page);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pager.computeScroll();
        }
    }

    static MainActivity.MainFragment mainFragment(MainActivity activity) {
        // Finds the Discover screen's fragment by its MainFragment tag. The cast accepts the null
        // returned when no fragment has that tag.
        return (MainActivity.MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainFragment");
    }

    @Test
    public void messageArrivingOnTheMainScreenRaisesTheMessagesBadge() throws Exception {
        MainActivity activity = Host.signedIn("1106", "Fay", "female");
        online();
        // dice.startClover is set to 1000 only while this writer joins. Its previous value, or its
        // absence, is restored in finally so it affects no other peer.
        String before = System.getProperty("dice.startClover");
        System.setProperty("dice.startClover", "1000");
        Peer writer;
        try {
            writer = Peer.join("1196", "Gus", 0);
        } finally {
            if (before == null) System.clearProperty("dice.startClover"); else System.setProperty("dice.startClover", before);
        }
        try {
            // The writer posts a group message addressed to this user. After settling, the badge
            // on the Messages tab must read 1.
            writer.http("POST", "/group", new JSONObject().put("uid", User2.instance.userId).put("text", "hello"));
            Host.settle(1500);
            TextView badge = activity.findViewById(R.id.messageBadge);
            assertTrue(badge.isShown());
            assertEquals("1", badge.getText().toString());
        } finally {
            writer.close();
        }
    }

    @Test
    public void deepLinksOnTheLaunchIntentStartTheApp() throws Exception {
        // Servers started and the app installed without a sign-in, so the launch ends on the
        // log-in screen.
        Host.startServers();
        Host.install();
        List<Intent> measured = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                measured.add(intent);
            }
        };
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The receiver counts the measurement broadcasts the launch sends. Exactly one al_nav_in
        // event shows that the al_applink_data extra was taken as an inbound app link.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("com.parse.bolts.measurement_event"));
        Bundle applink = new Bundle();
        applink.putString("target_url", "https://links.example/dice/invite?ref=1");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .setData(Uri.parse("https://dice.links.example/a1b2"))
                .putExtra("al_applink_data", applink);
        // The package's own launch intent carries the link data, and setup runs the whole
        // create-to-resume cycle.
        ActivityController<MainActivity> launched = Robolectric.buildActivity(MainActivity.class, intent).setup();
        try {
            Host.settle(1500);
            assertEquals(1, measured.size());
            assertEquals("al_nav_in", measured.get(0).getStringExtra("event_name"));
            assertTrue(launched.get().findViewById(R.id.btnFacebook).isShown());
        } finally {
            // The receiver is unregistered and the activity torn down in finally so neither
            // outlives the test.
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
            launched.pause().stop().destroy();
        }
    }

    @Test
    public void tabsSwitchBetweenDiscoverNearbyMessagesAndMe() throws Exception {
        MainActivity activity = Host.signedIn("1107", "Hal", "male");
        Fragment main = mainFragment(activity);
        tap(activity.findViewById(R.id.tab_nearby));
        // Tabs other than Discover show in fragment_container. Leaving a tab detaches its
        // fragment, so returning to Nearby brings back the same instance.
        Fragment nearby = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(nearby instanceof NearbyFragment);
        tap(activity.findViewById(R.id.tab_messages));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MessageListFragment);
        assertTrue(nearby.isDetached());
        tap(activity.findViewById(R.id.tab_edit));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof EditFragment);
        tap(activity.findViewById(R.id.tab_nearby));
        assertSame(nearby, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertFalse(nearby.isDetached());
        tap(activity.findViewById(R.id.tab_discover));
        // Discover shows the original main fragment again, and selectedTabId records the current
        // tab.
        assertSame(main, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertTrue(nearby.isDetached());
        assertEquals(R.id.tab_discover, activity.selectedTabId);

        // Back: the first press only arms the exit, a second one within two seconds closes the app.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Advancing 2.1 s lets the two-second window from the first press lapse, so the next press
        // only arms the exit again. The third, immediate press closes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
