/*
 * Drives MainActivity under Robolectric from launch to the main screen, with Host starting the
 * servers and settling the looper, and server.Servers read back afterwards to check what the
 * account holds. Each step that leaves the app is caught as a started-for-result intent on the
 * shadow activity, and its component and request code are checked. The next screen is then either
 * built from that intent or skipped by feeding a result back with receiveResult between pause and
 * resume. Sign-up tests enter through phoneLogIn or facebook, permission tests through
 * withoutCameraAndMicrophone and answer, and the account-state tests through Host.signedIn.
 */
package com.solmetec.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.accountkit.ui.AccountKitActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import app.backend.Backend;
import app.backend.User2;

/**
 * Logging in: with a phone number (Account Kit), signing up on the sign-up screen (with the face photo crop for
 * phone accounts and the form's error texts), granting the runtime permissions, the account-state errors as the
 * screen shows them, and fixing the gender flagged by moderation.
 */
@RunWith(Host.Runner.class)
public class LoginTest {
    /**
     * The two runtime permissions the permission screen requests, in the order the request must
     * list them; answer passes one result per entry, so its result array must match this length.
     */
    private static final String[] AV = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    /** Taps a view after the one-second click throttle of the app's listeners has passed. */
    private static void tap(View view) {
        // 1100 ms of looper time gives a margin over the one-second window, so taps made back to
        // back in a test are not dropped as too soon; performClick returns false when the view has
        // no click listener, which the assertion turns into a failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(view.performClick());
    }

    /**
     * The servers start before the activity so that the app's first requests at launch get
     * answers; Host.launch returns a controller typed with a wildcard activity, hence the
     * unchecked cast.
     */
    private static ActivityController<MainActivity> launch() throws Exception {
        Host.startServers();
        @SuppressWarnings("unchecked")
        ActivityController<MainActivity> main = (ActivityController<MainActivity>) Host.launch();
        return main;
    }

    /**
     * Hands the app a Facebook log-in whose token is built from the id and whose profile has no
     * e-mail, then lets 2.5 s pass so the app's server round trips complete before the caller
     * looks at the screen.
     */
    private static void facebook(MainActivity activity, String id, String name, String gender, String birthday) throws Exception {
        signin.SignInHostStandIn.facebookLogIn(activity, "fb-token-" + id,
                signin.SignInHostStandIn.facebookProfile(id, name, gender, birthday, null));
        Host.settle(2500);
    }

    /** Taps the phone button; Account Kit's screen opens and hands back a log-in for the account id. */
    private static void phoneLogIn(ActivityController<MainActivity> main, String accountId) throws Exception {
        tap(main.get().findViewById(R.id.btnMobilePhone));
        // Account Kit itself never runs: the test only checks that the app started it for result
        // under request code 99, then gives the log-in straight to the activity.
        ShadowActivity.IntentForResult accountKit = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(AccountKitActivity.class.getName(), accountKit.intent.getComponent().getClassName());
        assertEquals(99, accountKit.requestCode);
        // The log-in is delivered while the activity is paused and resume follows, as when a
        // screen started for result returns.
        main.pause();
        signin.SignInHostStandIn.accountKitLogIn(main.get(), accountId, "ak-token-" + accountId);
        main.resume();
        Host.settle(2500);
    }

    /** The sign-up screen MainActivity opened for request 98. */
    private static ActivityController<SignUpActivity> signUpScreen(MainActivity activity) {
        // This takes the next queued start, so it has to be called right after the step that
        // opened the sign-up screen, before anything else is started for result.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignUpActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(98, next.requestCode);
        // setup() runs create, start, resume and makes the window visible, so the form's views can
        // be tapped at once.
        return Robolectric.buildActivity(SignUpActivity.class, next.intent).setup();
    }

    private static String error(SignUpActivity signUp) {
        // Each call is one submission of the form as it stands, and the error line then names the
        // rule it broke.
        tap(signUp.findViewById(R.id.btnConfirm));
        return ((TextView) signUp.findViewById(R.id.textViewError)).getText().toString();
    }

