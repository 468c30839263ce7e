/*
 * Shows another user's profile. onCreate reads the "uid" extra and sets up the toolbar and views.
 * When Backend reports a login, it asks Backend to fetch the profile with a ProfileCallback that
 * is handed the progress layout. The fetched User is kept in profile (through setProfile) and
 * drawn by showProfile, which fills the name, about text, flag, photo pager and video-chat button.
 * The options menu opens a report dialog or a block dialog, each held in a field so only one of
 * each can be open, and a Logout event dismisses both and closes the screen.
 */
package com.solmetec.dice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.rd.PageIndicatorView;

import app.ui.ThemedAlertBuilder;
import app.ui.ClearPagerRunnable;
import app.ui.ProfileCallback;
import app.ui.ProfileClickListener;
import app.ui.ProfileDismissClickListener;
import app.ui.ProfileDismissListener;
import app.ui.ProfileDismissListener2;
import app.ui.ProfilePageChangeListener;
import app.ui.OpenMessageListener;
import app.ui.AlbumClickListener;
import app.ui.ReportSpamClickListener;
import app.ui.ReportCallback;
import app.ui.AclClickListener;
import app.ui.ProfileImagePagerAdapter;
import app.backend.Backend;
import app.backend.PhotoSet;
import app.backend.User;
import app.backend.User2;
import app.image.transform.CropCircleTransformation;

import com.bumptech.glide.Glide;
import com.rd.animation.AnimationType;

import de.greenrobot.event.EventBus;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import util.DateUtils;

@SuppressWarnings("all")
public class ProfileActivity extends AppCompatActivity {

    /**
     * Profile id taken from the launching intent; it is null if the extra is absent.
     */
    public String uid;
    /**
     * True when the "calling_activity" extra names MessageActivity; it empties the options menu
     * and hides the video-chat button.
     */
    public boolean callingFromMessages;
    public Dialog reportDialog;
    /**
     * Changed only through setReadOnly; when true, showProfile gives the photo adapter no
     * hidden-photo message, no click listener and no page listener.
     */
    public boolean readOnly;
    public AlertDialog blockDialog;

    public PageIndicatorView pageIndicator;
    public ViewPager photoPager;
    public TextView nameView;
    public ImageView flagView;
    public ImageView videoChatButton;
    public TextView aboutView;
    public User profile;
    /**
     * Work queued by onActivityResult and run once in onResume.
     */
    public Runnable pendingAction;

    /**
     * Static accessors such as this one let code outside the class, which holds only an activity
     * reference, read and set the activity's fields and call its methods.
     */
    public static User getProfile(ProfileActivity activity) {
        return activity.profile;
    }

    public static void showProfile(ProfileActivity activity, User p) {
        activity.showProfile(p);
    }

    public static String getUid(ProfileActivity activity) {
        return activity.uid;
    }

    public static Dialog getReportDialog(ProfileActivity activity) {
        return activity.reportDialog;
    }

    public static ViewPager getPhotoPager(ProfileActivity activity) {
        return activity.photoPager;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void finish() {
        // Runs the same guarded EventBus calls as onDestroy, before the activity finishes.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.finish();
        // Called after super.finish so the exit uses scale_up and exit_to_right instead of the
        // default transition.
        overridePendingTransition(R.anim.scale_up, R.anim.exit_to_right);
    }

    public void showBlockDialog() {
        User p = profile;
        if (p == null) return;
        if (isFinishing()) return;
        // A non-null blockDialog means one is already showing; no second one opens until the field
        // is set back to null by setBlockDialog or the Logout handler.
        if (blockDialog != null) return;
        if (!Backend.isLoggedIn()) return;
        // Falls back to the literal "user" when the profile has no name, both in the message and
        // for the click listener.
        String name = p.name == null ? "user" : p.name;
        String str = getString(R.string.alert_message_block, name);
        // For a grouped profile, a second line from alert_message_block_chat is appended after a
        // newline.
        if (p.grouped) str = str + "\n" + getString(R.string.alert_message_block_chat);
        blockDialog = new ThemedAlertBuilder(this)
                .setMessage(str)
                .setPositiveButton(R.string.block, new ProfileClickListener(this,name))
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new ProfileDismissListener(this))
                .show();
    }

