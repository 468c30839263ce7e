/*
 * Shows stored history records as a four-column grid of photo cells grouped under day headers. It
 * also offers a selection mode for deleting records and a small profile dialog for a tapped cell.
 * HistoryRepository reads the SQLite history table newest first, and appendOlderItems and
 * refreshNewer turn those rows into header and cell Moment items on a background thread while
 * holding the activity monitor. They then post the list change and a MomentRefreshTask2 to the
 * main-thread handler. The items list is shared with the adapter, and the cursor fields, the
 * loading flag and the one-permit actionLock coordinate loads and selection changes. The static
 * accessors let the app.ui helper classes read and write these fields.
 */
package com.solmetec.dice;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;

import app.backend.Backend;
import app.backend.ChatGroup;
import app.backend.User2;
import app.image.transform.CropCircleTransformation;
import app.ui.ChatMessage;
import app.ui.DbManager;
import app.ui.ImageLoadListener;
import app.ui.MomentItemListener;
import app.ui.MomentClearTask;
import app.ui.MomentDismissListener;
import app.ui.MomentDismissListener2;
import app.ui.MomentProfileClickListener;
import app.ui.MomentRefreshTask;
import app.ui.MomentRefreshTask2;
import app.ui.MomentScrollListener;
import app.ui.MomentSelectionTask;
import app.ui.MomentSpanSizeLookup;
import app.ui.MomentTouchListener;
import app.ui.OpenMessageClick;
import app.ui.OpenMessageTask;
import app.ui.DismissDialogClick;
import app.ui.RightSpacingDecoration;
import app.ui.TapConsumeGestureListener;

