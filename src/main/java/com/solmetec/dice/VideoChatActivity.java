package com.solmetec.dice;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.DateUtils;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.AccessToken;

import app.ui.ThemedAlertBuilder;
import app.ui.CallEndListener;
import app.ui.CallEndedDialogListener;
import app.ui.CallHangupClickListener;
import app.ui.CallState;
import app.ui.LoginState;
import app.ui.MuteToggleListener;
import app.ui.Result;
import app.ui.Callback;
import app.ui.VideoChatRingListener;
import app.ui.SoundPlayer;
import app.ui.ThrottledClickListener;
import app.ui.VideoChatAnimationListener;
import app.ui.VideoChatCallback;
import app.ui.VideoChatFinishTask;
import app.ui.VideoChatSignInCallback;
import app.ui.VideoChatStartCallback;
import app.ui.VideoChatStartListener;
import app.ui.VideoChatStatusUpdater;
import app.ui.VideoChatToggleClick;
import app.ui.VideoEndClickListener;
import app.backend.Backend;
import app.backend.ChatGroup;
import app.backend.ChatMessage;
import app.backend.User2;
import app.image.transform.CropCircleTransformation;
import facebook.sdk.session.FacebookHelper;
import com.google.android.gms.common.internal.Preconditions;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;
import org.webrtc.RtcInterface;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The call screen. callMode comes from the "self" extra. Mode 0 shows only a centred decline
 * button with "ringing". Mode 1 offers accept and decline. Mode 2 signs in with a Facebook or
 * Account Kit token before ringing.
 */
public class VideoChatActivity extends AppCompatActivity {
    public View subView;
    public TextView statusText;
    public ImageView profileImage;
    public ImageButton declineButton;
    public ImageButton acceptButton;
    public TextView centerText;
    public ImageButton muteButton;
    public ImageButton callEndButton;
    public Handler mHandler = new Handler();
    public boolean endRequested;
    public boolean wantResult;
    public boolean callConnected;
    public boolean replySent;
    public boolean ringConfirmed;
    public boolean resultReported;
    public boolean dismissing;
    public ScheduledExecutorService scheduler;
    public String peerId;
    public int callMode;
    public String photoUrl;
    public CallState callState = CallState.ENDED;
    public LoginState loginState = LoginState.LOGGED_IN;
    public ThrottledClickListener declineListener = new CallHangupClickListener(this);
    public ThrottledClickListener acceptListener = new VideoEndClickListener(this);

    static {
        // The native "rtc" library must be loaded before RtcInterface is used.
        System.loadLibrary("rtc");
    }

    public static class Finished {
        public boolean connected;
        public Finished(boolean connected) {
            this.connected = connected;
        }
    }

    // Accessors under the names the app.ui call listeners use. The "mute button ref" is the mute
    // button itself; the other one shown and hidden with it is the call-end button.
    public static View getSubView(VideoChatActivity activity) { return activity.subView; }
    public static TextView getStatusText(VideoChatActivity activity) { return activity.statusText; }
    public static TextView getCenterText(VideoChatActivity activity) { return activity.centerText; }
    public static ImageButton getAcceptButton(VideoChatActivity activity) { return activity.acceptButton; }
    public static ImageButton getDeclineButton(VideoChatActivity activity) { return activity.declineButton; }
    public static ImageButton getMuteButtonRef(VideoChatActivity activity) { return activity.muteButton; }
    public static ImageButton getMuteButton(VideoChatActivity activity) { return activity.callEndButton; }
    public static CallState getCallState(VideoChatActivity activity) { return activity.callState; }
    public static boolean isReplySent(VideoChatActivity activity) { return activity.replySent; }
    public static boolean isDismissed(VideoChatActivity activity) { return activity.dismissing; }
    public static boolean isRinging(VideoChatActivity activity) { return activity.ringConfirmed; }
    public static void setRinging(VideoChatActivity activity, boolean confirmed) { activity.ringConfirmed = confirmed; }
    public static int getRole(VideoChatActivity activity) { return activity.callMode; }
    public static String getRemoteId(VideoChatActivity activity) { return activity.peerId; }
    public static ScheduledExecutorService getDismissExecutor(VideoChatActivity activity) { return activity.scheduler; }
    public static void setDismissExecutor(VideoChatActivity activity, ScheduledExecutorService scheduler) { activity.scheduler = scheduler; }
    public static void loadProfileImageFrom(VideoChatActivity activity) { activity.loadProfileImage(); }
    public static void dismissWithDelay(VideoChatActivity activity, int message) { activity.dismissWithMessage(message, 2000); }
    public static void endCallNow(VideoChatActivity activity) { activity.endCall(); }
    public static void sendRingState(VideoChatActivity activity, Callback callback) { activity.sendRingStateRequest(callback); }