    private static void birthday(SignUpActivity signUp, int year) {
        // The picker has to be the newest dialog for getLatestDialog to find it; DatePicker months
        // count from zero, so month 4 with day 6 is the sixth of May of the given year.
        tap(signUp.findViewById(R.id.textViewBirthday));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(year, 4, 6);
        picker.dismiss();
    }

    private static boolean mainScreen(MainActivity activity) {
        // isShown is false when the view or any ancestor is not visible, so both tabs being shown
        // means the tab bar itself is on screen.
        return activity.findViewById(R.id.tab_discover).isShown() && activity.findViewById(R.id.tab_edit).isShown();
    }

    @Test
    public void phoneLogInSignsUpWithACroppedFacePhotoAndOpensTheMainScreen() throws Exception {
        ActivityController<MainActivity> main = launch();
        phoneLogIn(main, "3301");
        ActivityController<SignUpActivity> signUp = signUpScreen(main.get());
        SignUpActivity screen = signUp.get();
        ((EditText) screen.findViewById(R.id.editTextName)).setText("Mina");
        screen.findViewById(R.id.btnFemale).performClick();
        birthday(screen, 1994);

        // The photo: picked from the gallery, then cropped on the pending-upload screen.
        tap(screen.findViewById(R.id.imageView));
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // A real 800x600 JPEG with an orange oval is written to the cache so the crop screen has
        // actual pixels to decode and save.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        BufferedImage face = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = face.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillOval(250, 100, 300, 400);
        g.dispose();
        ImageIO.write(face, "jpeg", picked);
        signUp.pause();
        // The gallery answer carries the file's Uri and is delivered between pause and resume, as
        // a returning activity would deliver it.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        signUp.resume();
        ShadowActivity.IntentForResult cropIntent = shadowOf(screen).getNextStartedActivityForResult();
        // A picked photo has to lead on to the crop screen under request code 107, which is then
        // built from the intent it was started with.
        assertEquals(107, cropIntent.requestCode);
        ActivityController<PendingPhotoUploadActivity> crop =
                Robolectric.buildActivity(PendingPhotoUploadActivity.class, cropIntent.intent).setup();
        tap(crop.get().findViewById(R.id.btnSave));
        // Saving ends asynchronously: this waits at most 40 rounds of 100 ms, about 4 s, for the
        // crop screen to finish.
        for (int i = 0; i < 40 && !crop.get().isFinishing(); i++) {
            Host.settle(100);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop.get()).getResultCode());
        // The output path comes from the crop screen's own intent extra; a non-empty file there
        // shows that the save wrote the cropped image.
        String path = cropIntent.intent.getStringExtra("path");
        assertTrue(new File(path).length() > 0);
        crop.pause().stop().destroy();
        signUp.pause();
        shadowOf(screen).receiveResult(cropIntent.intent, Activity.RESULT_OK, null);
        signUp.resume();

        tap(screen.findViewById(R.id.btnConfirm));
        for (int i = 0; i < 40 && !screen.isFinishing(); i++) {
            Host.settle(100);
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        signUp.pause().stop().destroy();
        // receiveResult finds the request code by matching the intent, so a new intent naming
        // SignUpActivity is matched to the one that was started with code 98.
        shadowOf(main.get()).receiveResult(new Intent(main.get(), SignUpActivity.class), Activity.RESULT_OK, null);
        Host.settle(2500);

        assertTrue(mainScreen(main.get()));
        assertTrue(Backend.isLoggedIn());
        JSONObject account = server.Servers.account("3301");
        // The server stores "mb" as the account type for this phone sign-up, against "fb" in the
        // Facebook test; gender 1 is what tapping btnFemale stored.
        assertEquals("mb", account.getString("account"));
        assertEquals("Mina", account.getJSONObject("pub").getString("name"));
        assertEquals(1, account.getJSONObject("pub").getInt("gender"));
        assertTrue(account.getJSONObject("content").getBoolean("has_photo"));
    }