import util.DateUtils;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Semaphore;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MomentActivity extends AppCompatActivity {

    private static final String TAG = "MomentActivity";

    /**
     * Page size for appendOlderItems; a page with fewer rows than this means the oldest record was
     * reached, so olderCursor is cleared to null.
     */
    private static final int PER_PAGE = 40;
    /**
     * Row limit for refreshNewer; on a refresh with no newer cursor, fewer rows than this also
     * means there is nothing older, so olderCursor is cleared.
     */
    private static final int FETCH_COUNT = 36;

    /**
     * Request code checked in onActivityResult; only a RESULT_OK result with this code can queue
     * an OpenMessageTask.
     */
    private static final int REQUEST_CHAT = 101;

    /**
     * Full-style date format in the default locale, used by both loaders to build header text and
     * each item's dateText.
     */
    public DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);

    /**
     * The same list object is handed to the adapter in onCreate, so the loaders change it only
     * through runnables posted to mHandler, on the main thread.
     */
    public List<Moment> items = new ArrayList<>();
    /**
     * Cleared when selection mode is entered or left; its size decides whether the delete menu
     * item shows and whether toggleSelectionMode(false) starts a deletion.
     */
    public Set<Moment> selectedItems = new HashSet<>();

    /**
     * Timestamp of the oldest loaded row, passed as the upper bound of the next older page; null
     * means no older rows remain.
     */
    public Long olderCursor = null;
    /**
     * Timestamp of the newest loaded row; refreshNewer asks only for rows strictly newer than it.
     */
    public Long newerCursor = null;

    public TextView emptyView;

    /**
     * Set true by loadInBackground and by the delete path so a second load is not started; this
     * class never sets it back to false itself, that goes through setLoading.
     */
    public boolean loading = false;
    public boolean selectionMode;

    public MomentAdapter adapter;

    public final Handler mHandler = new Handler();
    /**
     * Single permit taken with tryAcquire, so a selection change that finds it busy is dropped
     * rather than waiting. In the delete path of toggleSelectionMode the permit is still held when
     * the method returns.
     */
    public final Semaphore actionLock = new Semaphore(1);

    public Dialog profileDialog;
    public ProgressDialog progressDialog;

    /**
     * Work queued by onActivityResult and run once, then cleared, in the next onResume.
     */
    public Runnable pendingAction;

    public HistoryRepository historyRepository = new HistoryRepository();

    /**
     * Dismisses the progress dialog if one is showing and nulls the field so the next
     * showProgressDialog builds a new one; does nothing when none is showing.
     */
    public static void dismissProgressDialog(MomentActivity activity) {
        ProgressDialog progressDialog = activity.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }

    /**
     * The static getters and setters below give helper classes access to the activity's fields;
     * each setter returns the value it stored so it can be used inside an expression.
     */
    public static List<Moment> getItems(MomentActivity activity) {
        return activity.items;
    }

    public static Set<Moment> getSelectedItems(MomentActivity activity) {
        return activity.selectedItems;
    }

    public static Long getOlderCursor(MomentActivity activity) {
        return activity.olderCursor;
    }

    public static Long setOlderCursor(MomentActivity activity, Long olderCursor) {
        activity.olderCursor = olderCursor;
        return olderCursor;
    }

    public static Long getNewerCursor(MomentActivity activity) {
        return activity.newerCursor;
    }

    public static Long setNewerCursor(MomentActivity activity, Long newerCursor) {
        activity.newerCursor = newerCursor;
        return newerCursor;
    }

    public static TextView getEmptyView(MomentActivity activity) {
        return activity.emptyView;
    }

    public static boolean setLoading(MomentActivity activity, boolean loading) {
        activity.loading = loading;
        return loading;
    }

    public static boolean isSelectionMode(MomentActivity activity) {
        return activity.selectionMode;
    }

    public static boolean setSelectionMode(MomentActivity activity, boolean selectionMode) {
        activity.selectionMode = selectionMode;
        return selectionMode;
    }

    public static MomentAdapter getAdapter(MomentActivity activity) {
        return activity.adapter;
    }

    public static Semaphore getActionLock(MomentActivity activity) {
        return activity.actionLock;
    }

    public static Dialog getProfileDialog(MomentActivity activity) {
        return activity.profileDialog;
    }

    public static Dialog setProfileDialog(MomentActivity activity, Dialog profileDialog) {
        activity.profileDialog = profileDialog;
        return profileDialog;
    }

    public static ProgressDialog setProgressDialog(MomentActivity activity, ProgressDialog progressDialog) {
        activity.progressDialog = progressDialog;
        return progressDialog;
    }

    public static HistoryRepository getHistoryRepository(MomentActivity activity) {
        return activity.historyRepository;
    }

    /**
     * The static wrappers below only forward to the matching instance methods.
     */
    public static void exitSelection(MomentActivity activity) {
        activity.exitSelection();
    }

    public static void loadOlder(MomentActivity activity, Long olderCursor) {
        activity.appendOlderItems(olderCursor);
    }

    public static void loadNewer(MomentActivity activity, Long newerCursor) {
        activity.refreshNewer(newerCursor);
    }

    /**
     * Goes through loadInBackground, which returns without doing anything while loading is true.
     */
    public static void loadRange(MomentActivity activity, Long olderCursor, Long newerCursor) {
        activity.loadInBackground(olderCursor, newerCursor);
    }

    public static void openMoment(MomentActivity activity, Moment moment) {
        activity.showMomentDialog(moment);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy before the activity uses it, so views inflated
        // later pass through its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void finish() {
        // Registration with EventBus is checked first so unregistering is only done when registered,
        // both here and in onDestroy.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        super.finish();

        // Exit animation, the counterpart of the enter animation set in onCreate.
        overridePendingTransition(R.anim.scale_up, R.anim.exit_to_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results that arrive while finishing or after logout are ignored.
        if (isFinishing() || !Backend.isLoggedIn())
            return;

        if (requestCode == REQUEST_CHAT && resultCode == RESULT_OK) {
            // The "uid" extra is the key into User2.instance.groups; a missing extra ends
            // handling.
            String jidString = intent.getStringExtra("uid");
            if (jidString == null)
                return;

            // The group is only checked for existence; an unknown key means nothing is queued.
            final ChatGroup chatGroup = (ChatGroup) User2.instance.groups.get(jidString);
            if (chatGroup == null)
                return;

            // Stored instead of run here; onResume, which follows this callback when returning
            // from the chat, runs it.
            pendingAction = new OpenMessageTask(this, jidString);
        }
    }

    @Override
    public void onBackPressed() {
        if (isFinishing())
            return;

        // The first back press only leaves selection mode; the next one closes the screen.
        if (selectionMode) {
            exitSelection();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_moment);

        DateUtils.applyWhiteStatusBar(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (txtTitle != null) {
            txtTitle.setText(R.string.title_moments);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int backgroundColor =  ContextCompat.getColor(this, R.color.action_bar);
            actionBar.setBackgroundDrawable(new ColorDrawable(backgroundColor));
            actionBar.setStackedBackgroundDrawable(new ColorDrawable(backgroundColor));
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            if (drawable != null) {
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.action_bar_title), PorterDuff.Mode.SRC_ATOP);
                actionBar.setHomeAsUpIndicator(drawable);
            }
        }

        emptyView = (TextView) findViewById(R.id.textViewEmpty);

        // Four spans per row; how many spans each position takes comes from MomentSpanSizeLookup,
        // set on this manager below.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new RightSpacingDecoration((int)getResources().getDimension(R.dimen.moments_cell_horizontal_margin)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The scroll listener gets the layout manager so it can read the visible positions.
        recyclerView.addOnScrollListener(new MomentScrollListener(this, layoutManager));

        // Shares the items list with the adapter rather than copying it, so posted list changes
        // are what the adapter sees after a notify.
        adapter = new MomentAdapter(items);
        recyclerView.setAdapter(adapter);

        layoutManager.setSpanSizeLookup(new MomentSpanSizeLookup(this, layoutManager));

        MomentItemListener listener = new MomentItemListener(this);
        // The adapter uses this context for Glide in onBindViewHolder, so it must be set before
        // the first bind.
        adapter.context = this;
        adapter.listener = listener;

        // The first load is deferred by 300 ms through MomentRefreshTask on the main handler.
        mHandler.postDelayed(new MomentRefreshTask(this), 300);

        overridePendingTransition(R.anim.enter_from_right, R.anim.scale_down);

        // Registration is checked first so a second onCreate on the same instance does not
        // register twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from adding the menu items twice.
        menu.clear();

        getMenuInflater().inflate(R.menu.menu_moments, menu);
        return true;
    }

    /**
     * Called on Moment Activity is going to be destroyed by the system
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy()");

        // Both dialogs are dismissed here so neither outlives the activity's window.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (profileDialog != null) {
            profileDialog.dismiss();
            profileDialog = null;
        }
        dismissProgressDialog(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Event.Logout event) {
        if (profileDialog != null) {
            profileDialog.dismiss();
            profileDialog = null;
        }
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
            {
                onBackPressed();
                return true;
            }
            // Delete means leaving selection mode: with nothing selected it just turns the mode
            // off, otherwise it starts deleting the selected records.
            case R.id.action_delete:
            {
                toggleSelectionMode(false);
                return true;
            }
            case R.id.action_edit:
            {
                toggleSelectionMode(true);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.d(TAG, "onPause()");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-run after each invalidateOptionsMenu call, so menu visibility follows selectionMode
        // and the selection size.
        MenuItem menuItemEdit = menu.findItem(R.id.action_edit);
        MenuItem menuItemDelete = menu.findItem(R.id.action_delete);

        // In selection mode edit is hidden and delete shows only when something is selected;
        // otherwise edit shows only when there are items, and delete is hidden.
        if (selectionMode) {
            menuItemEdit.setVisible(false);
            menuItemDelete.setVisible(selectedItems.size() != 0);
        } else {
            menuItemEdit.setVisible(items.size() > 0);
            menuItemDelete.setVisible(false);
        }

        return true;
    }

    /**
     * Called on Moment Activity is going to be start by the system.
     * Runs the pending action, if any.
     */
    @Override
    public void onResume() {
        super.onResume();

        Logger.d(TAG, "onResume()");

        AppEventsLogger.activateApp(getApplication());

        if (pendingAction != null) {
            // The field is cleared before running, so work that queues a new action does not get
            // run twice or lost.
            final Runnable work = pendingAction;
            pendingAction = null;

            work.run();
        }
    }

    public final void showProgressDialog() {
        // Only one progress dialog exists at a time; repeat calls do nothing until it is
        // dismissed.
        if (progressDialog == null) {
            try {
                progressDialog = new ProgressDialog(this);
                // show() comes before setContentView and the window tweaks. If the window token is
                // no longer valid it throws BadTokenException, and the field is reset so a later
                // call can try again.
                progressDialog.show();
                progressDialog.setCancelable(false);
                Window window = progressDialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                progressDialog.setContentView(R.layout.progress_dialog);
                // MomentDismissListener is attached so the activity can react when the dialog goes
                // away.
                progressDialog.setOnDismissListener(new MomentDismissListener(this));

                ProgressBar spinner = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
                if (spinner != null)
                    spinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);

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

    }

    public final void exitSelection() {
        // Ignored outside selection mode or while another action holds the lock, as during a
        // deletion.
        if (!selectionMode || !actionLock.tryAcquire())
            return;

        // Every item's flag is reset so checkboxes redraw unchecked once the adapter is notified.
        for (Moment moment : items) {
            moment.selected = false;
        }

        selectedItems.clear();

        selectionMode = false;

        adapter.selectionMode = false;

        invalidateOptionsMenu();
        adapter.notifyDataSetChanged();

        actionLock.release();
    }

    public final void appendOlderItems(Long olderCursor) {
        synchronized (this) {
            // Asks for up to 40 rows strictly older than the cursor, newest first. For example, 40
            // rows sets olderCursor to the 40th (oldest) timestamp, while 25 rows sets it to null,
            // so paging stops.
            List<ChatMessage> messages = historyRepository.queryHistory(olderCursor, null, PER_PAGE);
            if (messages.size() < PER_PAGE) {
                this.olderCursor = null;
            } else {
                this.olderCursor = messages.get(messages.size() - 1).timestamp;
            }

            // Grouping continues from the last item already in the list, so a page that starts on
            // the same day as the last loaded cell adds no second header.
            Date firstDate = null;
            int section = 0;

            if (items.size() > 0) {
                Moment item = items.get(items.size() - 1);
                firstDate = new Date(item.timestamp);
                section = item.section;
            }

            final List<Moment> newItems = new ArrayList<>();
            for (ChatMessage message : messages) {
                Date messageDate = new Date(message.timestamp);
                String dateText = dateFormat.format(messageDate);

                // Example: the last item is Monday in section 2 and the rows are Monday, Monday,
                // Sunday. That gives two cells in section 2, then a Sunday header and cell in
                // section 3.
                if (firstDate != null && DateUtils.isSameDay(firstDate, messageDate)) {
                    newItems.add(new Moment(section, message.name, message.timestamp, message.title, dateText));
                } else {
                    if (firstDate != null) {
                        section++;
                    }
                    newItems.add(new Moment(section, message.timestamp, dateText));
                    newItems.add(new Moment(section, message.name, message.timestamp, message.title, dateText));
                }
                firstDate = messageDate;
            }

            // Runs on the background thread started by loadInBackground; the new rows are built
            // here under the activity lock and added to the list on the main thread before the
            // refresh.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    items.addAll(newItems);
                }
            });
            // Posted after the addAll runnable on the same handler, so the refresh runs after the
            // list has grown; it is skipped once finishing.
            if (!isFinishing()) {
                mHandler.post(new MomentRefreshTask2(MomentActivity.this));
            }
        }
    }

    public final void refreshNewer(final Long newerCursor) {
        synchronized (this) {
            // Asks for up to 36 rows strictly newer than the cursor, newest first; with a null
            // cursor it simply takes the newest 36 rows.
            List<ChatMessage> messages = historyRepository.queryHistory(null, newerCursor, FETCH_COUNT);
            if (messages.size() > 0) {
                // Builds a whole new list: the new rows grouped by day first, then the existing
                // cells regrouped after them, with day headers rebuilt.
                final List<Moment> moments = new ArrayList<>();
                Date firstDate = null;
                int section = 0;
                for (ChatMessage message : messages) {
                    Date messageDate = new Date(message.timestamp);
                    String dateText = dateFormat.format(messageDate);

                    if (firstDate != null && DateUtils.isSameDay(firstDate, messageDate)) {
                        moments.add(new Moment(section, message.name, message.timestamp, message.title, dateText));
                    } else {
                        if (firstDate != null) {
                            section++;
                        }
                        moments.add(new Moment(section, message.timestamp, dateText));
                        moments.add(new Moment(section, message.name, message.timestamp, message.title, dateText));
                    }

                    firstDate = messageDate;
                }

                // Old headers are dropped and rebuilt. For example, if the newest fetched row and
                // the first existing cell are both today, no header is added and the existing
                // cells continue today's section.
                for (Moment item : items) {
                    if (item.header) {
                        continue;
                    }

                    Date messageDate = new Date(item.timestamp);
                    if (firstDate == null || !DateUtils.isSameDay(firstDate, messageDate)) {
                        if (firstDate != null) {
                            section++;
                        }
                        // A new header is copied from the first existing cell of each day, so it
                        // takes that cell's timestamp.
                        Moment headerItem = new Moment(item);
                        headerItem.header = true;
                        headerItem.section = section;
                        headerItem.dateText = dateFormat.format(messageDate);
                        moments.add(headerItem);
                    }

                    // Existing Moment objects are reused with their section renumbered, so their
                    // selected flags carry over.
                    item.header = false;
                    item.section = section;
                    moments.add(item);
                    firstDate = messageDate;
                }

                // The whole list is swapped on the main thread, after all building is done.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        items.clear();
                        items.addAll(moments);
                    }
                });

                if (messages.size() > 0) {
                    // Rows come newest first, so index 0 holds the newest timestamp, which becomes
                    // the new newer cursor.
                    this.newerCursor = messages.get(0).timestamp;
                }

                // This newerCursor is the parameter, not the field: only a full refresh from a
                // null cursor resets olderCursor. With 36 rows it becomes the 36th row's
                // timestamp; with 10 rows it becomes null.
                if (newerCursor == null) {
                    if (messages.size() < FETCH_COUNT) {
                        olderCursor = null;
                    } else if (moments.size() > 0) {
                        this.olderCursor = messages.get(messages.size() - 1).timestamp;
                    }
                }
            }

            // The refresh is posted even when no new rows came back.
            if (!isFinishing()) {
                mHandler.post(new MomentRefreshTask2(MomentActivity.this));
            }
        }
    }

    /**
     * Synchronized together with the loading check, so two callers cannot both start a load; the
     * flag is set before the thread starts.
     */
    public final synchronized void loadInBackground(Long olderCursor, Long newerCursor) {
        if (loading)
            return;

        loading = true;

        // MomentSelectionTask gets both cursors and runs on a new thread, off the main thread.
        Thread thread = new Thread(new MomentSelectionTask(this, olderCursor, newerCursor));
        thread.start();
    }

    public final void toggleSelectionMode(boolean on) {
        // Nothing happens if the mode is already the requested one.
        if (selectionMode == on)
            return;

        // If the lock is busy the request is dropped, not queued.
        if (!actionLock.tryAcquire())
            return;

        // turn on selection mode
        if (on) {
            selectionMode = true;

            invalidateOptionsMenu();

            // Entering selection mode starts with an empty selection.
            selectedItems.clear();

            adapter.selectionMode = true;
            adapter.notifyDataSetChanged();

            actionLock.release();
        }
        // turn off selection mode or delete any selected message
        else {
            // no selection, just turn off the selection mode, don't wait for any task
            if (selectedItems.size() == 0) {
                adapter.selectionMode = false;
                adapter.notifyDataSetChanged();

                selectionMode = false;

                invalidateOptionsMenu();

                actionLock.release();
            } else {
                // Delete path: loading blocks further loads, a progress dialog is shown, and
                // MomentClearTask runs on a new thread while actionLock stays acquired.
                loading = true;

                invalidateOptionsMenu();

                showProgressDialog();

                Thread thread = new Thread(new MomentClearTask(this));
                thread.start();
            }
        }
    }

    /**
     * Shows a mini profile dialog for the given moment.
     *
     * @param moment the clicked cell's data item
     */
    public final void showMomentDialog(Moment moment) {

        // Shows at most one dialog at a time, and none while finishing, destroyed, logged out, or
        // when there is no moment or no user instance.
        User2 user = User2.instance;
        if( isFinishing()
            || isDestroyed()
            || profileDialog != null
            || moment == null
            || !Backend.isLoggedIn()
            || user == null) {
            return;
        }

        View contentView = getLayoutInflater().inflate(R.layout.layout_moment, null);
        profileDialog = new Dialog(this);
        profileDialog.setOnDismissListener(new MomentDismissListener2(this));
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profileDialog.setContentView(contentView);

        // The same photo path is used for the dialog image and passed to OpenMessageClick.
        String photoPath = user.getPhotoPath(this, moment.id);

        ImageView imageView = (ImageView) contentView.findViewById(R.id.imageView);
        // Glide loads the file as a bitmap, shows profile_thumb until it arrives and crops the
        // result to a circle.
        com.bumptech.glide.BitmapRequestBuilder builder = Glide.with(this).load(new File(photoPath)).asBitmap();
        builder.placeholder(R.drawable.profile_thumb);
        builder.transform(new CropCircleTransformation(this));
        builder.into(imageView);

        TextView textViewName = (TextView) contentView.findViewById(R.id.textViewName);
        textViewName.setText(moment.name);

        Date date = new Date(moment.timestamp);
        TextView textViewDate = (TextView) contentView.findViewById(R.id.textViewDate);
        // Uses the same full date style as the dateFormat field.
        textViewDate.setText(DateFormat.getDateInstance(DateFormat.FULL).format(date));

        Button btnViewProfile = (Button) contentView.findViewById(R.id.btnViewProfile);
        btnViewProfile.setOnClickListener(new MomentProfileClickListener(this, moment));

        Button btnSendMessage = (Button) contentView.findViewById(R.id.btnSendMessage);
        btnSendMessage.setOnClickListener(new OpenMessageClick(this, moment, photoPath));

        Button btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
        // Cancel dismisses through DismissDialogClick, which gets the activity.
        btnCancel.setOnClickListener(new DismissDialogClick(this));

        if (profileDialog.getWindow() != null) {
            profileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        profileDialog.show();
    }

    /**
     * Reads and deletes rows of the history table through the DbManager singleton, closing the
     * manager after each call.
     */
    public static class HistoryRepository {
        /**
         * Builds the filter from the bounds. A non-null pre means timestamp < pre and a non-null
         * next means timestamp > next; both give an exclusive range and neither gives no filter.
         * For example, pre 1000, next 500 and limit 40 give "SELECT * FROM history WHERE
         * (timestamp < 1000) AND (timestamp > 500) ORDER BY timestamp DESC LIMIT 40".
         */
        public List<ChatMessage> queryHistory(Long preItemTimeStamp, Long nextItemTimeStamp, int limit) {
            String strCondition = "";
            if (preItemTimeStamp != null && nextItemTimeStamp != null) {
                // Locale.US keeps the numbers in plain ASCII digits whatever the device locale is.
                strCondition = String.format(Locale.US, "WHERE (timestamp < %d) AND (timestamp > %d) ", preItemTimeStamp, nextItemTimeStamp);
            } else if (preItemTimeStamp != null) {
                strCondition = String.format(Locale.US, "WHERE (timestamp < %d) ", preItemTimeStamp);
            } else if (nextItemTimeStamp != null) {
                strCondition = String.format(Locale.US, "WHERE (timestamp > %d) ", nextItemTimeStamp);
            }

            String sql = String.format(Locale.US, "SELECT * FROM history %sORDER BY timestamp DESC LIMIT %d", strCondition, limit);

            List<ChatMessage> chatMessages = new ArrayList<>();

            DbManager dm = DbManager.getInstance();

            // Without a DbManager instance the list stays empty, which callers treat like a short
            // page.
            if (dm != null) {
                SQLiteDatabase db = dm.getDatabase();
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        // Columns are read by position: 0 is a long id turned into a string, 1 is
                        // a name and 2 is the timestamp, so this depends on the column order of
                        // SELECT *.
                        final String id = String.valueOf(cursor.getLong(0));
                        final String name = cursor.getString(1);
                        final long timestamp = cursor.getLong(2);
                        final ChatMessage chatMessage = new ChatMessage(id, name, timestamp);
                        chatMessages.add(chatMessage);
                    } while (cursor.moveToNext());
                }
                // Both the cursor and the manager are closed after every query.
                cursor.close();
                dm.close();
            }

            return chatMessages;
        }

        /**
         * strIds is placed as-is inside IN (...), so it must already be a comma-separated list of
         * ids. Any exception is printed and swallowed, so the caller gets no sign of failure.
         */
        public void deleteHistory(String strIds) {
            String sql = "DELETE FROM history WHERE id IN (" + strIds + ")";
            try {
                DbManager dm = DbManager.getInstance();
                if (dm != null) {
                    dm.getDatabase().execSQL(sql);
                    dm.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * One grid entry, either a day header or a photo cell; section numbers the day groups in list
     * order, starting at 0.
     */
    public static class Moment {
        public int section;
        public String id;
        public long timestamp;
        public String name;
        public boolean header;
        public String dateText;
        public boolean selected;

        /**
         * Copies every field except selected, so the copy starts unselected.
         */
        public Moment(Moment other) {
            this.section = other.section;
            this.id = other.id;
            this.timestamp = other.timestamp;
            this.name = other.name;
            this.header = other.header;
            this.dateText = other.dateText;
        }

        // Moment header
        public Moment(int section, long timestamp, String dateText) {
            this.section = section;
            this.id = null;
            this.timestamp = timestamp;
            this.name = null;
            this.header = true;
            this.dateText = dateText;
        }

        /**
         * The loaders pass ChatMessage.name as userId and ChatMessage.title as name. The id also
         * names the cell's photo file and is used to look up the dialog's photo path.
         */
        public Moment(int section, String userId, long timestamp, String name, String dateText) {
            this.section = section;
            this.id = userId;
            this.timestamp = timestamp;
            this.name = name;
            this.header = false;
            this.dateText = dateText;
        }
    }

    /**
     * Uses two view types: 1 for day headers and 0 for photo cells.
     */
    public static class MomentAdapter extends RecyclerView.Adapter {
        public Context context;
        public List<Moment> items;
        public MomentListener listener;
        public boolean selectionMode;
        public final GestureDetector mGestureDetector = new GestureDetector(new TapConsumeGestureListener());

        public MomentAdapter(List<Moment> items) {
            super();
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            Moment item = items.get(position);
            return item.header ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MomentViewHolder viewHolder = (MomentViewHolder) holder;
            Moment cell = items.get(position);
            // Headers and cells use different checkbox images. A hidden header checkbox is GONE,
            // while a cell's is INVISIBLE, so the cell keeps its space.
            if (cell.header) {
                viewHolder.textView.setText(cell.dateText);
                if (selectionMode) {
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    if (cell.selected) {
                        viewHolder.checkBox.setImageResource(R.drawable.checkbox_delete);
                    } else {
                        viewHolder.checkBox.setImageResource(R.drawable.checkbox_off_dark);
                    }
                } else {
                    viewHolder.checkBox.setVisibility(View.GONE);
                }
            } else {
                if (selectionMode) {
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    if (cell.selected) {
                        viewHolder.checkBox.setImageResource(R.drawable.checkbox_delete_stroke);
                    } else {
                        viewHolder.checkBox.setImageResource(R.drawable.checkbox_off_light);
                    }
                } else {
                    viewHolder.checkBox.setVisibility(View.INVISIBLE);
                }

                User2 user = User2.instance;
                if (user != null) {
                    // A cell's image is historyDirectory/<id>.jpg; when the directory is null,
                    // Glide gets a null model, and place_holder_rect is the placeholder.
                    RequestManager requests = Glide.with(context);
                    String historyDirectory = user.getHistoryDirectory(context);
                    final DrawableTypeRequest builder = requests.load(historyDirectory != null ? new File(historyDirectory + "/" + cell.id + ".jpg") : null);
                    builder.placeholder(R.drawable.place_holder_rect);
                    builder.listener(new ImageLoadListener(this));
                    builder.into(viewHolder.imageView);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type picks the header or the cell layout.
            int layoutResourceId = viewType == 1 ? R.layout.cell_moments_header : R.layout.cell_moments;
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);
            final MomentViewHolder holder = new MomentViewHolder(view, viewType);
            // Each holder gets its own touch listener, which is given this adapter and the holder.
            holder.itemView.setOnTouchListener(new MomentTouchListener(this, holder));
            return holder;
        }

        public static class MomentViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public ImageView imageView;
            public ImageView checkBox;

            public MomentViewHolder(View view, int viewType) {
                super(view);
                // Header holders fill only textView and cell holders only imageView, while both
                // fill checkBox, so binding must stay matched to the view type.
                if (viewType == 1) {
                    textView = (TextView) view.findViewById(R.id.textView);
                } else {
                    imageView = (ImageView) view.findViewById(R.id.imageView);
                }
                checkBox = (ImageView) view.findViewById(R.id.checkBox);
            }
        }

        /**
         * Empty marker type for the adapter's listener field, which onCreate sets to a
         * MomentItemListener.
         */
        public interface MomentListener {

        }
    }
}