    /**
     * Forwards the report to Backend only while logged in and not finishing; ReportCallback
     * receives the activity and the reported user's name.
     */
    public final void sendReport(String message, String reason, String user) {
        if (Backend.isLoggedIn()&&!isFinishing()) {
            Backend.instance.reportUser(message, reason, new ReportCallback(this, user));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled; any other result is ignored.
        if (requestCode==1) {
            User2 user = User2.instance;
            User p = profile;
            if (p == null || !Backend.isLoggedIn() || user == null || isFinishing() || isDestroyed()) return;
            // If the logged-in user now has a group for this profile, the profile is marked
            // grouped and a ClearPagerRunnable is queued. Android delivers onActivityResult before
            // onResume, so the runnable runs in the onResume that follows.
            if (user.getGroup(p.uid) != null) {
                p.grouped = true;
                pendingAction = new ClearPagerRunnable(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Repeated back presses during the exit animation do nothing, instead of calling finish
        // again.
        if (isFinishing()) return;
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Intent i = getIntent();
        uid = i.getStringExtra("uid");
        String callingActivity = i.getStringExtra("calling_activity");


        // Matches with contains on MessageActivity's simple name, so any caller string holding
        // that name sets the flag.
        if (callingActivity != null && callingActivity.contains(MessageActivity.class.getSimpleName())) {
            callingFromMessages = true;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call
        ActionBar actionBar = getSupportActionBar();

        if (actionBar!=null) {
            // The overflow icon is wrapped and tinted white so it shows against the toolbar.
            Drawable overflow = toolbar.getOverflowIcon();
            if (overflow != null) {
                overflow = DrawableCompat.wrap(overflow);
                DrawableCompat.setTint(overflow, Color.WHITE);
                toolbar.setOverflowIcon(overflow);
            }

            // Enabling Up / Back navigation
            actionBar.setDisplayShowTitleEnabled(false);    // hide the default title text
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            // The stock AppCompat back arrow is recolored white with SRC_ATOP, which keeps its
            // shape and replaces its color.
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            if (upArrow != null) {
                upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                actionBar.setHomeAsUpIndicator(upArrow);
            }

        }
        findViewById(R.id.root);
        pageIndicator = findViewById(R.id.page_control);
        photoPager = findViewById(R.id.viewPager);
        nameView = findViewById(R.id.textViewName);
        flagView = findViewById(R.id.imageViewFlag);
        aboutView = findViewById(R.id.textViewAbout);

        videoChatButton = findViewById(R.id.btnVideochat);
        // Indicator dots use a slide animation and radius 3, with the accent color for the
        // selected page and white for the rest.
        pageIndicator.setAnimationType(AnimationType.SLIDE);
        pageIndicator.setRadius(3);
        pageIndicator.setSelectedColor(ContextCompat.getColor(this, R.color.accent));
        pageIndicator.setUnselectedColor(ContextCompat.getColor(this, R.color.white));
        final View progressLayout = findViewById(R.id.progressLayout);
        final CircularProgressView progressView = findViewById(R.id.progress_view);
        com.google.android.gms.common.internal.Preconditions.checkNotNull(progressLayout);
        com.google.android.gms.common.internal.Preconditions.checkNotNull(progressView);
        // Without a login nothing is fetched, the enter transition is not overridden and the
        // EventBus call is skipped, so the screen stays without profile data.
        boolean initialized = Backend.isLoggedIn();
        if (initialized) {
            progressLayout.setVisibility(View.VISIBLE);
            progressView.startAnimation();
            Backend.instance.fetchUserProfile(uid, new ProfileCallback(this,progressLayout));
            overridePendingTransition(R.anim.enter_from_right, R.anim.scale_down);
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When opened from messages the menu is cleared, so neither report nor block can be
        // reached from this screen.
        if ( ! callingFromMessages) {
            getMenuInflater().inflate(R.menu.menu_profile, menu);
        } else {
            menu.clear();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("ProfileActivity", "onDestroy()");
        // Repeats the guarded EventBus call from finish, which covers destruction that does not go
        // through finish.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        dismissDialogs();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Event.Logout event) {
        dismissDialogs();
        finish();
    }

    private void dismissDialogs() {
        if (blockDialog != null) {
            blockDialog.dismiss();
            blockDialog = null;
        }
        if (reportDialog != null) {
            reportDialog.dismiss();
            reportDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar up arrow closes the screen through finish, so it gets the same exit
            // transition as back.
            finish();
            return true;
        }

        if (id == R.id.action_report) {
            User p = profile;
            // Returns true even when no dialog is shown, so the press counts as handled; a held
            // reportDialog prevents a second one.
            if (p == null || isFinishing() || reportDialog != null || ! Backend.isLoggedIn()) return true;
            View v = getLayoutInflater().inflate(R.layout.layout_report, null);
            String name = p.name == null ? "user" : p.name;
            reportDialog = new Dialog(this);
            reportDialog.setOnDismissListener(new ProfileDismissListener2(this));
            reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            reportDialog.setContentView(v);
            ((TextView) v.findViewById(R.id.message)).setText(getString(R.string.alert_message_report, name));
            Button reportMessage = v.findViewById(R.id.btnReportMessage);
            Button reportPhoto = v.findViewById(R.id.btnReportPhoto);
            Button reportSpam = v.findViewById(R.id.btnReportSpam);
            Button cancel = v.findViewById(R.id.btnCancel);
            // The message-report button is always hidden here; only the photo, spam and cancel
            // buttons remain.
            reportMessage.setVisibility(View.GONE);
            reportPhoto.setOnClickListener(new AlbumClickListener(this, name));
            reportSpam.setOnClickListener(new ReportSpamClickListener(this, name));
            cancel.setOnClickListener(new ProfileDismissClickListener(this));
            Window window = reportDialog.getWindow();
            // A transparent window background lets the inflated layout supply the dialog's visible
            // shape.
            if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            reportDialog.show();
            return true;
        }

        if (id == R.id.action_block) {
            showBlockDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d("ProfileActivity", "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("ProfileActivity", "onResume()");
        // The field is copied and cleared before running, so a new pendingAction set while the
        // runnable runs is kept for the next resume rather than wiped.
        if (pendingAction != null) {
            Runnable pending = pendingAction;
            pendingAction = null;
            pending.run();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d("ProfileActivity", "onStart()");
    }

    /**
     * Returns the value passed in so callers can use the assignment inside one expression.
     */
    public static User setProfile(ProfileActivity activity, User p) {
        activity.profile = p;
        return p;
    }

    public static ImageView getVideoChatButton(ProfileActivity activity) {
        return activity.videoChatButton;
    }

    public static boolean setReadOnly(ProfileActivity activity, boolean readOnly) {
        activity.readOnly = readOnly;
        return readOnly;
    }

    public static AlertDialog setBlockDialog(ProfileActivity activity, AlertDialog dialog) {
        activity.blockDialog = dialog;
        return dialog;
    }

    public static Dialog setReportDialog(ProfileActivity activity, Dialog dialog) {
        activity.reportDialog = dialog;
        return dialog;
    }

    public static void sendReport(ProfileActivity activity, String message, String reason, String user) {
        activity.sendReport(message, reason, user);
    }

    /**
     * Does nothing when User2.instance is null or the activity is finishing or destroyed, since
     * the fetch callback can arrive after the screen has closed.
     */
    public final void showProfile(final User p) {
        User2 user = User2.instance;
        if (user == null) return;
        if (isFinishing() || isDestroyed()) return;
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            // The name goes into R.id.textView of the action bar's custom view, only when that
            // view and text view exist.
            View view = actionBar.getCustomView();
            if (view != null) {
                TextView textView = view.findViewById(R.id.textView);
                if (textView != null) textView.setText(p.name);
            }
        }
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        float designWidth = point.x;
        Resources res = getResources();
        String about = p.intro;
        if (about != null) {
            // The about box height comes from the text. The width is the screen width minus 30dp,
            // the text is measured at size 15, and ten_dp is then added above and below. For
            // example, on a 1080px screen where dpToPx gives 90 and ten_dp is 30, the text is
            // measured at 990px, and a 200px result gives a height of 260.
            int netWidth = (int) (designWidth - DateUtils.dpToPx(30.0F, this));
            int height = DateUtils.measureHeight(this, about, 15, netWidth);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) aboutView.getLayoutParams();
            params.height = height + res.getDimensionPixelOffset(R.dimen.ten_dp) * 2;
            aboutView.setLayoutParams(params);
            aboutView.setText(p.intro);
        }
        nameView.setText(p.getDisplayName());
        String countryCode = p.countryCode;
        // The flag drawable name is built from the lower-cased country code, so "US" gives
        // flag_us.
        String flagID = "flag_" + countryCode.toLowerCase();
        int resID = res.getIdentifier(flagID, "drawable", getPackageName());
        // getIdentifier returns 0 when no such drawable exists, so unknown codes show flag_ww.
        if ( resID == 0 ) resID = R.drawable.flag_ww;
        // The resolved drawable id and a CropCircleTransformation are passed through the n request
        // chain, which is finally given flagView.
        com.bumptech.glide.BitmapRequestBuilder requestBuilder = Glide.with(this).load(Integer.valueOf(resID)).asBitmap();
        requestBuilder.transform(new CropCircleTransformation(this));
        requestBuilder.into(flagView);
        List<PhotoSet.Photo> visibleList = p.getVisiblePhotos();
        int totalPhotoCount = visibleList.size();
        // With no visible photos no adapter is set, so the pager keeps whatever it had before.
        if (totalPhotoCount > 0) {
            ProfileImagePagerAdapter adapter = new ProfileImagePagerAdapter(this, visibleList);
            if (!readOnly) {
                // The hidden-photo text depends on whether access can be requested: a grouped
                // profile with a non-null acl gets msg_type_acl_req_sender, and any other profile
                // gets message_private_photos with the name.
                boolean requestable = p.grouped && p.acl != null;
                adapter.hiddenMessage = requestable ? getString(R.string.msg_type_acl_req_sender) : getString(R.string.message_private_photos, p.name);
                adapter.imageListener = new AclClickListener(this, p, user,adapter);
                photoPager.addOnPageChangeListener(new ProfilePageChangeListener(this,totalPhotoCount));
            }
            photoPager.setAdapter(adapter);

            // The indicator is set up and shown only for two or more photos; with one photo it
            // keeps its layout visibility.
            if (totalPhotoCount > 1) {
                pageIndicator.setVisibility(View.VISIBLE);
                pageIndicator.setCount(totalPhotoCount);
                pageIndicator.setSelection(0);
                pageIndicator.setViewPager(photoPager);
            }
        }

        // The video-chat button gets an OpenMessageListener only for a profile that is neither
        // grouped nor blocked, and only when the screen was not opened from messages; otherwise it
        // is removed from the layout.
        if (!p.grouped && !p.blocked && !callingFromMessages) {
            videoChatButton.setOnClickListener(new OpenMessageListener(this, p));
            videoChatButton.setVisibility(View.VISIBLE);
        } else {
            videoChatButton.setVisibility(View.GONE);
        }
    }

}
