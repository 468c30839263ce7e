/*
 * Runs the app's main screen: startup, login and runtime-permission gating, a bottom tab bar that
 * swaps fragments in one container, and the nested MainFragment whose two-page pager holds the
 * call page (RtcFragment) and the search page (SearchFragment). onCreate sets up the shared
 * singletons (Backend, NetworkManager, StoreHelper). It then either starts the login flow or
 * commits MainFragment and begins a session check. Work that arrives while the activity is not
 * resumed is stored in pendingAction, and onResume runs it once. MainFragment keeps the match
 * state in uiState and reacts to call-state, session-state and match-failure objects by changing
 * page, page transformer, swipe permission, action bar and menu. The static get/set helpers give
 * the listener and runnable classes in app.ui access to fields, and no code inside the class calls
 * the onEvent... methods; their objects arrive from outside.
 */
package com.solmetec.dice;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.solmetec.dice.loadingballs.BallView;
import com.facebook.AccessToken;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.AdvancedUIManager;
import com.facebook.accountkit.ui.AdvancedUIManagerWrapper;
import com.facebook.accountkit.ui.BaseUIManager;
import com.facebook.accountkit.ui.ThemeUIManager;
import com.facebook.accountkit.ui.UIManager;
import com.facebook.appevents.AppEventsLogger;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rd.PageIndicatorView;

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import app.ui.ResumeMatchRunnable;
import app.ui.RtcItemClickListener;
import app.ui.StickerAdapter;
import app.ui.AccountKitLoginRunnable;
import app.ui.RtcGiftItemClickListener;
import app.ui.MessageAdapter;
import app.ui.ThemedAlertBuilder;
import app.ui.MainRunnable;
import app.ui.RtcScrollToBottom;
import app.ui.MainActivityTask;
import app.ui.MessageOpenRunnable;
import app.ui.RtcRemoveRunnable;
import app.ui.RtcFragmentEndListener;
import app.ui.FacebookLoginListener;
import app.ui.RtcStopClickListener;
import app.ui.MainInventoryCallback;
import app.ui.RtcFragmentToggleListener;
import app.ui.AppLinkListener;
import app.ui.SmileysCallback;
import app.ui.BottomBarShowListener;
import app.ui.RtcFragmentClick;
import app.ui.BasicInfoCallback;
import app.ui.SearchUserAdapter;
import app.ui.BottomBarHideListener;
import app.ui.MainDismissListener;
import app.ui.BottomSheetHideListener;
import app.ui.MainDismissListener2;
import app.ui.RtcAdapterRefresher;
import app.ui.MainResetTask;
import app.ui.RtcCountdownTimer;
import app.ui.AccountCallback;
import app.ui.ReloadFeedTask;
import app.ui.MainLogoutCallback;
import app.ui.HideTalkClickListener;
import app.ui.MainActivityCallback;
import app.ui.StoreClickListener2;
import app.ui.ItemRevealClickListener;
import app.ui.LoginSuccessTask;
import app.ui.ScrollDisabledListener;
import app.ui.RtcEditorActionListener;
import app.ui.LoginResultCallback;
import app.ui.RtcVideoClickListener;
import app.ui.MainActivityRunnable;
import app.ui.RtcClickListener;
import app.ui.MainUpdateRunnable;
import app.ui.RtcHideClick;
import app.ui.RequestCallEndRunnable;
import app.ui.MainDialogDismissListener;
import app.ui.RtcFocusClick;
import app.ui.PeoplePanel;
import app.ui.DrawableSelectListener;
import app.ui.RtcSendClickListener;
import app.ui.DrawableDeselectListener;
import app.backend.Backend;
import app.backend.ChatGroup;
import app.backend.User2;
import app.backend.UserInfo;
import app.ui.RatingChangeListener;
import app.ui.FilterDrawableClickListener;
import app.ui.RtcCallClickListener;
import app.ui.GiphyClient;
import app.ui.RatingDialog;
import app.ui.ResetClickListener;
import app.ui.HangUpClickListener;
import app.ui.TypefaceCache;
import app.ui.MainLayoutListener;
import app.ui.SendPokeRunnable;
import app.ui.GifItem;
import app.ui.SearchStopClickListener;
import app.ui.NamedList;
import app.ui.SignOutClickListener;
import app.ui.SearchFragmentCallback;
import app.ui.MainAnimationEndListener;
import app.ui.SearchHideListener;
import app.ui.CategoryAdapter;
import app.ui.UpdateAppClickListener;
import app.ui.SearchShowListener;
import app.ui.OverlayFadeListener;
import app.ui.GifSearchAdapter;
import app.ui.MainActivityToggleClick;
import app.ui.SearchFragmentAnimatorListener;
import app.ui.TagRemovalAnimationListener;
import app.ui.SearchFragmentLayoutListener;
import app.ui.FilterAdapter;
import app.ui.MainActivityViewClick;
import app.ui.SearchFragmentAnimatorUpdateListener;
import app.ui.MainClickListener;
import app.ui.SearchAnimatorUpdateListener;
import app.ui.ChatMessage;
import app.ui.MainClickListener2;
import app.ui.SearchProfileCallback;
import app.ui.LastItemSpacingDecoration;
import app.ui.MainClickListener3;
import app.ui.BranchInitCallback;
import app.ui.BackgroundManager;
import app.ui.MainActivityCallback2;
import app.ui.KeyboardUtils;
import app.ui.PageChangeListener;
import app.ui.MainDialogDismissListener2;
import app.ui.CallEndConfirmListener;
import app.ui.MatchRequestTask;
import app.ui.CallState;
import app.ui.FilterSelectListener;
import app.ui.RtcPreviewHandler;
import app.ui.SoundPlayer;
import app.ui.PermissionCheckTask;
import app.ui.MainActivityRefreshTask;
import app.ui.RtcFadeOutListener;
import app.ui.ImagePagerAdapter;
import app.ui.MatchState;
import app.ui.MainActivitySyncTask;
import app.ui.RtcListItemClickListener;
import app.ui.RtcEventListener;
import app.ui.MatchEntry;
import app.ui.EmojiItem;
import app.ui.LoginState;
import app.ui.FinishActivityTask;
import app.ui.GifItemClickListener;
import app.ui.Analytics;
import app.ui.OnlineToastRunnable;
import app.ui.PokeToastRunnable;
import com.solmetec.dice.iab.Purchase;
import app.image.transform.CropCircleTransformation;
import app.ui.transformer.FlipHorizontalTransformer;
import app.ui.transformer.ZoomOutTransformer;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.accountkit.AccountKit;
import com.facebook.CallbackManager;
import com.plattysoft.leonids.ParticleSystem;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RtcInterface;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import util.DateUtils;

public class MainActivity extends AppCompatActivity implements RtcEventListener, BackgroundManager.BackgroundListener {
    /**
     * Set by the first back press that nothing else consumes. While it is true, the next back
     * press finishes the activity. A MainUpdateRunnable is posted 2000 ms after it is set, and
     * setExitPending lets outside code change the flag.
     */
    public boolean exitPending;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity, the main thread. It carries the delayed runnables for exit timing,
     * the report flow, login success and scheduleResetFor.
     */
    public final Handler mHandler = new Handler();
    /**
     * Holds at most one deferred action: each new assignment replaces the previous one without
     * running it. onActivityResult and onRequestPermissionsResult both arrive before onResume, so
     * what they store here runs only once the activity is resumed.
     */
    public Runnable pendingAction;

    /**
     * True only between onResume and onPause. showLoginOrDefer uses it to decide whether a
     * fragment transaction can run now or must wait in pendingAction.
     */
    public boolean resumed;

    /**
     * Built in onCreate and passed, together with a FacebookLoginListener, to LoginManager.registerCallback.
     * onActivityResult forwards every request code it does not recognise to this object.
     */
    public CallbackManager activityResultHandler;
    /**
     * Static, so every instance shares it and it survives activity recreation. It is written only
     * by MainFragment.onActivityCreated after RtcInterface initialises, as true unless
     * getDevicePerformance returns 2. If GLES is too old or initialisation fails it keeps its
     * previous value, which is false in a fresh process.
     */
    public static boolean performanceOk;
    /**
     * Read by the photo upload screens, which scale uploads to 320 px instead of 640 px when set.
     */
    public static boolean lowResDevice;

    // State
    public boolean isFirstLaunch;
    /**
     * Event time of the last online-feed toast, in the units of ReceivedOnlineFeed.time. It starts
     * at 0 and is not persisted, so after a restart only the uid checks suppress repeats. Example:
     * lastFeedTime 1000 and event.time 1045 give 45, enough on the search screen (30) but not on
     * idle discover (60).
     */
    public long lastFeedTime;
    /**
     * Uid of the last online-feed toast, stored in this activity's preferences file. onCreate
     * restores it, so the same user is not announced twice in a row, even across launches.
     */
    public String lastFeedUid;
    /**
     * Shown only with the call-page action bar while logged in. Its text is the user's gender
     * label, and clicks go to StoreClickListener2.
     */
    public View toolbarLeftButton;
    public TextView toolbarLeftText;
    public ImageView toolbarLogo;
    /**
     * Root view group that receives the full-screen overlays (poke info, gender update, app
     * update, suspended and deleted account). The tag objects below are how those overlays are
     * found again.
     */
    public ViewGroup rootLayout;
    public View bottomBar;
    /**
     * selectTab changes these two: the shadow is hidden and the content transparent on the
     * discover tab, and the shadow is shown with white content on every other tab.
     */
    public View bottomBarShadow;
    public View bottomBarContent;
    /**
     * discoverBadge appears when pokes arrive while another tab is selected, and is cleared when
     * discover is selected. messageBadge shows User2.unreadMessageCount.
     */
    public TextView discoverBadge;
    public TextView messageBadge;
    public Toolbar toolbar;

    /**
     * Resting y of the bottom bar, and the base for its hidden positions: an animated hide moves
     * the bar to this value plus its height, and applyBottomBarSlide scales that height by its
     * fraction. Only setBottomBarOffset writes it, and it stays 0 until then.
     */
    public float bottomBarOffset;
    /**
     * Chooses what onCreateOptionsMenu builds. Change it through setMenuState, which also
     * invalidates the menu so the new state takes effect.
     */
    public MenuState menuState = MenuState.NONE;
    /**
     * Guards the Logout handler so that a second logout object arriving during a logout is
     * ignored. Nothing in this class sets it back; only setLoggingOut can.
     */
    public boolean loggingOut;
    /**
     * Starts at the discover tab, matching the initial tint of the tab icons. selectTab ignores a
     * view with this id, so tapping the already selected tab does nothing.
     */
    public int selectedTabId = R.id.tab_discover;

    // UI
    public ProgressDialog progressDialog;
    /**
     * Non-null while the gender picker exists. showGenderPicker refuses to open another, so
     * whatever handles dismissal has to clear it; setGenderDialog is the outside path for that.
     */
    public Dialog genderDialog;
    /**
     * The rate-app dialog. While it is non-null showRateAppDialog does nothing, so at most one
     * dialog is built unless setChatController clears the field.
     */
    public RatingDialog chatController;

    /**
     * Plain Object tags. findViewWithTag compares tags with equals, which for Object is identity,
     * so only views tagged with these exact instances match.
     */
    public static final Object pokeOverlayTag = new Object();
    public static final Object genderOverlayTag = new Object();
    public static final Object pokeInfoTag = new Object();

