package com.solmetec.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.BackgroundManager;
import app.ui.CallState;
import app.ui.SoundPlayer;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The 1:1 video call with a friend, outgoing from the chat and incoming over the session socket. */
@RunWith(Host.Runner.class)
public class VideoCallTest {
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Two friends (a mutual like makes their chat group); the first one's socket is closed for the app to use. */
    private static Peer[] friends(String fbA, String nameA, int genderA, String fbB, String nameB, int genderB) throws Exception {
        Host.startServers();
        Peer a = Peer.join(fbA, nameA, genderA), b = Peer.join(fbB, nameB, genderB);
        a.befriend(b.uid);
        b.befriend(a.uid);
        a.close();
        return new Peer[]{a, b};
    }

    /** Runs the main looper with its clock moving as the wall clock does, so timers and animations go on. */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            run(50);
        }
    }

    private static MainActivity signedIn(String fbId, String name, String gender) throws Exception {
        MainActivity activity = Host.signedIn(fbId, name, gender);
        until("the socket session", () -> NetworkManager.instance != null
                && NetworkManager.instance.sessionState == app.ui.LoginState.LOGGED_IN);
        return activity;
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Taps the only conversation of the Messages tab; returns the chat once loaded. */
    private MessageActivity openChat(MainActivity activity) throws Exception {
        activity.findViewById(R.id.tab_messages).performClick();
        until("the conversation", () -> {
            android.support.v4.app.Fragment f = activity.getSupportFragmentManager().findFragmentByTag("MessageListFragment");
            if (f == null || f.getView() == null) return false;
            ListView list = f.getView().findViewById(R.id.listView);
            return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 1;
        });
        ListView list = activity.getSupportFragmentManager().findFragmentByTag("MessageListFragment").getView().findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MessageActivity chat = open(MessageActivity.class, shadowOf(activity).getNextStartedActivity());
        until("the chat's messages", () -> !chat.loading && !chat.messages.isEmpty());
        return chat;
    }

    /** Taps the chat's call button and confirms; returns the call screen it opens (self 0, the friend's id). */
    private VideoChatActivity placeCall(MessageActivity chat, String name, Peer friend) throws Exception {
        chat.findViewById(R.id.btnCall).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(chat.getString(R.string.alert_message_video_call, name),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(400);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("self", -1));
        assertEquals(friend.uid, intent.getStringExtra("id"));
        return open(VideoChatActivity.class, intent);
    }

    /** The friend rings the app (SS_RING); returns the call screen the main screen opens (self 1). */
    private VideoChatActivity ringedBy(Peer friend, Peer me) throws Exception {
        friend.ring(me.uid);
        assertEquals(0, friend.await(Peer.RING, 5000).getInt("reply"));
        until("the call screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("self", -1));
        assertEquals(friend.uid, intent.getStringExtra("id"));
        return open(VideoChatActivity.class, intent);
    }

    /** A finished screen goes away as on the device (pause, stop, destroy). */
    private void closed(Activity activity) throws InterruptedException {
        until("the screen finishes", activity::isFinishing);
        for (ActivityController<? extends Activity> c : opened) {
            if (c.get() == activity && !activity.isDestroyed()) c.pause().stop().destroy();
        }
    }

    /** The peer's end of the media: it answers the app's call set-up as the random match does (SS_CALL_ACK). */
    private static void connect(Peer peer) throws Exception {
        assertNotNull(peer.awaitCall());
        assertNotNull(peer.await(Peer.CALL_ACK, 8000));
        peer.ack();
    }

    /** The type of the newest row of the conversation as the peer's server side sees it (3 call, 4 missed call). */
    private static int lastType(Peer peer, String otherUid) {
        try {
            return peer.http("GET", "/message/" + otherUid + "/", null).getJSONArray("data").getJSONObject(0).getInt("t");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The EventBus main-thread poster is set going again (see MessagesTest.restartMainThreadEvents). */
    @Before
    public void restartMainThreadEvents() throws Exception {
        new MessagesTest().restartMainThreadEvents();
        // A process has one App, but each test has its own, while BackgroundManager.instance (static) was
        // registered with the first test's: it is registered with this one, as the device's App has it.
        Host.install();
        android.app.Application app = RuntimeEnvironment.getApplication();
        if (BackgroundManager.instance != null) {
            app.unregisterActivityLifecycleCallbacks(BackgroundManager.instance);
            app.registerActivityLifecycleCallbacks(BackgroundManager.instance);
        }
    }

    @After
    public void closeOpened() {
        for (ActivityController<? extends Activity> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    @Test
    public void callingAFriendFromTheChatRingsTalksAndLeavesACallRecord() throws Exception {
        Peer[] p = friends("9301", "Ann", 1, "9302", "Bob", 0);
        Peer ann = p[0], bob = p[1];
        MainActivity activity = signedIn("9301", "Ann", "female");
        MessageActivity chat = openChat(activity);
        SoundPlayer.instance = null; // the ring-back is loaded afresh

        VideoChatActivity call = placeCall(chat, "Bob", bob);
        JSONObject ring = bob.await(Peer.CALL, 8000); // Bob's phone rings
        assertNotNull(ring);
        assertEquals(ann.uid, ring.getString("sid"));
        assertEquals("Ann", ring.getString("sname"));
        until("the ring-back", () -> call.ringConfirmed);
        assertTrue(bob.received(Peer.CALL).isEmpty()); // it rang once
        assertEquals(call.getString(R.string.ringing), call.statusText.getText().toString());
        ShadowSoundPool pool = shadowOf(SoundPlayer.instance.soundPool);
        pool.notifyResourceLoaded(R.raw.ringback, true);
        assertEquals(-1, pool.getResourcePlaybacks(R.raw.ringback).get(0).loop); // it loops until answered

        bob.replyRing(ann.uid, 0); // Bob accepts
        connect(bob);
        until("the talk", () -> call.callState == CallState.TALK);
        assertEquals(View.VISIBLE, call.muteButton.getVisibility());
        assertEquals(View.VISIBLE, call.callEndButton.getVisibility());

        bob.endCall(); // Bob hangs up: the screen closes and the chat records the call
        closed(call);
        until("the call record", () -> chat.messages.get(chat.messages.size() - 1).type == 3);
        until("the call record on the server", () -> lastType(bob, ann.uid) == 3);
        run(1000); // the server's answer reaches the chat
        bob.close();
    }

    @Test
    public void aFriendsCallRingsTheAppWhichAnswersAndTalks() throws Exception {
        Peer[] p = friends("9303", "Dan", 0, "9304", "Eve", 1);
        Peer dan = p[0], eve = p[1];
        MainActivity activity = signedIn("9303", "Dan", "male");

        VideoChatActivity call = ringedBy(eve, dan);
        assertEquals(call.getString(R.string.msg_type_call_from, "Eve"), call.statusText.getText().toString());
        assertTrue(call.acceptButton.isShown());
        run(1000); // the ring state is asked for and answered

        call.acceptButton.performClick();
        JSONObject reply = eve.await(Peer.RING_REPLY, 5000);
        assertNotNull(reply);
        assertEquals(0, reply.getInt("reply"));
        connect(eve);
        until("the talk", () -> call.callState == CallState.TALK);
        assertEquals(View.VISIBLE, call.muteButton.getVisibility());

        call.callEndButton.performClick(); // Dan hangs up
        assertNotNull(eve.await(Peer.CALL_END, 8000));
        closed(call);
        eve.close();
    }

    @Test
    public void declinedCallsEndOnBothSidesAndTheCallerRecordsAMissedCall() throws Exception {
        Peer[] p = friends("9305", "Gus", 0, "9306", "Hal", 0);
        Peer gus = p[0], hal = p[1];
        MainActivity activity = signedIn("9305", "Gus", "male");
        MessageActivity chat = openChat(activity);

        VideoChatActivity call = placeCall(chat, "Hal", hal);
        assertNotNull(hal.await(Peer.CALL, 8000));
        until("the ring-back", () -> call.ringConfirmed);
        hal.replyRing(gus.uid, 2); // Hal declines
        until("the call ended", () -> call.getString(R.string.call_ended).equals(call.statusText.getText().toString()));
        closed(call);
        until("the missed-call record", () -> chat.messages.get(chat.messages.size() - 1).type == 4);
        until("the missed-call record on the server", () -> lastType(hal, gus.uid) == 4);
        run(1000); // the server's answer reaches the chat before Gus leaves it
        chat.finish(); // back to the main screen
        closed(chat);

        VideoChatActivity incoming = ringedBy(hal, gus); // now Hal calls, and Gus declines
        run(1000);
        incoming.declineButton.performClick();
        JSONObject reply = hal.await(Peer.RING_REPLY, 5000);
        assertNotNull(reply);
        assertEquals(2, reply.getInt("reply"));
        until("the call ending", () -> incoming.getString(R.string.call_ending).equals(incoming.statusText.getText().toString()));
        closed(incoming);
        assertTrue(hal.received(Peer.RTC_CALL).isEmpty()); // no call was started
        hal.close();
    }

    @Test
    public void callingAFriendWhoIsNotOnlineEndsAtOnce() throws Exception {
        Peer[] p = friends("9307", "Ivy", 1, "9308", "Jon", 0);
        Peer jon = p[1];
        jon.close(); // Jon's app is not connected
        MainActivity activity = signedIn("9307", "Ivy", "female");
        MessageActivity chat = openChat(activity);

        VideoChatActivity call = placeCall(chat, "Jon", jon);
        until("the call ended", () -> call.getString(R.string.call_ended).equals(call.statusText.getText().toString()));
        assertTrue(!call.ringConfirmed); // no ring-back
        closed(call);
        until("the missed-call record", () -> chat.messages.get(chat.messages.size() - 1).type == 4);
        run(1000); // the server's answer reaches the chat
    }
}
