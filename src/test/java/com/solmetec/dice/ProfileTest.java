/*
 * Robolectric tests of Nearby and its gender filter, the face-photo gate, the own profile and its
 * photo upload, replace, reorder, privacy and delete, a match's profile with a private photo
 * request, and report and block. Other people are real accounts made on the local server over HTTP
 * by account and addPhoto, and results are checked on both sides: the app's User2 state and what
 * the server returns to direct HTTP reads such as photoKeys. Each test takes a fresh tag from
 * id(), so its Facebook ids and names don't collide with earlier accounts. The package-visible
 * helpers account, addPhoto, post, http, openProfile and idle are shared with other tests.
 */
package com.solmetec.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import app.backend.User2;
import app.backend.UserInfo;

/**
 * Nearby, someone's profile with report and block, the face-photo gate, the own profile and its photos. Other people are accounts
 * made over HTTP on the server replacement; facebook ids start with 77.
 */
@RunWith(Host.Runner.class)
public class ProfileTest {
    /**
     * Counter behind id(); each call bumps it, so tags within one run differ even before the time
     * suffix.
     */
    private static int next = 100;

    @Test
    public void nearbyListsRecentUsersOfTheChosenGenderAndOpensTheirProfile() throws Exception {
        // For example, counter 100 and a nanoTime ending in 4321 give "771004321"; the suffixes
        // "0", "1" and "2" then make three distinct Facebook ids.
        String tag = id();
        String ann = account(tag + "1", "Ann" + tag, 1, true).getString("uid");
        String bob = account(tag + "2", "Bob" + tag, 0, true).getString("uid");
        account(tag + "0", "Me" + tag, 0, true);
        MainActivity activity = Host.signedIn(tag + "0", "Me" + tag, "male");
        activity.findViewById(R.id.tab_nearby).performClick();
        // Lets the Nearby request reach the server and its answer fill nearby.users.
        Host.settle(1500);
        NearbyFragment nearby = (NearbyFragment) activity.getSupportFragmentManager().findFragmentByTag("NearbyFragment");
        assertTrue(uids(nearby.users).contains(ann));
        assertTrue(uids(nearby.users).contains(bob));

        // Choosing female and OK closes the dialog, sets matchGender to 1 and reloads the list, so
        // only Ann stays.
        activity.findViewById(R.id.action_filter).performClick();
        android.app.Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.btnFemale).performClick();
        filter.findViewById(R.id.btnOk).performClick();
        Host.settle(1500);
        assertFalse(filter.isShowing());
        assertEquals(1, User2.instance.matchGender);
        assertTrue(uids(nearby.users).contains(ann));
        assertFalse(uids(nearby.users).contains(bob));