    // Permissions
    public static final String[] facebookReadPermissions = new String[] {
            "public_profile",
            "email",
            "user_birthday",
            "user_photos",
            "user_gender"
    };
    /**
     * On API 23 and later every entry must be granted before MainFragment is shown. Install-time
     * permissions such as INTERNET always report granted, so in practice the dangerous ones
     * (audio, camera, storage) decide getPermissionState.
     */
    public static final String[] requiredPermissions = new String[] {
        android.Manifest.permission.INTERNET,
        android.Manifest.permission.VIBRATE,
        android.Manifest.permission.WAKE_LOCK,
        android.Manifest.permission.ACCESS_WIFI_STATE,
        android.Manifest.permission.ACCESS_NETWORK_STATE,
        android.Manifest.permission.RECORD_AUDIO,
        android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
        android.Manifest.permission.CAMERA,
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Set after a refused request when shouldShowPermissionRationale finds a missing permission
     * whose system prompt can no longer appear. checkPermissions then opens the app's settings
     * page instead of asking again.
     */
    public boolean rationaleNeeded;
    /**
     * Used only on the Account Kit path: requestAccountKitLogin may ask for it before that login
     * starts.
     */
    public static final String[] phonePermissions = new String[] {
            android.Manifest.permission.READ_PHONE_STATE
    };

    // Constants
    private static final int REQUEST_CODE_CHECK_PERMISSION = 1;
    /**
     * Request codes must stay distinct, because onActivityResult and onRequestPermissionsResult
     * tell flows apart only by them. Codes 111 and 112 belong to MainFragment, which starts the
     * store itself and handles those results in its own onActivityResult.
     */
    private static final int REQUEST_CODE_REQUEST_PERMISSION = 3;
    private static final int REQUEST_CODE_REQUEST_PERMISSION_ACCOUNTKIT = 5;
    private static final int REQUEST_CODE_PLAY_SERVICES = 9000;
    private static final int REQUEST_CODE_FACEBOOK_LOGIN = 98;
    private static final int REQUEST_CODE_ACCOUNT_KIT_LOGIN = 99;
    private static final int REQUEST_CODE_PURCHASE_FILTER = 101;
    private static final int REQUEST_CODE_PURCHASE_UPDATE = 103;
    private static final int REQUEST_CODE_REPORT = 109;
    private static final int REQUEST_CODE_PURCHASE_POKE = 112;
    private static final int REQUEST_CODE_PURCHASE_GENDER = 111;

    // Online feed uids that were already shown
    public static Map<String, Boolean> shownFeedUids = new HashMap<>();

    static {
        // Runs once when the class is initialised, before any instance exists. The library is
        // therefore loaded before onCreate calls RtcInterface.instance.nativeGetBackendSecret and
        // nativeGetPublicKey.
        System.loadLibrary("rtc");
    }

    @Override
    public void attachBaseContext(Context base) {
        // Every view inflated from this activity's context goes through the Calligraphy wrapper,
        // which applies custom fonts at inflation.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    /**
     * Creates the spinner only when progressDialog is null, so nested calls share one dialog, and
     * dismissProgress clears the field. A BadTokenException, thrown when the activity's window can
     * no longer host a dialog, is only logged.
     */
    @Override
    public void showProgress() {
        if (progressDialog == null) {
            try {
                progressDialog = new ProgressDialog(this);
                // show() comes before setCancelable and setContentView, so the dialog's window
                // exists when the custom layout replaces the default content.
                progressDialog.show();
                progressDialog.setCancelable(false);
                Window window = progressDialog.getWindow();
                if (window != null) {
                    // A transparent window background leaves only the progress_dialog layout
                    // visible, without the default dialog frame.
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.setOnDismissListener(new MainDismissListener(this));
            } catch (WindowManager.BadTokenException ex) {
                Logger.e("MainActivity", "exception " + ex);
                progressDialog = null;
            }
        }
    }

    /**
     * Builds the Account Kit configuration (phone login, token response, white theme) and starts
     * AccountKitActivity. The result returns to onActivityResult under
     * REQUEST_CODE_ACCOUNT_KIT_LOGIN, where a missing result shows an error and a usable one waits
     * for onResume in AccountKitLoginRunnable.
     */
    public final void startAccountKitLogin() {
        Intent intent = new Intent(this, AccountKitActivity.class);
        LoginType loginType = LoginType.PHONE;
        AccountKitActivity.ResponseType responseType = AccountKitActivity.ResponseType.TOKEN;
        AccountKitConfiguration.AccountKitConfigurationBuilder builder = new AccountKitConfiguration.AccountKitConfigurationBuilder(loginType, responseType);

        // Request both sms/voice providers
        builder.setFacebookNotificationsEnabled(true);
        builder.setVoiceCallbackNotificationsEnabled(true);

        // The country list is the SMS blacklist; phone-state reading and SMS receiving keep the
        // builder's default (enabled).
        String[] allowedCountries = {"CN"};
        // AccountKitActivity reads the configuration from this extra.
        String configurationKey = AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION;

        // Set the theme
        BaseUIManager uiManager = new ThemeUIManager(Color.WHITE);
        // The manager is wrapped in AdvancedUIManagerWrapper only when it also implements
        // AdvancedUIManager; otherwise the ThemeUIManager is passed unchanged.
        BaseUIManager wrappedUiManager = uiManager instanceof AdvancedUIManager
                ? new AdvancedUIManagerWrapper((AdvancedUIManager) uiManager, Color.WHITE) : uiManager;

        // Launch the AccountKitActivity
        intent.putExtra(
                configurationKey,
                builder.setUIManager((UIManager) wrappedUiManager).setSMSBlacklist(allowedCountries).build());
        // Goes through the overridden startActivityForResult below, which drops null intents.
        startActivityForResult(intent, REQUEST_CODE_ACCOUNT_KIT_LOGIN);
    }

    /**
     * Shows the chat-gender picker. It does nothing if the activity is finishing, a picker is
     * already open, or there is no User2 instance. The current choice from loadChatGender gets the
     * checkmark: 0 male, 1 female, 2 both. Any other value leaves all three buttons unmarked.
     */
    public final void showGenderPicker() {
        final User2 user = User2.instance;
        if (isFinishing() || genderDialog != null || user == null) {
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_gender, null);

        Drawable checkmark = ContextCompat.getDrawable(this,R.drawable.ic_checkmark);
        float tenDP = getResources().getDimension(R.dimen.ten_dp);
        if (checkmark != null) {
            // setCompoundDrawables draws nothing unless bounds are set. With ten_dp at 30 px the
            // box is left 15, top 0, right 105, bottom 90: a 90 px square shifted right by half of
            // ten_dp. The (int) casts truncate first, so 31 px gives left 15, right 108, bottom
            // 93.
            checkmark.setBounds((int)tenDP / 2, 0, 3 * (int)tenDP + (int)tenDP / 2, 3 * (int)tenDP);
        }

        genderDialog = new Dialog(this);
        // Touches outside the dialog do not close it; it closes through its buttons or the back
        // key.
        genderDialog.setCanceledOnTouchOutside(false);
        genderDialog.setOnDismissListener(new MainDialogDismissListener(this));
        // requestWindowFeature must come before setContentView; the platform throws if a feature
        // is requested after content has been added.
        genderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        genderDialog.setContentView(layout);

        Button btnMale = (Button)layout.findViewById(R.id.btnMale);
        Button btnFemale = (Button)layout.findViewById(R.id.btnFemale);
        Button btnBoth = (Button)layout.findViewById(R.id.btnBoth);
        // loadChatGender is read up to three times here. All three comparisons assume it returns
        // the same value on each call.
        if (user.loadChatGender() == 0) {
            btnMale.setCompoundDrawables(checkmark, null, null, null);
        } else if (user.loadChatGender() == 1) {
            btnFemale.setCompoundDrawables(checkmark, null, null, null);
        } else if (user.loadChatGender() == 2) {
            btnBoth.setCompoundDrawables(checkmark, null, null, null);
        }

        // All three listeners get the same checkmark drawable and all three buttons, so any of
        // them can move the single mark from one button to another.
        btnMale.setOnClickListener(new DrawableSelectListener(this, checkmark, btnMale, btnFemale, btnBoth, user));
        btnFemale.setOnClickListener(new DrawableDeselectListener(this, checkmark, btnMale, btnFemale, btnBoth, user));
        btnBoth.setOnClickListener(new FilterDrawableClickListener(this, checkmark, btnMale, btnFemale, btnBoth, user));

        Button btnOk = (Button)layout.findViewById(R.id.btnOk);
        // The OK button's behaviour lives in ResetClickListener.
        btnOk.setOnClickListener(new ResetClickListener(this));

        Window window = genderDialog.getWindow();
        if (window != null) {
            // Transparent so only the layout_gender content shows, without the default dialog
            // frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        genderDialog.show();
    }

    /**
     * Fragment transactions run only while the activity is resumed. Otherwise a
     * MainActivityRunnable waits in pendingAction for onResume, replacing any action already
     * waiting there.
     */
    public final void showLoginOrDefer() {
        if (resumed) {
            showLoginFragment();
        } else {
            pendingAction = new MainActivityRunnable(this);
        }
    }

    /**
     * Results set pendingAction rather than acting directly, because this callback runs before
     * onResume, where pendingAction is consumed. The Play-services and report checks are separate
     * if statements and their codes (9000, 109) are not in the chain below. Those codes therefore
     * also reach the final else and are forwarded to activityResultHandler.
     */
    @Override
    public void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive while the activity is finishing are dropped.
        if (isFinishing()) {
            return;
        }
        if (requestCode == REQUEST_CODE_PLAY_SERVICES) {
            // FinishActivityTask waits for the next resume.
            pendingAction = new FinishActivityTask(this);
        }
        if (requestCode == REQUEST_CODE_REPORT) {
            // Returning from RtcReportActivity queues ResumeMatchRunnable for the next resume.
            pendingAction = new ResumeMatchRunnable(this);
        }
        if (requestCode == REQUEST_CODE_FACEBOOK_LOGIN) {
            if (resultCode == RESULT_OK) {
                // Only a successful Facebook login starts the version and session check; a
                // cancelled one does nothing.
                syncSession();
            }
        } else if (requestCode == REQUEST_CODE_ACCOUNT_KIT_LOGIN) {
            final User2 user = User2.instance;
            // A missing User2 instance or missing result data is reported as a failed login.
            if (user == null || data == null) {
                showErrorDialog(R.string.alert_title_failed, R.string.alert_message_login_failed);
                return;
            }
            // The login result is read from the extra named account_kit_log_in_result.
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            if (loginResult == null) {
                showErrorDialog(R.string.alert_title_failed, R.string.alert_message_login_failed);
                return;
            }
            // When loginResult.wasCancelled() returns true the method ends silently: no error dialog and no
            // pending action.
            if (loginResult.wasCancelled()) {
                return;
            }
            // The result is handed to AccountKitLoginRunnable, which onResume runs.
            pendingAction = new AccountKitLoginRunnable(this, loginResult);
        } else if (requestCode == REQUEST_CODE_CHECK_PERMISSION) {
            try {
                // The user returns here from the app-settings screen opened by checkPermissions.
                // The permission state is read again, and MainRunnable or MainActivityTask is
                // queued depending on whether every required permission is now granted.
                String state = getPermissionState(requiredPermissions);
                if (!state.equals("granted")) {
                    pendingAction = new MainRunnable(this);
                } else {
                    pendingAction = new MainActivityTask(this);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else if (requestCode == REQUEST_CODE_PURCHASE_UPDATE) {
            if (resultCode == RESULT_OK) {
                // After a successful update purchase the UI returns to the discover tab and both
                // badges are cleared before Event.Logout(false) goes to EventBus.post. The false
                // flag selects the non-silent path in the Logout handler below. selectTab does
                // nothing if the user is not logged in or discover is already selected.
                selectTab(findViewById(R.id.tab_discover));
                discoverBadge.setVisibility(View.INVISIBLE);
                messageBadge.setVisibility(View.INVISIBLE);
                messageBadge.setText("");
                de.greenrobot.event.EventBus.getDefault().post(new Event.Logout(false));
            }
        } else if (requestCode == REQUEST_CODE_PURCHASE_FILTER) {
            // Filter purchases continue only on RESULT_OK with a logged-in Backend. The uid extra
            // must name a group already in User2.instance.groups; otherwise the result is ignored.
            if (resultCode != RESULT_OK || !Backend.isLoggedIn()) {
                return;
            }
            final String profileId = data.getStringExtra("uid");
            if (profileId == null) {
                return;
            }
            final ChatGroup chatGroup = User2.instance.groups.get(profileId);
            if (chatGroup == null) {
                return;
            }
            // MessageOpenRunnable receives the uid and runs on the next resume.
            pendingAction = new MessageOpenRunnable(this, profileId);
        } else {
            // Every other request code, including the Play-services and report codes handled
            // above, is passed on to activityResultHandler.
            CallbackManager handler = activityResultHandler;
            if (handler != null) {
                handler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Back is consumed in priority order. A visible poke-info panel is removed first, with
     * animation. MainFragment's own handling (edit bar, sheets, panel, call) comes next. Only
     * after both is the two-press exit used.
     */
    @Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }
        if (removePokeOverlay(true)) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            String tag = fragment.getTag();
            // Only MainFragment has a back handler here; other fragments in the container fall
            // through to the exit logic.
            if (tag.equals("MainFragment")) {
                boolean ret = MainFragment.handleBackPressed((MainFragment)fragment);
                if (ret) {
                    return;
                }
            }
        }
        // A press that reaches this point with exitPending false only arms it and posts
        // MainUpdateRunnable for 2000 ms later. A second press while the flag is still true
        // finishes the activity.
        if (exitPending) {
            finish();
        } else {
            exitPending = true;
            mHandler.postDelayed(new MainUpdateRunnable(this), 2000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pushes the new configuration into the resources of the base context (the Calligraphy
        // wrapper set in attachBaseContext), so lookups through it use the new locale and metrics.
        getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Startup order matters. The theme goes before super. The native backend secret goes into
     * Backend.initialize before any use of Backend.instance. Then come the store and
     * NetworkManager singletons, the views and tab listeners, and the Play-services check. The
     * login decision comes last: it either shows login and returns, or commits MainFragment and
     * calls syncSession.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate so the window is created with AppTheme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_main);
        Logger.d("MainActivity", "onCreate");

        Context applicationContext = getApplicationContext();
        // Backend must be initialised before the cancelAll and access-token lookup further down,
        // which both use Backend.instance.
        Backend.initialize(applicationContext, RtcInterface.instance.nativeGetBackendSecret());

        // Created early, before onActivityResult can forward any result to it.
        activityResultHandler = CallbackManager.Factory.create();
        com.facebook.login.LoginManager.getInstance().registerCallback(activityResultHandler, new FacebookLoginListener(this));

        /* Facebook App Links */
        // When the al_applink_data bundle carries target_url, bolts sends the al_nav_in
        // measurement broadcast and returns that URL; otherwise targetUrl is null.
        Uri targetUrl = bolts.AppLinks.getTargetUrlFromInboundIntent(applicationContext, getIntent());

        // With no target URL, the activity and an AppLinkListener are handed to fetchDeferredAppLinkData
        // instead.
        if (targetUrl != null) {
            Logger.d("MainActivity", "App Link Target URL: " + targetUrl.toString());
        } else {
            com.facebook.applinks.AppLinkData.fetchDeferredAppLinkData(this, new AppLinkListener(this));
        }

        // The public key is assigned before init, so StoreHelper already has it when
        // initialisation starts.
        StoreHelper.instance.publicKey = RtcInterface.instance.nativeGetPublicKey();
        StoreHelper.instance.init(new MainInventoryCallback(this));

        // Disk cache of 50 MB
        getApplicationContext();
        new InternalCacheDiskCacheFactory(this, "image_manager_disk_cache", 52428800);

        Fabric.with(this, new Crashlytics());
        // a(this, false, 0) is called only when a(this) returns false, so calling it again does
        // not duplicate it. onDestroy undoes it with c(this) when a(this) is true. The nested
        // fragments use the same pairing in onCreateView and onDestroyView.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }

        // Paired with the removal in onDestroy. While listed, this activity receives
        // onBecameBackground and onBecameForeground.
        BackgroundManager.instance.listeners.add(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Each onCreate replaces the static instance with a fresh NetworkManager. onDestroy
        // releases it and sets it to null, which is why the background handlers check for null.
        NetworkManager.instance = new NetworkManager(applicationContext);

        // The preferences file is named after this class. No stored version means first launch. A
        // stored version different from the literal below makes Backend cancel everything once,
        // after which the literal is stored. An upgrade therefore runs cancelAll but leaves
        // isFirstLaunch false.
        SharedPreferences sharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(), MODE_PRIVATE);
        String version = sharedPreferences.getString("version", null);
        isFirstLaunch = version == null;
        if (version == null || !version.equals("1.9.3")) {
            Backend.instance.cancelAll();
            sharedPreferences.edit().putString("version", "1.9.3").apply();
        }
        lastFeedUid = sharedPreferences.getString("lastFeedUid", null);

        // Action bar
        rootLayout = (ViewGroup) findViewById(R.id.root);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarLeftButton = toolbar.findViewById(R.id.toolbar_left_button);
        toolbarLeftText = (TextView) toolbar.findViewById(R.id.toolbar_left_text);
        toolbarLogo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
        // setSupportActionBar must come before getSupportActionBar, which otherwise returns null.
        setSupportActionBar(toolbar);

        toolbarLeftButton.setOnClickListener(new StoreClickListener2(this));

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setHomeButtonEnabled(false);
        }

        // Bottom bar
        discoverBadge = (TextView) findViewById(R.id.discoverBadge);
        messageBadge = (TextView) findViewById(R.id.messageBadge);
        bottomBar = findViewById(R.id.bottomBar);
        bottomBarShadow = findViewById(R.id.bottomBarShadow);
        bottomBarContent = findViewById(R.id.bottomBarContent);

        // MainLayoutListener runs on each global layout pass of the bottom bar, after the bar's
        // size and position are known.
        bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new MainLayoutListener(this));

        findViewById(R.id.tab_discover).setOnClickListener(new MainActivityViewClick(this));

        ImageView tabNearby = (ImageView) findViewById(R.id.tab_nearby);
        // Tabs other than discover start grey, matching selectedTabId's initial discover value.
        // selectTab retints all four on the first actual change.
        tabNearby.setColorFilter(Color.rgb(191, 191, 191));
        tabNearby.setOnClickListener(new MainClickListener(this));

        View tabMessages = findViewById(R.id.tab_messages);
        ImageView tabMessagesImage = (ImageView) findViewById(R.id.tab_messages_image);
        tabMessagesImage.setColorFilter(Color.rgb(191, 191, 191));
        tabMessages.setOnClickListener(new MainClickListener2(this));

        ImageView tabEdit = (ImageView) findViewById(R.id.tab_edit);
        tabEdit.setColorFilter(Color.rgb(191, 191, 191));
        tabEdit.setOnClickListener(new MainClickListener3(this));

        // While this activity is in front, the hardware volume keys adjust the voice-call stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        // Wakes the screen and lets the window show over, and dismiss, the keyguard, so the
        // activity can come to the front while the device is locked.
        int flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        this.getWindow().addFlags(flags);

        // Play services
        com.google.android.gms.common.GoogleApiAvailability googleAPI = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        boolean success = true;
        // Zero from isGooglePlayServicesAvailable means no problem. Otherwise an unsupported-device message is
        // posted and finish() is called when either the error is not user-recoverable or
        // showErrorDialogFragment cannot show its resolution under REQUEST_CODE_PLAY_SERVICES. finish() does
        // not return from onCreate, so the code below still runs.
        int errorCode = googleAPI.isGooglePlayServicesAvailable(this);
        if (errorCode != 0) {
            if (!com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(errorCode)
                    || !googleAPI.showErrorDialogFragment((Activity) this, errorCode, REQUEST_CODE_PLAY_SERVICES, (DialogInterface.OnCancelListener) null)) {
                App.postActivityInt(this, R.string.alert_message_unsupported_device);
                finish();
            }
            success = false;
        }

        if (!success) {
            Logger.d("MainActivity", "checkPlayServices failed");
        }

        // Start main
        try {
            // The login gate ends in showLoginOrDefer and an early return when any of these holds:
            // no stored access token, a missing required permission, or no usable Facebook or
            // Account Kit token. Control reaches the MainFragment commit only when loginUserId and
            // sessionToken are both present. An exception inside the gate is printed, and control
            // then also continues to that commit.
            String token = Backend.instance.context.getSharedPreferences("Backend", Context.MODE_PRIVATE).getString("access_token", null);
            if (token == null) {
                // Clear FB state
                com.facebook.login.LoginManager.getInstance().logOut();
                showLoginOrDefer();
                return;
            } else {
                // Permissions are checked before tokens, so a logged-in user who has revoked a
                // permission is sent back through the login flow.
                if (!getPermissionState(requiredPermissions).equals("granted")) {
                    // Clear FB state
                    com.facebook.login.LoginManager.getInstance().logOut();
                    showLoginOrDefer();
                    return;
                } else {
                    // make sure FB is connected
                    AccessToken facebookToken = AccessToken.getCurrentAccessToken();
                    // A Facebook token takes precedence: its user id, token and account "fb" are
                    // set first.
                    if (facebookToken != null) {
                        User2.instance.loginId = facebookToken.getUserId();
                        User2.instance.sessionToken = facebookToken.getToken();
                        User2.account = "fb";
                    }
                    // If either value is still missing, both are cleared and the Account Kit
                    // token, when present, supplies them with account "mb".
                    if (User2.instance.loginId == null || User2.instance.sessionToken == null) {
                        User2.instance.loginId = null;
                        User2.instance.sessionToken = null;
                        com.facebook.accountkit.AccessToken accessToken = AccountKit.getCurrentAccessToken();
                        if (accessToken != null) {
                            User2.instance.loginId = accessToken.getAccountId();
                            User2.instance.sessionToken = accessToken.getToken();
                            User2.account = "mb";
                        }
                    }

                    // With neither source complete, both values are cleared, the same clear calls
                    // made at logout run, and login is shown.
                    if (User2.instance.loginId == null || User2.instance.sessionToken == null) {
                        User2.instance.loginId = null;
                        User2.instance.sessionToken = null;
                        // Clear FB state
                        com.facebook.login.LoginManager.getInstance().logOut();
                        AccountKit.logOut();
                        showLoginOrDefer();
                        return;
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Start the main fragment
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // executePendingTransactions makes MainFragment findable by its tag immediately, which the
        // menu and the handlers depend on.
        ft.replace(R.id.fragment_container, new MainFragment(), "MainFragment");
        Logger.d("MainActivity", "transaction.commit()");
        ft.commit();
        fragmentManager.executePendingTransactions();

        // Starts with the transparent call-page action bar. syncSession then shows progress and
        // checks the app version.
        updateActionBar("RtcFragment");
        syncSession();
    }

    /**
     * Builds the menu from menuState. MessageListFragment on top forces an empty menu. Nothing is
     * built while finishing or before a fragment exists. Every setMenuState call invalidates the
     * menu and leads back here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isFinishing()) {
            return true;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return true;
        }
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            return true;
        }
        // Every fragment this class puts in the container carries a tag, and this comparison
        // relies on it.
        if (fragment.getTag().equals("MessageListFragment")) {
            menu.clear();
            return true;
        }

        // Make overflow menu icon white
        Drawable drawable = toolbar.getOverflowIcon();
        if (drawable != null) {
            // The icon is wrapped first because DrawableCompat tints apply to the wrapped
            // drawable; the wrapped copy is then set back on the toolbar in white.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, Color.WHITE);
            toolbar.setOverflowIcon(drawable);
        }

        menu.close();
        // In MAIN state exactly one of action_moments and action_poke stays: poke mode removes
        // moments, otherwise poke is removed. If MainFragment cannot be found, nothing is
        // inflated.
        if (menuState == MenuState.NONE) {
            menu.clear();
        } else if (menuState == MenuState.MAIN) {
            MainFragment mainFragment = (MainFragment)getSupportFragmentManager().findFragmentByTag("MainFragment");
            if (mainFragment != null) {
                getMenuInflater().inflate(R.menu.menu_main, menu);
                boolean pokeMode = MainFragment.isPokeMode(mainFragment);
                if (pokeMode) {
                    menu.removeItem(R.id.action_moments);
                } else {
                    menu.removeItem(R.id.action_poke);
                }
            }
        } else if (menuState == MenuState.RTC) {
            // The blur checkbox mirrors User2.useBlur each time the menu is rebuilt.
            getMenuInflater().inflate(R.menu.menu_rtc, menu);
            User2 user = User2.instance;
            if (user != null) {
                MenuItem item = menu.findItem(R.id.action_use_blur_effect);
                if (item != null) {
                    item.setChecked(user.useBlur);
                }
            }
        }
        return true;
    }

    /**
     * Teardown mirrors onCreate. Backend is marked logged out, the store is disposed, the a/c
     * pairing is undone, and the background listener is removed. StopPreview is handed on and
     * NetworkManager is released and nulled. Backend is destroyed last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Backend backend = Backend.instance;
        if (backend != null) {
            backend.loggedIn = false;
        }
        StoreHelper.instance.dispose();
        if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
        BackgroundManager.instance.listeners.remove(this);
        de.greenrobot.event.EventBus.getDefault().post(new RtcInterface.StopPreview());
        NetworkManager networkManager = NetworkManager.instance;
        if (networkManager != null) {
            networkManager.release();
            NetworkManager.instance = null;
        }
        Backend.destroy();
        Logger.d("MainActivity", "onDestroy()");
    }

    // EVENT HANDLERS

    public void onEvent(StoreHelper.FinishUpdatingMyInventory event) {
        // Re-queries the store inventory each time FinishUpdatingMyInventory arrives.
        StoreHelper.instance.queryStoreInventory();
    }

    // background thread
    public void onEventAsync(Event.addHistory event) {
        // Saves the history entry first. It then fetches the image file for the entry's url
        // through n.a(this) with a blocking get(), and copies it byte for byte to the path from
        // getPhotoPath. Any failure is printed, and the saved history entry stays.
        User2.instance.saveHistory(event.history);
        try {
            File file = (File) Glide.with(this)
                    .load(event.history.url)
                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();

            String toFile = User2.instance.getPhotoPath(this, event.history.name);
            FileInputStream fis = new FileInputStream(file);
            try {
                FileOutputStream fos = new FileOutputStream(toFile);
                try {
                    // Copies in 1024-byte chunks. read returns -1 at end of stream, which ends the loop.
                    byte[] buf = new byte[1024];
                    int i;
                    while((i=fis.read(buf))>0){
                        fos.write(buf,0,i);
                    }
                } finally {
                    fos.close();
                }
            } finally {
                fis.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens VideoChatActivity for an incoming call only when MainFragment exists and is IDLE,
     * Backend is logged in and no video chat is already visible. Otherwise the call object is
     * ignored.
     */
    public void onEventMainThread(final NetworkManager.ReceivedCall event) {
        MainFragment mainFragment = (MainFragment)getSupportFragmentManager().findFragmentByTag("MainFragment");
        if (mainFragment == null || MainFragment.getUiState(mainFragment) != MatchState.IDLE) {
            return;
        }
        if (!Backend.isLoggedIn() || BackgroundManager.instance.videoChatVisible) {
            return;
        }
        try {
            // The payload must contain sid, sname and surl. A missing key throws JSONException,
            // which is caught and logged, so no screen opens.
            JSONObject obj = new JSONObject(event.payload);
            String id = obj.getString("sid");
            String name = obj.getString("sname");
            String url = obj.getString("surl");

            Logger.d("MainActivity", "[SS_CALL] " + id + " " + name);
            Intent intent = new Intent();
            // Started from App.instance, a non-activity context, which is why
            // FLAG_ACTIVITY_NEW_TASK is required.
            intent.setClassName(App.packageName, VideoChatActivity.class.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 1 means MainActivity is visible, 2 means it is not visible
            int self = BackgroundManager.instance.mainActivityVisible ? 1 : 2;

            intent.putExtra("self",self);
            intent.putExtra("id",id);
            intent.putExtra("name",name);
            intent.putExtra("url",url);

            Logger.e("MainActivity", "ReceivedCall url: " + url);
            App.instance.startActivity(intent);
        } catch (Exception ex) {
            Logger.e("MainActivity", "ReceivedCall " + ex);
        }
    }

    /**
     * Handles the menu actions. Every case still reaches super.onOptionsItemSelected, which
     * supplies the return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_mute: {
                // The title names the next action: when toggleMute returns true the item reads
                // unmute.
                if (RtcInterface.instance.toggleMute()) {
                    item.setTitle(R.string.unmute);
                } else {
                    item.setTitle(R.string.mute);
                }
                break;
            }
            case R.id.action_moments: {
                startActivity(new Intent(this, MomentActivity.class));
                break;
            }
            case R.id.action_use_blur_effect: {
                // Flips the checkbox, stores the choice on User2 and passes Event.UseBlur with the
                // new value on. RtcFragment's UseBlur handler reacts to that object.
                if (item.isChecked()) {
                    User2 user = User2.instance;
                    if (user != null) {
                        user.setUseBlur(false);
                    }
                    item.setChecked(false);
                    de.greenrobot.event.EventBus.getDefault().post(new Event.UseBlur(false));
                } else {
                    User2 user = User2.instance;
                    if (user != null) {
                        user.setUseBlur(true);
                    }
                    item.setChecked(true);
                    de.greenrobot.event.EventBus.getDefault().post(new Event.UseBlur(true));
                }
                break;
            }
            case R.id.action_report: {
                // Reporting needs MainFragment, a session media entry and its uid. If
                // setBlocked(true) succeeds, a notice is posted, RtcReportActivity opens under
                // REQUEST_CODE_REPORT, and a RequestCallEndRunnable runs 1000 ms later. On return,
                // onActivityResult queues ResumeMatchRunnable. If setBlocked fails, RequestCallEnd
                // is handed on at once.
                MainFragment mainFragment = (MainFragment)getSupportFragmentManager().findFragmentByTag("MainFragment");
                if (mainFragment == null) {
                    break;
                }
                ChatMessage sessionMedia = NetworkManager.instance.getSessionMedia();
                if (sessionMedia == null) {
                    break;
                }
                String profileId = sessionMedia.name;
                if (profileId == null) {
                    break;
                }
                boolean ret = NetworkManager.instance.setBlocked(true);
                if (ret) {
                    App.postErrorCode(R.string.taking_screenshot);
                    Intent intent = new Intent(this, RtcReportActivity.class);
                    intent.putExtra("uid", profileId);
                    startActivityForResult(intent, REQUEST_CODE_REPORT);
                    mHandler.postDelayed(new RequestCallEndRunnable(this), 1000);
                } else {
                    de.greenrobot.event.EventBus.getDefault().post(new NetworkManager.RequestCallEnd());
                }
                break;
            }
            case R.id.action_poke: {
                MainFragment mainFragment = (MainFragment)getSupportFragmentManager().findFragmentByTag("MainFragment");
                if (mainFragment == null) {
                    break;
                }
                // Only one poke-info panel at a time, found by pokeInfoTag.
                View view = rootLayout.findViewWithTag(pokeInfoTag);
                if (view != null) {
                    break;
                }
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.layout_poke_info, null);
                TextView textView = (TextView) view.findViewById(R.id.textViewPokeAnswer5);
                // The fifth answer is formatted with the number 100.
                textView.setText(getString(R.string.poke_answer5, Integer.valueOf(100)));

                // A full-screen black overlay fades from alpha 0 to 0.7 over 250 ms. It is added
                // before the info panel, so the panel draws above it. Taps on the overlay go to
                // MainActivityToggleClick. removePokeOverlay takes both away.
                View overlay = new View(this);
                ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                overlay.setBackgroundResource(R.color.black);
                overlay.setTag(pokeOverlayTag);
                overlay.setAlpha(0.f);
                overlay.animate().alpha(0.7f).setDuration(250);
                overlay.setOnClickListener(new MainActivityToggleClick(this));
                rootLayout.addView(overlay, layoutParams);

                view.setTag(pokeInfoTag);
                rootLayout.addView(view, layoutParams);

                try {
                    // If the slide-in animation cannot be loaded, the panel is still shown, only
                    // without animation.
                    Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.enter_from_bottom);
                    view.startAnimation(slideUp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so showLoginOrDefer defers transactions until the next onResume.
        resumed = false;
        Logger.d("MainActivity", "onPause()");
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Permission answers queue work for onResume. For the main request, all granted queues
     * MainActivityRefreshTask, while any refusal records rationaleNeeded and queues
     * PermissionCheckTask. For the Account Kit request, MainActivitySyncTask is queued whatever
     * the answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        Logger.d("MainActivity", "onRequestPermissionsResult");
        if (requestCode == REQUEST_CODE_REQUEST_PERMISSION) {
            boolean allGranted = true;
            // An empty grantResults array, which the platform passes when a request is
            // interrupted, counts as refused.
            if (grantResults.length == 0 || grantResults.length < 1) {
                allGranted = false;
            } else {
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
            }
            if (allGranted) {
                pendingAction = new MainActivityRefreshTask(this);
            } else {
                rationaleNeeded = shouldShowPermissionRationale(requiredPermissions);
                pendingAction = new PermissionCheckTask(this);
            }
        } else if (requestCode == REQUEST_CODE_REQUEST_PERMISSION_ACCOUNTKIT) {
            pendingAction = new MainActivitySyncTask(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the pending action runs, so an action that calls showLoginOrDefer performs
        // its transaction immediately.
        resumed = true;

        AppEventsLogger.activateApp(getApplication());

        // Cleared before run(), so an action that sets a new pendingAction keeps it for the next
        // resume instead of losing it.
        Runnable pending = pendingAction;
        if (pending != null) {
            pendingAction = null;
            pending.run();
        }
    }

    @Override
    public void onStart() {
        // Analytics starts here and stops in onStop. Branch initSession also receives the launching
        // intent's data together with a BranchInitCallback.
        super.onStart();
        Logger.d("MainActivity", "onStart()");
        Analytics.getInstance().start(this);
        io.branch.referral.Branch.getInstance().initSession(new BranchInitCallback(this), this.getIntent().getData(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.getInstance().stop(this);
        Logger.d("MainActivity", "onStop()");
    }

    // Ignore null intents
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every request in this class, including the Account Kit and app-settings intents, passes
        // through this guard.
        if (intent != null) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    // Helpers

    @Override
    public void dismissProgress() {
        // Does nothing while finishing, which leaves the field set. Otherwise the field is nulled
        // after dismiss, so the next showProgress or showProgressDialog builds a new dialog.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onFragmentCreated(String fragmentName) {
        Logger.d("MainActivity", "onFragmentCreated");
    }

    /**
     * On API 23 and later, when READ_PHONE_STATE is missing and shouldShowPermissionRationale
     * reports it, only the missing phone permissions are requested under the Account Kit code.
     * That is the case on a first request, where the system rationale flag is still false.
     * onRequestPermissionsResult then queues MainActivitySyncTask. In every other case Account Kit
     * starts directly.
     */
    @Override
    public void requestAccountKitLogin() {
        if (DateUtils.isMarshmallow() && getPermissionState(phonePermissions).equals("denied")
                && shouldShowPermissionRationale(phonePermissions)) {
            List<String> permittedListArray = listUngrantedPermissions(phonePermissions);
            ActivityCompat.requestPermissions(this,
                    permittedListArray.toArray(new String[permittedListArray.size()]), REQUEST_CODE_REQUEST_PERMISSION_ACCOUNTKIT);
            return;
        }
        startAccountKitLogin();
    }

    /**
     * Returns true when all required permissions are granted, after calling showMainFragment.
     * Returns false after sending the user either to app settings (when rationaleNeeded) or to the
     * system prompt for the missing permissions. An exception is printed and reported as true.
     */
    @Override
    public boolean checkPermissions() {
        try {
            String state = getPermissionState(requiredPermissions);
            if (!state.equals("granted")) {
                if (rationaleNeeded) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_CODE_CHECK_PERMISSION);
                } else if (state.equals("denied")) {
                    List<String> permittedListArray = listUngrantedPermissions(requiredPermissions);
                    ActivityCompat.requestPermissions(this,
                            permittedListArray.toArray(new String[permittedListArray.size()]), REQUEST_CODE_REQUEST_PERMISSION);
                }
                return false;
            } else {
                showMainFragment();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return true;
    }

    /**
     * On entering the background, any call is ended, the NetworkManager watchdog stops, and
     * CloseSession is handed on, in that order. Skipped once onDestroy has nulled NetworkManager.
     */
    @Override
    public void onBecameBackground() {
        Logger.d("MainActivity", "onBecameBackground isMain " +
                (Looper.myLooper() == Looper.getMainLooper()));
        if (NetworkManager.instance == null) {
            return;
        }
        de.greenrobot.event.EventBus.getDefault().post(new NetworkManager.RequestCallEnd());
        NetworkManager.instance.stopWatchDog();
        de.greenrobot.event.EventBus.getDefault().post(new NetworkManager.CloseSession());
    }

    @Override
    public void onBecameForeground() {
        Logger.d("MainActivity", "onBecameForeground isMain " +
                (Looper.myLooper() == Looper.getMainLooper()));
        // Reopens the session with OpenSession(true) only for a logged-in user with a live
        // NetworkManager.
        if (!Backend.isLoggedIn() || NetworkManager.instance == null) {
            return;
        }
        de.greenrobot.event.EventBus.getDefault().post(new NetworkManager.OpenSession(true));
    }

    public void onEvent(Event.GcmRegistrationComplete event) {
        // The push token is registered only when the user is already logged in.
        if (Backend.isLoggedIn()) {
            Backend.instance.registerPushToken();
        }
    }

    // UI Helpers

    public final void showMainFragment() {
        // Moves from the login or permission screens to the main content. It queues
        // LoginSuccessTask for 300 ms later, shows progress, refreshes the store inventory, and
        // pops the whole back stack. Popping removes a LoginFragment or PermissionFragment added
        // over MainFragment. It then adds MainFragment if absent and hands OpenSession(true) on.
        // Nothing happens when not logged in or finishing.
        if (isFinishing()) {
            return;
        }
        boolean loggedIn = Backend.isLoggedIn();
        if (!loggedIn) {
            return;
        }

        mHandler.postDelayed(new LoginSuccessTask(this), 300);

        showProgress();
        StoreHelper.instance.refreshInventory();

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Fragment mainFragment = fragmentManager.findFragmentByTag("MainFragment");
        if (mainFragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragment_container, new MainFragment(), "MainFragment");
            Logger.d("MainActivity", "transaction.commit()");
            ft.commit();
            fragmentManager.executePendingTransactions();
        }
        de.greenrobot.event.EventBus.getDefault().post(new NetworkManager.OpenSession(true));
    }

    /**
     * Idempotent: it returns if LoginFragment already exists. The bottom bar hides at once and the
     * action bar switches to the login look. With MainFragment present, the login screen is added
     * on top with a back-stack entry, so showMainFragment's pop removes it. Without MainFragment
     * it replaces the container and no back-stack entry is made.
     */
    public final void showLoginFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment loginFragment = fragmentManager.findFragmentByTag("LoginFragment");
        if (loginFragment != null) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        setBottomBarVisibleAnimated(false, false);
        updateActionBar("LoginFragment");
        Fragment mainFragment = fragmentManager.findFragmentByTag("MainFragment");
        if (mainFragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragment_container, new LoginFragment(), "LoginFragment");
            ft.addToBackStack("LoginFragment");
            Logger.d("MainActivity", "transaction.commit()");
            ft.commit();
            fragmentManager.executePendingTransactions();
        } else {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragment_container, new LoginFragment(), "LoginFragment");
            Logger.d("MainActivity", "transaction.commit()");
            ft.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Error alert whose single OK button only closes it; nothing is shown while finishing.
     */
    public final void showErrorDialog(int titleResId, int messageResId) {
        if (!isFinishing()) {
            new ThemedAlertBuilder(this).setTitle(titleResId).setMessage(messageResId).setPositiveButton(R.string.ok, null).show();
        }
    }

    /**
     * Shows the spinner and asks Backend to check the app version. LoginResultCallback receives
     * the answer, and the spinner stays until dismissProgress is called.
     */
    public final void syncSession() {
        showProgress();
        Backend.instance.checkAppVersion(new LoginResultCallback(this));
    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again with the new state.
     */
    public final void setMenuState(MenuState state) {
        this.menuState = state;
        invalidateOptionsMenu();
        Logger.d("MainActivity", "resetOptionsMenu" + state.toString());
    }

    /**
     * Returns the missing runtime permissions in array order; the list is empty before API 23 or
     * for a null array. Only names starting with android.permission are checked. Example: with
     * CAMERA and RECORD_AUDIO refused, requiredPermissions gives [RECORD_AUDIO, CAMERA].
     */
    public final List<String> listUngrantedPermissions(String[] permissions) {
        List<String> list = new ArrayList<>();
        if (DateUtils.isMarshmallow() && permissions != null) {
            for (String permission : permissions) {
                if (permission.startsWith("android.permission")
                        && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission);
                }
            }
        }
        return list;
    }

    /**
     * Returns denied at the first missing android.permission entry and granted otherwise,
     * including before API 23 and for a null array. Callers compare the returned string, so these
     * two literals are the contract.
     */
    @TargetApi(23)
    public final String getPermissionState(String[] permissions) {
        if (DateUtils.isMarshmallow() && permissions != null) {
            for (String permission : permissions) {
                if (permission.startsWith("android.permission")
                        && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return "denied";
                }
            }
        }
        return "granted";
    }

    // True when a permission is missing and no rationale may be shown for it any more
    @TargetApi(23)
    public final boolean shouldShowPermissionRationale(String[] permissions) {
        // Stops at the first missing permission for which shouldShowRequestPermissionRationale
        // returns false. A missing permission whose rationale may still be shown is skipped and
        // the loop continues. Before API 23 it returns false.
        if (DateUtils.isMarshmallow() && permissions != null) {
            for (String permission : permissions) {
                if (permission.startsWith("android.permission")
                        && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                        && !shouldShowRequestPermissionRationale(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the toolbar look by fragment name, compared ignoring case; an unknown name changes
     * nothing. Call page: white logo, transparent bar, translucent status bar, plus the gender
     * button when logged in. Login, permission and edit: logo and button hidden. Messages and
     * nearby: dark logo on white with a white status bar. Search: no logo or button, and the bar
     * background is left as it was.
     */
    public final void updateActionBar(String name) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar == null) {
            return;
        }
        if (name.equalsIgnoreCase("RtcFragment")) {
            toolbarLogo.setImageResource(R.drawable.actionbar_logo_white);
            toolbarLogo.setVisibility(View.VISIBLE);
            supportActionBar.setDisplayShowCustomEnabled(false);
            supportActionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            supportActionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DateUtils.applyTranslucentStatusBar(this);
            // When logged out, this branch leaves the gender button's visibility unchanged.
            if (Backend.isLoggedIn()) {
                toolbarLeftButton.setVisibility(View.VISIBLE);
                toolbarLeftText.setText(User2.instance.getGenderLabel());
            }
        } else if (name.equalsIgnoreCase("LoginFragment") || name.equalsIgnoreCase("PermissionFragment")
                || name.equalsIgnoreCase("EditFragment")) {
            toolbarLogo.setVisibility(View.INVISIBLE);
            toolbarLeftButton.setVisibility(View.GONE);
            supportActionBar.setDisplayShowCustomEnabled(false);
            supportActionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            supportActionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DateUtils.applyTranslucentStatusBar(this);
        } else if (name.equalsIgnoreCase("MessageListFragment") || name.equalsIgnoreCase("NearbyFragment")) {
            toolbarLogo.setImageResource(R.drawable.actionbar_logo);
            toolbarLogo.setVisibility(View.VISIBLE);
            toolbarLeftButton.setVisibility(View.GONE);
            supportActionBar.setDisplayShowCustomEnabled(false);
            supportActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.white)));
            supportActionBar.setStackedBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.white)));
            DateUtils.applyWhiteStatusBar(this);
        } else if (name.equalsIgnoreCase("SearchFragment")) {
            toolbarLogo.setVisibility(View.GONE);
            toolbarLeftButton.setVisibility(View.GONE);
            supportActionBar.setDisplayShowCustomEnabled(false);
            DateUtils.applyTranslucentStatusBar(this);
        }
    }

    /**
     * Switches tabs, ignoring null views, logged-out or finishing states, and the already selected
     * tab. After retinting the icons it runs one transaction. The current container fragment is
     * detached unless it is MainFragment. The target is added on first use and reattached later,
     * so each tab keeps its fragment instance. MainFragment itself is never detached, and the
     * other tabs layer over it.
     */
    public final void selectTab(View view) {
        if (view == null) {
            return;
        }
        if (!Backend.isLoggedIn() || isFinishing()) {
            return;
        }
        int id = view.getId();
        if (id == selectedTabId) {
            return;
        }
        selectedTabId = id;
        ImageView tabDiscoverImage = (ImageView) findViewById(R.id.tab_discover_image);
        ImageView tabNearby = (ImageView) findViewById(R.id.tab_nearby);
        ImageView tabMessagesImage = (ImageView) findViewById(R.id.tab_messages_image);
        ImageView tabEdit = (ImageView) findViewById(R.id.tab_edit);
        // Discover uses a transparent bar without shadow and a white icon. The other tabs use a
        // white bar with a shadow, the selected icon in one fixed colour and the rest in another.
        if (id == R.id.tab_discover) {
            bottomBarShadow.setVisibility(View.INVISIBLE);
            bottomBarContent.setBackgroundColor(Color.TRANSPARENT);
            if (tabDiscoverImage != null) {
                tabDiscoverImage.setColorFilter(Color.WHITE);
            }
            if (tabNearby != null) {
                tabNearby.setColorFilter(-4210753);
            }
            if (tabMessagesImage != null) {
                tabMessagesImage.setColorFilter(-4210753);
            }
            if (tabEdit != null) {
                tabEdit.setColorFilter(-4210753);
            }
        } else {
            bottomBarShadow.setVisibility(View.VISIBLE);
            bottomBarContent.setBackgroundColor(Color.WHITE);
            if (tabDiscoverImage != null) {
                tabDiscoverImage.setColorFilter(-15129245);
            }
            if (tabNearby != null) {
                tabNearby.setColorFilter(id == R.id.tab_nearby ? -16745729 : -15129245);
            }
            if (tabMessagesImage != null) {
                tabMessagesImage.setColorFilter(id == R.id.tab_messages ? -16745729 : -15129245);
            }
            if (tabEdit != null) {
                tabEdit.setColorFilter(id == R.id.tab_edit ? -16745729 : -15129245);
            }
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment current = fragmentManager.findFragmentById(R.id.fragment_container);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        switch (id) {
            case R.id.tab_discover: {
                if (current != null && !(current instanceof MainFragment)) {
                    ft.detach(current);
                }
                // On a repeat visit MainFragment already exists, so instead of adding it,
                // Event.DidSelectDiscoverTab is handed on, which RtcFragment answers by reloading
                // its feed.
                if (fragmentManager.findFragmentByTag("MainFragment") == null) {
                    ft.add(R.id.fragment_container, new MainFragment(), "MainFragment");
                } else {
                    de.greenrobot.event.EventBus.getDefault().post(new Event.DidSelectDiscoverTab());
                }
                Logger.d("MainActivity", "transaction.commit()");
                ft.commit();
                fragmentManager.executePendingTransactions();
                updateActionBar("RtcFragment");
                // Only the discover tab sets the MAIN menu state here; the other tabs leave
                // menuState unchanged.
                setMenuState(MenuState.MAIN);
                Analytics.getInstance().track(Analytics.Event.MENU_DISCOVER);
                if (Backend.isLoggedIn()) {
                    User2 user = User2.instance;
                    int newPokes = user.newCount;
                    // Unseen pokes are announced once on arrival at discover. A toast shows the
                    // count and the name from the last element of pokes.values(), then the counter
                    // and badge are reset.
                    if (newPokes > 0) {
                        Object[] pokes = user.recentMessages.values().toArray();
                        if (pokes.length > 0) {
                            String name = ((User2.ThrottleEntry) pokes[pokes.length - 1]).text;
                            Context context = App.instance;
                            if (context != null) {
                                ((App) context).handler.post(new PokeToastRunnable(newPokes, name));
                            }
                        }
                        User2.instance.newCount = 0;
                        discoverBadge.setVisibility(View.INVISIBLE);
                        discoverBadge.setText("");
                    }
                }
                break;
            }
            case R.id.tab_edit: {
                if (current != null && !(current instanceof MainFragment)) {
                    ft.detach(current);
                }
                Fragment editFragment = fragmentManager.findFragmentByTag("EditFragment");
                if (editFragment == null) {
                    ft.add(R.id.fragment_container, new EditFragment(), "EditFragment");
                } else {
                    ft.attach(editFragment);
                }
                Logger.d("MainActivity", "transaction.commit()");
                ft.commit();
                fragmentManager.executePendingTransactions();
                updateActionBar("EditFragment");
                Analytics.getInstance().track(Analytics.Event.MENU_EDIT);
                break;
            }
            case R.id.tab_messages: {
                if (current != null && !(current instanceof MainFragment)) {
                    ft.detach(current);
                }
                Fragment messageListFragment = fragmentManager.findFragmentByTag("MessageListFragment");
                if (messageListFragment == null) {
                    ft.add(R.id.fragment_container, new MessageListFragment(), "MessageListFragment");
                } else {
                    ft.attach(messageListFragment);
                }
                Logger.d("MainActivity", "transaction.commit()");
                ft.commit();
                fragmentManager.executePendingTransactions();
                updateActionBar("MessageListFragment");
                Analytics.getInstance().track(Analytics.Event.MENU_MESSAGES);
                break;
            }
            case R.id.tab_nearby: {
                if (current != null && !(current instanceof MainFragment)) {
                    ft.detach(current);
                }
                Fragment nearbyFragment = fragmentManager.findFragmentByTag("NearbyFragment");
                if (nearbyFragment == null) {
                    ft.add(R.id.fragment_container, new NearbyFragment(), "NearbyFragment");
                } else {
                    ft.attach(nearbyFragment);
                }
                Logger.d("MainActivity", "transaction.commit()");
                ft.commit();
                fragmentManager.executePendingTransactions();
                updateActionBar("NearbyFragment");
                Analytics.getInstance().track(Analytics.Event.MENU_NEARBY);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Keeps the toolbar gender label in step with User2 after a gender change.
     */
    public void onEventMainThread(Event.UpdatedGenderChat event) {
        User2 user = User2.instance;
        if (user != null) {
            toolbarLeftText.setText(user.getGenderLabel());
        }
    }

    /**
     * With another tab selected, a poke added with true raises the badge and plays the alert, but
     * only if the badge was hidden, so a burst of pokes sounds once. On discover, a poke added
     * with false shows a toast for a single poke instead. When addPoke returns false nothing else
     * happens.
     */
    public void onEventMainThread(Event.ReceivedPoke event) {
        User2 user = User2.instance;
        if (!Backend.isLoggedIn() || user == null) {
            return;
        }
        if (selectedTabId != R.id.tab_discover) {
            if (user.addRecentMessage(event.uid, event.name, event.ts, true) && discoverBadge.getVisibility() != View.VISIBLE) {
                discoverBadge.setVisibility(View.VISIBLE);
                SoundPlayer.getInstance(this).play(R.raw.alert, false);
            }
        } else if (user.addRecentMessage(event.uid, event.name, event.ts, false)) {
            String name = event.name;
            Context context = App.instance;
            if (context != null) {
                ((App) context).handler.post(new PokeToastRunnable(1, name));
            }
        }
    }

    /**
     * Empty: RefreshProfile changes nothing in this activity.
     */
    public void onEventMainThread(Event.RefreshProfile event) {
    }

    /**
     * Decides whether to show an online-user toast. It needs a current activity that is a
     * MainActivity, a logged-in user, and a uid neither shown yet in this process nor equal to the
     * persisted lastFeedUid. Enough time must also have passed for the visible screen. Events on
     * discover whose user is already in the people feed, or that arrive with no MainFragment, are
     * still marked as shown.
     */
    public void onEventMainThread(NetworkManager.ReceivedOnlineFeed event) {
        BackgroundManager manager = BackgroundManager.instance;
        if (manager == null) {
            return;
        }
        Activity activity = manager.currentActivity;
        if (activity == null) {
            return;
        }
        final User2 user = User2.instance;
        if (!Backend.isLoggedIn() || user == null) {
            return;
        }
        // shownFeedUids is static, so its marks last for the whole process, across activity
        // instances.
        if (shownFeedUids.containsKey(event.uid)) {
            return;
        }
        if (lastFeedUid != null) {
            if (event.uid.equals(lastFeedUid)) {
                return;
            }
        }
        // Thresholds: 60 on idle discover, nearby, messages and edit; 30 while searching. Nothing
        // shows while talking. Idle discover also stays silent when clover is at least 100 in poke
        // mode. Example: an elapsed value of 45 is shown while searching and dropped when idle.
        long elapsedTime = event.ts - lastFeedTime;
        // Only when the front activity's simple class name is MainActivity; with any other
        // activity in front, nothing happens.
        if (activity.getClass().getSimpleName().equals("MainActivity")) {
            if (selectedTabId == R.id.tab_discover) {
                MainFragment mainFragment = (MainFragment)getSupportFragmentManager().findFragmentByTag("MainFragment");
                if (mainFragment == null || MainFragment.containsFeedUser(mainFragment, event.uid)) {
                    shownFeedUids.put(event.uid, true);
                    return;
                }
                MatchState uiState = MainFragment.getUiState(mainFragment);
                if (uiState == MatchState.IDLE) {
                    if (elapsedTime < 60) {
                        return;
                    }
                    if (user.clover >= 100 && MainFragment.isPokeMode(mainFragment)) {
                        return;
                    }
                    showOnlineFeedNotification(event);
                } else if (uiState == MatchState.SEARCHING) {
                    if (elapsedTime < 30) {
                        return;
                    }
                    showOnlineFeedNotification(event);
                }
            } else if (selectedTabId == R.id.tab_nearby) {
                if (elapsedTime < 60) {
                    return;
                }
                showOnlineFeedNotification(event);
            } else if (selectedTabId == R.id.tab_messages) {
                if (elapsedTime < 60) {
                    return;
                }
                showOnlineFeedNotification(event);
            } else if (selectedTabId == R.id.tab_edit) {
                if (elapsedTime < 60) {
                    return;
                }
                showOnlineFeedNotification(event);
            }
        }
    }

    /**
     * Records the uid in memory and in preferences and stamps lastFeedTime before posting
     * OnlineToastRunnable on App's handler. The stamp happens even when App.instance is null and
     * no toast appears.
     */
    public final void showOnlineFeedNotification(final NetworkManager.ReceivedOnlineFeed event) {
        lastFeedTime = event.ts;
        shownFeedUids.put(event.uid, true);
        getSharedPreferences(MainActivity.class.getSimpleName(), MODE_PRIVATE)
                .edit()
                .putString("lastFeedUid", event.uid)
                .apply();

        String eventName = event.name;
        String eventUrl = event.photo;
        Context context = App.instance;
        if (context != null) {
            ((App) context).handler.post(new OnlineToastRunnable(eventName, eventUrl));
        }
    }

    /**
     * Action 0 hides the bottom bar with animation and action 1 shows it; both reset the menu to
     * MAIN. Other values are ignored here, and MainFragment handles action 2.
     */
    public void onEventMainThread(Event.PeopleLayoutInteraction event) {
        if (isFinishing()) {
            return;
        }
        int action = event.action;
        if (action == 0) {
            setBottomBarVisibleAnimated(false, true);
            setMenuState(MenuState.MAIN);
        } else if (action == 1) {
            setBottomBarVisibleAnimated(true, true);
            setMenuState(MenuState.MAIN);
        }
    }

    /**
     * Runs once per logout, because loggingOut blocks repeats. It calls Branch logout() and the
     * same clear calls onCreate uses for a logged-out start. A silent logout then goes straight to
     * Backend with MainLogoutCallback. Otherwise it shows a progress dialog, closes the gender
     * picker and the poke overlay without animation, and logs out with MainActivityCallback.
     */
    public void onEventMainThread(Event.Logout event) {
        if (loggingOut) {
            return;
        }
        loggingOut = true;
        io.branch.referral.Branch.getInstance().logout();
        com.facebook.login.LoginManager.getInstance().logOut();
        AccountKit.logOut();
        if (event.silent) {
            Backend.instance.logout(new MainLogoutCallback(this));
        } else {
            showProgressDialog(R.string.alert_title_logging_out);
            Dialog dialog = genderDialog;
            if (dialog != null) {
                // The field is cleared before dismiss(), so anything reached from the dismissal
                // already sees no open picker.
                genderDialog = null;
                dialog.dismiss();
            }
            removePokeOverlay(false);
            Backend.instance.logout(new MainActivityCallback(this));
        }
    }

    public void onEventMainThread(Event.SwitchRtcView event) {
        // Forwards the switch to MainFragment, which recreates the GL surface and toggles its a/c
        // pairing.
        MainFragment mainFragment = (MainFragment)getSupportFragmentManager().findFragmentByTag("MainFragment");
        if (mainFragment != null) {
            MainFragment.switchRtcViewFor(mainFragment, event);
        }
    }

    public void onEventMainThread(Event.RefreshMessageCnt event) {
        // Shows the unread count. Zero or less hides the badge and sets its text to 0.
        if (Backend.isLoggedIn()) {
            int count = User2.instance.unread;
            if (count > 0) {
                messageBadge.setText(String.valueOf(count));
                messageBadge.setVisibility(View.VISIBLE);
            } else {
                messageBadge.setVisibility(View.INVISIBLE);
                messageBadge.setText("0");
            }
        }
    }

    /**
     * Shows or hides the bottom bar. An animated show moves the bar only when it sits below
     * bottomBarOffset, taking 200 ms. An animated hide always moves it to bottomBarOffset plus its
     * height, over 150 ms. Example: offset 1700 and height 150 hide the bar at y 1850.
     * Non-animated calls change only visibility and leave y as it is.
     */
    public final void setBottomBarVisibleAnimated(final boolean visible, final boolean animated) {
        if (animated) {
            if (visible) {
                bottomBar.setVisibility(View.VISIBLE);
                if (bottomBar.getY() > bottomBarOffset) {
                    // withLayer renders the bar in a hardware layer for the duration of the
                    // animation.
                    bottomBar.animate().withLayer().y(bottomBarOffset).setDuration(200)
                            .setListener(new BottomBarShowListener(this));
                }
            } else {
                bottomBar.animate().withLayer().y(bottomBarOffset + bottomBar.getHeight()).setDuration(150)
                        .setListener(new BottomBarHideListener(this));
            }
        } else {
            if (visible) {
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same dialog as showProgress, plus a white spinner tint and a visible message. Both share
     * progressDialog, so while a plain spinner is up this call shows nothing new. Its dismissals
     * go to MainDismissListener2.
     */
    public void showProgressDialog(int textResId) {
        if (progressDialog != null) {
            return;
        }
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.show();
            progressDialog.setCancelable(false);
            Window window = progressDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.setOnDismissListener(new MainDismissListener2(this));
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            if (progressBar != null) {
                progressBar.getIndeterminateDrawable()
                        .setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
            TextView textView = (TextView) progressDialog.findViewById(R.id.textView);
            if (textView != null) {
                textView.setText(textResId);
                textView.setVisibility(View.VISIBLE);
            }
        } catch (WindowManager.BadTokenException ex) {
            Logger.e("MainActivity", "exception " + ex);
            progressDialog = null;
        }
    }

    /**
     * Removes the poke-info panel and its dim overlay. The overlay is handled whenever it is
     * found. The return value reports only the panel: true when the panel existed and had no
     * animation attached, which consumes the back press. An animated removal fades the overlay
     * over 200 ms and slides the panel out, falling back to immediate removal if the exit
     * animation cannot load.
     */
    public boolean removePokeOverlay(boolean animated) {
        View pokeInfo = rootLayout.findViewWithTag(pokeInfoTag);
        ViewGroup root = rootLayout;
        if (root != null) {
            View overlay = root.findViewWithTag(pokeOverlayTag);
            if (overlay != null) {
                if (animated) {
                    overlay.animate().alpha(0.0F).setDuration(200L).setListener(new OverlayFadeListener(this, overlay));
                } else {
                    rootLayout.removeView(overlay);
                }
            }
        }
        // A panel that still carries an animation is left alone, and false is returned.
        if (pokeInfo != null && pokeInfo.getAnimation() == null) {
            if (animated) {
                try {
                    Animation exit = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_bottom);
                    exit.setAnimationListener(new TagRemovalAnimationListener(this));
                    pokeInfo.startAnimation(exit);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    rootLayout.removeView(pokeInfo);
                }
            } else {
                rootLayout.removeView(pokeInfo);
            }
            return true;
        }
        return false;
    }

    /**
     * Two fixed pages: 0 is RtcFragment and 1 is SearchFragment. FragmentPagerAdapter calls
     * getItem only when no fragment with that position's tag exists yet. After that the instances
     * are reused, and MainFragment.getChildFragment finds them by tag.
     */
    public static class RtcPagerAdapter extends FragmentPagerAdapter {
        public RtcPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new RtcFragment();
            } else {
                return new SearchFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * The call page inside MainFragment's pager. It owns the camera surface, the chat message
     * list, the sticker, gift and GIF sheets, the confetti and the plus counter. MainFragment
     * moves it between states through viewWillAppear, viewDidAppear and viewDidDisappear. Its own
     * handlers react to messages, gifts, face detection and blur changes.
     */
    public static class RtcFragment extends Fragment implements BackgroundManager.BackgroundListener {
        /**
         * INNER_TAG marks the plus-counter view and OUTER_TAG the confetti caption, so each can be
         * found and removed from rootView.
         */
        public static final Object INNER_TAG = new Object();
        public static final Object OUTER_TAG = new Object();
        public FilterAdapter filterAdapter;
        public RecyclerView mRecyclerView;
        public View layoutFilter;
        public View bottomSheet;
        public Activity hostActivity;
        public View rootView;
        public GLSurfaceView mSurfaceView;
        public ImageView mOverlayView;
        public View layoutBlur;
        public TextView tvTalk;
        public TextView tvFind;
        public View layoutInner;
        public View layoutMsg;
        public View layoutSession;
        public View layoutEdit;
        public TextView textViewGif;
        public EditText editTextMessage;
        public ImageView layoutRequest;
        /**
         * 0 means the message edit bar is closed. A non-zero value is the edit bar's y to restore
         * on close. closeEditBar and clearRtcLayout both test and reset it.
         */
        public float bottomSheetOffset;
        public ScrollDisabledListView mListView;
        public MessageAdapter mAdapter;
        public List<NamedList> categoryList;
        /**
         * Set to !User2.useBlur. When true, blur is off, face-detection results are ignored and
         * layoutBlur stays hidden.
         */
        public boolean allowFaceDetection = false;
        /**
         * Three emitter views with their matching particle objects. showConfetti fills particles;
         * clearRtcLayout stops them and sets the slots to null.
         */
        public View[] emitters = new View[3];
        public ParticleSystem[] particles = new ParticleSystem[3];
        /**
         * Counts outstanding GIF category searches, incremented for each search started.
         * updateGifCategories does nothing while the count is non-zero, so whatever completes a
         * search must decrement it.
         */
        public AtomicInteger workers = new AtomicInteger();
        /**
         * Backing list of mAdapter. Change it on the main thread and notify the adapter
         * afterwards, as addMessage and clearRtcLayout do.
         */
        public List<MatchEntry> rtcEvents = new ArrayList<>();
        /**
         * Gives every incoming message an id, starting at 1, which ties each expiry task to its
         * entry.
         */
        public AtomicInteger eventIdGenerator = new AtomicInteger();
        /**
         * Non-null while the post-connection countdown runs. It blocks canOpenBottomSheet, and
         * hideCountdownTimer cancels it.
         */
        public CountDownTimer callTimer = null;
        /**
         * This page's copy of the match state, set by viewWillAppear, viewDidAppear and
         * viewDidDisappear. The handlers check this copy, not MainFragment's.
         */
        public MatchState uiState = MatchState.IDLE;
        public PeoplePanel peoplePanel = new PeoplePanel();

        /**
         * These static accessors and setters give the app.ui listener classes access to the
         * fragment's fields; each setter returns the value it stored.
         */
        public static View getBottomSheet(RtcFragment fragment) {
            return fragment.bottomSheet;
        }

        public static AtomicInteger getWorkers(RtcFragment fragment) {
            return fragment.workers;
        }

        public static TextView getTextViewGif(RtcFragment fragment) {
            return fragment.textViewGif;
        }

        public static CountDownTimer getCallTimer(RtcFragment fragment) {
            return fragment.callTimer;
        }

        public static void createSurfaceFor(RtcFragment fragment) {
            fragment.createSurface();
        }

        public static View getLayoutBlur(RtcFragment fragment) {
            return fragment.layoutBlur;
        }

        public static EditText getEditTextMessage(RtcFragment fragment) {
            return fragment.editTextMessage;
        }

        public static boolean closeEditBarFor(RtcFragment fragment) {
            return fragment.closeEditBar();
        }

        public static View getLayoutSession(RtcFragment fragment) {
            return fragment.layoutSession;
        }

        public static View getLayoutEdit(RtcFragment fragment) {
            return fragment.layoutEdit;
        }

        public static float getBottomSheetOffset(RtcFragment fragment) {
            return fragment.bottomSheetOffset;
        }

        public static ScrollDisabledListView getListView(RtcFragment fragment) {
            return fragment.mListView;
        }

        public static MatchState getUiState(RtcFragment fragment) {
            return fragment.uiState;
        }

        public static AtomicInteger getEventIdGenerator(RtcFragment fragment) {
            return fragment.eventIdGenerator;
        }

        public static ImageView getLayoutRequest(RtcFragment fragment) {
            return fragment.layoutRequest;
        }

        public static Activity getHostActivity(RtcFragment fragment) {
            return fragment.hostActivity;
        }

        public static void showIdleLayoutFor(RtcFragment fragment) {
            fragment.showIdleLayout();
        }

        public static FilterAdapter getFilterAdapter(RtcFragment fragment) {
            return fragment.filterAdapter;
        }

        public static RecyclerView getRecyclerView(RtcFragment fragment) {
            return fragment.mRecyclerView;
        }

        public static View getLayoutFilter(RtcFragment fragment) {
            return fragment.layoutFilter;
        }

        public static View getRootView(RtcFragment fragment) {
            return fragment.rootView;
        }

        public static List getCategoryList(RtcFragment fragment) {
            return fragment.categoryList;
        }

        public static void hideBottomSheetFor(RtcFragment fragment) {
            fragment.hideBottomSheet();
        }

        public static List getRtcEvents(RtcFragment fragment) {
            return fragment.rtcEvents;
        }

        public static MessageAdapter getMessageAdapter(RtcFragment fragment) {
            return fragment.mAdapter;
        }

        public static boolean setAllowFaceDetection(RtcFragment fragment, boolean allow) {
            fragment.allowFaceDetection = allow;
            return allow;
        }

        public static float setBottomSheetOffset(RtcFragment fragment, float offset) {
            fragment.bottomSheetOffset = offset;
            return offset;
        }

        public static void addMessageFor(RtcFragment fragment, MatchEntry matchEntry) {
            fragment.addMessage(matchEntry);
        }

        public static void enableSwipeFor(RtcFragment fragment, boolean enable) {
            fragment.enableSwipe(enable);
        }

        public static View setBottomSheet(RtcFragment fragment, View view) {
            fragment.bottomSheet = view;
            return view;
        }

        public static CountDownTimer setCallTimer(RtcFragment fragment, CountDownTimer timer) {
            fragment.callTimer = timer;
            return timer;
        }

        // Further accessors under the names the app.ui listeners use.
        public static final Object VIEW_TAG = OUTER_TAG;
        public static boolean isCallRinging(RtcFragment fragment) { return showEmojiSheet(fragment); }
        public static boolean isCallActive(RtcFragment fragment) { return showGifSheet(fragment); }
        public static boolean isShowing(RtcFragment fragment) { return showGiftSheet(fragment); }
        public static void setCallActive(RtcFragment fragment, boolean enable) { fragment.enableSwipe(enable); }
        public static void setShowing(RtcFragment fragment, boolean enable) { fragment.enableSwipe(enable); }
        public static void setPreviewActive(RtcFragment fragment, boolean enable) { fragment.enableSwipe(enable); }
        public static void endCall(RtcFragment fragment) { updateGifCategories(fragment); }
        public static void toggleCall(RtcFragment fragment) { handleBackPressed(fragment); }
        public static void handleClick(RtcFragment fragment) { fragment.hideBottomSheet(); }
        public static void hidePicker(RtcFragment fragment) { fragment.hideBottomSheet(); }
        public static void hangUp(RtcFragment fragment) { fragment.showIdleLayout(); }
        public static void onSingleTap(RtcFragment fragment) { fragment.closeEditBar(); }
        public static void stopCall(RtcFragment fragment, boolean allow) { setAllowFaceDetection(fragment, allow); }
        public static MatchState getState(RtcFragment fragment) { return fragment.uiState; }
        public static MatchState getCallState(RtcFragment fragment) { return fragment.uiState; }
        public static RecyclerView getPreviewList(RtcFragment fragment) { return fragment.mRecyclerView; }
        public static FilterAdapter getPreviewAdapter(RtcFragment fragment) { return fragment.filterAdapter; }
        public static View getPreviewContainer(RtcFragment fragment) { return fragment.layoutFilter; }
        public static AtomicInteger getCounter(RtcFragment fragment) { return fragment.eventIdGenerator; }
        public static AtomicInteger getMessageCounter(RtcFragment fragment) { return fragment.eventIdGenerator; }
        public static AtomicInteger getPendingRequestCount(RtcFragment fragment) { return fragment.workers; }
        public static void addMessage(RtcFragment fragment, MatchEntry matchEntry) { fragment.addMessage(matchEntry); }
        public static void appendMessage(RtcFragment fragment, MatchEntry matchEntry) { fragment.addMessage(matchEntry); }
        public static void refreshList(RtcFragment fragment) { fragment.mAdapter.notifyDataSetChanged(); }
        public static List<MatchEntry> getMessages(RtcFragment fragment) { return fragment.rtcEvents; }
        public static MessageAdapter getAdapter(RtcFragment fragment) { return fragment.mAdapter; }
        public static View getRootLayout(RtcFragment fragment) { return fragment.rootView; }
        public static View getBottomSheetView(RtcFragment fragment) { return fragment.bottomSheet; }
        public static void showBasicItems(RtcFragment fragment, List items, int price) { showGiftStickers(fragment, items, price); }
        public static void showSmileys(RtcFragment fragment, List items) { showStickers(fragment, items); }
        public static List<NamedList> getNamedLists(RtcFragment fragment) { return fragment.categoryList; }
        public static void showGifList(RtcFragment fragment, List<GifItem> items) { setGifSearchAdapter(fragment, items); }
        public static Activity getActivity(RtcFragment fragment) { return fragment.hostActivity; }
        public static View getOverlayView(RtcFragment fragment) { return fragment.layoutBlur; }
        public static EditText getInputView(RtcFragment fragment) { return fragment.editTextMessage; }
        public static EditText getInputField(RtcFragment fragment) { return fragment.editTextMessage; }
        public static void submitInput(RtcFragment fragment) { new RtcSendClickListener(fragment).onThrottledClick(null); }
        public static View getRtcPanel(RtcFragment fragment) { return fragment.layoutSession; }
        public static View getInputPanel(RtcFragment fragment) { return fragment.layoutEdit; }
        public static View getBottomBar(RtcFragment fragment) { return fragment.mListView; }
        public static float getSavedY(RtcFragment fragment) { return fragment.bottomSheetOffset; }
        public static float setSavedY(RtcFragment fragment, float y) { return setBottomSheetOffset(fragment, y); }
        public static CountDownTimer getSession(RtcFragment fragment) { return fragment.callTimer; }
        public static CountDownTimer getActiveAnimation(RtcFragment fragment) { return fragment.callTimer; }
        public static CountDownTimer setCountDownTimer(RtcFragment fragment, CountDownTimer timer) { return setCallTimer(fragment, timer); }
        public static TextView getTimerText(RtcFragment fragment) { return fragment.textViewGif; }
        public static ImageView getAddFriendView(RtcFragment fragment) { return fragment.layoutRequest; }
        public static ImageView getStatusView(RtcFragment fragment) { return fragment.layoutRequest; }

        public boolean isActive() {
            return hostActivity != null && uiState == MatchState.TALKING;
        }

        // After a plus or minus vote both buttons go; the count stays on screen.
        public void refresh() {
            updatePlusButton();
        }

        public void updatePlusButton() {
            View inner = rootView != null ? rootView.findViewWithTag(INNER_TAG) : null;
            if (inner != null) {
                inner.findViewById(R.id.btnPlus).setVisibility(View.INVISIBLE);
                inner.findViewById(R.id.btnMinus).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            Logger.d("RtcFragment", "onAttach()");
            // Kept until onDetach or onDestroy. Most methods return early when it is null, so work
            // after detach is skipped.
            hostActivity = (Activity)context;
        }

        /**
         * Inflates the call page and wires every control. The GL surface is created now only if
         * RtcInterface is already initialised; otherwise it comes later through createSurfaceFor.
         * The view ends in its cleared state through clearRtcLayout. GIF categories are built once
         * per fragment instance. PeoplePanel.setup receives the host cast to MainActivity, so the
         * page works only inside MainActivity.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();
            rootView = inflater.inflate(R.layout.fragment_rtc, container, false);
            mOverlayView = (ImageView)rootView.findViewById(R.id.overlayView);
            layoutBlur = rootView.findViewById(R.id.layoutBlur);
            tvTalk = (TextView)rootView.findViewById(R.id.textViewBlur);
            tvFind = (TextView)rootView.findViewById(R.id.textViewRemoveBlur);
            tvFind.setOnClickListener(new RtcStopClickListener(this));
            if (RtcInterface.instance.isInitialized()) {
                createSurface();
            }
            layoutInner = rootView.findViewById(R.id.layoutEmitter);
            emitters[0] = rootView.findViewById(R.id.emitterLeft);
            emitters[1] = rootView.findViewById(R.id.emitterCenter);
            emitters[2] = rootView.findViewById(R.id.emitterRight);
            layoutInner.setVisibility(View.INVISIBLE);
            layoutMsg = rootView.findViewById(R.id.layoutRtcSession);
            layoutSession = rootView.findViewById(R.id.rtcSessionBottomBar);
            layoutEdit = rootView.findViewById(R.id.rtcSessionEditBar);
            textViewGif = (TextView)rootView.findViewById(R.id.textViewGif);

            editTextMessage = (EditText) rootView.findViewById(R.id.editTextRtcMessage);
            editTextMessage.setOnEditorActionListener(new RtcEditorActionListener(this));

            // Add bottom buttons
            textViewGif.setOnClickListener(new RtcVideoClickListener(this));

            rootView.findViewById(R.id.imageViewEmoji).setOnClickListener(new RtcClickListener(this));

            rootView.findViewById(R.id.imageViewGift).setOnClickListener(new RtcHideClick(this));

            // clearRtcLayout below resets EditBarLayout.activity to null. After setup it is
            // therefore non-null only from viewDidAppear in TALKING state until the next clear.
            EditBarLayout.activity = activity;
            rootView.findViewById(R.id.viewEditRtcMessage).setOnClickListener(new RtcFocusClick(this, activity));

            rootView.findViewById(R.id.btnSendRtcMessage).setOnClickListener(new RtcSendClickListener(this));

            mListView = (ScrollDisabledListView) rootView.findViewById(R.id.listViewRtcMessage);
            mAdapter = new MessageAdapter(activity, rtcEvents);
            mListView.setAdapter(mAdapter);
            layoutRequest = (ImageView)rootView.findViewById(R.id.imageViewRequestFriend);
            layoutRequest.setOnClickListener(new RtcCallClickListener(this));
            // Must run after all the views above are looked up, because it touches each of them.
            clearRtcLayout();

            // filter
            layoutFilter = rootView.findViewById(R.id.btnHideFilter);
            layoutFilter.setOnClickListener(new HangUpClickListener(this));

            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewFilter);
            mRecyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            float margin = getResources().getDimension(R.dimen.recycler_horizontal_margin);
            mRecyclerView.addItemDecoration(new LastItemSpacingDecoration((int) margin));

            filterAdapter = new FilterAdapter(activity);
            mRecyclerView.setAdapter(filterAdapter);
            filterAdapter.listener = new FilterSelectListener(this);

            // gif categories
            if (categoryList == null) {
                // Built only once and kept across view recreation. The 18 names pair by index with
                // the gif_category_tag array, and a length mismatch throws an AssertionError with
                // expected:<18> but was:<n>.
                categoryList = new ArrayList<>();
                String[] names = new String[] {"hello", "surprised", "wink", "wow", "flirt", "funny Face", "kiss",
                        "blush", "facepalm", "bored", "hot", "talk to the hand", "faint", "frown", "cry", "annoyed", "dance", "shivering"};
                String[] tags = getResources().getStringArray(R.array.gif_category_tag);
                if (names.length != tags.length) {
                    throw new AssertionError("expected:<" + names.length + "> but was:<" + tags.length + ">");
                }
                for (int i = 0; i < names.length; i ++) {
                    categoryList.add(new NamedList(names[i], tags[i]));
                }
            }

            // people
            peoplePanel.setup((MainActivity)activity, rootView, new RtcPreviewHandler(this));

            // Added to BackgroundManager's list, so it receives onBecameForeground and
            // onBecameBackground.
            BackgroundManager.instance.listeners.add(this);
            if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
                de.greenrobot.event.EventBus.getDefault().register(this);
            }
            return rootView;
        }

        /**
         * Switches the bottom-sheet grid from categories to search results, only when the current
         * adapter is null or a CategoryAdapter. The button is labelled back, so handleBackPressed
         * can return to the categories. bottomSheet must be non-null when this runs.
         */
        public static void setGifSearchAdapter(RtcFragment fragment, List categories) {
            Activity activity = fragment.hostActivity;
            if (activity == null) {
                return;
            }
            GridView listView = (GridView) fragment.bottomSheet.findViewById(R.id.gridViewRtcBottomSheet);
            if (listView == null) {
                return;
            }
            ListAdapter adapter = listView.getAdapter();
            if (adapter == null || adapter instanceof CategoryAdapter) {
                Button btnBack = (Button)fragment.bottomSheet.findViewById(R.id.btnBack);
                if (btnBack != null) {
                    btnBack.setText(R.string.back);
                }
                GifSearchAdapter gifSearchAdapter = new GifSearchAdapter(activity, categories);
                listView.setOnItemClickListener(new GifItemClickListener(fragment, categories));
                listView.setAdapter(gifSearchAdapter);
                Logger.d("RtcFragment", "setAdapter: GifSearchAdapter prev adapter=" + adapter);
            }
        }

        /**
         * Inverse of setGifSearchAdapter. It shows the category grid when the adapter is null or
         * GIF results, labels the button done, and routes taps to RtcListItemClickListener. It
         * returns quietly if there is no host, sheet or grid.
         */
        public final void setCategoryAdapter() {
            Activity activity = hostActivity;
            if (activity == null) {
                return;
            }
            if (bottomSheet == null) {
                return;
            }
            GridView listView = (GridView) bottomSheet.findViewById(R.id.gridViewRtcBottomSheet);
            if (listView == null) {
                return;
            }
            ListAdapter adapter = listView.getAdapter();
            if (adapter == null || adapter instanceof GifSearchAdapter) {
                Button btnBack = (Button)bottomSheet.findViewById(R.id.btnBack);
                if (btnBack != null) {
                    btnBack.setText(R.string.done);
                }
                CategoryAdapter categoryAdapter = new CategoryAdapter(activity, categoryList);
                listView.setOnItemClickListener(new RtcListItemClickListener(this));
                listView.setAdapter(categoryAdapter);
                Logger.d("RtcFragment", "setAdapter: GifCategoryAdapter");
            }
        }

        /**
         * Starts a search for every category with no entries and counts each one in workers; with
         * searches outstanding it returns at once. When no category needed loading and a
         * CategoryAdapter is showing, the grid is refreshed instead. Example: 18 categories with 3
         * empty give workers 3 and no refresh. A later call that finds all filled and workers at 0
         * refreshes.
         */
        public static void updateGifCategories(RtcFragment fragment) {
            if (fragment.workers.get() != 0) {
                return;
            }
            boolean refresh = false;
            for (int j = 0; j < fragment.categoryList.size(); j++) {
                NamedList category = fragment.categoryList.get(j);
                if (category.entries.size() == 0) {
                    fragment.workers.incrementAndGet();
                    GiphyClient.getInstance().searchGifs(category, new RtcAdapterRefresher(fragment));
                    refresh = true;
                }
            }

            if (!refresh && fragment.bottomSheet != null) {
                GridView listView = (GridView) fragment.bottomSheet.findViewById(R.id.gridViewRtcBottomSheet);
                if (listView == null) {
                    return;
                }
                BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
                if (adapter == null || !(adapter instanceof CategoryAdapter)) {
                    return;
                }
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Replaces any existing GL surface with a new one built on App.instance and hands it to
         * RtcInterface. The new surface is inserted at index 0, so it sits behind every other
         * child. synchronized stops two callers from swapping surfaces at once. Does nothing
         * before onCreateView.
         */
        public final synchronized void createSurface() {
            if (rootView == null) {
                return;
            }
            ViewGroup vg = (ViewGroup) rootView;
            if (mSurfaceView != null) {
                GLSurfaceView sv = mSurfaceView;
                mSurfaceView = null;
                vg.removeView(sv);
            }
            mSurfaceView = new GLSurfaceView(App.instance);
            ((ViewGroup) rootView).addView(mSurfaceView, 0);
            RtcInterface.instance.setSurfaceView(mSurfaceView, true, 0);
        }

        @Override
        public void onDestroy() {
            // Cancels the countdown and drops the activity references held by the panel and this
            // fragment.
            super.onDestroy();
            Logger.d("RtcFragment", "onDestroy()");
            hideCountdownTimer();
            peoplePanel.activity = null;
            hostActivity = null;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Undoes the a(this, false, 0) pairing set up in onCreateView.
            if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
                de.greenrobot.event.EventBus.getDefault().unregister(this);
            }
            BackgroundManager.instance.listeners.remove(this);
            Logger.d("RtcFragment", "onDestroyView()");
        }

        @Override
        public void onDetach() {
            super.onDetach();
            Logger.d("RtcFragment", "onDetach()");
            peoplePanel.activity = null;
            hostActivity = null;
        }

        public PeoplePanel getPeoplePanel() {
            return peoplePanel;
        }

        public void onEventMainThread(Event.LoggedIn event) {
            // Shows the people panel once login completes.
            peoplePanel.showPanel();
        }

        @Override
        public void onPause() {
            super.onPause();
            Logger.d("RtcFragment", "onPause()");
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads the people feed when the page resumes idle on the discover tab. loading is
            // set before ReloadFeedTask is posted, so quick repeated resumes queue only one
            // reload. Posting on refreshLayout runs the task after pending layout.
            MainActivity activity = (MainActivity) getActivity();
            if (uiState == MatchState.IDLE && activity != null
                    && MainActivity.getSelectedTabId(activity) == R.id.tab_discover) {
                PeoplePanel panel = peoplePanel;
                panel.hasCachedData();
                if (!panel.loading) {
                    panel.loading = true;
                    panel.refreshLayout.post(new ReloadFeedTask(panel));
                }
            }
        }

        @Override
        public void onBecameForeground() {
            Logger.d("RtcFragment", "onBecameForeground isMain " +
                    (Looper.myLooper() == Looper.getMainLooper()));
            // Hands StartPreview(0) on when the app returns to the foreground.
            de.greenrobot.event.EventBus.getDefault().post(new RtcInterface.StartPreview(0));
        }

        @Override
        public void onBecameBackground() {
            Logger.d("RtcFragment", "onBecameBackground isMain " +
                    (Looper.myLooper() == Looper.getMainLooper()));
            // When the app is backgrounded, stops the preview, cancels the countdown and clears
            // every call-session view.
            de.greenrobot.event.EventBus.getDefault().post(new RtcInterface.StopPreview());
            hideCountdownTimer();
            clearRtcLayout();
        }

        // LAYOUT

        public static boolean handleBackPressed(RtcFragment fragment) {
            // Back priority on the call page. First close the edit bar. Next, with a sheet open,
            // go from GIF results back to categories, or else hide the sheet. Last, collapse an
            // expanded people panel while idle. Returns false only when none applied. bottomSheet
            // stays non-null during the hide animation, so presses in that time still count as
            // handled.
            if (fragment.closeEditBar()) {
                return true;
            }
            View sheet = fragment.bottomSheet;
            if (sheet != null) {
                GridView listView = (GridView) sheet.findViewById(R.id.gridViewRtcBottomSheet);
                if (listView != null) {
                    ListAdapter adapter = listView.getAdapter();
                    if (adapter != null && adapter instanceof GifSearchAdapter) {
                        Logger.d("RtcFragment", "handleBackPressed: GifCategoryAdapter");
                        fragment.setCategoryAdapter();
                        return true;
                    }
                }
                fragment.hideBottomSheet();
                return true;
            }
            if (fragment.uiState == MatchState.IDLE) {
                PeoplePanel panel = fragment.peoplePanel;
                if (panel.isCollapsed()) {
                    panel.collapse();
                    return true;
                }
            }
            return false;
        }

        /**
         * Restores the idle look: hides the filter controls, shows toolbar, bottom bar and people
         * panel, re-enables paging and restarts the preview. Skipped when logged out or when the
         * host is gone, finishing or destroyed.
         */
        public final void showIdleLayout() {
            if (!Backend.isLoggedIn()) {
                return;
            }
            Activity activity = hostActivity;
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            View bottomBar = activity.findViewById(R.id.bottomBar);
            View toolbar = activity.findViewById(R.id.toolbar);
            layoutFilter.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }
            if (bottomBar != null) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            peoplePanel.peopleLayout.setVisibility(View.VISIBLE);
            peoplePanel.swipeImage.setVisibility(View.VISIBLE);
            enableSwipe(true);

            de.greenrobot.event.EventBus.getDefault().post(new RtcInterface.StartPreview(0));
        }

        /**
         * The parent must be MainFragment, which holds whenever this page lives in
         * RtcPagerAdapter.
         */
        public final void enableSwipe(boolean enable) {
            MainFragment mainFragment = (MainFragment)getParentFragment();
            Logger.d("RtcFragment", "enableSwipe");
            if (mainFragment != null) {
                MainFragment.getViewPager(mainFragment).setSwipeEnabled(enable);
                Logger.d("RtcFragment", "enableSwipe " + enable);
            }
        }

        /**
         * Called before the page shows, with the state MainFragment holds. IDLE restarts the
         * preview and clears the call UI. TALKING shows a screenshot overlay when a face was found
         * on the first frame or blur is off. The blur layer appears only when blur is on and no
         * face was found; for example, blur on with no face gives overlay hidden and blur visible.
         * SEARCHING only cancels the countdown and notifies the panel.
         */
        public void viewWillAppear(MatchState state) {
            uiState = state;
            Logger.d("RtcFragment", "RtcFragment viewWillAppear " + state.toString());
            hideCountdownTimer();

            if (state == MatchState.IDLE) {
                Logger.d("RtcFragment", "FILTER_PREVIEW Main");
                de.greenrobot.event.EventBus.getDefault().post(new RtcInterface.StartPreview(0));
                mOverlayView.setVisibility(View.INVISIBLE);
                layoutBlur.setVisibility(View.INVISIBLE);
                clearRtcLayout();
            } else if (state == MatchState.TALKING) {
                boolean found = RtcInterface.instance.didFindFaceOnFirstFrame();
                allowFaceDetection = !User2.instance.useBlur;
                if (found || allowFaceDetection) {
                    try {
                        Bitmap bitmap = RtcInterface.instance.getScreenShot();
                        mOverlayView.setImageBitmap(bitmap);
                        mOverlayView.setVisibility(View.VISIBLE);
                    } catch (Exception e1) {
                        mOverlayView.setVisibility(View.INVISIBLE);
                        e1.printStackTrace();
                    }
                } else {
                    mOverlayView.setVisibility(View.INVISIBLE);
                }

                ChatMessage ci = NetworkManager.instance.getSessionMedia();
                // The name falls back to the literal xxx when there is no session media.
                String name = (ci != null) ? ci.title: "xxx";
                tvTalk.setText(getString(R.string.waiting_for_face, name));

                if (!allowFaceDetection) {
                    if (!found) {
                        layoutBlur.setVisibility(View.VISIBLE);
                    } else {
                        layoutBlur.setVisibility(View.INVISIBLE);
                    }
                }
            }
            peoplePanel.onStateChanged(state);
        }

        public void viewDidDisappear() {
            // Leaving the page counts as SEARCHING. The transforms are reset because a page
            // transformer may have left rotation, scale, pivot, translation or alpha on rootView.
            uiState = MatchState.SEARCHING;
            Logger.d("RtcFragment", "RtcFragment viewDidDisappear");
            if (rootView != null) {
                rootView.setRotationX(0.f);
                rootView.setRotationY(0.f);
                rootView.setRotation(0.f);
                rootView.setScaleX(1.f);
                rootView.setScaleY(1.f);

                rootView.setPivotX(0.f);
                rootView.setPivotY(0.f);
                rootView.setTranslationY(0.f);
                rootView.setTranslationX(0.f);

                rootView.setAlpha(1.f);
            }

            hideCountdownTimer();
            mOverlayView.setVisibility(View.INVISIBLE);
            peoplePanel.hidePanel();
            Logger.d("RtcFragment", "mSurfaceView INVISIBLE");
            clearRtcLayout();
        }

        /**
         * Allows one sheet at a time and only during a call. It requires a live activity, a
         * logged-in user, no open sheet, no running countdown and TALKING state.
         */
        public boolean canOpenBottomSheet() {
            Activity activity = getActivity();
            return activity != null && !activity.isFinishing() && Backend.isLoggedIn() && bottomSheet == null
                    && callTimer == null && uiState == MatchState.TALKING;
        }

        /**
         * Slides the sheet down by the panel height plus 1 dp over 200 ms; for example, 250 px
         * with 3 px per dp gives 253. Skipped while the sheet is already animating. bottomSheet is
         * not cleared here, so canOpenBottomSheet keeps refusing until it is set back to null.
         */
        public final void hideBottomSheet() {
            Activity activity = hostActivity;
            if (activity == null) {
                return;
            }
            if (bottomSheet != null && bottomSheet.getAnimation() == null) {
                int height = (int) getResources().getDimension(R.dimen.gif_search_panel_height);
                int offset = DateUtils.dpToPx(1.0F, activity) + height;
                bottomSheet.animate().withLayer().translationY(offset).setDuration(200)
                        .setListener(new BottomSheetHideListener(this));
            }
        }

        // Closes the message edit bar; returns true if it was open
        public final boolean closeEditBar() {
            // Hides the keyboard and resets the soft-input mode in every case. Only when
            // bottomSheetOffset shows an open bar does it restore the layout. That means moving
            // the list back to 0 and returning the edit bar to its saved y. It also swaps the edit
            // bar for the session bar, clears the text and re-enables paging.
            Activity activity = getActivity();
            KeyboardUtils.unregisterAll();
            if (activity != null) {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            KeyboardUtils.hideKeyboard(editTextMessage);
            if (bottomSheetOffset != 0.0F) {
                mListView.setY(0.0F);
                layoutEdit.setY(bottomSheetOffset);
                bottomSheetOffset = 0.0F;
                layoutSession.setVisibility(View.VISIBLE);
                layoutEdit.setVisibility(View.INVISIBLE);
                editTextMessage.setText("");
                enableSwipe(true);
                return true;
            }
            return false;
        }

        /**
         * Same reload as in onResume, but without the idle and tab checks; selectTab sends this
         * object only when the discover tab is reselected with MainFragment present.
         */
        public void onEventMainThread(Event.DidSelectDiscoverTab event) {
            PeoplePanel panel = peoplePanel;
            panel.hasCachedData();
            if (!panel.loading) {
                panel.loading = true;
                panel.refreshLayout.post(new ReloadFeedTask(panel));
            }
        }

        /**
         * The plus-style confetti uses the three plus drawables and appears only during a call
         * that has session media.
         */
        public void onEventMainThread(Event.RtcPlus event) {
            ChatMessage ui = NetworkManager.instance.getSessionMedia();
            if (uiState == MatchState.TALKING && ui != null) {
                int[] resources = new int[] {
                        R.drawable.plus1,
                        R.drawable.plus2,
                        R.drawable.plus3
                };
                showConfetti(null, resources);
            }
        }

        /**
         * Rebuilds the poked-user list from User2.memberIds and shows the empty hint when the list
         * is empty. The hint is not hidden here when the list fills again.
         */
        public void onEventMainThread(Event.RefreshPokes event) {
            PeoplePanel panel = peoplePanel;
            panel.pokedUsers.clear();
            panel.pokedUsers.addAll(User2.instance.memberIds);
            panel.pokeAdapter.setUsers(panel.pokedUsers);
            if (panel.pokedUsers.size() == 0) {
                panel.pokeText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the empty-poke hint when there are no poked users.
         */
        public void onEventMainThread(Event.HideRateView message) {
            PeoplePanel panel = peoplePanel;
            if (panel.pokedUsers.size() == 0) {
                panel.pokeText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Turns an incoming call-chat JSON object into a MatchEntry. With no msg field, or msg
         * gif, it reads url, width and height. text, emoji and gift build their own entries, and
         * any other msg value is dropped. Example: {msg: text, text: hi} gives a text entry. A
         * received gift also shows confetti with the sender's title. The id counter advances even
         * for dropped messages.
         */
        public void onEventMainThread(Event.RtcMessage message) {
            ChatMessage ui = NetworkManager.instance.getSessionMedia();
            if (uiState != MatchState.TALKING || ui == null) {
                return;
            }
            JSONObject obj = message.message;
            int eventId = eventIdGenerator.incrementAndGet();
            String userImage = ui.url;
            MatchEntry matchEntry = null;
            try {
                boolean isGif = true;
                if (obj.has("msg")) {
                    String msgType = obj.getString("msg");
                    if (!msgType.equals("gif")) {
                        isGif = false;
                        if (msgType.equals("text")) {
                            matchEntry = new MatchEntry(userImage, eventId, obj.getString("text"));
                        } else if (msgType.equals("emoji")) {
                            EmojiItem emojiItem = EmojiItem.fromJson(obj, "emoji");
                            matchEntry = new MatchEntry(userImage, eventId, emojiItem);
                        } else if (msgType.equals("gift")) {
                            EmojiItem emojiItem = EmojiItem.fromJson(obj, "gift");
                            matchEntry = new MatchEntry(userImage, eventId, emojiItem);
                        }
                    }
                }
                if (isGif) {
                    GifItem gifItem;
                    try {
                        String gifUrl = obj.getString("url");
                        int w = obj.getInt("width");
                        int h = obj.getInt("height");
                        gifItem = new GifItem(gifUrl, w, h);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        gifItem = null;
                    }
                    if (gifItem != null) {
                        matchEntry = new MatchEntry(userImage, eventId, gifItem);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (matchEntry != null) {
                addMessage(matchEntry);
                EmojiItem details = matchEntry.details;
                if (details != null && details.msgType.equals("gift")) {
                    String title = ui.title;
                    if (title != null) {
                        showConfetti(getString(R.string.msg_type_gift, title), null);
                    }
                }
            }
        }

        /**
         * Confetti confirms a sent gift; an error posts message_send_failed instead. Ignored
         * outside a call.
         */
        public void onEventMainThread(Event.RtcGiftAck event) {
            if (uiState != MatchState.TALKING) {
                return;
            }
            if (event.error != null) {
                Activity activity = getActivity();
                App.postActivityInt(activity, R.string.message_send_failed);
                return;
            }
            showConfetti((String) null, (int[])null);
        }

        /**
         * Face results toggle the blur layer only during a call with blur on.
         */
        public void onEventMainThread(RtcInterface.FaceDetect event) {
            if (uiState != MatchState.TALKING) {
                return;
            }
            if (allowFaceDetection) {
                return;
            }
            if (event.detected) {
                layoutBlur.setVisibility(View.INVISIBLE);
            } else {
                layoutBlur.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Turning blur off stops the detector, restores the peer filter and hides the blur layer.
         * Turning it on only updates the flag and waits for face results.
         */
        public void onEventMainThread(Event.UseBlur event) {
            boolean useBlur = event.enabled;
            allowFaceDetection = !useBlur;
            if (!useBlur) {
                RtcInterface.instance.stopFaceDetector();
                RtcInterface.instance.restorePeerFilter();
                layoutBlur.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Plays three particle emitters, optionally with a caption. resources replaces the default
         * confetti drawables and must hold at least three. It returns early without a host, while
         * a caption is already showing, or before the emitter views exist. Only calls with a
         * caption add an OUTER_TAG view, so bursts without a caption can overlap.
         */
        public final void showConfetti(final String text, final int[] resources) {
            int[] drawables;
            if (resources == null) {
                drawables = new int[] {R.drawable.confetti1, R.drawable.confetti2, R.drawable.confetti3};
            } else {
                drawables = resources;
            }
            if (hostActivity == null) {
                return;
            }

            if (rootView.findViewWithTag(OUTER_TAG) != null) {
                return;
            }

            if (layoutInner == null) {
                return;
            }
            if (emitters[0] == null || emitters[1] == null || emitters[2] == null) {
                return;
            }

            Activity activity = hostActivity;
            // All three ParticleSystem objects get the same arguments except the drawable, the emitter view
            // and the numbers in the setSpeedModuleAndAngleRange(...) call.
            particles[0] = new ParticleSystem(activity, 40, drawables[0], 3000L);
            ParticleSystem left = particles[0];
            left.setSpeedModuleAndAngleRange(0.1f, 0.3f, 45, 90);
            left.setRotationSpeed(144.0F);
            left.setAcceleration(1.7e-05F, 90);
            left.emit(emitters[0], 8, 3000);

            particles[1] = new ParticleSystem(activity, 40, drawables[1], 3000L);
            ParticleSystem center = particles[1];
            center.setSpeedModuleAndAngleRange(0.1f, 0.3f, 45, 135);
            center.setRotationSpeed(144.0F);
            center.setAcceleration(1.7e-05F, 90);
            center.emit(emitters[1], 8, 3000);

            particles[2] = new ParticleSystem(activity, 40, drawables[2], 3000L);
            ParticleSystem right = particles[2];
            right.setSpeedModuleAndAngleRange(0.1f, 0.4f, 135, 90);
            right.setRotationSpeed(144.0F);
            right.setAcceleration(1.7e-05F, 90);
            right.emit(emitters[2], 8, 3000);

            if (text != null) {
                LinearLayout inner = new LinearLayout(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                int verticalOffset = getResources().getDimensionPixelOffset(R.dimen.emitter_offset_top);
                layoutParams.topMargin = verticalOffset;
                inner.setLayoutParams(layoutParams);
                inner.setGravity(Gravity.CENTER_HORIZONTAL);
                inner.setOrientation(LinearLayout.VERTICAL);

                TextView textView = new TextView(activity);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);

                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.f);
                textView.setTextColor(Color.WHITE);

                Typeface typeface = TypefaceCache.loadTypeface("fonts/varela-round.ttf", activity);
                textView.setTypeface(typeface);

                textView.setText(text);
                inner.addView(textView);
                inner.setTag(OUTER_TAG);

                ViewGroup vg = (ViewGroup) rootView;
                // Inserted just below the topmost child, so that child stays on top. The caption
                // slides down 40% of the screen height over 1900 ms, which is 768 px on a 1920 px
                // screen. RtcFadeOutListener receives the animation events.
                vg.addView(inner, vg.getChildCount() - 1, layoutParams);

                inner.animate().translationY(activity.getResources().getDisplayMetrics().heightPixels * 4 / 10).setDuration(1900)
                        .setListener(new RtcFadeOutListener(this, inner));
            }
        }

        /**
         * Appends a chat entry. When the first visible row is no longer row 0, the oldest entry is
         * dropped, so the list length stays the same. A scroll to the bottom is posted, and a
         * RtcRemoveRunnable for this id runs 12 s later.
         */
        public final void addMessage(MatchEntry matchEntry) {
            int eventId = matchEntry.rank;
            rtcEvents.add(matchEntry);
            if (mListView.getFirstVisiblePosition() != 0) {
                rtcEvents.remove(0);
            }
            mListView.post(new RtcScrollToBottom(this));
            mAdapter.notifyDataSetChanged();
            mListView.postDelayed(new RtcRemoveRunnable(this, eventId, matchEntry), 12000);
        }

        /**
         * Returns the call page to its empty state. The keyboard is hidden, the edit bar closes
         * (unlike closeEditBar, paging is not re-enabled), and the caption is removed. Emitters
         * stop, the plus counter goes, the sheet hides, session views hide and messages are
         * cleared. Returns at once if detached.
         */
        public final void clearRtcLayout() {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            KeyboardUtils.unregisterAll();
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            KeyboardUtils.hideKeyboard(editTextMessage);
            if (bottomSheetOffset != 0.0F) {
                mListView.setY(0.0F);
                layoutEdit.setY(bottomSheetOffset);
                bottomSheetOffset = 0.0F;
                layoutSession.setVisibility(View.VISIBLE);
                layoutEdit.setVisibility(View.INVISIBLE);
                editTextMessage.setText("");
            }
            final View view = rootView.findViewWithTag(OUTER_TAG);
            if (view != null) {
                ViewGroup vg = (ViewGroup) rootView;
                vg.removeView(view);
            }

            // Stop the running particle emitters
            for (int i = 0; i < 3; i++) {
                if (particles[i] != null) {
                    // Each live particle object stops emitting and is then
                    // removed from the array.
                    particles[i].stopEmitting();
                    particles[i] = null;
                }
            }

            removePlusLayout();
            hideBottomSheet();
            layoutRequest.setVisibility(View.INVISIBLE);
            layoutInner.setVisibility(View.INVISIBLE);

            layoutMsg.setVisibility(View.INVISIBLE);
            layoutSession.setVisibility(View.INVISIBLE);
            editTextMessage.setText("");
            layoutEdit.setVisibility(View.INVISIBLE);

            mListView.setOnSingleTapListener(null);
            EditBarLayout.activity = null;
            // The adapter is notified only when entries were actually removed.
            if (rtcEvents.size() > 0) {
                rtcEvents.clear();
                mAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Removes the plus-counter view tagged INNER_TAG if present; each call removes at most one
         * such view.
         */
        public void removePlusLayout() {
            if (rootView != null) {
                View view = rootView.findViewWithTag(INNER_TAG);
                if (view != null) {
                    ((ViewGroup) rootView).removeView(view);
                }
            }
        }

        /**
         * Cancels and forgets the countdown, so canOpenBottomSheet and viewDidAppear find none
         * running.
         */
        public final void hideCountdownTimer() {
            if (callTimer != null) {
                callTimer.cancel();
                callTimer = null;
            }
        }

        // GIF / SMILEYS

        public static boolean showEmojiSheet(RtcFragment fragment) {
            // Opens the emoji sheet when canOpenBottomSheet allows; otherwise it returns false. It
            // inflates the sheet aligned to the bottom just below the topmost child and hides the
            // giphyLogo view. The grid gets 4 columns and 15 dp spacing. The sheet then slides up
            // from one screen height plus 1 dp below. Finally SmileysCallback fetches the emoji
            // list while a progress view spins.
            if (!fragment.canOpenBottomSheet()) {
                return false;
            }
            final Activity activity = fragment.hostActivity;

            fragment.bottomSheet = activity.getLayoutInflater().inflate(R.layout.layout_rtc_bottom_sheet, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            fragment.bottomSheet.setLayoutParams(layoutParams);
            ViewGroup vg = (ViewGroup) fragment.rootView;
            vg.addView(fragment.bottomSheet, vg.getChildCount() - 1, layoutParams);

            fragment.bottomSheet.findViewById(R.id.giphyLogo).setVisibility(View.INVISIBLE);

            GridView gridView = (GridView)fragment.bottomSheet.findViewById(R.id.gridViewRtcBottomSheet);
            gridView.setNumColumns(4);

            // grid view padding
            int totalHorizontalMargin = DateUtils.dpToPx(15.0F, activity);
            int verticalMargin = DateUtils.dpToPx(5.0F, activity);
            gridView.setPadding(totalHorizontalMargin, verticalMargin, totalHorizontalMargin, verticalMargin);
            gridView.setVerticalSpacing(totalHorizontalMargin);
            gridView.setHorizontalSpacing(totalHorizontalMargin);

            // back button
            Button btnBack = (Button)fragment.bottomSheet.findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new RtcFragmentToggleListener(fragment));

            // bottom sheet animation
            final int fullHeight = activity.getResources().getDisplayMetrics().heightPixels;
            final int yOffset = DateUtils.dpToPx(1.0F, activity) + fullHeight;
            // setY moves the sheet off screen through its translation; animating translationY to 0
            // brings it back to its laid-out position.
            fragment.bottomSheet.setY(yOffset);
            fragment.bottomSheet.animate().withLayer().translationY(0.0F).setDuration(200);

            ArrayList stickerList = new ArrayList<>();

            final CircularProgressView progressView = (CircularProgressView)fragment.bottomSheet.findViewById(R.id.progress_view);
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();

            GiphyClient.getInstance().fetch("http://cdn.stickers.example/app/stickers/emoji.json", new SmileysCallback(fragment, stickerList, progressView));
            return true;
        }

        /**
         * Same as showEmojiSheet except for 20 dp and 10 dp spacing, the gift list, a text view
         * passed to BasicInfoCallback, and RtcFragmentClick on the back button.
         */
        public static boolean showGiftSheet(RtcFragment fragment) {
            if (!fragment.canOpenBottomSheet()) {
                return false;
            }
            final Activity activity = fragment.hostActivity;

            fragment.bottomSheet = activity.getLayoutInflater().inflate(R.layout.layout_rtc_bottom_sheet, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            fragment.bottomSheet.setLayoutParams(layoutParams);
            ViewGroup vg = (ViewGroup) fragment.rootView;
            vg.addView(fragment.bottomSheet, vg.getChildCount() - 1, layoutParams);

            fragment.bottomSheet.findViewById(R.id.giphyLogo).setVisibility(View.INVISIBLE);

            GridView gridView = (GridView)fragment.bottomSheet.findViewById(R.id.gridViewRtcBottomSheet);
            gridView.setNumColumns(4);

            // grid view padding
            int totalHorizontalMargin = DateUtils.dpToPx(20.0F, activity);
            int verticalMargin = DateUtils.dpToPx(10.0F, activity);
            gridView.setPadding(totalHorizontalMargin, verticalMargin, totalHorizontalMargin, verticalMargin);
            gridView.setVerticalSpacing(totalHorizontalMargin);
            gridView.setHorizontalSpacing(totalHorizontalMargin);

            // back button
            Button btnBack = (Button)fragment.bottomSheet.findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new RtcFragmentClick(fragment));

            // bottom sheet animation
            final int fullHeight = activity.getResources().getDisplayMetrics().heightPixels;
            final int yOffset = DateUtils.dpToPx(1.0F, activity) + fullHeight;
            fragment.bottomSheet.setY(yOffset);
            fragment.bottomSheet.animate().withLayer().translationY(0.0F).setDuration(200);

            final TextView textView = (TextView)fragment.bottomSheet.findViewById(R.id.textView);

            ArrayList stickerList = new ArrayList<>();

            final CircularProgressView progressView = (CircularProgressView)fragment.bottomSheet.findViewById(R.id.progress_view);
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();

            GiphyClient.getInstance().fetch("http://cdn.stickers.example/app/stickers/gift.json", new BasicInfoCallback(fragment, stickerList, textView, progressView));
            return true;
        }

        /**
         * GIF sheet: 3 columns with 3 dp spacing, and categories shown at once through
         * setCategoryAdapter. It has no progress view, leaves giphyLogo as laid out, and puts
         * RtcFragmentEndListener on back.
         */
        public static boolean showGifSheet(RtcFragment fragment) {
            if (!fragment.canOpenBottomSheet()) {
                return false;
            }
            final Activity activity = fragment.hostActivity;

            fragment.bottomSheet = activity.getLayoutInflater().inflate(R.layout.layout_rtc_bottom_sheet, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            fragment.bottomSheet.setLayoutParams(layoutParams);
            ViewGroup vg = (ViewGroup) fragment.rootView;
            vg.addView(fragment.bottomSheet, vg.getChildCount() - 1, layoutParams);
            GridView gridView = (GridView)fragment.bottomSheet.findViewById(R.id.gridViewRtcBottomSheet);
            gridView.setNumColumns(3);

            // grid view spacing
            int margin = DateUtils.dpToPx(3.0F, activity);
            gridView.setVerticalSpacing(margin);
            gridView.setHorizontalSpacing(margin);

            // back button
            Button btnBack = (Button)fragment.bottomSheet.findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new RtcFragmentEndListener(fragment));
            fragment.setCategoryAdapter();

            // bottom sheet animation
            final int fullHeight = activity.getResources().getDisplayMetrics().heightPixels;
            final int yOffset = DateUtils.dpToPx(1.0F, activity) + fullHeight;
            fragment.bottomSheet.setY(yOffset);
            fragment.bottomSheet.animate().withLayer().translationY(0.0F).setDuration(200);
            return true;
        }

        /**
         * Replaces the sheet grid's content with stickers; bottomSheet must be non-null. The click
         * listener receives the same list as the adapter, so positions match.
         */
        public static void showStickers(RtcFragment fragment, List stickers) {
            if (fragment.hostActivity == null) {
                return;
            }
            GridView gridView = (GridView) fragment.bottomSheet.findViewById(R.id.gridViewRtcBottomSheet);
            if (gridView != null) {
                StickerAdapter adapter = new StickerAdapter(fragment.hostActivity, stickers);
                gridView.setOnItemClickListener(new RtcItemClickListener(fragment, stickers));
                gridView.setAdapter(adapter);
            }
        }

        /**
         * Works like showStickers, and also passes price to the gift click listener.
         */
        public static void showGiftStickers(RtcFragment fragment, List stickers, int price) {
            if (fragment.hostActivity == null) {
                return;
            }
            GridView gridView = (GridView) fragment.bottomSheet.findViewById(R.id.gridViewRtcBottomSheet);
            if (gridView != null) {
                StickerAdapter adapter = new StickerAdapter(fragment.hostActivity, stickers);
                gridView.setOnItemClickListener(new RtcGiftItemClickListener(fragment, price, stickers));
                gridView.setAdapter(adapter);
            }
        }

        public void onEventMainThread(Event.Logout event) {
            // Hides the people panel on logout.
            peoplePanel.hidePanel();
        }

        /**
         * In TALKING state it shows the session bars, starts a 5000 ms countdown ticking every 500
         * ms if none runs, and adds a plus counter with the session's count. A caption burst
         * follows, chosen by session type: 0 poke success, any other poked you, null none. In
         * every state, a bitmap left in the overlay view is cleared and handed to
         * BitmapResource.obtain with the image pool, or recycled if that throws.
         */
        public void viewDidAppear(MatchState state) {
            Logger.d("RtcFragment", "RtcFragment viewDidAppear " + state.toString());
            uiState = state;
            if (state == MatchState.TALKING) {
                layoutMsg.setVisibility(View.VISIBLE);
                layoutSession.setVisibility(View.VISIBLE);
                layoutEdit.setVisibility(View.INVISIBLE);
                textViewGif.setText("2");
                EditBarLayout.activity = getActivity();
                mListView.setOnSingleTapListener(new ScrollDisabledListener(this));

                if (callTimer == null) {
                    // wait for 5 seconds
                    callTimer = new RtcCountdownTimer(this, 5000L, 500L).start();
                }
                // PLUS Animation
                ChatMessage ui = NetworkManager.instance.getSessionMedia();
                final Activity activity = hostActivity;
                if (activity != null && uiState == MatchState.TALKING && ui != null) {

                    LayoutInflater inflater = activity.getLayoutInflater();
                    View inner = inflater.inflate(R.layout.layout_plus, null);

                    int clover = ui.count;
                    inner.setTag(INNER_TAG);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            DateUtils.dpToPx(30.0F, activity));
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    int verticalOffset = getResources().getDimensionPixelOffset(R.dimen.plus_layout_margin_top);
                    layoutParams.topMargin = verticalOffset;
                    TextView textViewCount = (TextView) inner.findViewById(R.id.textViewPlus);
                    textViewCount.setText(DateUtils.format(clover));
                    String uid = ui.name;

                    View btnPlus = inner.findViewById(R.id.btnPlus);
                    View btnMinus = inner.findViewById(R.id.btnMinus);
                    // The minus and plus listeners each receive the other button plus the uid,
                    // session, count view and starting count.
                    btnMinus.setOnClickListener(new HideTalkClickListener(this, btnPlus, uid, ui, textViewCount, clover));

                    btnPlus.setOnClickListener(new ItemRevealClickListener(this, btnMinus, uid, ui, textViewCount, clover));

                    ViewGroup vg = (ViewGroup) rootView;
                    vg.addView(inner, vg.getChildCount() - 1, layoutParams);
                }

                ui = NetworkManager.instance.getSessionMedia();
                if (ui != null) {
                    Integer type = ui.type;
                    if (type != null) {
                        String text = (type.intValue() == 0) ? getString(R.string.poke_success) :
                                getString(R.string.poked_you, ui.title);
                        showConfetti(text, null);
                    }
                }
            }

            Drawable drawable = mOverlayView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap old = ((BitmapDrawable)drawable).getBitmap();
                if (old != null) {
                    mOverlayView.setImageResource(android.R.color.transparent);
                    com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool = Glide.get(App.instance).getBitmapPool();
                    try {
                        com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(old, pool).recycle();
                    } catch (Exception ex) {
                        old.recycle();
                    }
                }
            }
        }
    }


    /**
     * Search page: a loading-ball animation, status text, a stop button, a header with gender and
     * clover, and a card of poked members. The card expands to show a selected user's details.
     * While the page is shown and members exist, a single-thread scheduler runs SendPokeRunnable
     * every 4 s.
     */
    public static class SearchFragment extends Fragment {
        /**
         * expandedHeight and collapsedHeight both start at search_card_view_min_height. Until
         * setExpandedHeight changes it, a card at that height counts as collapsed, because
         * animateCard checks collapsedHeight first.
         */
        public int expandedHeight;
        /**
         * Resting y of the ball, restored by resetBallAnimation.
         */
        public int ballY;
        public int currentPokeIndex;
        public Activity hostActivity;
        public View rootView;
        public TextView statusText;
        public Button stopButton;
        /**
         * Non-null only while the rotation runs. SendPokeRunnable executes on the scheduler's own
         * thread, not the main thread.
         */
        public ScheduledExecutorService pokeScheduler;
        public BallView ballView;
        public View topView;
        public TextView genderText;
        public TextView cloverText;
        public View cardView;
        public SearchUserAdapter pokeAdapter;
        public View userDetailsLayout;
        public TextView userNameText;
        public ViewPager viewPager;
        public PageIndicatorView pageIndicator;
        public ImagePagerAdapter imageAdapter;
        public TextView cardTitleText;
        public TextView pokesOnlineText;
        public UserInfo selectedUser;
        /**
         * Turned on in viewWillAppear when members exist, and refreshPokes does nothing before
         * that. Nothing in this class turns it off.
         */
        public boolean showPokes;
        /**
         * Non-null while a card animation runs. animateCard and selectPoke refuse to start another
         * until setCardAnimator clears it.
         */
        public ValueAnimator cardAnimator;
        public Animator.AnimatorListener expandListener;
        public Animator.AnimatorListener collapseListener;
        public Animator.AnimatorListener switchListener;
        public int collapsedHeight;
        /**
         * Backing list of pokeAdapter, rebuilt from User2.memberIds by refreshPokes.
         */
        public List<UserInfo> data = new ArrayList<>();

        // Properties
        public static Activity getHostActivity(SearchFragment fragment) {
            return fragment.hostActivity;
        }

        public static Animator.AnimatorListener getExpandListener(SearchFragment fragment) {
            return fragment.expandListener;
        }

        public static View getCardView(SearchFragment fragment) {
            return fragment.cardView;
        }

        public static Button getStopButton(SearchFragment fragment) {
            return fragment.stopButton;
        }

        public static int getExpandedHeight(SearchFragment fragment) {
            return fragment.expandedHeight;
        }

        public static int getBallY(SearchFragment fragment) {
            return fragment.ballY;
        }

        public static TextView getStatusText(SearchFragment fragment) {
            return fragment.statusText;
        }

        /**
         * Collapses the card only when it is exactly at expandedHeight, then returns true so the
         * back press is consumed.
         */
        public static boolean collapseCardIfExpanded(SearchFragment fragment) {
            boolean ret;
            if (fragment.cardView.getHeight() != fragment.expandedHeight) {
                ret = false;
            } else {
                fragment.animateCard(fragment.collapseListener);
                ret = true;
            }
            return ret;
        }

        public static void stopPokeRotationFor(SearchFragment fragment) {
            fragment.stopPokeRotation();
        }

        public static UserInfo getSelectedUser(SearchFragment fragment) {
            return fragment.selectedUser;
        }

        public static BallView getBallView(SearchFragment fragment) {
            return fragment.ballView;
        }

        public static View getUserDetailsLayout(SearchFragment fragment) {
            return fragment.userDetailsLayout;
        }

        public static TextView getUserNameText(SearchFragment fragment) {
            return fragment.userNameText;
        }

        public static ViewPager getViewPager(SearchFragment fragment) {
            return fragment.viewPager;
        }

        public static PageIndicatorView getPageIndicator(SearchFragment fragment) {
            return fragment.pageIndicator;
        }

        public static SearchUserAdapter getPokeAdapter(SearchFragment fragment) {
            return fragment.pokeAdapter;
        }

        public static int getCurrentPokeIndex(SearchFragment fragment) {
            return fragment.currentPokeIndex;
        }

        public static ImagePagerAdapter getImageAdapter(SearchFragment fragment) {
            return fragment.imageAdapter;
        }

        public static void animateCardFor(SearchFragment fragment, Animator.AnimatorListener animatorListener) {
            fragment.animateCard(animatorListener);
        }

        public static int setBallY(SearchFragment fragment, int y) {
            fragment.ballY = y;
            return y;
        }

        public static void setCardHeight(SearchFragment fragment, int height) {
            ViewGroup.LayoutParams layoutParams = fragment.cardView.getLayoutParams();
            layoutParams.height = height;
            fragment.cardView.setLayoutParams(layoutParams);
        }

        /**
         * Handles a tap on a member; out-of-range positions and taps during an animation are
         * ignored. Tapping the already expanded user collapses the card. Otherwise the user
         * becomes selectedUser and its messages are fetched. SearchProfileCallback gets the switch
         * listener when the card is expanded, or the expand listener when it is collapsed.
         */
        public static void selectPoke(SearchFragment fragment, int position) {
            if (fragment.data.size() <= position) {
                return;
            }
            UserInfo personData = fragment.data.get(position);
            if (fragment.cardAnimator != null) {
                return;
            }
            fragment.pokeAdapter.enabled = false;
            if (fragment.cardView.getHeight() == fragment.expandedHeight && personData == fragment.selectedUser) {
                fragment.animateCard(fragment.collapseListener);
                return;
            }
            Animator.AnimatorListener animatorListener;
            if (fragment.cardView.getHeight() == fragment.expandedHeight) {
                animatorListener = fragment.switchListener;
            } else {
                animatorListener = fragment.expandListener;
            }
            fragment.selectedUser = personData;
            Backend.instance.fetchMessages(personData.uid, new SearchProfileCallback(fragment, animatorListener));
        }

        public static int setCurrentPokeIndex(SearchFragment fragment, int index) {
            fragment.currentPokeIndex = index;
            return index;
        }

        public static int setExpandedHeight(SearchFragment fragment, int height) {
            fragment.expandedHeight = height;
            return height;
        }

        public static UserInfo setSelectedUser(SearchFragment fragment, UserInfo user) {
            fragment.selectedUser = user;
            return user;
        }

        public static ValueAnimator setCardAnimator(SearchFragment fragment, ValueAnimator animator) {
            fragment.cardAnimator = animator;
            return animator;
        }

        // Further accessors under the names the app.ui listeners use. The card grows up from
        // above the stop button to the ball, which shrinks and moves up out of its way.
        public int bottomOffset;
        public static void resetState(SearchFragment fragment) { fragment.stopButton.setEnabled(false); }
        public void clearSearch() { stopPokeRotation(); updateStatusText(); }
        public void onUserSelected(int position) { selectPoke(this, position); }
        public static ViewPager getPhotoPager(SearchFragment fragment) { return fragment.viewPager; }
        public static ImagePagerAdapter getPhotoAdapter(SearchFragment fragment) { return fragment.imageAdapter; }
        public static View getDetailView(SearchFragment fragment) { return fragment.userDetailsLayout; }
        public static View getResultView(SearchFragment fragment) { return fragment.userDetailsLayout; }
        public static View getThumbView(SearchFragment fragment) { return fragment.ballView; }
        public static int getThumbOffset(SearchFragment fragment) { return -fragment.ballView.getHeight() * 5 / 8; }
        public static TextView getNameView(SearchFragment fragment) { return fragment.userNameText; }
        public static TextView getSearchInput(SearchFragment fragment) { return fragment.userNameText; }
        public static View getContentView(SearchFragment fragment) { return fragment.rootView; }
        public static View getOverlayView(SearchFragment fragment) { return fragment.pageIndicator; }
        public static View getStatusView(SearchFragment fragment) { return fragment.viewPager; }
        public static View getContainer(SearchFragment fragment) { return fragment.ballView; }
        public static View getAnchorView(SearchFragment fragment) { return fragment.stopButton; }
        public static View getButtonView(SearchFragment fragment) { return fragment.stopButton; }
        public static SearchUserAdapter getTouchHandler(SearchFragment fragment) { return fragment.pokeAdapter; }
        public static SearchUserAdapter getSearchState(SearchFragment fragment) { return fragment.pokeAdapter; }
        public static ValueAnimator setAnimator(SearchFragment fragment, ValueAnimator animator) { return setCardAnimator(fragment, animator); }
        public static UserInfo setUserInfo(SearchFragment fragment, UserInfo user) { return setSelectedUser(fragment, user); }
        public static void setAnimatedOffset(SearchFragment fragment, int height) { setCardHeight(fragment, height); }
        public static void setAnimatedValue(SearchFragment fragment, Integer height) { setCardHeight(fragment, height); }
        public static void startSearchAnimation(SearchFragment fragment, Animator.AnimatorListener listener) { fragment.animateCard(listener); }
        public static void runSearch(SearchFragment fragment, Animator.AnimatorListener listener) { fragment.animateCard(listener); }
        public static Animator.AnimatorListener getSearchQuery(SearchFragment fragment) { return fragment.expandListener; }
        public static int getMinOffset(SearchFragment fragment) { return fragment.collapsedHeight; }
        public static int setMaxOffset(SearchFragment fragment, int height) { return setExpandedHeight(fragment, height); }
        // The same layout pass fixes the ball's resting y, which resetBallAnimation restores.
        public static int setCardTop(SearchFragment fragment, int top) { return setBallY(fragment, (int) fragment.ballView.getY()); }
        public static int getBottomMargin(SearchFragment fragment) { return (int) fragment.getResources().getDimension(R.dimen.search_card_view_margin_bottom); }
        public static int setBottomOffset(SearchFragment fragment, int offset) { fragment.bottomOffset = offset; return offset; }

        /**
         * Animates the card height from its measured height to the other size: expandedHeight from
         * the collapsed state, or collapsedHeight from the expanded one. A height equal to neither
         * starts nothing. Example: collapsed 120 and expanded 400 animate 120 to 400.
         */
        public final void animateCard(Animator.AnimatorListener animatorListener) {
            if (cardAnimator != null) {
                return;
            }
            if (cardView.getHeight() == collapsedHeight) {
                cardAnimator = ValueAnimator.ofInt(cardView.getMeasuredHeightAndState(), expandedHeight);
                cardAnimator.addUpdateListener(new SearchFragmentAnimatorUpdateListener(this));
                cardAnimator.addListener(animatorListener);
                cardAnimator.start();
            } else if (cardView.getHeight() == expandedHeight) {
                cardAnimator = ValueAnimator.ofInt(cardView.getMeasuredHeightAndState(), collapsedHeight);
                cardAnimator.addUpdateListener(new SearchAnimatorUpdateListener(this));
                cardAnimator.addListener(animatorListener);
                cardAnimator.start();
            }
        }

        /**
         * Fades the header in if needed and writes the gender label and clover count; skipped when
         * logged out.
         */
        public void refreshHeader() {
            User2 user = User2.instance;
            if (Backend.isLoggedIn() && user != null) {
                if (topView.getAlpha() < 1.0f) {
                    topView.animate().alpha(1.0f).setDuration(200);
                }
                genderText.setText(user.getGenderLabel());
                cloverText.setText(String.valueOf(user.clover));
            }
        }

        /**
         * Cancels any running ball animation, starts the ball's loading loop and fades it to full
         * opacity over 500 ms.
         */
        public void startBallAnimation() {
            ballView.clearAnimation();
            ballView.animate().cancel();
            ballView.startLoading();
            ballView.animate().alpha(1.0f).setDuration(500);
        }

        /**
         * Starts only when there are members to poke and no scheduler is running. The first run is
         * immediate, then every 4 s at a fixed rate.
         */
        public final void startPokeRotation() {
            if (data.size() > 0 && pokeScheduler == null) {
                pokeScheduler = Executors.newSingleThreadScheduledExecutor();
                pokeScheduler.scheduleAtFixedRate(new SendPokeRunnable(this), 0, 4, TimeUnit.SECONDS);
            }
        }

        /**
         * Stops the loop and puts the ball back, hidden, at ballY with unit scale.
         */
        public void resetBallAnimation() {
            ballView.clearAnimation();
            ballView.animate().cancel();
            ballView.stopLoading();
            ballView.setAlpha(0.0f);
            ballView.setY((float) ballY);
            ballView.setScaleX(1.0f);
            ballView.setScaleY(1.0f);
        }

        /**
         * shutdownNow interrupts a running task and drops queued ones. The field is nulled so
         * startPokeRotation can start a new scheduler.
         */
        public final void stopPokeRotation() {
            ScheduledExecutorService scheduler = pokeScheduler;
            if (scheduler != null) {
                scheduler.shutdownNow();
                pokeScheduler = null;
            }
        }

        /**
         * Offline with no network shows waiting_for_network, and offline with a network leaves the
         * text unchanged. Online, it shows match_poked when there are members, otherwise
         * searching.
         */
        public void updateStatusText() {
            if (!NetworkManager.instance.isOnline()) {
                if (!App.isNetworkConnected()) {
                    statusText.setText(R.string.waiting_for_network);
                }
            } else if (Backend.isLoggedIn() && User2.instance.memberIds.size() > 0) {
                statusText.setText(R.string.match_poked);
            } else {
                statusText.setText(R.string.searching);
            }
        }

        /**
         * Ordinal 0 resets the page for a new search: status, header and member list refresh, the
         * rotation stops and the stop button is enabled. Ordinal 1 shows who is connecting, taken
         * from the payload map, and disables stop. Other states change nothing here.
         */
        public void onCallStateChanged(Event.CallStateChanged event) {
            CallState newState = event.state;
            Object payload = event.data;
            int ordinal = newState.ordinal();
            if (ordinal == 0) {
                updateStatusText();
                refreshHeader();
                refreshPokes();
                stopPokeRotation();
                statusText.setVisibility(View.VISIBLE);
                stopButton.setText(R.string.stop);
                stopButton.setEnabled(true);
            } else if (ordinal == 1) {
                Map map = (Map) payload;
                String country = (String) map.get("country");
                String gender = (String) map.get("gender");
                String connectingText = null;
                // Gender 0 chooses the male text and any other number the female one. Without both
                // country and gender, the name is used. Example: {country: FR, gender: 1} gives
                // connecting_to_female with FR.
                if (country != null && gender != null) {
                    if (Integer.valueOf(gender).intValue() == 0) {
                        connectingText = getString(R.string.connecting_to_male, country);
                    } else {
                        connectingText = getString(R.string.connecting_to_female, country);
                    }
                }
                String status = connectingText == null
                        ? getString(R.string.connecting_to, (String) map.get("name")) : connectingText;
                statusText.setText(status);
                stopButton.setEnabled(false);
            }
        }

        /**
         * Works only once showPokes is on. data is then cleared first. When logged in with
         * members, the card shows them and fades in; with no members, it fades out.
         */
        public void refreshPokes() {
            if (showPokes) {
                data.clear();
                User2 user = User2.instance;
                if (Backend.isLoggedIn() && user != null) {
                    if (user.memberIds.size() > 0) {
                        cardTitleText.setText(getString(R.string.my_pokes).toUpperCase());
                        data.addAll(user.memberIds);
                        if (cardView.getAlpha() < 1.0f) {
                            cardView.animate().alpha(1.0f).setDuration(200);
                        }
                        pokeAdapter.setItems(data);
                    } else if (cardView.getAlpha() > 0.0f) {
                        cardView.animate().alpha(0.0f).setDuration(200);
                    }
                }
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            Logger.d("SearchFragment", "onAttach()");
            hostActivity = (Activity) context;
        }

        /**
         * Inflates the search page, wires the member list, image pager and page indicator, and
         * sets both card heights to the minimum. The layout listener on the card runs after
         * layout, and the a/c pairing is set up last.
         */
        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            Logger.d("SearchFragment", "onCreateView()");
            FragmentActivity activity = getActivity();
            rootView = layoutInflater.inflate(R.layout.fragment_search, viewGroup, false);
            // Search UI
            ballView = (BallView) rootView.findViewById(R.id.searchAniView);
            topView = rootView.findViewById(R.id.topView);
            genderText = (TextView) rootView.findViewById(R.id.textViewGender);
            cloverText = (TextView) rootView.findViewById(R.id.textViewClover);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            Resources resources = getResources();
            recyclerView.addItemDecoration(new LastItemSpacingDecoration((int) resources.getDimension(R.dimen.recycler_horizontal_margin)));
            pokeAdapter = new SearchUserAdapter(activity);
            pokeAdapter.enabled = true;
            recyclerView.setAdapter(pokeAdapter);
            userDetailsLayout = rootView.findViewById(R.id.layoutUserDetails);
            cardView = rootView.findViewById(R.id.cardView);
            cardTitleText = (TextView) rootView.findViewById(R.id.tvTitleCard);
            cardTitleText.setText(getString(R.string.my_pokes).toUpperCase());
            pokesOnlineText = (TextView) rootView.findViewById(R.id.tvPokesOnline);
            userNameText = (TextView) rootView.findViewById(R.id.userName);
            imageAdapter = new ImagePagerAdapter(activity);
            viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
            viewPager.setAdapter(imageAdapter);
            pageIndicator = (PageIndicatorView) rootView.findViewById(R.id.page_control);
            pageIndicator.setAnimationType(com.rd.animation.AnimationType.SLIDE);
            pageIndicator.setRadius(2);
            pageIndicator.setSelectedColor(ContextCompat.getColor(activity, R.color.accent));
            pageIndicator.setUnselectedColor(ContextCompat.getColor(activity, R.color.light_gray));
            statusText = (TextView) rootView.findViewById(R.id.textViewStatus);
            stopButton = (Button) rootView.findViewById(R.id.btnStop);
            stopButton.setOnClickListener(new SearchStopClickListener(this));
            pokeAdapter.listener = new SearchFragmentCallback(this);
            collapseListener = new SearchHideListener(this);
            expandListener = new SearchShowListener(this);
            switchListener = new SearchFragmentAnimatorListener(this);
            int dimension = (int) getResources().getDimension(R.dimen.search_card_view_min_height);
            collapsedHeight = dimension;
            expandedHeight = dimension;
            cardView.getViewTreeObserver().addOnGlobalLayoutListener(new SearchFragmentLayoutListener(this, activity));
            if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
                de.greenrobot.event.EventBus.getDefault().register(this);
            }
            return rootView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Logger.d("SearchFragment", "onDestroy()");
            hostActivity = null;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Stopped here so no scheduled poke task runs after the view is gone.
            stopPokeRotation();
            if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
                de.greenrobot.event.EventBus.getDefault().unregister(this);
            }
            Logger.d("SearchFragment", "onDestroyView()");
        }

        @Override
        public void onDetach() {
            super.onDetach();
            Logger.d("SearchFragment", "onDetach()");
            hostActivity = null;
        }

        public void onEventMainThread(Event.RefreshPokes event) {
            refreshHeader();
            refreshPokes();
        }

        @Override
        public void onPause() {
            super.onPause();
            Logger.d("SearchFragment", "onPause()");
        }

        @Override
        public void onResume() {
            super.onResume();
            Logger.d("SearchFragment", "onResume()");
        }

        /**
         * Resets the stop button label, refreshes the status and asks for the call to end.
         */
        public void stopSearch() {
            stopButton.setText(R.string.stop);
            updateStatusText();
            de.greenrobot.event.EventBus.getDefault().post(new NetworkManager.RequestCallEnd());
        }

        /**
         * When logged out, shows waiting_for_network if there is no connection and stops the
         * rotation. Otherwise sets the status from the member count and starts the rotation.
         */
        public void onSessionStateChanged(LoginState sessionState) {
            if (sessionState == LoginState.LOGGED_OUT) {
                if (!App.isNetworkConnected()) {
                    statusText.setText(R.string.waiting_for_network);
                }
                stopPokeRotation();
                return;
            }
            if (Backend.isLoggedIn() && User2.instance.memberIds.size() > 0) {
                statusText.setText(R.string.match_poked);
            } else {
                statusText.setText(R.string.searching);
            }
            startPokeRotation();
        }

        /**
         * Starts the ball and the poke rotation when the page is shown.
         */
        public void viewDidAppear() {
            Logger.d("SearchFragment", "SearchFragment viewDidAppear");
            startBallAnimation();
            startPokeRotation();
        }

        /**
         * Hides everything, stops the rotation, and undoes any transforms a page transformer left
         * on rootView.
         */
        public void viewDidDisappear() {
            Logger.d("SearchFragment", "SearchFragment viewDidDisappear");
            resetBallAnimation();
            topView.setAlpha(0.0f);
            cardView.setAlpha(0.0f);
            stopButton.setText(R.string.stop);
            statusText.setVisibility(View.INVISIBLE);
            stopButton.setVisibility(View.INVISIBLE);
            pokesOnlineText.setVisibility(View.INVISIBLE);
            stopPokeRotation();
            rootView.setRotationX(0.0f);
            rootView.setRotationY(0.0f);
            rootView.setRotation(0.0f);
            rootView.setScaleX(1.0f);
            rootView.setScaleY(1.0f);
            rootView.setPivotX(0.0f);
            rootView.setPivotY(0.0f);
            rootView.setTranslationY(0.0f);
            rootView.setTranslationX(0.0f);
            rootView.setAlpha(1.0f);
        }

        public void onEventMainThread(Event.UpdatedGenderChat event) {
            User2 user = User2.instance;
            if (user != null) {
                cloverText.setText(String.valueOf(user.clover));
                genderText.setText(user.getGenderLabel());
            }
        }

        public void onEventMainThread(final NetworkManager.ReceivedPokeStatus event) {
            pokesOnlineText.setVisibility(View.VISIBLE);
            // Shows how many poked users are online, formatted into pokes_online.
            pokesOnlineText.setText(getString(R.string.pokes_online, Integer.valueOf(event.count)));
        }

        /**
         * Before the page shows, refreshes status and header, clears the user details and sets the
         * card straight to collapsedHeight. It enables stop, and turns showPokes on only when
         * members exist.
         */
        public void viewWillAppear() {
            Logger.d("SearchFragment", "SearchFragment viewWillAppear");
            updateStatusText();
            refreshHeader();
            userNameText.setText("");
            pokesOnlineText.setVisibility(View.INVISIBLE);
            userDetailsLayout.setVisibility(View.GONE);
            int height = collapsedHeight;
            ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
            layoutParams.height = height;
            cardView.setLayoutParams(layoutParams);
            statusText.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setEnabled(true);
            User2 user = User2.instance;
            if (Backend.isLoggedIn() && user != null && user.memberIds.size() > 0) {
                showPokes = true;
                refreshPokes();
            }
        }
    }

    /**
     * Hosts the two-page pager and owns the match state. Within this class uiState changes only in
     * updateUiState. That method moves the pager, sets transformers and swipe, and tells the
     * children through fragmentWillAppear and pageDidAppear.
     */
    public static class MainFragment extends Fragment {
        /**
         * Static, so all instances share it. scheduleMatchRequest posts nothing while it is true,
         * so whatever runs matchRunnable must clear it before later requests can be scheduled.
         */
        public static boolean matchScheduled;
        public View rootView;
        public RtcViewPager viewPager;
        public RtcPagerAdapter pagerAdapter;
        /**
         * Run once and cleared in onResume, like the activity's pendingAction.
         */
        public Runnable pendingAction;
        /**
         * Set while the end-call confirmation is showing; the CallStateChanged handler dismisses
         * it.
         */
        public AlertDialog endCallDialog;
        /**
         * The host activity, cast in onAttach and cleared in onDetach and onDestroy.
         */
        public RtcEventListener listener;
        /**
         * True while a store screen opened by this fragment is in front; it stops
         * MatchRequestFailed from opening another.
         */
        public boolean storeOpen;
        /**
         * The page last announced by fragmentWillAppear; updateUiState uses it to choose
         * transitions.
         */
        public int currentPage = 0;
        public MatchState uiState = MatchState.IDLE;
        /**
         * Main-thread handler that runs matchRunnable after the delay.
         */
        public Handler handler = new Handler();
        public Runnable matchRunnable = new MatchRequestTask(this);

        public MainFragment() {
            Logger.d("MainFragment", "MainFragment()");
        }

        public static void switchRtcViewFor(MainFragment fragment, Event.SwitchRtcView event) {
            fragment.switchRtcView(event);
        }

        public static void fragmentWillAppearFor(MainFragment fragment, int page) {
            fragment.fragmentWillAppear(page);
        }

        public static void pageDidAppearFor(MainFragment fragment, int page) {
            fragment.pageDidAppear(page);
        }

        public static RtcEventListener getListener(MainFragment fragment) {
            return fragment.listener;
        }

        public static RtcViewPager getViewPager(MainFragment fragment) {
            return fragment.viewPager;
        }

        public static MatchState currentUiState(MainFragment fragment) {
            return fragment.uiState;
        }

        public static MatchState getUiState(MainFragment fragment) {
            return fragment.uiState;
        }

        public static Fragment getChildFragmentFor(MainFragment fragment, int position) {
            return fragment.getChildFragment(position);
        }

        public static AlertDialog setEndCallDialog(MainFragment fragment, AlertDialog dialog) {
            fragment.endCallDialog = dialog;
            return dialog;
        }

        /**
         * Calls updateUiState only when the state actually changes.
         */
        public static void updateUiStateFor(MainFragment fragment, MatchState newState) {
            MatchState oldState = fragment.uiState;
            if (oldState != newState) {
                fragment.updateUiState(oldState, newState);
            }
        }

        // Names the app.ui pager, match and dialog listeners use.
        public static MatchState getMatchState(MainFragment fragment) { return fragment.uiState; }
        public static void setMatchState(MainFragment fragment, MatchState state) { updateUiStateFor(fragment, state); }
        public static RtcEventListener getSession(MainFragment fragment) { return fragment.listener; }
        public static Activity getHostActivity(MainFragment fragment) { return fragment.getActivity(); }
        public static Fragment getPageFragment(MainFragment fragment, int position) { return fragment.getChildFragment(position); }
        public static AlertDialog setAlertDialog(MainFragment fragment, AlertDialog dialog) { return setEndCallDialog(fragment, dialog); }
        public static void onPageChanged(MainFragment fragment, int page) { fragment.pageDidAppear(page); }
        public static void handlePageSelected(MainFragment fragment, int page) { fragment.fragmentWillAppear(page); }

        // Swiping to the search page (PageChangeListener, page 1) asks for the first match; the
        // request goes out 1500 ms later, once pageDidAppear has set SEARCHING. Nothing else asks
        // for a match when searching starts, and SearchFragment.viewWillAppear, which follows,
        // already shows the members just copied from the call page's poke list.
        public void refresh() {
            scheduleMatchRequest();
        }

        /**
         * Checks GL ES support and initialises RtcInterface once the host exists. reqGlEsVersion
         * holds the major version in its upper 16 bits, so a value below 0x20000 means below
         * OpenGL ES 2.0, and an unsupported-device message is posted.
         */
        @Override
        public void onActivityCreated(Bundle bundle) {
            super.onActivityCreated(bundle);
            ConfigurationInfo deviceConfigurationInfo = ((ActivityManager) ((Activity) listener)
                    .getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo();
            if (deviceConfigurationInfo.reqGlEsVersion < 0x20000) {
                App.postMessage(getString(R.string.alert_message_unsupported_device) + " (gles2:"
                        + deviceConfigurationInfo.reqGlEsVersion + ")");
            } else if (!RtcInterface.instance.initialize(App.instance, (Activity) listener)) {
                App.postMessage(R.string.alert_title_camera_access);
            } else {
                MainActivity.performanceOk = RtcInterface.instance.getDevicePerformance() != 2;
            }
        }

        /**
         * Handles store results whatever their resultCode; both clear storeOpen. If the user has
         * fewer than 7 clovers and a chat gender other than 2, the gender is reset to 2 and
         * UpdatedGenderChat is handed on. The poke store also clears the members and pokeCursor
         * when clover is below 100. Searching resumes through a scheduled match request.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            if (requestCode == REQUEST_CODE_PURCHASE_GENDER) {
                storeOpen = false;
                User2 user = User2.instance;
                Activity activity = getActivity();
                if (Backend.isLoggedIn() && user != null && activity != null && !activity.isFinishing()) {
                    if (user.loadChatGender() != 2 && user.clover < 7) {
                        user.setChatGender(2);
                        de.greenrobot.event.EventBus.getDefault().post(new Event.UpdatedGenderChat());
                    }
                    if (uiState == MatchState.SEARCHING) {
                        scheduleMatchRequest();
                    }
                }
            } else if (requestCode == REQUEST_CODE_PURCHASE_POKE) {
                storeOpen = false;
                User2 user = User2.instance;
                Activity activity = getActivity();
                if (Backend.isLoggedIn() && user != null && activity != null && !activity.isFinishing()) {
                    if (user.clover < 100) {
                        User2 current = User2.instance;
                        current.extra = 0;
                        if (current.memberIds.size() > 0) {
                            current.memberIds.clear();
                        }
                        de.greenrobot.event.EventBus.getDefault().post(new Event.RefreshPokes());
                    }
                    if (user.loadChatGender() != 2 && user.clover < 7) {
                        user.setChatGender(2);
                        de.greenrobot.event.EventBus.getDefault().post(new Event.UpdatedGenderChat());
                    }
                    if (uiState == MatchState.SEARCHING) {
                        scheduleMatchRequest();
                    }
                }
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            Logger.d("MainFragment", "onAttach()");
            try {
                // The host must implement RtcEventListener; otherwise the ClassCastException is
                // rethrown with a message.
                listener = (RtcEventListener) context;
            } catch (ClassCastException e1) {
                throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
            rootView = inflater.inflate(R.layout.fragment_main, group, false);
            viewPager = (RtcViewPager) rootView.findViewById(R.id.viewPager);
            // getChildFragmentManager makes the pager's fragments children of this fragment, which
            // is where getChildFragment searches.
            pagerAdapter = new RtcPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // Paging starts enabled only for a logged-in user; the LoggedIn handler enables it
            // later.
            viewPager.setSwipeEnabled(Backend.isLoggedIn());
            viewPager.setOnPageChangeListener(new PageChangeListener(this));
            if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
                de.greenrobot.event.EventBus.getDefault().register(this);
            }
            return rootView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Logger.d("MainFragment", "onDestroy()");
            listener = null;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            Logger.d("MainFragment", "onDestroyView()");
            if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
                de.greenrobot.event.EventBus.getDefault().unregister(this);
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            listener = null;
            Logger.d("MainFragment", "onDetach()");
        }

        public void onEventMainThread(Event.LoggedIn event) {
            viewPager.setSwipeEnabled(true);
        }

        @Override
        public void onPause() {
            super.onPause();
            Logger.d("MainFragment", "onPause()");
        }

        @Override
        public void onResume() {
            super.onResume();
            Logger.d("MainFragment", "onResume()");
            Runnable pending = pendingAction;
            if (pending != null) {
                pendingAction = null;
                pending.run();
            }
        }

        @Override
        public void onViewCreated(View view, Bundle bundle) {
            RtcEventListener eventListener = listener;
            if (eventListener != null) {
                // Tells the host that the fragment's view exists.
                eventListener.onFragmentCreated("MainFragment");
            }
        }

        /**
         * Poke mode is read from RtcFragment's people panel; false when the page or the panel is
         * missing.
         */
        public static boolean isPokeMode(MainFragment fragment) {
            RtcFragment rtcFragment = (RtcFragment) fragment.getChildFragment(0);
            if (rtcFragment != null) {
                PeoplePanel panel = rtcFragment.getPeoplePanel();
                if (panel != null) {
                    return panel.isPokeMode();
                }
            }
            return false;
        }

        /**
         * On page 0, RtcFragment handles back first. If it does not and a call is running, a
         * confirmation dialog appears and back is consumed; with no call, false is returned. On
         * page 1, back is consumed only by collapsing an expanded card.
         */
        public static boolean handleBackPressed(MainFragment fragment) {
            int currentItem = fragment.viewPager.getCurrentItem();
            boolean handled = false;
            if (currentItem == 0) {
                if (!RtcFragment.handleBackPressed((RtcFragment) fragment.getChildFragment(0))) {
                    if (fragment.uiState != MatchState.TALKING) {
                        return handled;
                    }
                    Activity activity = fragment.getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return handled;
                    }
                    fragment.endCallDialog = new ThemedAlertBuilder(activity).setMessage(R.string.end_conversation).setCancelable(true)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.ok, new CallEndConfirmListener(fragment))
                            .setOnDismissListener(new MainDialogDismissListener2(fragment)).show();
                }
                handled = true;
            } else if (currentItem == 1) {
                handled = SearchFragment.collapseCardIfExpanded((SearchFragment) fragment.getChildFragment(1));
            }
            return handled;
        }

        /**
         * Paging is allowed again once the call is set up while the call page is current.
         */
        public void onCallInitialized() {
            if (uiState == MatchState.TALKING && currentPage == 0) {
                Logger.d("MainFragment", "onCallInitialized");
                viewPager.setSwipeEnabled(true);
            }
        }

        // Paging to the next partner is allowed once the call page's countdown has run out.
        public void onTalkTimeFinished() {
            onCallInitialized();
        }

        // The search page's stop button ends a call that is already ending as a stop.
        public void onCallStateChanged(CallState callState) {
            onStopSearch(callState);
        }

        /**
         * Debounces match requests: only one matchRunnable is pending at a time, posted 1500 ms
         * after the first request.
         */
        public void scheduleMatchRequest() {
            if (!matchScheduled) {
                matchScheduled = true;
                handler.postDelayed(matchRunnable, 1500L);
            }
        }

        public void onEventMainThread(Event.Logout event) {
            viewPager.setSwipeEnabled(false);
        }

        public void onEventMainThread(Event.ResumeMatch event) {
            // Unblocks NetworkManager, which the report action blocks, and animates to the search
            // page.
            NetworkManager.instance.setBlocked(false);
            viewPager.setCurrentItem(1, true);
        }

        /**
         * True when uid is among the users in RtcFragment's people feed.
         */
        public static boolean containsFeedUser(MainFragment fragment, String uid) {
            RtcFragment rtcFragment = (RtcFragment) fragment.getChildFragment(0);
            if (rtcFragment != null) {
                PeoplePanel panel = rtcFragment.getPeoplePanel();
                if (panel != null) {
                    for (UserInfo user : panel.onlineUsers) {
                        if (uid.equals(user.uid)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Called when a page settles. It clears the transformer, then sends the disappear and
         * appear calls to the two pages. Page 1 also moves uiState to SEARCHING; page 0 leaves it
         * unchanged.
         */
        public final void pageDidAppear(int page) {
            SearchFragment searchFragment = (SearchFragment) getChildFragment(1);
            RtcFragment rtcFragment = (RtcFragment) getChildFragment(0);
            viewPager.setPageTransformer(false, null);
            if (page == 0) {
                if (searchFragment != null) {
                    searchFragment.viewDidDisappear();
                }
                if (rtcFragment != null) {
                    rtcFragment.viewDidAppear(uiState);
                }
            } else if (page == 1) {
                MatchState oldState = uiState;
                MatchState newState = MatchState.SEARCHING;
                Logger.d("MainFragment", "Switching to SEARCHING");
                if (rtcFragment != null) {
                    rtcFragment.viewDidDisappear();
                }
                if (searchFragment != null) {
                    searchFragment.viewDidAppear();
                }
                updateUiState(oldState, newState);
            }
        }

        /**
         * Handles failed match requests. not_enough_clover opens the store once, with storeOpen
         * blocking repeats. With members to poke it opens the poke store. With chat gender 2 there
         * is no store, only a retry. Otherwise the gender store opens. Any other reason retries
         * while searching.
         */
        public void onEventMainThread(Event.MatchRequestFailed event) {
            Activity activity = getActivity();
            User2 user = User2.instance;
            if (!Backend.isLoggedIn() || user == null || activity == null || activity.isFinishing()) {
                return;
            }
            Logger.d("MainFragment", "MatchRequestFailed " + event.reason + " " + uiState);
            String reason = event.reason;
            if (reason != null && reason.equals("not_enough_clover")) {
                if (storeOpen) {
                    return;
                }
                if (user.memberIds.size() > 0) {
                    storeOpen = true;
                    String message = getString(R.string.alert_message_poke_user, Integer.valueOf(100));
                    Intent intent = new Intent(activity, StoreActivity.class);
                    intent.putExtra("message", message);
                    startActivityForResult(intent, REQUEST_CODE_PURCHASE_POKE);
                    return;
                }
                if (user.loadChatGender() == 2) {
                    de.greenrobot.event.EventBus.getDefault().post(new Event.UpdatedGenderChat());
                    scheduleMatchRequest();
                } else {
                    storeOpen = true;
                    String message = getString(R.string.message_gender_selection, Integer.valueOf(7));
                    Intent intent = new Intent(activity, StoreActivity.class);
                    intent.putExtra("message", message);
                    startActivityForResult(intent, REQUEST_CODE_PURCHASE_GENDER);
                }
            } else if (uiState == MatchState.SEARCHING) {
                scheduleMatchRequest();
            }
        }

        /**
         * Finds pager children by the tag FragmentPagerAdapter gives them, a fixed prefix plus the
         * position: 0 is RtcFragment and 1 is SearchFragment. Returns null before the pager has
         * created the page.
         */
        public final Fragment getChildFragment(int position) {
            return getChildFragmentManager().findFragmentByTag("android:switcher:2131362337:" + position);
        }

        /**
         * Returns to idle and asks for the call to end.
         */
        public void onStopSearch(CallState callState) {
            Logger.d("MainFragment", "onStopSearch " + uiState.toString());
            MatchState newState = MatchState.IDLE;
            MatchState oldState = uiState;
            if (oldState != newState) {
                updateUiState(oldState, newState);
            }
            de.greenrobot.event.EventBus.getDefault().post(new NetworkManager.RequestCallEnd());
        }

        /**
         * Prepares the host's chrome for a page, with the MAIN menu only on page 0 while IDLE.
         * Page 0 calls RtcFragment.viewWillAppear, then sets the bars by uiState ordinal. Ordinal
         * 0 shows the bottom bar when logged in and the people panel is not expanded. Ordinal 1
         * hides it. Ordinal 2 hides it too and, with session media, shows the chat title and the
         * RTC menu. Page 1 prepares SearchFragment and hides the bar.
         */
        public final void fragmentWillAppear(int page) {
            currentPage = page;
            if (this.listener == null) {
                Logger.d("MainFragment", "fragmentWillAppear Activity is Null currentFragment=" + page);
                return;
            }
            Logger.d("MainFragment", "fragmentWillAppear currentFragment=" + page);
            MainActivity activity = (MainActivity) this.listener;
            MainActivity.setActivityMenuState(activity,
                    page == 0 && uiState == MatchState.IDLE ? MenuState.MAIN : MenuState.NONE);
            if (page == 0) {
                RtcFragment rtcFragment = (RtcFragment) getChildFragment(0);
                if (rtcFragment != null) {
                    rtcFragment.viewWillAppear(uiState);
                }
                int ordinal = uiState.ordinal();
                if (ordinal == 0) {
                    boolean showBottomBar = Backend.isLoggedIn();
                    if (showBottomBar && rtcFragment != null) {
                        PeoplePanel panel = rtcFragment.getPeoplePanel();
                        if (panel != null && panel.isCollapsed()) {
                            showBottomBar = false;
                        }
                    }
                    MainActivity.setBottomBarVisibleFor(activity, showBottomBar);
                    MainActivity.updateActionBarFor(activity, "RtcFragment");
                } else if (ordinal == 1) {
                    MainActivity.setBottomBarVisibleFor(activity, false);
                    MainActivity.updateActionBarFor(activity, "RtcFragment");
                } else if (ordinal == 2) {
                    MainActivity.setBottomBarVisibleFor(activity, false);
                    ChatMessage sessionMedia = NetworkManager.instance.getSessionMedia();
                    if (sessionMedia != null) {
                        MainActivity.setChatActionBar(activity, sessionMedia);
                        MainActivity.setActivityMenuState(activity, MenuState.RTC);
                    }
                }
            } else {
                SearchFragment searchFragment = (SearchFragment) getChildFragment(1);
                if (searchFragment != null) {
                    searchFragment.viewWillAppear();
                }
                MainActivity.setBottomBarVisibleFor(activity, false);
                MainActivity.updateActionBarFor(activity, "SearchFragment");
            }
        }

        /**
         * Applies a state change and moves the pager to match. New ordinal 0 from TALKING on page
         * 0 replays the page-0 callbacks, and from SEARCHING on page 1 returns to page 0; both
         * enable swipe, clear the transformer and may show the rate dialog. Ordinal 1 disables
         * swipe and, from TALKING on page 0, zooms to page 1. Ordinal 2 disables swipe and, from
         * SEARCHING on page 1, flips to page 0. Other pairs are only logged.
         */
        public final void updateUiState(MatchState oldState, MatchState newState) {
            if (oldState == newState) {
                return;
            }
            Logger.d("MainFragment", "updateUiState isMain:" + (Looper.myLooper() == Looper.getMainLooper())
                    + " from:" + oldState.toString() + " to:" + newState.toString());
            // uiState is set before the page callbacks run, so fragmentWillAppear and
            // pageDidAppear see the new state.
            uiState = newState;
            Logger.d("MainFragment", "updateUiStateInternal transition from:" + oldState.toString() + " to:"
                    + newState.toString() + " currentPage=" + currentPage);
            int ordinal = newState.ordinal();
            if (ordinal == 0) {
                if (oldState == MatchState.TALKING) {
                    if (currentPage == 0) {
                        fragmentWillAppear(0);
                        pageDidAppear(0);
                        viewPager.setSwipeEnabled(true);
                        Logger.d("MainFragment", "setPageTransformer to null");
                        viewPager.setPageTransformer(true, null);
                        if (listener != null && getActivity() != null) {
                            MainActivity.showRateAppDialog((MainActivity) listener);
                        }
                    }
                } else if (oldState == MatchState.SEARCHING) {
                    Logger.i("MainFragment", "updateUiState curr=" + currentPage + " vp=" + viewPager.getCurrentItem());
                    if (currentPage == 1) {
                        Logger.d("MainFragment", "setPageTransformer to null");
                        viewPager.setPageTransformer(true, null);
                        viewPager.setCurrentItem(0, true);
                        viewPager.setSwipeEnabled(true);
                        Logger.d("MainFragment", "setCurrentItem FRAGMENT_IDX_RTC");
                        if (listener != null && getActivity() != null) {
                            MainActivity.showRateAppDialog((MainActivity) listener);
                        }
                    }
                }
            } else if (ordinal == 1) {
                viewPager.setSwipeEnabled(false);
                if (oldState == MatchState.TALKING) {
                    if (currentPage == 0) {
                        Logger.i("MainFragment", "setPageTransformer ZoomOutTransformer");
                        viewPager.setPageTransformer(true, new ZoomOutTransformer());
                        viewPager.setCurrentItem(1, true);
                        Logger.d("MainFragment", "setCurrentItem FRAGMENT_IDX_SEARCH");
                    } else {
                        Logger.i("MainFragment", "mCurrentFragment==FRAGMENT_IDX_SEARCH");
                    }
                } else if (oldState == MatchState.IDLE) {
                    Logger.i("MainFragment", "IdleToSearching currentFragment:" + currentPage);
                } else {
                    Logger.i("MainFragment", "invalid state transition1 oldState=" + oldState.toString()
                            + " newState=" + newState.toString());
                }
            } else if (ordinal == 2) {
                viewPager.setSwipeEnabled(false);
                if (oldState == MatchState.SEARCHING) {
                    if (currentPage == 1) {
                        Logger.i("MainFragment", "setPageTransformer FlipHorizontalTransformer");
                        viewPager.setPageTransformer(true, new FlipHorizontalTransformer());
                        viewPager.setCurrentItem(0, true);
                        Logger.d("MainFragment", "setCurrentItem FRAGMENT_IDX_RTC");
                    } else {
                        Logger.i("MainFragment", "mCurrentFragment==FRAGMENT_IDX_RTC");
                    }
                } else {
                    Logger.i("MainFragment", "invalid state transition2 oldState=" + oldState.toString()
                            + " newState=" + newState.toString());
                }
            }
        }

        /**
         * Activates the connected session only when both pages exist, the state is SEARCHING and a
         * session object exists. Otherwise the call state is set to ENDED.
         */
        public void onEventMainThread(RtcInterface.RtcSessionConnected event) {
            RtcFragment rtcFragment = (RtcFragment) getChildFragment(0);
            SearchFragment searchFragment = (SearchFragment) getChildFragment(1);
            NetworkManager.RtcSession session = NetworkManager.instance.getRtcSession();
            if (rtcFragment != null && searchFragment != null && uiState == MatchState.SEARCHING && session != null) {
                session.activate();
                de.greenrobot.event.EventBus.getDefault().post(new NetworkManager.RtcSessionActivated());
            } else {
                NetworkManager.instance.setCallState(CallState.ENDED, null);
            }
        }

        public void onEventMainThread(Event.PeopleLayoutInteraction event) {
            // Action 2 moves to the search page, but only once RtcInterface is initialised.
            if (event.action == 2 && RtcInterface.instance.isInitialized()) {
                viewPager.setCurrentItem(1);
            }
        }

        /**
         * Ordinal 0 tells SearchFragment it is logged out. Ordinal 1 while not idle retries
         * matching. From TALKING it also drops to SEARCHING. From SEARCHING it also tells
         * SearchFragment it is logged in. updateUiState runs only if the state changed.
         */
        public void onEventMainThread(Event.SessionStateChanged event) {
            LoginState sessionState = event.state;
            MatchState oldState = uiState;
            MatchState newState = oldState;
            int ordinal = sessionState.ordinal();
            if (ordinal == 0) {
                SearchFragment searchFragment = (SearchFragment) getChildFragment(1);
                if (searchFragment != null) {
                    searchFragment.onSessionStateChanged(LoginState.LOGGED_OUT);
                }
            } else if (ordinal == 1 && oldState != MatchState.IDLE) {
                if (oldState == MatchState.TALKING) {
                    newState = MatchState.SEARCHING;
                    scheduleMatchRequest();
                } else if (oldState == MatchState.SEARCHING) {
                    scheduleMatchRequest();
                    SearchFragment searchFragment = (SearchFragment) getChildFragment(1);
                    if (searchFragment != null) {
                        searchFragment.onSessionStateChanged(LoginState.LOGGED_IN);
                    }
                }
            }
            if (oldState != newState) {
                updateUiState(oldState, newState);
            }
            Logger.d("MainFragment", "Event.SessionStateChanged from:" + oldState.toString() + " to:"
                    + newState.toString() + " currPage=" + viewPager.getCurrentItem());
        }

        /**
         * Any call-state change closes the end-call dialog. A call starting while IDLE is refused
         * by asking to end it. Otherwise SearchFragment is told first. Then, in the foreground,
         * ordinal 0 drops TALKING to SEARCHING or retries while SEARCHING, and ordinal 3 switches
         * to TALKING. The nested check after that only logs.
         */
        public void onEventMainThread(Event.CallStateChanged event) {
            CallState callState = event.state;
            MatchState oldState = uiState;
            Logger.i("MainFragment", "CallStateChanged isMain " + (Looper.myLooper() == Looper.getMainLooper())
                    + " UiState=" + uiState.toString() + " CallState=" + callState.toString()
                    + "-------------------------!!!!!!!!!!!!!!!!");
            Dialog dialog = endCallDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            if (oldState == MatchState.IDLE && (callState == CallState.INITIATING || callState == CallState.CONNECTING
                    || callState == CallState.TALK)) {
                de.greenrobot.event.EventBus.getDefault().post(new NetworkManager.RequestCallEnd());
                return;
            }
            SearchFragment searchFragment = (SearchFragment) getChildFragment(1);
            if (searchFragment != null) {
                searchFragment.onCallStateChanged(event);
            }
            int ordinal = callState.ordinal();
            if (ordinal == 0) {
                MatchState current = uiState;
                if (!BackgroundManager.instance.inBackground) {
                    if (current == MatchState.TALKING) {
                        Logger.d("MainFragment", "Switching to SEARCHING");
                        updateUiState(current, MatchState.SEARCHING);
                    } else if (current == MatchState.SEARCHING) {
                        scheduleMatchRequest();
                    }
                    if (current == MatchState.SEARCHING && (currentPage != 1 || viewPager.getCurrentItem() == 1)) {
                        Logger.i("MainFragment",
                                "uiState != RtcUiState.SEARCHING && mViewPager.getCurrentItem()==FRAGMENT_IDX_SEARCH "
                                + currentPage + ":" + viewPager.getCurrentItem());
                    }
                }
            } else if (ordinal == 3) {
                updateUiState(uiState, MatchState.TALKING);
            }
        }

        /**
         * Visible: recreate the GL surface and set up the a/c pairing if it is missing. Hidden:
         * undo the pairing if it is present.
         */
        public final void switchRtcView(Event.SwitchRtcView event) {
            boolean registered = de.greenrobot.event.EventBus.getDefault().isRegistered(this);
            if (event.visible) {
                RtcFragment rtcFragment = (RtcFragment) getChildFragment(0);
                if (rtcFragment != null) {
                    RtcFragment.createSurfaceFor(rtcFragment);
                }
            }
            if (event.visible && !registered) {
                if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
                    de.greenrobot.event.EventBus.getDefault().register(this);
                }
            } else if (!event.visible && registered) {
                de.greenrobot.event.EventBus.getDefault().unregister(this);
            }
        }
    }

    /**
     * NONE gives an empty menu. MAIN inflates menu_main with either poke or moments. RTC inflates
     * menu_rtc, whose blur item is checked from User2.
     */
    public enum MenuState {
        NONE,
        MAIN,
        RTC
    }

    /**
     * Layers the same way as showLoginFragment. With MainFragment present it adds over it with a
     * back-stack entry; otherwise it replaces the container with slide animations. Idempotent, and
     * skipped while finishing.
     */
    public static void showPermissionFragment(MainActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("PermissionFragment") != null || activity.isFinishing()) {
            return;
        }
        if (fragmentManager.findFragmentByTag("MainFragment") != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragment_container, PermissionFragment.newInstance(), "PermissionFragment");
            ft.addToBackStack("PermissionFragment");
            Logger.d("MainActivity", "transaction.commit()");
            ft.commit();
            fragmentManager.executePendingTransactions();
        } else {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left,
                    R.anim.exit_to_right);
            ft.replace(R.id.fragment_container, PermissionFragment.newInstance(), "PermissionFragment");
            Logger.d("MainActivity", "transaction.commit()");
            ft.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Static accessors for the app.ui listener classes; each setter returns the value it stored.
     */
    public static boolean setLoggingOut(MainActivity activity, boolean loggingOut) {
        activity.loggingOut = loggingOut;
        return loggingOut;
    }

    public static boolean setExitPending(MainActivity activity, boolean exitPending) {
        activity.exitPending = exitPending;
        return exitPending;
    }

    public static Dialog setGenderDialog(MainActivity activity, Dialog dialog) {
        activity.genderDialog = dialog;
        return dialog;
    }

    public static Dialog getGenderDialog(MainActivity activity) {
        return activity.genderDialog;
    }

    public static RatingDialog setChatController(MainActivity activity, RatingDialog controller) {
        activity.chatController = controller;
        return controller;
    }

    public static ProgressDialog setProgressDialog(MainActivity activity, ProgressDialog dialog) {
        activity.progressDialog = dialog;
        return dialog;
    }

    public static ViewGroup getRootLayout(MainActivity activity) {
        return activity.rootLayout;
    }

    public static View getBottomBar(MainActivity activity) {
        return activity.bottomBar;
    }

    public static void setActivityMenuState(MainActivity activity, MenuState state) {
        activity.setMenuState(state);
    }

    public static View getToolbarLeftButton(MainActivity activity) {
        return activity.toolbarLeftButton;
    }

    public static TextView getToolbarLeftText(MainActivity activity) {
        return activity.toolbarLeftText;
    }

    public static void updateActionBarFor(MainActivity activity, String name) {
        activity.updateActionBar(name);
    }

    public static float setBottomBarOffset(MainActivity activity, float offset) {
        activity.bottomBarOffset = offset;
        return offset;
    }

    // Further accessors under the names the app.ui listeners and tasks use.
    public static final Object overlayTag = genderOverlayTag;
    public static final Object viewTag = pokeInfoTag;

    public static View getOverlayView(MainActivity activity) {
        return activity.bottomBar;
    }

    public static View getContentView(MainActivity activity) {
        return activity.bottomBar;
    }

    public static float setContentY(MainActivity activity, float y) {
        return setBottomBarOffset(activity, y);
    }

    public static void setScrollOffset(MainActivity activity, float offset) {
        applyBottomBarSlide(activity, offset);
    }

    public static boolean updateMainView(MainActivity activity, boolean exitPending) {
        return setExitPending(activity, exitPending);
    }

    public static Dialog setDialog(MainActivity activity, Dialog dialog) {
        return setGenderDialog(activity, dialog);
    }

    public static Dialog getResetDialog(MainActivity activity) {
        return activity.genderDialog;
    }

    public static TextView getGenderView(MainActivity activity) {
        return activity.toolbarLeftText;
    }

    public static RatingDialog setRatingDialog(MainActivity activity, RatingDialog dialog) {
        return setChatController(activity, dialog);
    }

    public final void setProgressDialog(ProgressDialog dialog) {
        progressDialog = dialog;
    }

    // A tap on the dim overlay behind the poke info closes both.
    public final void setActive(boolean animated) {
        removePokeOverlay(animated);
    }

    // The tab listeners: discover (MainActivityViewClick), nearby, messages and edit.
    public static void handleClick(MainActivity activity, View view) {
        activity.selectTab(view);
    }

    public static void handleViewClick(MainActivity activity, View view) {
        activity.selectTab(view);
    }

    // Back from the app's settings page: every permission granted (checkStatus) goes on to the
    // main screen, anything still refused (refreshState) shows the permission-denied alert.
    public static void checkStatus(MainActivity activity) {
        activity.checkPermissions();
    }

    public static void refreshState(MainActivity activity) {
        showAlertDialog(activity);
    }

    // All permissions granted at the system prompt.
    public static void refreshMainActivity(MainActivity activity) {
        activity.checkPermissions();
    }

    // The phone-state answer arrived; the phone login starts whatever it was.
    public static void syncWithServer(MainActivity activity) {
        activity.startAccountKitLogin();
    }

    // Login shown once the activity is resumed (showLoginOrDefer).
    public static void showPendingDialogs(MainActivity activity) {
        activity.showLoginFragment();
    }

    // End of the reset run by MainResetTask: back to the login screen.
    public static void onSessionClosed(MainActivity activity) {
        activity.showLoginOrDefer();
    }

    /**
     * Replaces the toolbar title with the session partner's name and round image, hiding the logo
     * and the gender button. The image loads through n.a(activity) with a placeholder and
     * CropCircleTransformation. The translucent status bar is applied even when ui is null.
     */
    public static void setChatActionBar(MainActivity activity, ChatMessage ui) {
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null && ui != null) {
            View title;
            activity.toolbarLogo.setVisibility(View.GONE);
            activity.toolbarLeftButton.setVisibility(View.GONE);
            LayoutInflater inflate = LayoutInflater.from(activity);
            title = inflate.inflate(R.layout.actionbar_chat, null);

            TextView textView = (TextView)title.findViewById(R.id.title);
            textView.setText(ui.title);

            ImageView buttonImageView = (ImageView)title.findViewById(R.id.imageView);
            DrawableTypeRequest glideRequest = Glide.with(activity).load(ui.url);
            glideRequest.placeholder(R.drawable.profile_thumb);
            glideRequest.bitmapTransform(new CropCircleTransformation(activity));
            glideRequest.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            glideRequest.into(buttonImageView);

            supportActionBar.setCustomView(title);
            supportActionBar.setDisplayShowCustomEnabled(true);

            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayShowHomeEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            supportActionBar.setHomeButtonEnabled(false);

            supportActionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            supportActionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        DateUtils.applyTranslucentStatusBar(activity);
    }

    public static void setBottomBarVisibleFor(MainActivity activity, boolean visible) {
        activity.setBottomBarVisibleAnimated(visible, false);
    }

    /**
     * MainResetTask runs 500 ms later on mHandler.
     */
    public static void scheduleResetFor(MainActivity activity) {
        activity.mHandler.postDelayed(new MainResetTask(activity), 500L);
    }

    public static String checkPermissionStateOf(MainActivity activity, String[] permissions) {
        return activity.getPermissionState(permissions);
    }

    /**
     * Slides the toolbar and the bottom bar by a fraction: 0 leaves them in place and 1 moves each
     * off screen by its own height. Example: offset 0.5, a 168 px toolbar, a 150 px bar and
     * bottomBarOffset 1700 give toolbar y -84 and bar y 1775.
     */
    public static void applyBottomBarSlide(MainActivity activity, float offset) {
        float topConst = activity.toolbar.getHeight();
        float toolbarY = topConst * offset * -1;
        activity.toolbar.setY(toolbarY);

        float bottomConst =activity.bottomBarOffset;
        float bottomY = activity.bottomBar.getHeight();
        bottomY *= offset;
        bottomY += bottomConst;
        activity.bottomBar.setY(bottomY);
    }

    public static boolean isFirstLaunchOf(MainActivity activity) {
        return activity.isFirstLaunch;
    }

    public static void selectTabFor(MainActivity activity, View view) {
        activity.selectTab(view);
    }

    public static int getSelectedTabId(MainActivity activity) {
        return activity.selectedTabId;
    }

    public static void startAccountKitLoginFor(MainActivity activity) {
        activity.startAccountKitLogin();
    }

    /**
     * Shows the star-rating dialog at most once, and only when the activity is alive, the user is
     * logged in, User2.shouldRate is true and no chatController exists yet. The dialog is not
     * cancelable. Layers 1 and 2 of the rating bar's drawable get a fixed tint. Both buttons are
     * hidden after show(), because getButton returns them only after that point.
     * RatingChangeListener receives star changes.
     */
    public static void showRateAppDialog(MainActivity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (activity.chatController != null) {
            return;
        }
        if (!Backend.isLoggedIn()) {
            return;
        }
        if (!User2.instance.shouldRate()) {
            return;
        }
        activity.chatController = new RatingDialog(activity);
        RatingDialog rating = activity.chatController;
        rating.listener = new MainActivityCallback2(activity);
        Resources resources = rating.context.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(rating.context);
        View view = LayoutInflater.from(rating.context).inflate(R.layout.stars, null);
        String message = resources.getString(R.string.alert_title_rate_app) + "\n"
                + resources.getString(R.string.alert_title_message_app);
        rating.messageView = (TextView) view.findViewById(R.id.text_content);
        rating.messageView.setText(message);
        rating.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        rating.ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(rating, resources));
        LayerDrawable stars = (LayerDrawable) rating.ratingBar.getProgressDrawable();
        stars.getDrawable(1).setColorFilter(-10496, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(2).setColorFilter(-10496, PorterDuff.Mode.SRC_ATOP);
        rating.dialog = builder.setView(view).setPositiveButton(resources.getString(R.string.review), rating)
                .setNegativeButton(resources.getString(R.string.later), rating).setCancelable(false).create();
        rating.dialog.show();
        rating.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        rating.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
    }

    /**
     * Permission-denied alert with only an OK button; not cancelable.
     */
    public static void showAlertDialog(MainActivity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new ThemedAlertBuilder(activity)
                .setTitle(R.string.alert_title_permission_denied)
                .setMessage(R.string.alert_message_permission_denied)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null).show();
    }

    public static void showMainFragmentFor(MainActivity activity) {
        activity.showMainFragment();
    }

    public static void showLoginOrDeferFor(MainActivity activity) {
        activity.showLoginOrDefer();
    }

    public static void showGenderPickerFor(MainActivity activity) {
        activity.showGenderPicker();
    }

    public static void showErrorDialogFor(MainActivity activity, int titleResId, int messageResId) {
        activity.showErrorDialog(titleResId, messageResId);
    }

    public static void showLoginFragmentFor(MainActivity activity) {
        activity.showLoginFragment();
    }

    public static void syncSessionFor(MainActivity activity) {
        activity.syncSession();
    }

    /**
     * Removes the gender-update overlay, with animation or at once. Returns false when the overlay
     * is missing or already animating, true otherwise.
     */
    public static boolean hideGenderOverlay(MainActivity activity, boolean animated) {
        View genderView = activity.rootLayout.findViewWithTag(genderOverlayTag);
        if (genderView == null || genderView.getAnimation() != null) {
            return false;
        }
        if (animated) {
            try {
                Animation exit = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.exit_to_bottom);
                exit.setAnimationListener(new MainAnimationEndListener(activity));
                genderView.startAnimation(exit);
            } catch (Exception e) {
                e.printStackTrace();
                activity.rootLayout.removeView(genderView);
            }
        } else {
            activity.rootLayout.removeView(genderView);
        }
        return true;
    }

    /**
     * Adds a single gender-update overlay. Gender 0 offers the switch to female and 1 to male;
     * other values keep the layout's button text. SignOutClickListener handles the button.
     */
    public static void showGenderUpdateView(MainActivity activity, int gender) {
        if (activity.rootLayout.findViewWithTag(genderOverlayTag) != null) {
            return;
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        View overlay = inflater.inflate(R.layout.layout_update_gender, null);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView messageTextView = (TextView)overlay.findViewById(R.id.message);
        Button btnUpdate = (Button)overlay.findViewById(R.id.btnUpdate);
        messageTextView.setText("After reviewing reports, we found that your gender is incorrect. Please update your gender to use the app.");
        if (gender == 0) {
            btnUpdate.setText("Change my gender to female");
        } else if (gender == 1) {
            btnUpdate.setText("Change my gender to male");
        }
        btnUpdate.setOnClickListener(new SignOutClickListener(activity, btnUpdate));
        overlay.setTag(genderOverlayTag);
        activity.rootLayout.addView(overlay, layoutParams);
    }

    /**
     * Adds an app-update overlay. Unlike the gender overlay it carries no tag and is not checked
     * for an existing copy.
     */
    public static void showUpdateAppDialog(MainActivity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View overlay = inflater.inflate(R.layout.layout_update_app, null);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button btnUpdate = (Button)overlay.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new UpdateAppClickListener(activity));
        activity.rootLayout.addView(overlay, layoutParams);
    }

    /**
     * Adds the suspension overlay. With suspendedUntil set, the message ends with that date in the
     * FULL date format of the default locale; otherwise the layout's own text stays.
     */
    public static void showSuspendedAccountView(MainActivity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View overlay = inflater.inflate(R.layout.layout_suspended_acc, null);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        User2 user = User2.instance;
        if (user.lastLoginTime != null) {
            TextView messageTextView = (TextView)overlay.findViewById(R.id.message);
            final DateFormat formatter = DateFormat.getDateInstance(DateFormat.FULL);
            messageTextView.setText("Many users have reported you for inappropriate behavior or posts.\nYou've been reported by users too many times. Acme team has reviewed reports and decided to suspend your account for limited time.\n\n"
                    + "Your account will be suspended until\n" + formatter.format(user.lastLoginTime));
        }
        activity.rootLayout.addView(overlay, layoutParams);
    }

    /**
     * Adds the deleted-account overlay.
     */
    public static void showDeletedAccountView(MainActivity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View overlay = inflater.inflate(R.layout.layout_deleted_acc, null);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.rootLayout.addView(overlay, layoutParams);
    }

    /**
     * When the store reports a premium purchase for a user who does not already own premium,
     * Backend verifies the sku, token and signature, and AccountCallback receives the result
     * together with the sku.
     */
    public void onEvent(StoreHelper.OwnsPremium event) {
        Backend backend = Backend.instance;
        User2 user = User2.instance;
        Purchase purchase = event.purchase;
        Logger.d("MainActivity", "----------ownsPremium event----------");
        if (purchase == null || backend == null || user == null) {
            return;
        }
        if (user.ownsPremium()) {
            Logger.d("MainActivity", "already owns premium");
            return;
        }
        String sku = purchase.sku;
        Backend.instance.verifyPurchase(sku, purchase.token, purchase.signature, new AccountCallback(this, sku));
    }
}
