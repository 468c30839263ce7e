/*
 * Shows one chat with a single peer. It checks the login session and intent extras, sets up the
 * toolbar, avatar, input box and message list, then loads messages from the local database or from
 * the backend. The in-memory messages list is kept oldest first and is shared by the adapter, the
 * database helpers and the loading methods; MessageStore writes mirror most changes to that list.
 * Loading and sending go through task objects run on a one-thread executor, and through backend
 * calls that are handed callback objects built with this activity. Lifecycle methods pair setup
 * with teardown for the active chat uid, the keyboard listener and the executor.
 */
package com.solmetec.dice;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import util.DateUtils;

import com.bumptech.glide.BitmapTypeRequest;

import app.image.transform.CropCircleTransformation;

import app.backend.Backend;
import app.backend.ChatGroup;
import app.backend.ChatMessage;
import app.backend.User2;

import app.ui.ThemedAlertBuilder;
import app.ui.DbManager;
import app.ui.KeyboardUtils;
import app.ui.LoginState;
import app.ui.MessageActivityRef;
import app.ui.MessageAdapter3;
import app.ui.MessageBlockCallback;
import app.ui.MessageCallListener;
import app.ui.MessageCallback;
import app.ui.MessageCursorListener;
import app.ui.MessageDialogClickListener2;
import app.ui.MessageDialogDismissListener2;
import app.ui.MessageDialogDismissListener3;
import app.ui.MessageDismissClickListener;
import app.ui.MessageDismissListener2;
import app.ui.MessageDismissListener3;
import app.ui.MessageEventListener;
import app.ui.MessageGroupCallback;
import app.ui.MessageImageLoadListener;
import app.ui.MessageLoadTask;
import app.ui.MessagePollTask;
import app.ui.MessageRefreshCallback;
import app.ui.MessageRequestCallback;
import app.ui.MessageScrollListener;
import app.ui.MessageSendClickListener;
import app.ui.MessageSendClickListener2;
import app.ui.MessageSendTask;
import app.ui.MessagesLoadCallback;
import app.ui.PhotoLoadListener;
import app.ui.ProgressDismissListener;
import app.ui.ReportCallback2;
import app.ui.ReportPhotosClickListener;
import app.ui.ReportSpamClickListener2;
import app.ui.SerialExecutor;
import app.ui.VideoCallClick;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MessageActivity extends AppCompatActivity {

    /**
     * Request code for the ProfileActivity launch; onActivityResult syncs messages only when that
     * launch returns RESULT_OK.
     */
    public static final int REQUEST_CODE_PROFILE = 101;
    /**
     * The report and block menu actions do nothing while alertDialog or reportDialog is non-null,
     * so whatever closes a dialog has to clear its field before those actions can open again.
     */
    public AlertDialog alertDialog;
    public Dialog reportDialog;

    /**
     * Rows read from the database whose newest timestamp did not match the group's updatedAt. They
     * are held here instead of shown, then either stored and put before messages by
     * mergePendingMessages or appended by addPendingMessages. While non-null, loadOlderMessages
     * does nothing and getLatestDate also looks at their last entry.
     */
    public List<ChatMessage> pendingMessages;

    public ChatGroup conversation;
    /**
     * Null until finishLoading sets it to -1; loadNewer treats -1 as a reason to run
     * MessagePollTask instead of fetching an older page from the backend.
     */
    public Integer scrollPosition;
    public final Handler mHandler = new Handler();
    /**
     * Ordered oldest first: index 0 is the earliest message and the last index the newest, which
     * getLastMessageDate and getLatestDate rely on. The adapter shows this same list, so changes
     * need notifyDataSetChanged to appear.
     */
    public List<ChatMessage> messages = new ArrayList<>();
    public MessageAdapter3 messageAdapter;

    public String myUid, otherUid;

    public ListView listView;
    public View overlayView;
    public EditText messageEdit;
    public View headerProgress;
    public TextView titleView, subtitleView;
    public String displayName, profileUrl, profilePath;
    /**
     * Local message cache keyed by the peer uid; each of its methods opens and closes the database
     * on every call.
     */
    public MessageStore messageStore = new MessageStore();
    /**
     * Set to null by finish and onDestroy, after which no more work can be handed to it.
     */
    public SerialExecutor executor;
    public ProgressDialog progressDialog;
    public ImageView imageView;
    public BitmapDrawable avatarDrawable;
    public LinearLayout progressLayout;
    public CircularProgressView circularProgress;
    /**
     * Run once on the next onResume in place of the usual resume work.
     */
    public Runnable pendingAction;
    /**
     * Set by loadInitial and loadNewer, and cleared when a load ends in finishLoading or
     * showLoadFailed.
     */
    public boolean loading;

    public KeyboardUtils.KeyboardListener networkListener;
    /**
     * True when the activity was started with a createContext other than 0 or 1; it disables the
     * profile menu item.
     */
    public boolean isRestricted;

    /**
     * Builds the executor with exactly one worker thread (core and maximum size 1) and room for 10
     * waiting tasks, so load, send and poll tasks never run at the same time on it. The keyboard
     * listener is created here but attached only in onResume.
     */
    public MessageActivity() {
        networkListener = new MessageCursorListener(MessageActivity.this);
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(10);
        ThreadPoolExecutor mThreadExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, queue);
        executor = new SerialExecutor(mThreadExecutor);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void finish() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        // The executor and other uid are nulled after use, so when onDestroy repeats this teardown
        // after finish, it skips these steps.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        if (otherUid != null) {
            otherUid = null;
            NetworkManager.setActiveChatUid(null);
        }
        hideKeyboard();
        super.finish();
        // The exit animation is set right after super.finish() so it applies to this closing
        // transition.
        overridePendingTransition(R.anim.scale_up, R.anim.exit_to_right);
    }

    /**
     * Hides the soft keyboard only when some view has focus, because the window token comes from
     * that view.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive after the activity began finishing or after logout are ignored.
        if (!isFinishing() && Backend.isLoggedIn()) {
            switch (requestCode) {
                case REQUEST_CODE_PROFILE:
                    if (resultCode == RESULT_OK) {
                        syncMessages();
                        Logger.d("MessageActivity", "ok");
                    } else {
                        Logger.d("MessageActivity", "cancelled");
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        Logger.d("MessageActivity", "onCreate() " + this);

        Intent intent = getIntent();
        // The activity needs both a login and a live session object; without either it closes
        // before any view is touched.
        User2 session = User2.instance;
        if (!Backend.isLoggedIn() || session == null) {
            finish();
            return;
        }
        myUid = session.userId;
        otherUid = intent.getStringExtra("uid");
        // May be null when the session has no group for this uid yet; createContext decides
        // whether that is an error.
        conversation = session.getGroup(otherUid);
        int createContext = intent.getIntExtra("createContext", 0);
        // createContext 0 needs an existing group and takes name and photo URL from its peer; 1
        // takes the name and a local profile file path from the intent; any other value marks the
        // chat restricted and prefers group data, falling back to intent extras. Example:
        // createContext 2 with no group uses the name and profileUrl extras.
        if (createContext == 0) {
            if (conversation == null && !isFinishing()) {
                alertDialog = new ThemedAlertBuilder(this)
                        .setTitle(R.string.alert_title_failed)
                        .setMessage(R.string.data_retrieve_failed)
                        .setPositiveButton(R.string.ok, null)
                        .setOnDismissListener(new MessageDismissListener3(this))
                        .show();
                // Returning here leaves the views and listeners unset, so no loading starts.
                return;
            }
            displayName = conversation.peer.name;
            profileUrl = conversation.peer.profilePhoto;
        } else if (createContext == 1) {
            displayName = intent.getStringExtra("name");
            profilePath = intent.getStringExtra("profilePath");
        } else {
            isRestricted = true;
            if (conversation != null) {
                displayName = conversation.peer.name;
                profileUrl = conversation.peer.profilePhoto;
            } else {
                displayName = intent.getStringExtra("name");
                profileUrl = intent.getStringExtra("profileUrl");
            }
        }
        DateUtils.applyWhiteStatusBar(MessageActivity.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (mTitle != null) {
            mTitle.setText(displayName);
        }
        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            Drawable wrapDrawable = DrawableCompat.wrap(overflowIcon);
            // Wrapping the icon lets DrawableCompat apply the black tint across platform versions.
            DrawableCompat.setTint(wrapDrawable, Color.BLACK);
            toolbar.setOverflowIcon(wrapDrawable);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int color = ContextCompat.getColor(this, R.color.action_bar);
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
            actionBar.setStackedBackgroundDrawable(new ColorDrawable(color));
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            if (upArrow != null) {
                upArrow.setColorFilter(ContextCompat.getColor(this, R.color.action_bar_title), PorterDuff.Mode.SRC_ATOP);
                actionBar.setHomeAsUpIndicator(upArrow);
            }
        }
        // For a marked uid the activity shows an alert and stops setup here, leaving imageView,
        // messageEdit and the list unset, which is why onPause checks messageEdit for null.
        boolean marked = session.isMarked(otherUid);
        if (marked) {
            showAlert(getString(R.string.alert_title_blocked_user), getString(R.string.alert_message_blocked_user), true);
            return;
        }

        imageView = (ImageView) findViewById(R.id.imageView);
        titleView = (TextView) findViewById(R.id.textView);
        subtitleView = (TextView) findViewById(R.id.textViewSubTitle);
        // A local file path from createContext 1 wins over the URL; only the URL request sets
        // DiskCacheStrategy.SOURCE, and each path gets its own load listener class.
        if (profilePath != null) {
            BitmapTypeRequest fileDrawableRequestBuilder = Glide.with(this).load(new File(profilePath)).asBitmap();
            fileDrawableRequestBuilder.transform(new CropCircleTransformation(this));
            fileDrawableRequestBuilder.listener(new MessageImageLoadListener(MessageActivity.this));
            fileDrawableRequestBuilder.into(imageView);
        } else {
            BitmapTypeRequest stringDrawableRequestBuilder = Glide.with(this).load(profileUrl).asBitmap();
            stringDrawableRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            stringDrawableRequestBuilder.transform(new CropCircleTransformation(this));
            stringDrawableRequestBuilder.listener(new PhotoLoadListener(MessageActivity.this));
            stringDrawableRequestBuilder.into(imageView);
        }

        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        circularProgress = (CircularProgressView) findViewById(R.id.progress_view);
        messageEdit = (EditText) findViewById(R.id.messageEdit);
        messageEdit.setBackgroundColor(Color.TRANSPARENT);
        // Typed text is capped at 1000 characters.
        InputFilter lengthFilter = new InputFilter.LengthFilter(1000);
        messageEdit.setFilters(new InputFilter[]{lengthFilter});

        // chat list
        messageAdapter = new MessageAdapter3(MessageActivity.this, messages);
        listView = (ListView) findViewById(R.id.listView);

        // header
        View header = getLayoutInflater().inflate(R.layout.header_loading, null, false);
        // The loading header stays hidden until loadNewer starts a backend fetch; showLoadFailed
        // and finishLoading hide it again.
        headerProgress = header.findViewById(R.id.progress);
        headerProgress.setVisibility(View.GONE);
        // ListView on older platforms requires header views to be added before setAdapter; the
        // header also counts as one extra row in getCount.
        listView.addHeaderView(header);

        listView.setAdapter(messageAdapter);
        messageAdapter.actionListener = new MessageEventListener(MessageActivity.this);
        messageAdapter.resendListener = new MessageActivityRef(MessageActivity.this);
        listView.setOnScrollListener(new MessageScrollListener(MessageActivity.this));

        ImageButton callButton = (ImageButton) findViewById(R.id.btnCall);
        callButton.setOnClickListener(new VideoCallClick(MessageActivity.this));

        ImageButton sendButton = (ImageButton) findViewById(R.id.btnSend);
        sendButton.setOnClickListener(new MessageSendClickListener(MessageActivity.this));

        // Marks this peer as the open chat; finish and onDestroy reset it to null.
        NetworkManager.setActiveChatUid(otherUid);

        overlayView = findViewById(R.id.overlayEditText);

        // Without a group, the peer profile is fetched first while the progress view shows; with
        // one, messages load on the executor and the overlay over the input box is hidden.
        if (conversation == null) {
            setLoadingVisible(true);
            Backend.instance.fetchUserProfile(otherUid, new MessageCallback(MessageActivity.this));
        } else {
            overlayView.setVisibility(View.INVISIBLE);
            executor.execute(new MessageLoadTask(MessageActivity.this));
        }
        overridePendingTransition(R.anim.enter_from_right, R.anim.scale_down);
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated once finishing; otherwise the profile item shows the loaded avatar
        // when there is one and is disabled for restricted chats.
        if (!isFinishing()) {
            getMenuInflater().inflate(R.menu.menu_chat, menu);
            MenuItem profile = menu.findItem(R.id.action_profile);
            if (avatarDrawable != null) profile.setIcon(avatarDrawable);
            if (isRestricted) profile.setEnabled(false);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("MessageActivity", "onDestroy() " + this);
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        if (otherUid != null) {
            otherUid = null;
            NetworkManager.setActiveChatUid(null);
        }
        // The avatar bitmap is recycled here, so avatarDrawable must not be drawn after onDestroy.
        if (avatarDrawable != null) {
            Bitmap bitmap = avatarDrawable.getBitmap();
            if (bitmap != null) bitmap.recycle();
        }
    }

    /**
     * On logout any open dialog is dismissed and its field cleared before finishing, so no dialog
     * window outlives the activity.
     */
    public void onEventMainThread(Event.Logout event) {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (reportDialog != null) {
            reportDialog.dismiss();
            reportDialog = null;
        }
        hideKeyboard();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        boolean keyboardShown;
        switch (item.getItemId()) {
            case android.R.id.home:
                View content = findViewById(R.id.root);
                // Treats the keyboard as shown when the root view is more than 150 pixels shorter
                // than the display; then Up only hides the keyboard, and a second press goes back.
                // Example: a 1920-pixel display with a 1100-pixel root gives 820, so the keyboard
                // is hidden and the activity stays.
                keyboardShown = content != null && (getResources().getDisplayMetrics().heightPixels - content.getHeight()) > 150;
                if (keyboardShown) {
                    hideKeyboard();
                    return true;
                }
                onBackPressed();
                return true;
            case R.id.action_profile:
                User2 session = User2.instance;
                if (session != null) {
                    // When the session reports isAvailable, MissingProfilePhotoActivity opens
                    // instead of the peer's profile.
                    if (session.isAvailable()) {
                        intent = new Intent(MessageActivity.this, MissingProfilePhotoActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(this, ProfileActivity.class);
                        intent.putExtra("uid", otherUid);
                        intent.putExtra("calling_activity", MessageActivity.class.getSimpleName());
                        // Started for a result so that a RESULT_OK return triggers syncMessages in
                        // onActivityResult.
                        startActivityForResult(intent, MessageActivity.REQUEST_CODE_PROFILE);
                    }
                }
                return true;
            case R.id.action_report:
                User2 user = User2.instance;
                // Opens the report dialog only when no other dialog is showing and both the
                // session and peer uid exist; the stored reportDialog makes repeated taps do
                // nothing until the field is cleared.
                if (!isFinishing() && reportDialog == null && alertDialog == null && user != null && otherUid != null) {
                    View layout = getLayoutInflater().inflate(R.layout.layout_report, null);
                    reportDialog = new Dialog(this);
                    reportDialog.setOnDismissListener(new MessageDismissListener2(MessageActivity.this));
                    reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    reportDialog.setContentView(layout);

                    ((TextView) layout.findViewById(R.id.message)).setText(getString(R.string.alert_message_report, displayName));
                    Button messageButton = (Button) layout.findViewById(R.id.btnReportMessage);
                    Button photoButton = (Button) layout.findViewById(R.id.btnReportPhoto);
                    Button spamButton = (Button) layout.findViewById(R.id.btnReportSpam);
                    Button cancelButton = (Button) layout.findViewById(R.id.btnCancel);

                    // The message report option is hidden unless a chat group exists for this
                    // peer, either held here or in the session.
                    if (conversation != null || user.getGroup(otherUid) != null) {
                        messageButton.setOnClickListener(new MessageSendClickListener2(MessageActivity.this));
                    } else messageButton.setVisibility(View.GONE);

                    photoButton.setOnClickListener(new ReportPhotosClickListener(MessageActivity.this));
                    spamButton.setOnClickListener(new ReportSpamClickListener2(MessageActivity.this));
                    cancelButton.setOnClickListener(new MessageDismissClickListener(MessageActivity.this));
                    if (reportDialog.getWindow() != null)
                        reportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    reportDialog.show();
                }
                return true;
            case R.id.action_block:
                blockUser();
                return true;
            default:
                // If we got here, the user's action was
                // not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    public void blockUser() {
        // Needs a group and no open dialog; the confirmation text joins the block message and the
        // chat note with a newline.
        if (conversation == null || isFinishing() || alertDialog != null || reportDialog != null) return;
        String message = getString(R.string.alert_message_block, displayName);
        String extra = getString(R.string.alert_message_block_chat);
        message += "\n" + extra;
        alertDialog = new ThemedAlertBuilder(MessageActivity.this)
                .setMessage(message)
                .setPositiveButton(R.string.block, new MessageDialogClickListener2(MessageActivity.this))
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new MessageDialogDismissListener3(MessageActivity.this))
                .show();
    }

    /**
     * Without a group nothing happens; otherwise the keyboard is hidden and a non-cancelable
     * progress dialog shown before the backend block call.
     */
    public void performBlock() {
        if (conversation == null) return;
        hideKeyboard();
        showProgressDialog();
        Backend.instance.blockUser(otherUid, new MessageBlockCallback(MessageActivity.this));
    }

    /**
     * Removes this peer's rows from the database and the in-memory list and drops held pending
     * rows; the adapter is not notified here.
     */
    public void clearMessages() {
        if (conversation == null) return;
        pendingMessages = null;
        messageStore.deleteByUid(otherUid);
        messages.clear();
    }

    /**
     * Sets is_first on this peer's oldest stored row when it is not already set.
     */
    public void refreshMessageStore() {
        if (conversation == null) return;
        messageStore.markFirstMessage(otherUid);
    }

    /**
     * Stores held pending rows and puts them before the current messages; the held list is cleared
     * even when empty, and the oldest stored row is marked first in every case.
     */
    public void mergePendingMessages() {
        if (messages != null && pendingMessages != null) {
            if (pendingMessages.size() > 0) {
                messageStore.insertMessages(pendingMessages, otherUid);
                messages.addAll(0, pendingMessages);
            }
            pendingMessages = null;
        }
        refreshMessageStore();
    }


    @Override
    public void onPause() {
        super.onPause();
        Logger.d("MessageActivity", "onPause()");
        // The keyboard listener is removed here and added again in onResume, so it is attached
        // only while the activity is in the foreground.
        KeyboardUtils.unregister(networkListener);
        hideKeyboard();
        if (messageEdit != null) messageEdit.setCursorVisible(false);
        // Leaving the chat counts its unread messages as read. Example: a msgCount of 3 is zeroed
        // locally, subtracted from the session's unread total, announced with a RefreshMessageCnt
        // event, and the group is reset on the backend. With a count of 0 nothing is sent.
        if (Backend.isLoggedIn() && conversation != null) {
            int messageCnt = conversation.getMsgCount();
            if (messageCnt > 0) {
                conversation.msgCount = 0;
                User2.instance.reduceUnread(messageCnt);
                Event.RefreshMessageCnt event = new Event.RefreshMessageCnt();
                EventBus.getDefault().post(event);
                Backend.instance.resetGroup(conversation);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("MessageActivity", "onResume()");
        // The pending action is cleared before it runs, so the action can set a new one for the
        // following resume; on this path the keyboard listener is not added.
        if (pendingAction != null) {
            Runnable r = pendingAction;
            pendingAction = null;
            r.run();
            return;
        }
        KeyboardUtils.register(MessageActivity.this, networkListener);
    }

    static final String TAG = "MessageActivity";

    /**
     * Refetches the group from the backend, passing the group's updatedAt in milliseconds to
     * MessageGroupCallback; does nothing without a group.
     */
    public void syncMessages() {
        if (conversation != null) {
            long updateTimestamp = conversation.updatedAt.getTime();
            Backend.instance.fetchGroup(otherUid, new MessageGroupCallback(MessageActivity.this, updateTimestamp));
        }
    }

    /**
     * Re-syncs only when the new session state is LOGGED_IN.
     */
    public void onEventMainThread(Event.SessionStateChanged event) {
        if (event.state == LoginState.LOGGED_IN) syncMessages();
    }


    @Override
    public void onStart() {
        super.onStart();
        Logger.d("MessageActivity", "onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d("MessageActivity", "onStop()");
    }


    /**
     * Writes the message to the database, skipped there when a row with the same peer, sender and
     * timestamp exists, and adds it to the list unless an equal object is already present; a match
     * group then gets type 2. The adapter is not notified.
     */
    public void storeMessage(final ChatMessage message) {
        if (conversation == null) return;
        messageStore.insertMessage(message, otherUid);
        if (!messages.contains(message)) messages.add(message);
        if (conversation.isMatch()) conversation.type = 2;
    }

    /**
     * The dialog goes into alertDialog, which blocks the report and block actions until cleared;
     * dismissEnabled is handed to the dismiss listener.
     */
    public void showAlert(String title, String message, boolean dismissEnabled) {
        if (!isFinishing()) {
            alertDialog = new ThemedAlertBuilder(MessageActivity.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .setOnDismissListener(new MessageDialogDismissListener2(MessageActivity.this, dismissEnabled))
                    .show();
        }
    }

    /**
     * Offline, the message is not queued: a toast appears only while the app is in the foreground,
     * the message state becomes 2 and the list redraws. Online, MessageSendTask runs on the serial
     * executor.
     */
    public void sendMessage(ChatMessage message) {
        if (!NetworkManager.isConnected()) {
            if (!App.isInBackground()) App.showToast(MessageActivity.this, R.string.check_internet_connection);
            message.state = 2;
            messageAdapter.notifyDataSetChanged();
            return;
        }
        executor.execute(new MessageSendTask(MessageActivity.this, message));
    }

    /**
     * Sends only the text to the peer uid; the message object itself goes to
     * MessageRequestCallback.
     */
    public void postMessage(ChatMessage message) {
        Backend.instance.sendTextMessage(message.text, otherUid, new MessageRequestCallback(MessageActivity.this, message));
    }

    public void loadMessagesAsync() {
        executor.execute(new MessageLoadTask(MessageActivity.this));
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Starts the progress view only when the layout goes from INVISIBLE to VISIBLE, so repeated
     * calls while visible don't start it again; hiding always sets INVISIBLE.
     */
    public void setLoadingVisible(boolean visible) {
        if (visible) {
            if (progressLayout.getVisibility() == View.INVISIBLE) {
                progressLayout.setVisibility(View.VISIBLE);
                circularProgress.startAnimation();
            }
        } else progressLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Keeps at most one progress dialog and shows it before swapping in the custom layout. A
     * BadTokenException, thrown when the dialog window can't be added, is logged instead of
     * crashing.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            try {
                progressDialog = new ProgressDialog(MessageActivity.this);
                progressDialog.show();
                progressDialog.setCancelable(false);
                Window window = progressDialog.getWindow();
                if (window != null) window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.setOnDismissListener(new ProgressDismissListener(MessageActivity.this));
            } catch (WindowManager.BadTokenException e) {
                Logger.e(TAG, "exception " + e);
                progressDialog = null;
            }
        }
    }

    /**
     * Reports the uid with the given reason; message is only handed to ReportCallback2.
     */
    public void sendAction(final String uid, String reason, String message) {
        Backend.instance.reportUser(uid, reason, new ReportCallback2(MessageActivity.this, message));
    }

    /**
     * After a video call, adds a call entry locally: type 3 if the call completed, else 4, timed
     * at the group's sort time. addMessageLocal sets state 1 and scrolls, then state is set to 0
     * before the backend call.
     */
    public void onEventMainThread(VideoChatActivity.Finished event) {
        if (conversation == null) return;
        hideChatOverlay();
        int type = event.connected ? 3 : 4;

        Date currentTime = conversation.getSortTime();
        ChatMessage call = new ChatMessage(myUid, null, currentTime, type, false, displayName);
        addMessageLocal(call);
        call.state = 0;
        Backend.instance.sendCallMessage(conversation, call.type, new MessageCallListener(MessageActivity.this, call, type));
    }

    /**
     * Hides the avatar, title and subtitle that showEmptyState and showTitle display.
     */
    public void hideChatOverlay() {
        imageView.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        subtitleView.setVisibility(View.INVISIBLE);
    }

    public void showEmptyState(String msg) {
        titleView.setText(msg);
        imageView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.INVISIBLE);
    }

    /**
     * A null subtitle hides the subtitle view instead of showing empty text.
     */
    public void showTitle(String title, String subtitle) {
        titleView.setText(title);

        imageView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        if (subtitle != null) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        } else subtitleView.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears a stored error before asking the backend for messages after getLatestDate.
     * finishLoading calls this again whenever the group's error flag is set, so the flag has to
     * end up false for loading to finish. Synchronized on the activity together with loadNewer and
     * finishLoading.
     */
    public synchronized void loadInitial() {
        if (conversation == null) return;
        loading = true;
        setLoadingVisible(true);
        if (conversation.error) conversation.setError(false, "resetting before querying messages");
        Backend.instance.fetchMessages(conversation, null, null, getLatestDate(), new MessageRefreshCallback(MessageActivity.this));
    }

    /**
     * Fetches an older page before the oldest loaded message and after deletedAt only when
     * messages exist and scrollPosition is not -1; otherwise MessagePollTask runs on the executor.
     * After finishLoading sets -1, this always takes the poll path.
     */
    public synchronized void loadNewer() {
        if (conversation == null) return;
        loading = true;
        boolean yes = true;
        if (conversation == null || messages.size() <= 0) yes = false;
        else if (scrollPosition != null && scrollPosition == -1) yes = false;
        if (yes) {
            headerProgress.setVisibility(View.VISIBLE);
            Backend.instance.fetchMessages(conversation, scrollPosition, getLastMessageDate(), conversation.deletedAt, new MessagesLoadCallback(MessageActivity.this));
        } else executor.execute(new MessagePollTask(MessageActivity.this));
    }

    /**
     * Looks only at the oldest loaded message: a pinned one gives false; otherwise it must be
     * newer than the group's createdAt and, when deletedAt is set, newer than that too. Example:
     * createdAt 100, deletedAt 300 and a message at 200 give false.
     */
    public boolean hasUnreadMessages() {
        if (conversation == null) return false;
        ChatMessage m = null;
        if (messages != null && messages.size() > 0) {
            m = messages.get(0);
            if (m.pinned) return false;
        }
        Date matchDate = conversation.createdAt;
        Date deleteTimestamp = conversation.deletedAt;
        boolean hasNewerThanMatch = m != null && matchDate != null && m.sentAt.getTime() > matchDate.getTime();
        if (hasNewerThanMatch && deleteTimestamp != null)
            return m.sentAt.getTime() > deleteTimestamp.getTime();
        return hasNewerThanMatch;
    }

    /**
     * Appends held pending rows at the newest end without writing them to the database, unlike
     * mergePendingMessages.
     */
    public void addPendingMessages() {
        if (pendingMessages != null) {
            messages.addAll(pendingMessages);
            pendingMessages = null;
        }
    }

    /**
     * Sets state 1, adds the message at the newest end, redraws and scrolls to it.
     */
    public void addMessageLocal(ChatMessage message) {
        message.state = 1;
        messages.add(message);
        messageAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * getCount includes the header row, so count minus one is the last message row.
     */
    public void scrollToBottom() {
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * Returns the sentAt of index 0, the oldest loaded message, which loadNewer and
     * loadOlderMessages use as the upper time bound; null when nothing is loaded.
     */
    public Date getLastMessageDate() {
        if (conversation != null && messages != null && messages.size() > 0) {
            return messages.get(0).sentAt;
        }
        return null;
    }

    /**
     * Returns the latest of deletedAt, the newest loaded message and the newest held pending row,
     * skipping nulls. Example: deletedAt 100, newest message 200 and newest pending 150 give 200;
     * with nothing loaded, nothing pending and no deletedAt it returns null.
     */
    public Date getLatestDate() {
        if (conversation == null) return null;
        Date date = null;
        Date latestDate = null;
        if (conversation != null) {
            latestDate = conversation.deletedAt;
            if (messages != null && messages.size() > 0) {
                Date lastDate = messages.get(messages.size() - 1).sentAt;
                if (latestDate != null) latestDate = new Date(Math.max(lastDate.getTime(), latestDate.getTime()));
                else latestDate = lastDate;
            }
        }
        if (conversation != null && pendingMessages != null && pendingMessages.size() > 0) {
            date = pendingMessages.get(pendingMessages.size() - 1).sentAt;
        }
        if (date != null && latestDate != null) return new Date(Math.max(date.getTime(), latestDate.getTime()));
        else if (date != null) return date;
        else if (latestDate != null) return latestDate;
        return null;
    }

    /**
     * Example: messages at 10:00, 10:30, 11:05 and 11:10 get the delivered flag at 10:00 and
     * 11:05, since 11:05 is 65 minutes after 10:00 while 10:30 and 11:10 are within an hour of the
     * last mark. A negative scrollPosition scrolls to the bottom instead of to that row.
     */
    public void updateTimeHeaders(int scrollPosition) {
        Date date = null;

        // mark the first message of every block that starts more than an hour after the previous marked one
        for (int x = 0; x < this.messages.size(); x++) {
            ChatMessage message = this.messages.get(x);
            if (date == null || message.sentAt.getTime() - date.getTime() > 3600000L) {
                message.delivered = true;
                date = message.sentAt;
            }
        }
        messageAdapter.notifyDataSetChanged();
        if (scrollPosition >= 0) {
            listView.setSelection(scrollPosition);
        } else {
            scrollToBottom();
        }
    }

    /**
     * Moves msg to the newest end unless it already is the last element by reference; an empty
     * list is left alone.
     */
    public void moveToEnd(ChatMessage msg) {
        if (messages != null) {
            int size = messages.size();
            if (size > 0) {
                if (messages.get(size - 1) != msg) {
                    messages.remove(msg);
                    messages.add(msg);
                }
            }
        }
    }


    /**
     * Toasts only when data is non-null, but always hides both progress views and clears loading.
     */
    public void showLoadFailed(String data) {
        setLoadingVisible(false);
        if (data != null) {
            App.showToast(MessageActivity.this, R.string.message_data_failed);
        }
        headerProgress.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * Drops entries older than deletedAt, walking backwards so removals don't shift indexes still
     * to visit, then stores the rest and puts them before the current messages. The caller's list
     * is changed in place. Example: deletedAt 500 with times 400 and 600 keeps only 600.
     */
    public void prependMessages(List<ChatMessage> list) {
        if (conversation == null || messages == null) return;
        Date deleteDate = conversation.deletedAt;
        if (deleteDate != null) {
            for (int position = list.size() - 1; position >= 0; position--) {
                if (list.get(position).sentAt.getTime() < deleteDate.getTime()) {
                    list.remove(position);
                }
            }
        }
        if (list.size() > 0) {
            messageStore.insertMessages(list, otherUid);
            messages.addAll(0, list);
        }
    }

    /**
     * Stores and appends an incoming message; if the peer has no createdAt yet, the message time
     * fills it.
     */
    public void addNewMessage(ChatMessage message) {
        if (conversation != null) {
            messageStore.insertMessage(message, otherUid);
            messages.add(message);

            Date lastPeerDate = message.sentAt;
            Date currentPeerDate = ChatGroup.Peer.getCreatedAt(conversation.peer);
            if (currentPeerDate == null && lastPeerDate != null) {
                conversation.peer.createdAt = lastPeerDate;
            }
            messageAdapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    /**
     * Runs only when no pending rows are held; reads rows older than the oldest loaded message and
     * newer than deletedAt, with messageId passed as the row limit, and puts them in front.
     */
    public void loadOlderMessages(int messageId) {
        if (conversation != null && pendingMessages == null) {
            Date date = getLastMessageDate();
            Date deleteTimestamp = conversation.deletedAt;
            List<ChatMessage> result = messageStore.queryMessages(otherUid, date, deleteTimestamp, messageId);
            if (result.size() > 0) {
                messages.addAll(0, result);
            }
        }
    }

    /**
     * Stores a non-empty batch and appends it at the newest end.
     */
    public void appendMessages(List<ChatMessage> result) {
        if (conversation != null && messages != null) {
            if (result.size() > 0) {
                messageStore.insertMessages(result, otherUid);
                messages.addAll(result);
            }
        }
    }

    /**
     * A group with its error flag set restarts loadInitial. A match group hides the loaders and
     * shows the new-match title with the full date of updatedAt. An empty chat shows the
     * break-the-ice text and leaves the loaders and loading as they are. Otherwise time headers
     * are set, the list scrolls to the bottom and the loaders are hidden.
     */
    public synchronized void finishLoading() {
        if (conversation == null) return;
        if (conversation.error) {
            loadInitial();
            return;
        }
        scrollPosition = -1;

        if (conversation.isMatch()) {
            setLoadingVisible(false);
            headerProgress.setVisibility(View.GONE);
            loading = false;
            Date date = conversation.updatedAt;
            String str = getString(R.string.new_match_with_date, displayName);
            showTitle(str, DateFormat.getDateInstance(DateFormat.FULL).format(date));
        } else if (messages.size() == 0) {
            showEmptyState(getString(R.string.break_the_ice));
        } else {
            updateTimeHeaders(-1);
            setLoadingVisible(false);
            headerProgress.setVisibility(View.GONE);
            loading = false;
        }
    }

    /**
     * Reads up to 20 newest stored rows after deletedAt. If the later of deletedAt and the newest
     * row's time equals updatedAt, the rows are shown and the error flag cleared. Otherwise the
     * rows are held as pendingMessages and the flag set, which makes finishLoading call
     * loadInitial. Example: updatedAt 900 with a newest row at 900 shows them; a newest row at 800
     * holds them.
     */
    public void loadMessagesFromDb() {
        if (conversation == null) return;
        Date deleteTimestamp = conversation.deletedAt;
        Date updateTimestamp = conversation.updatedAt;
        List<ChatMessage> result = messageStore.queryMessages(otherUid, null, deleteTimestamp, 20);
        if (result.size() > 0) {
            Date lastTimestamp = result.get(result.size() - 1).sentAt;
            Date mergedTimestamp;
            if (deleteTimestamp != null)
                mergedTimestamp = new Date(Math.max(deleteTimestamp.getTime(), lastTimestamp.getTime()));
            else mergedTimestamp = lastTimestamp;
            if (mergedTimestamp.getTime() == updateTimestamp.getTime()) {
                conversation.setError(false, "synced updateTimestamp");
                messages.addAll(result);
                return;
            } else pendingMessages = result;
        }
        conversation.setError(true, "db message count is 0 or lastTimestamp does not match updateTimestamp");
    }

    /**
     * Only text messages from this chat's peer are added; all others are ignored.
     */
    public void onEventMainThread(Event.TextMessage event) {
        ChatMessage message = event.message;
        if (conversation != null && message.sender.equals(otherUid)) {
            addNewMessage(message);
            hideChatOverlay();
        }
    }

    // Members the chat's helper classes (app.ui.Message*, adapters, callbacks) call under their own names.
    public static void setLoadingVisible(MessageActivity a, boolean visible) { a.setLoadingVisible(visible); }
    public static void showAlert(MessageActivity a, String title, String message, boolean dismissEnabled) { a.showAlert(title, message, dismissEnabled); }
    public static void showNotice(MessageActivity a, String title, String message) { a.showTitle(title, message); }
    public static void showChatLimit(MessageActivity a) { a.showTitle(a.getString(R.string.not_matched_yet), a.getString(R.string.wait_or_chat, a.displayName, 200)); }
    public static void showProgressDialog(MessageActivity a) { a.showProgressDialog(); }
    public static void setProgressDialog(MessageActivity a, ProgressDialog dialog) { a.progressDialog = dialog; }
    public static void setAlertDialog(MessageActivity a, AlertDialog dialog) { a.alertDialog = dialog; }
    public static void setDialog(MessageActivity a, Dialog dialog) { a.reportDialog = dialog; }
    public static Dialog getActiveDialog(MessageActivity a) { return a.reportDialog; }
    public static Dialog getPopupDialog(MessageActivity a) { return a.reportDialog; }
    public static String getOtherUid(MessageActivity a) { return a.otherUid; }
    public static String getUserId(MessageActivity a) { return a.otherUid; }
    public static String getRecipient(MessageActivity a) { return a.otherUid; }
    public static String getMyUid(MessageActivity a) { return a.myUid; }
    public static String getGroupSid(MessageActivity a) { return a.myUid; }
    public static String getDisplayName(MessageActivity a) { return a.displayName; }
    public static String getUserName(MessageActivity a) { return a.displayName; }
    public static String getCloverText(MessageActivity a) { return a.displayName; }
    public static String getRequestData(MessageActivity a) { return a.displayName; }
    public static String getCurrentTime(MessageActivity a) { return a.displayName; }
    public String getPartnerName() { return displayName; }
    public static String getProfileUrl(MessageActivity a) { return a.profileUrl; }
    public static ChatGroup getConversation(MessageActivity a) { return a.conversation; }
    public static ChatGroup getGroup(MessageActivity a) { return a.conversation; }
    public ChatGroup getConversation() { return conversation; }
    public static void setConversation(MessageActivity a, ChatGroup group) { a.conversation = group; }
    public static List<ChatMessage> getMessages(MessageActivity a) { return a.messages; }
    public List<ChatMessage> getMessages() { return messages; }
    public static MessageAdapter3 getMessageAdapter(MessageActivity a) { return a.messageAdapter; }
    public static ListView getListView(MessageActivity a) { return a.listView; }
    public ListView getListView() { return listView; }
    public static SerialExecutor getExecutor(MessageActivity a) { return a.executor; }
    public static Handler getMainHandler(MessageActivity a) { return a.mHandler; }
    public static Handler getMessageHandler(MessageActivity a) { return a.mHandler; }
    public static View getHeaderProgress(MessageActivity a) { return a.headerProgress; }
    public static View getOverlayView(MessageActivity a) { return a.overlayView; }
    /** The overlay over the input box is the "wait" button of a chat with a non-match. */
    public static View getWaitButton(MessageActivity a) { return a.overlayView; }
    public static EditText getMessageEdit(MessageActivity a) { return a.messageEdit; }
    public static EditText getInputView(MessageActivity a) { return a.messageEdit; }
    public static ImageView getImageView(MessageActivity a) { return a.imageView; }
    public static ImageView getProfileImageView(MessageActivity a) { return a.imageView; }
    public static void setAvatar(MessageActivity a, BitmapDrawable drawable) { a.avatarDrawable = drawable; }
    public static void setProfileDrawable(MessageActivity a, BitmapDrawable drawable) { a.avatarDrawable = drawable; }
    public static boolean isLoadingMore(MessageActivity a) { return a.loading; }
    public static void setRestricted(MessageActivity a) { a.isRestricted = true; a.dismissProgressDialog(); }
    /** The socket session state; null before NetworkManager exists. */
    public static LoginState getLoginState(MessageActivity a) { return NetworkManager.instance != null ? NetworkManager.instance.sessionState : null; }
    public static NetworkManager getClient(MessageActivity a) { return NetworkManager.instance; }
    /** A call request is pending while the call confirmation (or any other alert) is open. */
    public static boolean isCallRequested(MessageActivity a) { return a.alertDialog != null; }
    /** An offline peer gets a call request through the backend (POST /call). */
    public static void sendVideoRequest(MessageActivity a) { Backend.instance.startCall(a.otherUid, null); }
    public static void sendReport(MessageActivity a, String uid, String reason, String name) { a.sendAction(uid, reason, name); }
    public static void sendRequest(MessageActivity a, String uid, String reason, String name) { a.sendAction(uid, reason, name); }
    public static void onDialogConfirmed(MessageActivity a) { a.performBlock(); }
    public static void sendMessage(MessageActivity a, ChatMessage message) { a.sendMessage(message); }
    /** Without a group the first message goes out as a chat request (200 clovers); otherwise it is sent. */
    public static void queueMessage(MessageActivity a, ChatMessage message) { if (a.conversation == null) a.postMessage(message); else a.sendMessage(message); }
    /** A failed text (type 0) is sent again; a failed type-2 message is queued again. */
    public static void handleTextMessage(MessageActivity a, ChatMessage message) { a.sendMessage(message); }
    public static void handleTipMessage(MessageActivity a, ChatMessage message) { queueMessage(a, message); }
    public void addMessage(ChatMessage message) { dismissProgressDialog(); addMessageLocal(message); }
    public void appendMessage(ChatMessage message) { storeMessage(message); }
    public void saveMessage(ChatMessage message) { storeMessage(message); }
    public void markDelivered(ChatMessage message) { moveToEnd(message); }
    public void addMessages(List<ChatMessage> list) { addPendingMessages(); appendMessages(list); }
    public void insertMessages(List<ChatMessage> list) { prependMessages(list); }
    /** The server cursor is kept in scrollPosition, which loadNewer hands to fetchMessages. */
    public void setCursor(Integer cursor) { scrollPosition = cursor; }
    public Integer getCursor() { return scrollPosition; }
    public void setScrollPosition(int position) { updateTimeHeaders(position); }
    public static void setScrollPosition(MessageActivity a, int position) { a.setScrollPosition(position); }
    public void refreshList() { messageAdapter.notifyDataSetChanged(); setLoadingVisible(false); headerProgress.setVisibility(View.GONE); loading = false; }
    public static void refreshMessageList(MessageActivity a) { a.refreshList(); }
    public void showLoadMore() { headerProgress.setVisibility(View.VISIBLE); }
    public void hideLoadMore() { headerProgress.setVisibility(View.GONE); }
    public void showMatchInfo(String title, String subtitle) { showTitle(title, subtitle); }
    public void showInfoMessage(String msg) { showEmptyState(msg); }
    public void handleError(String msg) { showLoadFailed(msg); }
    public static void refreshMessages(MessageActivity a) { a.finishLoading(); }
    /** Once the group of a matched peer is known, the input box opens and messages load. */
    public static void refreshStore(MessageActivity a) { a.overlayView.setVisibility(View.INVISIBLE); a.loadMessagesAsync(); }
    public static void loadOlder(MessageActivity a) { a.loadNewer(); }

    /**
     * Each method opens the database through DbManager, runs its statement and closes it again;
     * rows of the messages table are read by column position.
     */
    private static class MessageStore {

        /**
         * Failures are printed and swallowed, so callers can't tell that a write failed.
         */
        public void execSql(String sql) {
            try {
                DbManager.getInstance().openDatabase().execSQL(sql);
                DbManager.getInstance().closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void execSql(String sql, Object[] args) {
            try {
                DbManager.getInstance().openDatabase().execSQL(sql, args);
                DbManager.getInstance().closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Finds rows with the same peer uid, sender and timestamp; uid and sender are bound as
         * arguments while the timestamp is formatted into the SQL as a number.
         */
        public synchronized boolean exists(ChatMessage message, String uid) {
            String sql = String.format(Locale.US,
                    "SELECT id from messages WHERE (uid=?) AND (sid=?) AND (timestamp=%d)",
                    message.sentAt.getTime());
            List<Integer> ids = new ArrayList<>();
            Cursor cursor = DbManager.getInstance().openDatabase().rawQuery(sql, new String[]{uid, message.sender});
            if (cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            DbManager.getInstance().closeDatabase();
            return ids.size() != 0;
        }

        /**
         * LIMIT 1 means only the oldest row is checked: it is set to is_first=1 only when not
         * already set, and the return says whether that update ran.
         */
        public boolean markFirstMessage(String uid) {
            String sql = "SELECT * FROM messages WHERE uid=? ORDER BY timestamp ASC LIMIT 1";
            Cursor cursor = DbManager.getInstance().openDatabase().rawQuery(sql, new String[]{uid});
            int id = -1;
            if (cursor.moveToFirst()) {
                do {
                    // column 6 is is_first
                    if (cursor.getInt(6) == 0) {
                        id = cursor.getInt(0);
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            DbManager.getInstance().closeDatabase();
            if (id >= 0) {
                execSql(String.format(Locale.US, "UPDATE messages SET is_first=1 WHERE id=%d", id));
                return true;
            }
            return false;
        }

        /**
         * Builds the timestamp range from the optional bounds, e.g. before 1000 and after 500 give
         * " AND (timestamp < 1000) AND (timestamp > 500) "; the spaces around the range keep it
         * apart from uid=? and ORDER.
         */
        public List<ChatMessage> queryMessages(String uid, Date before, Date after, int limit) {
            String range;
            if (before != null && after != null) {
                range = String.format(Locale.US, " AND (timestamp < %d) AND (timestamp > %d) ",
                        before.getTime(), after.getTime());
            } else if (before != null) {
                range = String.format(Locale.US, " AND (timestamp < %d) ", before.getTime());
            } else if (after != null) {
                range = String.format(Locale.US, " AND (timestamp > %d) ", after.getTime());
            } else {
                range = " ";
            }
            String sql = String.format(Locale.US,
                    "SELECT * FROM messages WHERE uid=?%sORDER BY timestamp DESC LIMIT %d", range, limit);
            List<ChatMessage> list = new ArrayList<>();
            // Rows arrive newest first so LIMIT keeps the newest ones, and each is inserted at
            // index 0, so the returned list is oldest first like messages.
            Cursor cursor = DbManager.getInstance().openDatabase().rawQuery(sql, new String[]{uid});
            if (cursor.moveToFirst()) {
                do {
                    // columns: 2 type, 3 sender, 4 text, 5 timestamp, 6 is_first
                    String sender = String.valueOf(cursor.getLong(3));
                    String text = cursor.getString(4);
                    Date sentAt = new Date(cursor.getLong(5));
                    int type = cursor.getInt(2);
                    // A row counts as outgoing when its sender differs from the peer uid.
                    boolean outgoing = !uid.equals(sender);
                    boolean isFirst = cursor.getInt(6) != 0;
                    list.add(0, new ChatMessage(sender, text, sentAt, type, outgoing, isFirst));
                } while (cursor.moveToNext());
            }
            cursor.close();
            DbManager.getInstance().closeDatabase();
            return list;
        }

        /**
         * Always returns true; errors are handled inside execSql.
         */
        public boolean deleteByUid(String uid) {
            execSql("DELETE from messages where uid IN (?)", new Object[]{uid});
            return true;
        }

        /**
         * Skips the insert when exists finds a matching row; the first column gets NULL and
         * is_first starts at 0.
         */
        public boolean insertMessage(ChatMessage message, String uid) {
            if (!exists(message, uid)) {
                // a null text is stored as "null"
                execSql("INSERT into messages values(NULL, ?, ?, ?, ?, ?, 0)", new Object[]{uid, message.type,
                        message.sender, String.valueOf(message.text), message.sentAt.getTime()});
            }
            return true;
        }

        /**
         * Inserts the whole list as one multi-row statement with five bound arguments per row and
         * no duplicate check. With an empty list there are no value rows, and the resulting error
         * is caught inside execSql.
         */
        public boolean insertMessages(List<ChatMessage> list, String uid) {
            List<String> rows = new ArrayList<>();
            List<Object> args = new ArrayList<>();
            for (ChatMessage message : list) {
                rows.add("(NULL, ?, ?, ?, ?, ?, 0)");
                args.add(uid);
                args.add(message.type);
                args.add(message.sender);
                // a null text is stored as "null"
                args.add(String.valueOf(message.text));
                args.add(message.sentAt.getTime());
            }
            String values = TextUtils.join(",", rows);
            execSql(String.format(Locale.US, "INSERT into messages values%s", values), args.toArray());
            return true;
        }
    }

}
