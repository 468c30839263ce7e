/*
 * Plays both phones of every conversation: helpers sign up accounts and like, write and read over
 * HTTP on localhost:8080, while the app under test is signed in through Host and driven on its
 * list and chat screens. Waiting is done by until, which polls a condition while Host.settle runs
 * the looper, so each check runs only once the app has caught up. Chats are built from the intents
 * the app starts and kept in a list that @After destroys. @Before resets the EventBus main-thread
 * poster so that each test's events reach its screens.
 */
package com.solmetec.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.BackgroundManager;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Conversations list, chat (read, send, the 200-clover rule), deleting a conversation, granting a
 * private-photo request, push notifications, socket messages while the app is open. The other side of each
 * conversation is a second account that works over HTTP against the server replacement, as another phone would.
 */
@RunWith(Host.Runner.class)
public class MessagesTest {
    /**
     * The Basic header is the Base64 of the server's default secret alone, used only for sign-up
     * and sign-in; every later call carries the Bearer token that sign-in returns.
     */
    private static final String BASIC = "Basic " + Base64.getEncoder().encodeToString(
            server.Servers.DEFAULT_SECRET.getBytes(StandardCharsets.UTF_8));

    // ---- the other phones: accounts, likes and messages over HTTP ----

    /** Signs up and signs in a Facebook account; returns {uid, access token}. */
    private static String[] account(String fbId, String name) throws Exception {
        // The servers are started here because creating accounts can be the first thing a test
        // does, before any activity is launched.
        Host.startServers();
        // The body is a JSONObject, so call sends it as JSON; every account made here is a
        // Facebook account with gender 0 and the same birthday.
        call("POST", "/user/signUp", BASIC, new JSONObject().put("lid", fbId).put("password", "pw-" + fbId)
                .put("name", name).put("birthday", 631152000000L).put("gender", 0).put("os", "aos").put("account", "fb"));
        // A String body goes form-encoded as a password grant; the ids and passwords are digits
        // and letters only, so no URL encoding is needed for them.
        JSONObject in = call("POST", "/auth/signIn", BASIC, "grant_type=password&username=" + fbId + "&password=pw-" + fbId);
        return new String[]{in.getString("uid"), in.getString("access_token")};
    }

    private static JSONObject call(String method, String path, String auth, Object body) throws Exception {
        // Opens one connection per request and parses the reply as a JSON object; a JSONObject
        // body is sent as JSON, any other body as a form string from its toString.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("authorization", auth);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("content-type", body instanceof JSONObject ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // For a status of 400 or more the error stream is read, so a failing request returns the
        // server's error body instead of throwing; a non-JSON reply would still throw from the
        // JSONObject constructor.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reading stops at end of stream; a null stream leaves the buffer empty, and an empty body
        // gives an empty object below.
        for (int n; in != null && (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String s = buf.toString("UTF-8");
        return s.isEmpty() ? new JSONObject() : new JSONObject(s);
    }

    private static JSONObject post(String[] who, String path, JSONObject body) throws Exception {
        return call("POST", path, "Bearer " + who[1], body);
    }

    private static JSONObject get(String[] who, String path) throws Exception {
        return call("GET", path, "Bearer " + who[1], null);
    }

    /** A match: both like each other. */
    private static void match(String[] a, String[] b) throws Exception {
        post(a, "/profile/like", new JSONObject().put("uid", b[0]));
        // The second like is the one that makes the match; in the socket test it arrives while the
        // app is online.
        post(b, "/profile/like", new JSONObject().put("uid", a[0]));
    }

    private static void say(String[] from, String[] to, String text) throws Exception {
        // Posted with the sender's token and addressed by the receiver's uid, so each call is a
        // message from one peer to the other.
        post(from, "/message", new JSONObject().put("uid", to[0]).put("msg_type", 2).put("text", text));
    }

    /** The texts of a conversation as the given side's server sees it, oldest first. */
    private static List<String> texts(String[] who, String[] peer) throws Exception {
        // The server lists the conversation newest first, so the loop walks it backwards; an entry
        // without an "x" text shows as "#" plus its "t" field, which is how the chat test expects
        // the match entry as "#1".
        JSONArray data = get(who, "/message/" + peer[0] + "/").getJSONArray("data");
        List<String> out = new ArrayList<>();
        for (int i = data.length() - 1; i >= 0; i--) out.add(data.getJSONObject(i).optString("x", "#" + data.getJSONObject(i).getInt("t")));
        return out;
    }

    // ---- the app ----

    private static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls for at most 15 s of wall time, with 50 ms of settling between checks, and fails
        // naming what was awaited; the condition runs on the test thread between settles.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Host.settle(50);
        }
    }