        // For example, Ann at index 0 of users is clicked at grid position 3.
        nearby.gridView.performItemClick(null, uids(nearby.users).indexOf(ann) + 3, 0); // after the header row of 3
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ann, open.getStringExtra("uid"));
    }

    @Test
    public void withoutAPhotoOpeningAProfileAsksForAFacePhotoFirst() throws Exception {
        String tag = id();
        String eve = account(tag + "1", "Eve" + tag, 1, true).getString("uid");
        // This account has no photo, which is what makes the click below open the gate instead of
        // the profile.
        account(tag + "0", "Me" + tag, 0, false);
        MainActivity activity = Host.signedIn(tag + "0", "Me" + tag, "male");
        activity.findViewById(R.id.tab_nearby).performClick();
        Host.settle(1500);
        NearbyFragment nearby = (NearbyFragment) activity.getSupportFragmentManager().findFragmentByTag("NearbyFragment");
        nearby.gridView.performItemClick(null, uids(nearby.users).indexOf(eve) + 3, 0);
        Intent gate = shadowOf(activity).getNextStartedActivity();
        assertEquals(MissingProfilePhotoActivity.class.getName(), gate.getComponent().getClassName());

        ActivityController<MissingProfilePhotoActivity> controller = Robolectric.buildActivity(MissingProfilePhotoActivity.class, gate).setup();
        MissingProfilePhotoActivity missing = controller.get();
        missing.findViewById(R.id.btnUpload).performClick();
        // The chooser's gallery button starts the ACTION_GET_CONTENT request that pickFromGallery
        // answers.
        missing.chooserDialog.findViewById(R.id.btnGallery).performClick();
        Intent crop = pickFromGallery(controller);
        // post_method is 1 here and when the face photo is replaced, and 0 when an empty slot is
        // filled, as these tests assert.
        assertEquals(1, crop.getIntExtra("post_method", -1));
        int result = upload(crop);
        assertEquals(Activity.RESULT_OK, result);
        // The server now holds exactly one photo for the account.
        assertEquals(1, photoCount());
        // An activity result is delivered as on a device: the activity is paused and stopped,
        // receives the result, then restarts and resumes.
        controller.pause().stop();
        shadowOf(missing).receiveResult(crop, result, null);
        controller.restart().start().resume();
        Host.settle(300);
        assertFalse(User2.instance.isAvailable()); // the gate is passed: it closes
        assertTrue(missing.isFinishing());
    }

    @Test
    public void theMeTabShowsTheOwnProfileAndAddsAPhotoFromTheGallery() throws Exception {
        String tag = id();
        account(tag + "0", "Me" + tag, 1, true);
        MainActivity activity = Host.signedIn(tag + "0", "Me" + tag, "female");
        activity.findViewById(R.id.tab_edit).performClick();
        Host.settle(500);
        EditFragment me = (EditFragment) activity.getSupportFragmentManager().findFragmentByTag("EditFragment");
        // The name line reads "name, age", with the age taken from User2.
        assertEquals("Me" + tag + ", " + User2.instance.getAge(), ((TextView) me.getView().findViewById(R.id.textViewName)).getText().toString());
        assertEquals(String.valueOf(User2.instance.clover), me.pointsTextView.getText().toString());

        me.mImageView.performClick();
        // Tapping the own photo starts ProfileEditActivity; the test builds it from the captured
        // intent.
        ActivityController<ProfileEditActivity> controller = Robolectric.buildActivity(ProfileEditActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        ProfileEditActivity edit = controller.get();
        edit.showPhotoOptions(1); // an empty slot
        android.app.Dialog source = ShadowDialog.getLatestDialog();
        source.findViewById(R.id.btnGallery).performClick();
        Intent crop = pickFromGallery(controller);
        assertEquals(0, crop.getIntExtra("post_method", -1));
        int result = upload(crop);
        assertEquals(Activity.RESULT_OK, result);
        controller.pause().stop();
        shadowOf(edit).receiveResult(crop, result, null);
        controller.restart().start().resume();
        Host.settle(300);
        // Slot 0 held the sign-up photo, so the new one makes two, both in the app and on the
        // server.
        assertEquals(2, User2.instance.content.getPhotoCount());
        assertEquals(2, photoCount());
        // Cells are found by slot index; the delete icon of slot 1 carries that photo's url as its
        // tag.
        View cell = edit.cellContainer.findViewWithTag(1);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.imageDelete).getVisibility());
        assertEquals(User2.instance.content.getPhoto(1).url, cell.findViewById(R.id.imageDelete).getTag());
    }

    @Test
    public void theFacePhotoIsReplacedAndFacebookAlbumsOpenFromTheSameChoice() throws Exception {
        String tag = id();
        account(tag + "0", "Me" + tag, 1, true);
        MainActivity activity = Host.signedIn(tag + "0", "Me" + tag, "female");
        // Kept to prove afterwards that the face photo really changed.
        String before = User2.instance.content.profilePhoto;
        ActivityController<ProfileEditActivity> controller = Robolectric.buildActivity(ProfileEditActivity.class, new Intent(activity, ProfileEditActivity.class)).setup();
        ProfileEditActivity edit = controller.get();
        // Slot 0 is the face photo: instead of the source chooser it first asks to confirm the
        // replacement.
        edit.showPhotoOptions(0);
        android.support.v7.app.AlertDialog replace = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.replace_face_photo), ((TextView) replace.findViewById(android.R.id.message)).getText().toString());
        // Confirming opens the source chooser, found next as the latest dialog.
        replace.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);
        android.app.Dialog source = ShadowDialog.getLatestDialog();
        source.findViewById(R.id.btnFacebook).performClick();
        Host.settle(100);
        Intent album = shadowOf(edit).getNextStartedActivity();
        assertEquals(FacebookAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(1, album.getIntExtra("post_method", -1));

        // Same path again, this time through the gallery, to finish a real replacement.
        edit.showPhotoOptions(0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
        Intent crop = pickFromGallery(controller);
        assertEquals(1, crop.getIntExtra("post_method", -1));
        assertEquals(Activity.RESULT_OK, upload(crop));
        // Still one photo on the server: the face photo is replaced, not added.
        assertEquals(1, photoCount());
        assertFalse(before.equals(User2.instance.content.profilePhoto));
    }

    @Test
    public void profileEditSavesTheIntroChangesPrivacyDeletesAndReorders() throws Exception {
        String tag = id();
        JSONObject mine = account(tag + "0", "Me" + tag, 0, true);
        // With the sign-up photo, the account has three photos, keys 0 to 2.
        addPhoto(mine.getString("access_token"));
        addPhoto(mine.getString("access_token"));
        MainActivity activity = Host.signedIn(tag + "0", "Me" + tag, "male");
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, new Intent(activity, ProfileEditActivity.class)).setup().get();
        edit.fabEdit.performClick();
        Host.settle(500);
        // Server order before any change, used to express every expected order below.
        List<String> keys = photoKeys();

        // reorder: long-press the third photo and drag it onto the second
        int[] from = centre(edit.cellContainer.findViewWithTag(2));
        // Screen coordinates of the cell centres, used as the drag start and drop points.
        int[] to = centre(edit.cellContainer.findViewWithTag(1));
        touch(edit, android.view.MotionEvent.ACTION_DOWN, from);
        // Holds 1100 ms of main-looper time after the down event so the long-press fires before
        // the move.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        touch(edit, android.view.MotionEvent.ACTION_MOVE, to);
        touch(edit, android.view.MotionEvent.ACTION_UP, to);
        Host.settle(1000);
        // The third photo now sits second: from [k0, k1, k2] to [k0, k2, k1].
        assertEquals(java.util.Arrays.asList(keys.get(0), keys.get(2), keys.get(1)), photoKeys());

        // make the second photo private, then delete it
        edit.showPhotoOptions(1);
        // The ACL button gives slot 1 acl 1, which shows the private marker on its cell.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAcl).performClick();
        Host.settle(1000);
        assertEquals(1, User2.instance.content.getPhoto(1).acl);
        assertEquals(View.VISIBLE, edit.cellContainer.findViewWithTag(1).findViewById(R.id.imagePrivate).getVisibility());
        edit.showPhotoOptions(1);
        // Slot 1 now holds k2, so deleting it leaves [k0, k1].
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        Host.settle(1000);
        assertEquals(java.util.Arrays.asList(keys.get(0), keys.get(1)), photoKeys());

        // the intro is saved when leaving
        edit.fabEdit.performClick();
        Host.settle(500);
        edit.introEdit.setText("Hello from " + tag);
        // Leaving the screen saves the intro, checked both in User2 and in the server's public
        // profile.
        edit.onBackPressed();
        Host.settle(1000);
        assertTrue(edit.isFinishing());
        assertEquals("Hello from " + tag, User2.instance.intro);
        // Read without authorization; the intro sits under "pub".
        assertEquals("Hello from " + tag, new JSONObject(http("GET", "/profile/" + User2.instance.userId, null, null, null))
                .getJSONObject("pub").getString("intro"));
    }

    @Test
    public void aMatchsProfileShowsItsPhotosAndAsksForThePrivateOne() throws Exception {
        String tag = id();
        JSONObject ann = account(tag + "1", "Ann" + tag, 1, true);
        String annUid = ann.getString("uid"), annAuth = "Bearer " + ann.getString("access_token");
        // Ann now has two photos; the second becomes private.
        addPhoto(ann.getString("access_token"));
        // The server identifies a photo by the text after the last slash of its url.
        String secret = new JSONObject(http("GET", "/profile/" + annUid, null, null, null)).getJSONObject("content")
                .getJSONArray("photos").getJSONObject(1).getString("url");
        post("/photo/acl/" + secret.substring(secret.lastIndexOf('/') + 1), annAuth, new JSONObject().put("acl", 1));
        // Ann's intro is set through PUT /user as her own phone would.
        http("PUT", "/user", annAuth, "application/json", new JSONObject().put("intro", "Hi, " + tag).toString().getBytes(StandardCharsets.UTF_8));
        JSONObject mine = account(tag + "0", "Me" + tag, 0, true);
        post("/profile/like", "Bearer " + mine.getString("access_token"), new JSONObject().put("uid", annUid));
        // Each side likes the other, which makes them a match.
        post("/profile/like", annAuth, new JSONObject().put("uid", mine.getString("uid"))); // a match
        MainActivity activity = Host.signedIn(tag + "0", "Me" + tag, "male");
        ProfileActivity profile = openProfile(activity, annUid);
        // The age comes from the same birthday sent at sign-up.
        assertEquals("Ann" + tag + ", " + User2.ageFromBirthday(new java.util.Date(631152000000L)), profile.nameView.getText().toString());
        assertEquals("Hi, " + tag, profile.aboutView.getText().toString());
        // The pager holds both photos, the private one included.
        assertEquals(2, profile.photoPager.getAdapter().getCount());
        assertEquals(View.GONE, profile.videoChatButton.getVisibility()); // already a match

        profile.photoPager.setCurrentItem(1);
        // Lets the pager create and lay out page 1 before it is read.
        idle(200);
        View page = profile.photoPager.getChildAt(1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutPrivate).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn).getVisibility()); // not asked yet
        // This button asks Ann for access to the private photo.
        page.findViewById(R.id.btn).performClick();
        idle(1500);
        // The chat is read with Ann's token, from her side.
        org.json.JSONArray chat = new JSONObject(http("GET", "/message/" + mine.getString("uid") + "/", annAuth, null, null)).getJSONArray("data");
        assertEquals(5, chat.getJSONObject(0).getInt("t")); // Ann got the request
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    @Test
    public void aProfileOpensAChatIsReportedAsSpamAndThenBlocked() throws Exception {
        String tag = id();
        String ann = account(tag + "1", "Ann" + tag, 1, true).getString("uid");
        account(tag + "0", "Me" + tag, 0, true);
        MainActivity activity = Host.signedIn(tag + "0", "Me" + tag, "male");
        ProfileActivity profile = openProfile(activity, ann);
        profile.videoChatButton.performClick(); // not a match yet: the chat starts from here
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("createContext", 0));
        // Report opens a dialog; its spam button sends the report and shows a toast.
        profile.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_report));
        profile.reportDialog.findViewById(R.id.btnReportSpam).performClick();
        idle(1000);
        assertEquals("Ann" + tag + " has been reported.", InCallTest.toast());

        profile.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_block));
        // The positive button confirms the block.
        profile.blockDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertEquals("Ann" + tag + " has been blocked.", InCallTest.toast());
        assertEquals(View.GONE, profile.videoChatButton.getVisibility());
        try {
            // Asked with the app's own token; http throws on any status of 400 or more, with the
            // body in the message.
            http("GET", "/profile/" + ann, "Bearer " + app.backend.Backend.instance.accessToken, null, null);
            org.junit.Assert.fail("the server still shows a blocked profile");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("blocked_user"));
        }
    }

    // ---- helpers ----

    /** Opens someone's profile as Nearby does and lets its answer arrive. */
    static ProfileActivity openProfile(Activity from, String uid) throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true); // frames only as the clock moves: the progress circle spins without end
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(from, ProfileActivity.class).putExtra("uid", uid)).setup().get();
        // Lets the profile request answer and the activity fill its views.
        idle(1500);
        return profile;
    }

    /** Runs the main looper for a while, moving its clock, so that delayed work and frames run. */
    static void idle(long millis) throws InterruptedException {
        // Moves in 50 ms steps: each advances the looper clock and also sleeps 50 ms of real time,
        // so work on other threads, such as HTTP calls, can finish and post back; for example,
        // 1500 ms means 30 steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    static JSONObject post(String path, String auth, JSONObject body) throws Exception {
        // A 4xx or 5xx answer surfaces as the IllegalStateException from http.
        return new JSONObject(http("POST", path, auth, "application/json", body.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The gallery (ACTION_GET_CONTENT) answers with a small JPEG file; returns the crop screen it leads to. */
    private static Intent pickFromGallery(ActivityController<? extends Activity> controller) throws Exception {
        Activity activity = controller.get();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The photo source must have asked the system for content, not started some other screen.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // nanoTime in the name keeps repeated picks in one run apart.
        File file = new File(activity.getCacheDir(), "picked" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 200×200 blue bitmap, compressed to JPEG at quality 80.
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        controller.pause().stop();
        // The answer carries the file's Uri as its data, as a gallery would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        controller.restart().start().resume(); // the picked photo goes on to the crop screen in onResume
        Host.settle(100);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // The next started activity must be the crop and upload screen.
        assertEquals(PhotoUploadActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    /** Crops and saves on the upload screen; returns its result code. */
    private static int upload(Intent crop) throws Exception {
        ActivityController<PhotoUploadActivity> controller = Robolectric.buildActivity(PhotoUploadActivity.class, crop).setup();
        PhotoUploadActivity upload = controller.get();
        upload.findViewById(R.id.btnSave).performClick();
        // Waits at most 60 × 100 ms, about 6 s, for the upload to finish the screen.
        for (int i = 0; i < 60 && !upload.isFinishing(); i++) {
            Host.settle(100);
        }
        assertTrue(upload.isFinishing());
        // The code PhotoUploadActivity set as its result, returned to the caller's screen by the
        // tests.
        return shadowOf(upload).getResultCode();
    }

    private static int photoCount() throws Exception {
        return photoKeys().size();
    }

    /** The signed-in account's photo keys as the server holds them. */
    private static List<String> photoKeys() throws Exception {
        // Read without authorization, in the server's order.
        org.json.JSONArray photos = new JSONObject(http("GET", "/profile/" + User2.instance.userId, null, null, null))
                .getJSONObject("content").getJSONArray("photos");
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < photos.length(); i++) {
            String url = photos.getJSONObject(i).getString("url");
            // Keeps only the text after the last slash, matching how the server names photos.
            keys.add(url.substring(url.lastIndexOf('/') + 1));
        }
        return keys;
    }

    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // For example, a view at (100, 200) of size 300×300 gives (250, 350).
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private static void touch(ProfileEditActivity edit, int action, int[] at) {
        // Every event uses downTime 0 and the current uptime as its event time, and goes to the
        // cell container.
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        edit.cellContainer.dispatchTouchEvent(event);
    }

    private static String id() {
        // The "77" prefix marks these Facebook ids; the counter and nanoTime % 10000 (0 to 9999)
        // make each tag distinct.
        return "77" + (next++) + (System.nanoTime() % 10000);
    }

    private static List<String> uids(List<UserInfo> users) {
        List<String> out = new ArrayList<>();
        for (UserInfo u : users) {
            out.add(u.uid);
        }
        return out;
    }

    /** Signs up and signs in an account over HTTP (as its own phone would); with a photo when asked. */
    static JSONObject account(String fbId, String name, int gender, boolean photo) throws Exception {
        // The servers must be running before any HTTP call.
        Host.startServers();
        // Sign-up and sign-in authenticate the client with Basic auth over the server's default
        // secret.
        String basic = "Basic " + Base64.getEncoder().encodeToString(server.Servers.DEFAULT_SECRET.getBytes(StandardCharsets.UTF_8));
        JSONObject signUp = new JSONObject().put("lid", fbId).put("password", "fb-token-" + fbId).put("name", name)
                .put("birthday", 631152000000L).put("gender", gender).put("os", "aos").put("account", "fb");
        http("POST", "/user/signUp", basic, "application/json", signUp.toString().getBytes(StandardCharsets.UTF_8));
        // The password is the same "fb-token-" string sent at sign-up.
        String form = "grant_type=password&username=" + fbId + "&password=fb-token-" + fbId;
        JSONObject me = new JSONObject(http("POST", "/auth/signIn", basic, "application/x-www-form-urlencoded",
                form.getBytes(StandardCharsets.UTF_8)));
        if (photo) {
            // The photo is uploaded as the new account, with the access token from sign-in.
            addPhoto(me.getString("access_token"));
        }
        return me;
    }

    static void addPhoto(String token) throws Exception {
        // Three steps: ask for a signed upload target, PUT the JPEG bytes there, then confirm the
        // upload by its signed file name.
        JSONObject signed = new JSONObject(http("GET", "/photo/signed/", "Bearer " + token, null, null));
        // getFile keeps the path and query, so the PUT goes to the local server at the same place.
        String path = new URL(signed.getString("signed_url")).getFile();
        http("PUT", path, null, "application/octet-stream", jpeg());
        http("GET", "/photo/signed/photo/" + signed.getString("signed_file"), "Bearer " + token, null, null);
    }

    static String http(String method, String path, String auth, String type, byte[] body) throws Exception {
        // Every call goes to the local server on port 8080.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080" + path).openConnection();
        c.setRequestMethod(method);
        if (auth != null) {
            c.setRequestProperty("authorization", auth);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("content-type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int code = c.getResponseCode();
        // Error answers are read from the error stream, so the server's error text is not lost.
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The null check covers an answer with no body stream.
        for (int n; in != null && (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        String text = out.toString("UTF-8");
        // Any 4xx or 5xx becomes an exception carrying method, path, code and body; the block test
        // reads "blocked_user" from that message.
        if (code >= 400) {
            throw new IllegalStateException(method + " " + path + " -> " + code + " " + text);
        }
        return text;
    }

    /** A small JPEG made by the JVM's image encoder. */
    static byte[] jpeg() throws Exception {
        // A new TYPE_INT_RGB image starts all black; 64×64 keeps the upload small.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "jpeg", out);
        return out.toByteArray();
    }
}
