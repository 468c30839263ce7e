/*
 * Shows the settings screen and saves changed settings when the user leaves. onCreate copies the
 * current user's premium, invisible and three notification flags into fields, then binds the
 * switches and links to listener objects that are handed this activity. The static accessors let
 * those listeners read and write the fields. On back, or on the toolbar up arrow, only the flags
 * that differ from the user are sent to the backend; a progress dialog covers the save, and both
 * its dismiss listener and the save callback receive this activity. The activity registers with
 * the default EventBus in onCreate and unregisters in finish or onDestroy, so it reacts to logout
 * and premium events while it is open.
 */
package com.solmetec.dice;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import util.DateUtils;

import app.ui.RateClickListener;
import app.ui.SupportEmailClickListener;
import app.ui.SettingsSaveCallback;
import app.ui.DismissSettingsListener;
import app.ui.BuyStoreClickListener;
import app.ui.SettingsShopClickListener;
import app.ui.PremiumSwitchListener;
import app.ui.NotificationToggleListener;
import app.ui.AltNotificationToggleListener;
import app.ui.NotificationSwitchListener;
import app.ui.PrivacyClickListener;
import app.ui.TermsClickListener;
import app.backend.Backend;
import app.backend.User2;
import app.ui.SettingsLogoutClickListener;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsActivity extends AppCompatActivity {

    private static final String TAG = "SettingsActivity";

    /**
     * Starts as user.isPremium() in onCreate; onBackPressed compares it with that same call to
     * decide whether to send "invisible".
     */
    public boolean invisible;
    /**
     * Set from user.hasPremium() in onCreate and read through getPremium.
     */
    public boolean premium;
    /**
     * Only read and written through the static accessors below.
     */
    public boolean busy;
    /**
     * The notification flags are working copies of the user's notifyMessage, notifyVideoCall and
     * notifyMatch. They change as the switches are toggled and are compared with the user's values
     * on back.
     */
    public boolean messageNotification;
    public boolean videoCallNotification;
    public boolean matchNotification;

    /**
     * Label shown only while the user has premium; updateSubscribing needs it assigned first.
     */
    public TextView subscribingView;
    /**
     * Null until a save starts, and null again if showing the dialog threw BadTokenException.
     */
    public ProgressDialog progressDialog;

    /**
     * Static accessors give listener classes that hold this activity access to its fields.
     */
    public static boolean getBusy(SettingsActivity activity) {
        return activity.busy;
    }

    public static boolean setBusy(SettingsActivity activity, boolean busy) {
        return activity.busy = busy;
    }

    public static boolean getPremium(SettingsActivity activity) {
        return activity.premium;
    }

    public static boolean setInvisible(SettingsActivity activity, boolean invisible) {
        return activity.invisible = invisible;
    }

    public static boolean setMessageNotification(SettingsActivity activity, boolean notify) {
        return activity.messageNotification = notify;
    }

    public static boolean setVideoCallNotification(SettingsActivity activity, boolean notify) {
        return activity.videoCallNotification = notify;
    }

    public static boolean setMatchNotification(SettingsActivity activity, boolean notify) {
        return activity.matchNotification = notify;
    }

    public static ProgressDialog setProgressDialog(SettingsActivity activity, ProgressDialog dialog) {
        return activity.progressDialog = dialog;
    }

    /**
     * Dismisses the dialog without clearing the field, so a later onBackPressed finds it non-null
     * and does not build another.
     */
    public static void dismissProgressDialog(SettingsActivity activity) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper so the Calligraphy library can
        // apply fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void finish() {
        // Unregisters here so no events reach a closing activity; the isRegistered check keeps
        // this and onDestroy from unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.finish();
        // Must follow super.finish() so the exit animation replaces the default one.
        overridePendingTransition(R.anim.scale_up, R.anim.exit_to_right);
    }

    /**
     * Builds an update map holding only the changed values. If the map is empty, or there is no
     * user, it finishes at once; otherwise it starts a save and stays open.
     */
    @Override
    public void onBackPressed() {
        final User2 user = User2.instance;
        // A back press while already finishing does nothing, so no second save is started.
        if (isFinishing()) {
            return;
        }
        if (user != null) {
            Map<String, Object> map = new HashMap<>();
            Map<String, Object> notis = new HashMap<>();
            // "invisible" is only sent for users with premium. For example, a user without premium
            // who flips the switch sends nothing for it.
            if (user.hasPremium() && invisible != user.isPremium()) {
                map.put("invisible", invisible);
            }
            // Each notification flag goes into the nested map only when it differs, under the keys
            // message, video_call and match.
            if (messageNotification != user.notifyMessage) {
                notis.put("message", messageNotification);
            }
            if (videoCallNotification != user.notifyVideoCall) {
                notis.put("video_call", videoCallNotification);
            }
            if (matchNotification != user.notifyMatch) {
                notis.put("match", matchNotification);
            }
            // The nested flags travel as one JSON string. For example, turning only messages off
            // gives map = {noti: "{\"message\":false}"}.
            if (notis.size() > 0) {
                map.put("noti", new JSONObject(notis).toString());
            }
            // Reached with an empty map when nothing changed, so control falls through to
            // finish().
            if (map.size() > 0) {
                if (progressDialog == null) {
                    try { // If caught an exception, the dialog wouldn't show
                        progressDialog = new ProgressDialog(this);
                        // show() can throw BadTokenException when the activity window is gone. The
                        // catch then leaves progressDialog null, and the save below still runs
                        // without a dialog.
                        progressDialog.show();
                        progressDialog.setCancelable(false);
                        Window window = progressDialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                        progressDialog.setContentView(R.layout.progress_dialog);
                        // The dismiss listener is handed this activity.
                        progressDialog.setOnDismissListener(new DismissSettingsListener(this));
                        ProgressBar progressBar =
                                (ProgressBar) progressDialog.findViewById(R.id.progressBar);
                        if (progressBar != null) {
                            // Tints the indeterminate spinner white from the color resource.
                            progressBar.getIndeterminateDrawable()
                                    .setColorFilter(ContextCompat.getColor(this, R.color.white),
                                            PorterDuff.Mode.SRC_ATOP);
                        }

                        TextView textView = (TextView) progressDialog.findViewById(R.id.textView);
                        if (textView != null) {
                            textView.setText(R.string.saving);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } catch (WindowManager.BadTokenException e) {
                        Logger.e(TAG, "exception " + e);
                        progressDialog = null;
                    }
                }
                // The callback gets the activity, the sent map, the user and the notification map.
                // The return skips finish(), so the screen stays open while the update is in
                // flight.
                Backend.instance.updateUser(map, new SettingsSaveCallback(this, map, user, notis));
                return;
            }
        }
        // Reached when there is no user or nothing changed.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        final User2 user = User2.instance;
        // Without a user, every flag keeps its default of false.
        if (user != null) {
            premium = user.hasPremium();
            messageNotification = user.notifyMessage;
            videoCallNotification = user.notifyVideoCall;
            matchNotification = user.notifyMatch;
            invisible = user.isPremium();
        }

        DateUtils.applyWhiteStatusBar(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar holds its own title TextView, so the action bar's built-in title is hidden
        // below.
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (toolbarTitle != null) {
            toolbarTitle.setText(R.string.title_settings);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // The standard back arrow is tinted with the title color and set as the up indicator.
            Drawable upArrow =
                    ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            if (upArrow != null) {
                upArrow.setColorFilter(
                        ContextCompat.getColor(this, R.color.action_bar_title), PorterDuff.Mode.SRC_ATOP);
                actionBar.setHomeAsUpIndicator(upArrow);
            }
        }

        subscribingView = (TextView) findViewById(R.id.tvSubscribing);
        // Called after subscribingView is assigned, because updateSubscribing dereferences it.
        updateSubscribing(user);

        findViewById(R.id.layoutPremium).setOnClickListener(new BuyStoreClickListener(this));

        ((TextView) findViewById(R.id.tvCloverShop)).setOnClickListener(
                new SettingsShopClickListener(this));

        SwitchCompat switchInvisible = (SwitchCompat) findViewById(R.id.switchInvisible);
        // The initial state is set before the listener is attached, so setChecked does not invoke
        // the listener.
        switchInvisible.setChecked(invisible);
        switchInvisible.setOnCheckedChangeListener(new PremiumSwitchListener
                (this, user, switchInvisible));

        TextView tvMessage = (TextView) findViewById(R.id.tvMessagesSummary);
        SwitchCompat switchMessage = (SwitchCompat) findViewById(R.id.switchMessages);
        // The summary text starts from the flag. Each switch gets its own listener class together
        // with its summary view.
        tvMessage.setText(messageNotification ? R.string.notification_on : R.string.notification_off);
        switchMessage.setChecked(messageNotification);
        switchMessage.setOnCheckedChangeListener(new NotificationToggleListener(this, tvMessage));

        TextView tvVideoCall = (TextView) findViewById(R.id.tvVideoCallsSummary);
        SwitchCompat switchVideoCall = (SwitchCompat) findViewById(R.id.switchVideoCalls);
        tvVideoCall.setText(
                videoCallNotification ? R.string.notification_on : R.string.notification_off);
        switchVideoCall.setChecked(videoCallNotification);
        switchVideoCall.setOnCheckedChangeListener(
                new AltNotificationToggleListener(this, tvVideoCall));

        TextView tvMatch = (TextView) findViewById(R.id.tvMatchesSummary);
        SwitchCompat switchMatch = (SwitchCompat) findViewById(R.id.switchMatches);
        tvMatch.setText(matchNotification ? R.string.notification_on : R.string.notification_off);
        switchMatch.setChecked(matchNotification);
        switchMatch.setOnCheckedChangeListener(
                new NotificationSwitchListener(this, tvMatch));

        // Shows "<app name> ID: <userId>" only when a user exists.
        if (user != null) {
            ((TextView) findViewById(R.id.tvUserId)).setText(
                    String.format(Locale.US, "%s ID: %s", getString(R.string.app_name), user.userId));
        }
        ((TextView) findViewById(R.id.tvGroupApp)).setText(String.format(Locale.US,
                "%s %s %s", getString(R.string.app_name), getString(R.string.version),
                "1.9.3"));
        ((TextView) findViewById(R.id.tvPolicy)).setOnClickListener(
                new PrivacyClickListener(this));
        ((TextView) findViewById(R.id.tvTerms)).setOnClickListener(
                new TermsClickListener(this));
        ((TextView) findViewById(R.id.tvLogout)).setOnClickListener(
                new SettingsLogoutClickListener(this));
        ((TextView) findViewById(R.id.tvRateUs)).setOnClickListener(
                new RateClickListener(this));
        ((TextView) findViewById(R.id.tvContactUs)).setOnClickListener(
                new SupportEmailClickListener(this));

        // Entry animation; finish() plays the matching exit pair.
        overridePendingTransition(R.anim.enter_from_right, R.anim.scale_down);
        // The guard avoids registering twice if onCreate runs again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy()");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // This method will be called when a Logout is posted
    public void onEventMainThread(Event.Logout event) {
        // finish() also unregisters from EventBus.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it saves in the same way as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume()");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(TAG, "onStart()");
    }

    // This method will be called when a Subscribe is posted
    public void onEventMainThread(Event.SubscribePremium event) {
        // Re-reads the current user so the label matches the latest premium state.
        updateSubscribing(User2.instance);
    }

    /**
     * Shows the subscribing label when the user has premium and hides it with GONE otherwise,
     * including when the user is null.
     */
    public final void updateSubscribing(User2 user) {
        if (user != null && user.hasPremium()) {
            subscribingView.setVisibility(View.VISIBLE);
        } else {
            subscribingView.setVisibility(View.GONE);
        }
    }
}