    private static MainActivity signedIn(String fbId, String name) throws Exception {
        // Every app account here signs in as female; the test goes on only once the socket session
        // is logged in.
        MainActivity activity = Host.signedIn(fbId, name, "female");
        until("the socket session", MessagesTest::online);
        return activity;
    }

    private static boolean online() {
        return NetworkManager.instance != null && NetworkManager.instance.sessionState == app.ui.LoginState.LOGGED_IN;
    }

    /** Taps the Messages tab; returns the conversation list once it shows the expected number of rows. */
    private static ListView messagesTab(MainActivity activity, int rows) throws Exception {
        // The fragment is looked up by tag each time because it, or its view, exists only after
        // the tab's change has run.
        activity.findViewById(R.id.tab_messages).performClick();
        until("the messages tab", () -> activity.getSupportFragmentManager().findFragmentByTag("MessageListFragment") != null
                && activity.getSupportFragmentManager().findFragmentByTag("MessageListFragment").getView() != null);
        ListView list = activity.getSupportFragmentManager().findFragmentByTag("MessageListFragment").getView().findViewById(R.id.listView);
        // Waiting for the exact count, not only a non-empty list, means rows are read only after
        // the expected page has loaded.
        until(rows + " conversations", () -> conversations(list) == rows);
        return list;
    }

    private static int conversations(ListView list) {
        // The adapter counts the list's footer views too, so they are subtracted to give the
        // number of conversation rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a new row view from the adapter for the position instead of reading a laid-out
        // child, so it works for rows that are not on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps a conversation; returns the chat it opens, once its messages are on the screen. */
    private MessageActivity openChat(MainActivity activity, ListView list, int position) throws Exception {
        // The click goes through the list's item listener with a row view the adapter makes; the
        // activity the app starts is then built from its intent by chat.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        MessageActivity chat = chat(intent);
        // The chat counts as open once loading is false and at least one message is in its list.
        until("the chat's messages", () -> !chat.loading && !chat.messages.isEmpty());
        return chat;
    }

    /**
     * Every chat built during a test, kept so closeChats can take those still alive through the
     * end of their lifecycle.
     */
    private final List<ActivityController<MessageActivity>> chats = new ArrayList<>();

    private MessageActivity chat(Intent intent) {
        // setup() creates, starts and resumes the chat, so its views and its message loading are
        // live when it is returned.
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class, intent).setup();
        chats.add(controller);
        return controller.get();
    }

    /**
     * Robolectric empties the main looper between tests, which drops the message EventBus's main-thread poster sent
     * for events posted as the previous test ended; the poster then waits for it forever and no onEventMainThread
     * runs again in this JVM. Its leftover events are dropped and it is set going again, as in a process whose
     * looper kept running. (A candidate for Host, as every class is affected.)
     */
    @Before
    public void restartMainThreadEvents() throws Exception {
        // The poster is reached by reflection on EventBus's private fields, read from the default
        // bus that the app posts to.
        Field field = EventBus.class.getDeclaredField("mainThreadPoster");
        field.setAccessible(true);
        Object poster = field.get(EventBus.getDefault());
        // The poster is locked while draining and resetting, so no event can be queued between
        // emptying the queue and clearing the flag.
        synchronized (poster) {
            Field queue = poster.getClass().getDeclaredField("queue");
            queue.setAccessible(true);
            // poll is taken from the queue's declared type and called until it returns null, which
            // empties the queue.
            Method poll = queue.getType().getDeclaredMethod("poll");
            poll.setAccessible(true);
            while (poll.invoke(queue.get(poster)) != null) {
                // drop the previous test's events
            }
            Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            // With handlerActive false, the next queued event sends a new message to the main
            // looper instead of waiting for one that was dropped.
            active.setBoolean(poster, false);
        }
    }