    @Test
    public void phoneSignUpAsksForNameGenderAndFacePhotoInTurn() throws Exception {
        ActivityController<MainActivity> main = launch();
        phoneLogIn(main, "3302");
        SignUpActivity signUp = signUpScreen(main.get()).get();
        // For a phone account the face-photo field is shown; each following submission fixes one
        // thing, so the errors come in the order missing name, name length, missing gender,
        // missing photo.
        assertTrue(signUp.findViewById(R.id.imageView).isShown());
        assertEquals(signUp.getString(R.string.alert_message_missing_name), error(signUp));
        EditText name = (EditText) signUp.findViewById(R.id.editTextName);
        // A single letter fails the length check, while two letters pass it and move the error on
        // to the gender.
        name.setText("M");
        assertEquals(signUp.getString(R.string.alert_message_name_len), error(signUp));
        name.setText("Mo");
        assertEquals(signUp.getString(R.string.alert_message_missing_gender), error(signUp));
        signUp.findViewById(R.id.btnMale).performClick();
        assertEquals(signUp.getString(R.string.alert_message_missing_face_photo), error(signUp));
        // None of the refused submissions created an account on the server.
        assertNull(server.Servers.account("3302"));
    }

    @Test
    public void facebookUserUnder18MustGiveABirthdayOf18OrMoreOnTheSignUpScreen() throws Exception {
        ActivityController<MainActivity> main = launch();
        // The Facebook birthday 01/02/2012 is under 18, which is why the sign-up screen opens
        // asking for a birthday.
        facebook(main.get(), "3303", "Tim", "male", "01/02/2012");
        ActivityController<SignUpActivity> signUp = signUpScreen(main.get());
        SignUpActivity screen = signUp.get();
        // Only the birthday is asked for: Facebook gave the name and the gender, and the birthday was cleared.
        assertTrue(screen.findViewById(R.id.birthday).isShown());
        assertFalse(screen.findViewById(R.id.name).isShown());
        assertFalse(screen.findViewById(R.id.gender).isShown());
        assertFalse(screen.findViewById(R.id.image).isShown());
        assertEquals(screen.getString(R.string.alert_message_missing_birthday), error(screen));
        // A 2012 birthday picked on the form is refused as too young and still creates no account;
        // 1990 then passes.
        birthday(screen, 2012);
        assertEquals(screen.getString(R.string.alert_message_age_too_young), error(screen));
        assertNull(server.Servers.account("3303"));
        birthday(screen, 1990);
        tap(screen.findViewById(R.id.btnConfirm));
        for (int i = 0; i < 40 && !screen.isFinishing(); i++) {
            Host.settle(100);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        signUp.pause().stop().destroy();
        shadowOf(main.get()).receiveResult(new Intent(main.get(), SignUpActivity.class), Activity.RESULT_OK, null);
        Host.settle(2500);
        assertTrue(mainScreen(main.get()));
        assertEquals("fb", server.Servers.account("3303").getString("account"));
    }

    /** Launches, takes the camera and microphone away, logs in with Facebook: the permission screen shows. */
    private static ActivityController<MainActivity> withoutCameraAndMicrophone(String id) throws Exception {
        ActivityController<MainActivity> main = launch();
        // The permissions are denied before the log-in, so the app stops on the permission screen
        // instead of the tabs.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(AV);
        facebook(main.get(), id, "Pia", "female", "01/02/1990");
        assertTrue(main.get().findViewById(R.id.btnAllow).isShown());
        assertFalse(main.get().findViewById(R.id.tab_discover).isShown());
        tap(main.get().findViewById(R.id.btnAllow));
        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        // Allow has to request both permissions at once under request code 3, the same code answer
        // later delivers.
        assertEquals(3, request.requestCode);
        assertEquals(Arrays.asList(AV), Arrays.asList(request.requestedPermissions));
        return main;
    }

    private static void answer(ActivityController<MainActivity> main, int result) throws Exception {
        main.pause();
        // The system prompt is skipped: the result goes straight to onRequestPermissionsResult
        // with code 3, the same permissions and one identical result for each.
        main.get().onRequestPermissionsResult(3, AV, new int[] {result, result});
        main.resume();
        Host.settle(1500);
    }

    @Test
    public void allowingTheCameraAndMicrophoneOpensTheMainScreen() throws Exception {
        ActivityController<MainActivity> main = withoutCameraAndMicrophone("3304");
        // Granting in the shadow application keeps the permission state in line with the granted
        // result handed over next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AV);
        answer(main, PackageManager.PERMISSION_GRANTED);
        assertTrue(mainScreen(main.get()));
        // After a grant the permission screen is removed from the view tree, not just hidden, so
        // its button is no longer found.
        assertNull(main.get().findViewById(R.id.btnAllow));
    }

    @Test
    public void refusedPermissionsShowTheAlertThenTheSettingsPageLeadsToTheMainScreen() throws Exception {
        ActivityController<MainActivity> main = withoutCameraAndMicrophone("3305");
        answer(main, PackageManager.PERMISSION_DENIED);
        // A denial leads to an alert carrying the permission-denied message, which is read from
        // the dialog's standard message view.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(main.get().getString(R.string.alert_message_permission_denied),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The system prompt no longer appears: allowing again opens the app's settings page.
        tap(main.get().findViewById(R.id.btnAllow));
        // After the refusal, Allow opens the app's details page in the system settings, started
        // for result with request code 1.
        ShadowActivity.IntentForResult settings = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(1, settings.requestCode);
        main.pause();
        // The permissions are granted while the app is paused, as a user would do on the settings
        // page; the return then leads to the main screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AV);
        shadowOf(main.get()).receiveResult(settings.intent, Activity.RESULT_OK, null);
        main.resume();
        Host.settle(1500);
        assertTrue(mainScreen(main.get()));
    }

    @Test
    public void suspendedAndDeletedAccountsGetTheirNoticeAtStart() throws Exception {
        Host.signedIn("3306", "Sue", "female");
        server.Servers.mark("3306", "suspended");
        // Each launch builds a new activity that reads the account state marked just before it;
        // the suspension notice also leaves the app logged out.
        MainActivity activity = launch().get();
        String screen = Host.screen(activity);
        assertTrue(screen, screen.contains("Your account will be suspended until"));
        assertFalse(Backend.isLoggedIn());

        server.Servers.mark("3306", "deleted");
        activity = launch().get();
        screen = Host.screen(activity);
        assertTrue(screen, screen.contains("This account has been deleted."));
        // Once marked deleted, only the deleted notice shows, with no suspension text, even though
        // the same account was marked suspended first.
        assertFalse(screen.contains("suspended"));
        assertFalse(Backend.isLoggedIn());
    }

    @Test
    public void genderFlaggedByModerationIsChangedFromTheNoticeThenTheMainScreenOpens() throws Exception {
        Host.signedIn("3307", "Max", "male");
        server.Servers.mark("3307", "incorrect_gender");
        MainActivity activity = launch().get();
        TextView update = (TextView) activity.findViewById(R.id.btnUpdate);
        // The screen's text is the assertion message, so a missing button reports what the screen
        // showed instead.
        assertNotNull(Host.screen(activity), update);
        // Max signed up male, so the notice offers the change to female; after the tap User2 holds
        // gender 1 and the server's account no longer has the incorrect_gender mark.
        assertEquals("Change my gender to female", update.getText().toString());
        tap(update);
        Host.settle(1500);
        // The extra second of looper time lets the screen's delayed work after the update run
        // before the button's removal is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(activity.findViewById(R.id.btnUpdate));
        assertEquals(1, User2.instance.gender);
        assertTrue(mainScreen(activity));
        JSONObject account = server.Servers.account("3307");
        assertEquals(1, account.getJSONObject("pub").getInt("gender"));
        assertFalse(account.has("incorrect_gender"));
    }
}