    /**
     * Sends the answer to an incoming ring: 0 accepts, and any other reply declines and ends the
     * call.
     */
    public static void showMessageAndDismiss(VideoChatActivity activity, int reply) {
        activity.sendRingReply(reply);
        if (reply != 0) {
            activity.dismissWithMessage(R.string.call_ending, 2000);
            activity.endCall();
        }
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 8192 is FLAG_SECURE. It keeps the call out of screenshots and non-secure displays.
        getWindow().setFlags(8192, 8192);
        setContentView(R.layout.activity_video_chat);
        Intent intent = getIntent();
        this.wantResult = intent.getBooleanExtra("wantResult", false);
        this.callMode = intent.getIntExtra("self", -1);
        this.peerId = intent.getStringExtra("id");
        this.photoUrl = intent.getStringExtra("url");
        final String stringExtra = intent.getStringExtra("name");
        this.loginState = NetworkManager.isLoggedIn() ? LoginState.LOGGED_IN : LoginState.LOGGED_OUT;
        this.subView = findViewById(R.id.subView);
        this.profileImage = (ImageView) findViewById(R.id.imageView);
        this.statusText = (TextView) findViewById(R.id.textViewStatus);
        this.declineButton = (ImageButton) findViewById(R.id.btnDecline);
        this.acceptButton = (ImageButton) findViewById(R.id.btnAccept);
        TextView textView = (TextView) findViewById(R.id.textViewName);
        Preconditions.checkNotNull(textView);
        textView.setText(stringExtra);
        GLSurfaceView surfaceView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
        Preconditions.checkNotNull(surfaceView);
        surfaceView.setBackgroundColor(0);
        surfaceView.setOnClickListener(new VideoChatToggleClick(this));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(0));
            actionBar.setStackedBackgroundDrawable(new ColorDrawable(0));
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.hide();
            actionBar.setTitle(stringExtra);
        }
        // RtcInterface must be initialized before the surface is attached. If it fails, the screen
        // closes after 4 s.
        if (!RtcInterface.instance.initialize(getApplicationContext(), this)) {
            dismissWithMessage(R.string.alert_title_failed, 4000);
            return;
        }
        RtcInterface.instance.setSurfaceView(surfaceView, false, 10);
        // Without a mode, a peer id or a name there is no call to show.
        if (this.callMode == -1 || this.peerId == null || stringExtra == null) {
            dismissWithMessage(R.string.call_ended, 4000);
            return;
        }
        if (DateUtils.isMarshmallow() && DateUtils.isMarshmallow()) {
            // Stops at the first permission that is not granted; the outcome is not used.
            for (String permission : new String[]{"android.permission.INTERNET", "android.permission.VIBRATE",
                    "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_NETWORK_STATE",
                    "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS",
                    "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"}) {
                if (permission.startsWith("android.permission") && ContextCompat.checkSelfPermission(this, permission) != 0) {
                    break;
                }
            }
        }
        if (!App.isNetworkConnected()) {
           dismissWithMessage(R.string.check_internet_connection, 4000);
            return;
        }
        this.centerText = (TextView) findViewById(R.id.textViewCenter);
        this.muteButton = (ImageButton) findViewById(R.id.btnMute);
        this.callEndButton = (ImageButton) findViewById(R.id.btnCallEnd);
        // Paired with the true value posted in finish().
        EventBus.getDefault().post(new Event.SwitchRtcView(false));
        // EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (this.callMode == 0) {
            int  WindowWidth = getResources().getDisplayMetrics().widthPixels;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.declineButton.getLayoutParams();
            // Centres the decline button. With a 1080 px screen and a 200 px button, the left
            // margin is 540 - 100 = 440. This relies on a fixed layout width.
            layoutParams.setMargins(WindowWidth / 2 - layoutParams.width / 2, 0, 0, layoutParams.bottomMargin);
            this.declineButton.setLayoutParams(layoutParams);
            this.declineButton.setOnClickListener(this.declineListener);
            // INVISIBLE, so the hidden accept button still takes up its layout space.
            this.acceptButton.setVisibility(View.INVISIBLE);
            this.statusText.setText(R.string.ringing);
            if (Backend.isLoggedIn() && NetworkManager.instance != null && NetworkManager.isLoggedIn()) {
                loadProfileImage();
                EventBus.getDefault().post(new NetworkManager.OpenNat(new VideoChatCallback(this)));
            } else {
                dismissWithMessage(R.string.call_ended, 2000);
            }
        }
        else if (this.callMode == 1) {
            this.declineButton.setOnClickListener(this.declineListener);
            this.acceptButton.setOnClickListener(this.acceptListener);
            this.statusText.setText(getString(R.string.msg_type_call_from, new Object[]{stringExtra}));
            loadProfileImage();
            if (this.loginState == LoginState.LOGGED_IN) {
                SoundPlayer.getInstance(this).playSound(R.raw.ring, true);
                EventBus.getDefault().post(new NetworkManager.OpenNat(new VideoChatStartCallback(this)));
            }
            else {
                dismissWithMessage(R.string.call_ending, 2000);
            }
        }
        else if (this.callMode == 2) {
            Context applicationContext = getApplicationContext();
            // Only mode 2 sets up Backend here, and onDestroy tears Backend and NetworkManager
            // down only in that mode.
            Backend.initialize(applicationContext, RtcInterface.instance.nativeGetBackendSecret());
            this.declineButton.setEnabled(false);
            this.acceptButton.setEnabled(false);
            this.declineButton.setOnClickListener(this.declineListener);
            this.acceptButton.setOnClickListener(this.acceptListener);

            this.statusText.setText(getString(R.string.msg_type_call_from, new Object[]{stringExtra}));
            // Starting LOGGED_OUT means the later LOGGED_IN session event opens the NAT in
            // onEventMainThread(SessionStateChanged).
            this.loginState = LoginState.LOGGED_OUT;
            User2 user2Instance = User2.instance;
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token != null) {
                user2Instance.loginId = token.getUserId();
                user2Instance.sessionToken = token.getToken();
                User2.account = "fb";
            }
            // A half-filled pair from the Facebook token is cleared before Account Kit is tried.
            if (user2Instance.loginId == null || user2Instance.sessionToken == null) {
                user2Instance.loginId = null;
                user2Instance.sessionToken = null;
                com.facebook.accountkit.AccessToken accountKitToken = FacebookHelper.getCurrentAccessToken();
                if (accountKitToken != null) {
                    user2Instance.loginId = accountKitToken.getAccountId();
                    user2Instance.sessionToken = accountKitToken.getToken();
                    User2.account = "mb";
                }
            }
            // With neither token the call cannot sign in, so it ends.
            if (user2Instance.loginId == null || user2Instance.sessionToken == null) {
                dismissWithMessage(R.string.call_ended, 2000);
                return;
            }
            SoundPlayer.getInstance(this).playSound(R.raw.ring, true);
            Backend.instance.checkAppVersion(new VideoChatSignInCallback(this, applicationContext));
        }
        this.muteButton.setOnClickListener(new MuteToggleListener(this));
        this.callEndButton.setOnClickListener(new CallEndListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("VideoChatActivity", "VideoChatActivity onDestroy");
        // onCreate can return before initialization succeeds, so the session is ended only if it
        // started.
        if (RtcInterface.instance.isInitialized()) {
            RtcInterface.instance.endSession();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (this.callMode == 2) {
            if (NetworkManager.instance != null) {
                NetworkManager.instance.release();
                NetworkManager.instance = null;
            }
            Backend.destroy();
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    @Override
    public void finish() {
        Logger.d("VideoChatActivity", "VideoChatActivity finish");
        EventBus.getDefault().post(new Event.SwitchRtcView(true));
        // A Finished event is posted only when the caller asked for a result. It carries
        // callConnected.
        if (this.wantResult) {
            EventBus.getDefault().post(new Finished(this.callConnected));
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            // While talking, back asks for confirmation instead of ending the call.
            if (this.callState != CallState.TALK) {
                if (this.dismissing) {
                    return;
                }
                if (this.callMode == 0) {
                    // In mode 0, back is ignored until the ring has been confirmed.
                    if (this.ringConfirmed) {
                        dismissWithMessage(R.string.call_ending, 2000);
                        Logger.d("VideoChatActivity", "callend 7");
                        endCall();
                    }
                } else {
                    // Other modes send reply 2 before ending the call.
                    sendRingReply(2);
                    endCall();
                }
            } else if (!isFinishing()) {
                ThemedAlertBuilder alertBuilder = new ThemedAlertBuilder(this);
                alertBuilder.setMessage(R.string.end_conversation).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new CallEndedDialogListener(this));
                alertBuilder.show();
            }
        }
    }

    public final void loadProfileImage() {
        // Glide rejects loads for a finishing or destroyed activity.
        if (!isFinishing() && !isDestroyed()) {
            String str = this.photoUrl;
            // Only http(s) URLs ending in ".jpg" are loaded. Any other value, or null, shows the
            // placeholder.
            if (str != null && (str.startsWith("http://") || this.photoUrl.startsWith("https://")) && this.photoUrl.endsWith(".jpg")) {
                DrawableTypeRequest<String> load = Glide.with(this).load(this.photoUrl);
                load.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                load.bitmapTransform(new CropCircleTransformation(this));
                load.placeholder(R.drawable.profile_thumb);
                load.into(this.profileImage);
                return;
            }
            this.profileImage.setImageResource(R.drawable.profile_thumb);
        }
    }


    public final synchronized void endCall() {
        // RequestCallEnd is posted at most once, but reportResult runs on every call.
        if (!this.endRequested) {
            this.endRequested = true;
            if (NetworkManager.instance != null) {
                EventBus.getDefault().post(new NetworkManager.RequestCallEnd());
            }
        }
        reportResult();
    }

    public final synchronized void dismissWithMessage(int i, int i2) {
        // Repeat calls do nothing. The first one stops the scheduler and the sounds, shows message
        // i, then finishes after i2 ms.
        if (!this.dismissing) {
            Logger.d("VideoChatActivity", "dismissing " + this.scheduler);
            this.dismissing = true;
            if (this.scheduler != null) {
                this.scheduler.shutdownNow();
            }
            SoundPlayer.getInstance(this).stopAll();
            this.mHandler.post(new VideoChatStatusUpdater(this, i));
            this.mHandler.postDelayed(new VideoChatFinishTask(this), i2);
        }
    }
    public final synchronized void reportResult() {
        ChatGroup group;
        // Runs once per activity and only when the peer belongs to a known group. In mode 0 the
        // call counts as connected only if the state is CONNECTING at that moment.
        if (User2.instance != null && (group = User2.instance.getGroup(this.peerId)) != null && !this.resultReported) {
            this.resultReported = true;
            if (this.callMode == 0) {
                this.callConnected = this.callState == CallState.CONNECTING;
            }
        }
    }

    public void onEvent(Event.TextMessage textMessage) {
        ChatMessage chatMessage = textMessage.message;
        String str = chatMessage.sender;
        // Ends the call when a type 4 message arrives from a known contact other than the peer.
        if (User2.instance.getGroup(str) != null && !chatMessage.sender.equals(this.peerId) && chatMessage.type == 4) {
            dismissWithMessage(R.string.call_ended, 2000);
        }
    }

    public void onEvent(Event.CallMissed callMissed) {
        // peerId is non-null here, since onCreate returns before registering when it is missing.
        if (!this.dismissing && this.peerId.equals(callMissed.peerId)) {
            Logger.d("VideoChatActivity", "callend 7");
            dismissWithMessage(R.string.call_ended, 2000);
        }
    }

    public void onEventBackgroundThread(RtcInterface.RtcSessionConnected rtcSessionConnected) {
        // Relays the session-connected signal from a background thread.
        EventBus.getDefault().post(new NetworkManager.RtcSessionActivated());
    }

    public void onEventMainThread(Event.Logout logout) {
        finish();
    }


    /**
     * Sends {"sid","pid"}. Without a NetworkManager the callback gets an error instead.
     */
    public final synchronized void sendRingStateRequest(Callback<Result> callback) {
        if (NetworkManager.instance != null) {
            HashMap hashMap = new HashMap();
            hashMap.put("sid", User2.instance.userId);
            hashMap.put("pid", this.peerId);
            EventBus.getDefault().post(new NetworkManager.RingState(new JSONObject(hashMap).toString(), callback));
        } else {
            callback.onError("NetworkManager is Null");
        }
    }

    public void onEvent(Event.CallRing callRing) {
        if (!this.dismissing && !this.ringConfirmed) {
            // Any non-zero status ends the call. Status 0 goes on to check the peer's status.
            if (callRing.status != 0) {
                dismissWithMessage(R.string.call_ended, 2000);
                endCall();
                return;
            }
            Backend.instance.fetchPeerStatus(this.peerId, new VideoChatRingListener(this));
        }
    }

    public void onEvent(Event.CallRingState callRingState) {
        if (!this.dismissing) {
            if (callRingState.status != 0) {
                dismissWithMessage(R.string.call_ended, 2000);
                Logger.d("VideoChatActivity", "callend 10");
                return;
            }
            Logger.d("VideoChatActivity", "play ring");
        }
    }


    public final synchronized void sendRingReply(int i) {
        // Only the first reply is sent. Later calls are dropped, even with a different code.
        if (!this.replySent && NetworkManager.instance != null) {
            this.replySent = true;
            HashMap hashMap = new HashMap();
            hashMap.put("reply", Integer.valueOf(i));
            hashMap.put("sid", User2.instance.userId);
            hashMap.put("pid", this.peerId);
            EventBus.getDefault().post(new NetworkManager.RingReply(new JSONObject(hashMap).toString()));
        }

    }

    public void onEventMainThread(Event.CallStateChanged callStateChanged) {
        CallState callState = callStateChanged.state;
        CallState previousState = this.callState;
        this.callState = callState;
        int i = callState.ordinal();
        // Branches on ordinal, so reordering CallState changes which branch runs. Ordinal 0 ends
        // the call, 2 starts connecting and 3 shows the call controls.
        if (i!=0 ){
            if (i!=2) {
                if (i==3) {
                    this.muteButton.setVisibility(View.VISIBLE);
                    this.callEndButton.setVisibility(View.VISIBLE);
                    // The "paused" text is set while the view is hidden, so it is ready when
                    // shown.
                    this.centerText.setVisibility(View.INVISIBLE);
                    this.centerText.setText(R.string.paused);
                    ActionBar supportActionBar = getSupportActionBar();
                    if (supportActionBar != null) {
                        supportActionBar.show();
                    }
                }
            }
            else if (!this.dismissing && previousState != CallState.CONNECTING) {
                SoundPlayer.getInstance(this).stopAll();
                // A connection to anyone other than the expected peer ends the call. Otherwise
                // subView slides up by its own height and fades out.
                if (!((app.ui.ChatMessage) callStateChanged.data).name.equals(this.peerId)) {
                    dismissWithMessage(R.string.call_ending, 2000);
                }
                else {
                    this.centerText.setText(R.string.connecting);
                    this.centerText.setVisibility(View.VISIBLE);
                    this.subView.animate().translationY(this.subView.getHeight() * -1).alpha(0.0f).setListener(new VideoChatAnimationListener(this));
                }
                reportResult();
            }
        }
        else {
            Logger.d("VideoChatActivity", "callend 15");
            dismissWithMessage(R.string.call_ended, 2000);
        }
    }

    public void onEvent(Event.CallRingReply callRingReply) {
        if (this.dismissing) {
            return;
        }
        if (callRingReply.status != 0) {
            dismissWithMessage(R.string.call_ended, 2000);
            Logger.d("VideoChatActivity", "callend 9");
            endCall();
        }
    }

    public void onEventMainThread(Event.SessionStateChanged sessionStateChanged) {
        if (!this.dismissing) {
            LoginState newLoginState = sessionStateChanged.state;
            Enum oldState = this.loginState;
            this.loginState = newLoginState;
            int i = this.loginState.ordinal();
            // Branches on LoginState ordinal: 0 is LOGGED_OUT, 1 is LOGGED_IN.
            if (i==0 ){
                Logger.d("VideoChatActivity", "SessionStateChanged LOGGED_OUT oldState=" + oldState.toString());
                dismissWithMessage(R.string.call_ended, 2000);
            }
            else if (i==1) {
                Logger.d("VideoChatActivity", "SessionStateChanged LOGGED_IN oldState=" + oldState.toString());
                // Only a return from LOGGED_OUT reopens the NAT, and only in modes 1 and 2. A
                // LOGGED_IN event with no preceding logout ends the call.
                if (oldState == LoginState.LOGGED_OUT) {
                    int i2 = this.callMode;
                    if (i2 != 2 && i2 != 1) {
                        return;
                    }
                    EventBus.getDefault().post(new NetworkManager.OpenNat(new VideoChatStartListener(this)));
                    return;
                }
                Logger.d("VideoChatActivity", "callend 13");
                dismissWithMessage(R.string.call_ended, 2000);
            }
        }
    }
}