    /** Leaving the chats opened by the test, as the back key does. */
    @After
    public void closeChats() {
        for (ActivityController<MessageActivity> controller : chats) {
            // Only chats not already destroyed are taken through pause, stop and destroy.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    private static List<String> bubbles(MessageActivity chat) {
        List<String> out = new ArrayList<>();
        // The texts in the chat's list order, which the tests read from the end to get the newest
        // message.
        for (app.backend.ChatMessage m : chat.messages) out.add(m.text);
        return out;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ---- conversations list ----

    @Test
    public void messagesTabListsConversationsNewestFirstWithTheirUnreadCounts() throws Exception {
        // Ann's conversation is made before Leo's, so newest first puts Leo on row 0 and Ann on
        // row 1.
        String[] me = account("66001", "Mia"), leo = account("66101", "Leo"), ann = account("66102", "Ann");
        match(me, ann);
        say(ann, me, "hi from Ann");
        match(me, leo);
        say(leo, me, "hello Mia");
        say(leo, me, "are you there?");

        MainActivity activity = signedIn("66001", "Mia");
        ListView list = messagesTab(activity, 2);

        assertEquals("Leo", rowText(list, 0, R.id.name));
        assertEquals("are you there?", rowText(list, 0, R.id.message));
        assertEquals("3", rowText(list, 0, R.id.badge)); // the match and two texts
        assertEquals("Ann", rowText(list, 1, R.id.name));
        assertEquals("hi from Ann", rowText(list, 1, R.id.message));
        // The tab badge adds the unread counts: 3 from Leo plus 2 from Ann's match and text gives
        // 5.
        until("the unread count on the tab", () -> "5".equals(text(activity, R.id.messageBadge)));
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("MessageListFragment").getView()
                .findViewById(R.id.progressLayout).isShown());
        // Reading Leo's conversation marks it read on the server: the tab then counts only Ann's.
        openChat(activity, list, 0);
        // Opening Leo's chat takes his 3 away, leaving 5 - 3 = 2 on the tab.
        until("the unread count without Leo's", () -> "2".equals(text(activity, R.id.messageBadge)));
    }

    @Test
    public void scrollingToTheEndOfTheListLoadsTheNextPageBeforeTheCursor() throws Exception {
        String[] me = account("66002", "Mia");
        // 21 peers each match and write once, one more than the first page of 20, so the oldest
        // text, "message 0", can only come with the second page.
        for (int i = 0; i < 21; i++) {
            String[] peer = account("66200" + (10 + i), "Peer" + i);
            match(me, peer);
            say(peer, me, "message " + i);
        }
        MainActivity activity = signedIn("66002", "Mia");
        ListView list = messagesTab(activity, 20); // one page
        assertEquals("message 20", rowText(list, 0, R.id.message));

        // The list's scroll listener is read from AbsListView's private field because Robolectric
        // does not scroll; telling it the last five of total rows are visible and scrolling has
        // stopped is what asks for the next page.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) field.get(list);
        int total = list.getAdapter().getCount();
        scroll.onScroll(list, total - 5, 5, total);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

        until("the second page", () -> conversations(list) == 21);
        // The second page's single row is appended after the first 20, at position 20.
        assertEquals("message 0", rowText(list, 20, R.id.message));
    }

    // ---- chat ----

    @Test
    public void chatShowsTheConversationAndSendsTextButNotAnEmptyMessage() throws Exception {
        String[] me = account("66003", "Mia"), leo = account("66103", "Leo");
        match(me, leo);
        say(leo, me, "hello Mia");
        MainActivity activity = signedIn("66003", "Mia");
        MessageActivity chat = openChat(activity, messagesTab(activity, 1), 0);

        assertEquals("Leo", text(chat, R.id.toolbar_title));
        assertEquals("hello Mia", bubbles(chat).get(bubbles(chat).size() - 1));

        EditText edit = chat.findViewById(R.id.messageEdit);
        // A text of spaces is sent first; the count of 3 below shows it was never added.
        edit.setText("   ");
        chat.findViewById(R.id.btnSend).performClick();
        edit.setText("hi Leo");
        chat.findViewById(R.id.btnSend).performClick();
        assertEquals("", edit.getText().toString());
        // state 0 on the newest message is taken as sent, after which Leo's side is read back from
        // the server.
        until("the message is sent", () -> chat.messages.get(chat.messages.size() - 1).state == 0);

        assertEquals("hi Leo", bubbles(chat).get(bubbles(chat).size() - 1));
        assertEquals(3, chat.messages.size()); // the match, hello and hi; the blank one was left unsent
        assertEquals("[#1, hello Mia, hi Leo]", texts(leo, me).toString());
        ListView rows = chat.findViewById(R.id.listView);
        // The status is checked on a newly built last row, which has to show the sent label once
        // sending is done.
        until("the sent label", () -> {
            View last = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
            return last.findViewById(R.id.txtStatus).getVisibility() == View.VISIBLE
                    && chat.getString(R.string.sent).equals(((TextView) last.findViewById(R.id.txtStatus)).getText().toString());
        });
    }

    @Test
    public void chatWithSomeoneNotMatchedNeedsTwoHundredCloversAndOpensTheStore() throws Exception {
        // Mia and Leo never liked each other, so the chat opens on the not-matched notice that
        // offers chatting for 200 clovers.
        String[] me = account("66004", "Mia"), leo = account("66104", "Leo");
        MainActivity activity = signedIn("66004", "Mia");
        // What the profile's chat button (OpenMessageListener) starts.
        Intent intent = new Intent(activity, MessageActivity.class).putExtra("createContext", 2).putExtra("uid", leo[0])
                .putExtra("name", "Leo").putExtra("profileUrl", "").putExtra("calling_activity", "ProfileActivity");
        MessageActivity chat = chat(intent);
        until("the not-matched notice", () -> chat.getString(R.string.not_matched_yet).equals(text(chat, R.id.textView)));

        assertEquals(chat.getString(R.string.wait_or_chat, "Leo", 200), text(chat, R.id.textViewSubTitle));
        assertTrue(chat.findViewById(R.id.overlayEditText).isShown()); // covers the input box
        chat.findViewById(R.id.overlayEditText).performClick();
        Intent store = shadowOf(chat).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(chat.getString(R.string.wait_or_chat, "Leo", 200), store.getStringExtra("message"));
        // An empty group list and a clover balance still at 100 show that tapping the overlay
        // neither created a conversation nor charged anything.
        assertEquals(0, get(me, "/group/query/").getJSONArray("data").length()); // nothing was sent or charged
        assertEquals(100, get(me, "/transaction/clover").getInt("clover"));
    }

    // ---- deleting a conversation ----

    @Test
    public void longPressDeletesTheConversationAfterConfirmation() throws Exception {
        String[] me = account("66005", "Mia"), leo = account("66105", "Leo");
        match(me, leo);
        say(leo, me, "hello Mia");
        MainActivity activity = signedIn("66005", "Mia");
        ListView list = messagesTab(activity, 1);

        // The long-press listener is called directly with the adapter's row; the negative button
        // must leave the row, the positive one remove it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert_message_delete, "Leo"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle(300);
        assertEquals(1, conversations(list));

        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("the conversation is gone", () -> conversations(list) == 0);
        TextView empty = activity.getSupportFragmentManager().findFragmentByTag("MessageListFragment").getView()
                .findViewById(R.id.textViewEmpty);
        assertTrue(empty.getVisibility() == View.VISIBLE);
        assertEquals("No conversations yet.", empty.getText().toString());
        // Afterwards the server has no group on Mia's side, while Leo's copy of the conversation
        // still holds the text.
        assertEquals(0, get(me, "/group/query/").getJSONArray("data").length());
        assertTrue(texts(leo, me).contains("hello Mia")); // the peer keeps it
    }

    // ---- private photos ----

    @Test
    public void grantingAPrivatePhotoRequestInTheChatLetsThePeerSeeThem() throws Exception {
        String[] me = account("66006", "Mia"), leo = account("66106", "Leo");
        match(me, leo);
        // Leo asks for the private photos before Mia signs in, so the request is the newest
        // message when her chat opens.
        post(leo, "/message/acl/req", new JSONObject().put("uid", me[0]).put("msg_type", 5));
        MainActivity activity = signedIn("66006", "Mia");
        MessageActivity chat = openChat(activity, messagesTab(activity, 1), 0);
        ListView rows = chat.findViewById(R.id.listView);
        // The request row is built from the adapter at the last position, and its grant button is
        // shown.
        int position = rows.getAdapter().getCount() - 1;
        View request = rows.getAdapter().getView(position, null, rows);
        assertEquals(chat.getString(R.string.msg_type_acl_req, "Leo"), ((TextView) request.findViewById(R.id.txtCenterMessage)).getText().toString());
        View grant = request.findViewById(R.id.btn);
        assertEquals(View.VISIBLE, grant.getVisibility());

        grant.performClick();
        // Granting appends a message of type 6; the conversation's acl then becomes true and Leo's
        // view of Mia's profile reports acl.
        until("the grant", () -> chat.messages.get(chat.messages.size() - 1).type == 6);
        assertEquals(Boolean.TRUE, chat.conversation.acl);
        assertEquals(chat.getString(R.string.msg_type_acl_grant_sender), chat.messages.get(chat.messages.size() - 1).text);
        assertTrue(get(leo, "/profile/" + me[0]).getBoolean("acl"));
        // Count minus 2 is the request row again, now one above the grant message, and its button
        // is gone.
        View after = rows.getAdapter().getView(rows.getAdapter().getCount() - 2, null, rows);
        assertEquals(View.GONE, after.findViewById(R.id.btn).getVisibility());
    }

    // ---- push notifications ----

    @Test
    public void pushMessagesNotifyInTheBackgroundAndTheTapBringsTheMainScreenForward() throws Exception {
        Host.startServers();
        // This test signs in by hand, with an e-mail in the profile, instead of through
        // Host.signedIn.
        ActivityController<? extends Activity> controller = Host.launch();
        signin.SignInHostStandIn.facebookLogIn((MainActivity) controller.get(), "fb-token-66007",
                signin.SignInHostStandIn.facebookProfile("66007", "Mia", "female", "01/02/1990", "66007@example.org"));
        until("the socket session", MessagesTest::online);
        Context app = RuntimeEnvironment.getApplication();
        // A process has one App, but each test here has its own, while BackgroundManager.instance (static) was
        // registered with the first test's: it is registered with this one, and sees this activity resume.
        ((android.app.Application) app).unregisterActivityLifecycleCallbacks(BackgroundManager.instance);
        ((android.app.Application) app).registerActivityLifecycleCallbacks(BackgroundManager.instance);
        // Pausing and resuming after the new registration lets BackgroundManager see this activity
        // resume.
        controller.pause().resume();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        push(app, "0", "Leo");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty()); // in the foreground the chat shows it

        controller.pause().stop();
        // Six seconds of looper time after stop let BackgroundManager's delayed work run, after
        // which the app counts as in the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(BackgroundManager.instance.inBackground);
        // Each push type is paired with the name of the string resource its notification text must
        // use; getIdentifier finds that resource, which is then formatted with the sender's name.
        String[][] expected = {{"0", "msg_type_text"}, {"1", "msg_type_new_match"}, {"4", "msg_type_call_missed"},
                {"5", "msg_type_acl_req"}, {"6", "msg_type_acl_grant"}};
        for (String[] e : expected) {
            push(app, e[0], "Leo");
            Notification n = shadowOf(notifications).getNotification(0);
            assertNotNull(notifications.getNotificationChannel(n.getChannelId())); // Android 8 posts only on a channel
            assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            int id = app.getResources().getIdentifier(e[1], "string", app.getPackageName());
            assertEquals(app.getString(id, "Leo"), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        // All five pushes leave a single notification, so each one replaced the one before it.
        assertEquals(1, shadowOf(notifications).size()); // each one replaces the one before

        PendingIntent tap = shadowOf(notifications).getNotification(0).contentIntent;
        tap.send();
        Intent started = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The tap must reopen MainActivity with reorder-to-front and single-top set, so the
        // existing activity receives it through newIntent.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // Delivering the tap's intent and restarting the activity brings the app to the
        // foreground, and the socket session logs in again.
        controller.newIntent(started).restart().resume();
        until("the session opened again", MessagesTest::online);
        assertFalse(BackgroundManager.instance.inBackground);
    }

    private static void push(Context app, String type, String name) throws Exception {
        // The payload has the fields of a message push: the kind, the message type, the sender's
        // id and name, and a badge of 1.
        Map<String, String> data = new HashMap<>();
        data.put("noti_type", "message");
        data.put("type", type);
        data.put("sid", "100000");
        data.put("sname", name);
        data.put("badge", "1");
        // get() blocks until the delivery is done, and the settle then runs the work it posted to
        // the main looper.
        push.PushStandIn.deliver(app, data).get();
        Host.settle(100);
    }

    // ---- socket messages ----

    @Test
    public void socketMessagesAndMatchesUpdateTheOpenListAndChat() throws Exception {
        String[] me = account("66008", "Mia"), leo = account("66108", "Leo"), ann = account("66109", "Ann");
        match(me, leo);
        MainActivity activity = signedIn("66008", "Mia");
        ListView list = messagesTab(activity, 1);

        // Leo writes while the list is open; the row's text has to change without the tab being
        // opened again.
        say(leo, me, "still up?");
        until("the new text in the list", () -> "still up?".equals(rowText(list, 0, R.id.message)));
        // Ann's match is newer than Leo's text, so Ann takes row 0 and Leo moves to row 1, which
        // is the chat opened next.
        match(me, ann); // Ann likes back: the match reaches this phone over the socket
        until("the new match in the list", () -> conversations(list) == 2);
        assertEquals("Ann", rowText(list, 0, R.id.name));

        MessageActivity chat = openChat(activity, list, 1);
        say(leo, me, "how are you");
        // A text sent while the chat is open has to appear as its newest bubble.
        until("the text in the open chat", () -> "how are you".equals(bubbles(chat).get(bubbles(chat).size() - 1)));
    }
}
