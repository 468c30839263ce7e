/*
 * Shows the logged-in user's profile with a full-width photo pager, their name and intro text, and
 * switches into an edit mode where a grid of six photo cells in two rows of three fades in over
 * the pager. In that mode photos can be added, replaced, rearranged, made private or public, or
 * deleted. The activity keeps its state in public fields, and the listener, task and callback
 * objects it passes itself to can reach that state through the static accessors, so drag indices,
 * dialogs and the editing flag are shared with them. onActivityResult turns results from picker
 * and upload activities into pendingAction runnables, and the next onResume runs them. Leaving
 * sends a changed intro to Backend instead of finishing at once, and dismissDialogs closes every
 * dialog on destroy or logout.
 */
package com.solmetec.dice;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.DateUtils;

import com.facebook.AccessToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.rd.PageIndicatorView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.rd.animation.AnimationType;

import app.ui.ThemedAlertBuilder;
import app.ui.CursorVisibilityListener;
import app.ui.EditProfileLongPressTask;
import app.ui.EditTouchListener;
import app.ui.FacebookAlbumClickListener;
import app.ui.FacebookPermissionCallback;
import app.ui.GenderDialogClickListener;
import app.ui.KeyboardUtils;
import app.ui.ModerationSafetyNoticeTask;
import app.ui.PhotoPagerAdapter;
import app.ui.PhotoUploadRunnable;
import app.ui.ProfileDialogClickListener;
import app.ui.ProfileDialogCloseListener;
import app.ui.ProfileDialogDismissListener;
import app.ui.ProfileDialogDismissListener2;
import app.ui.ProfileEditAnimListener;
import app.ui.ProfileEditAnimatorListener;
import app.ui.ProfileEditCancelListener;
import app.ui.ProfileEditChoiceListener;
import app.ui.ProfileEditClickListener;
import app.ui.ProfileEditClickListener2;
import app.ui.ProfileEditDialogDismissListener;
import app.ui.ProfileEditDismissListener;
import app.ui.ProfileLongPressTask;
import app.ui.ProfileProgressDismissListener;
import app.ui.ProfileRealPhotoNoticeTask;
import app.ui.ProfileSaveClickListener;
import app.ui.ProfileTextWatcher;
import app.ui.ProfileTouchListener;
import app.ui.ProfileUpdateCallback;
import app.backend.Backend;
import app.backend.PhotoSet;
import app.backend.User2;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Displays current user's profile in edit mode. Must be logged in to call this activity.
 */
public class ProfileEditActivity extends AppCompatActivity {

    private static final String TAG = "ProfileEditActivity";

    /**
     * Request code for the system image picker started by openGallery; onActivityResult matches it
     * and queues an upload for the returned Uri.
     */
    private static final int REQUEST_LOAD_PHOTO = 105;

    /**
     * onActivityResult matches this code; an OK result posts RefreshProfile and redraws the
     * photos.
     */
    private static final int REQUEST_EDIT_PHOTO = 106;

    /**
     * Results for this request carry either RESULT_OK or one of the UPLOAD_ codes below, and each
     * code has its own branch in onActivityResult.
     */
    private static final int REQUEST_UPLOAD_PHOTO = 107;

    /**
     * Result code for a failed upload; onActivityResult posts a text message through App asking
     * the user to try again.
     */
    private static final int UPLOAD_INVALID = 7;

    /**
     * Result code for which onActivityResult queues ModerationSafetyNoticeTask to run on the next
     * resume.
     */
    private static final int UPLOAD_RACY_PHOTO = 8;

    /**
     * Result code that queues ProfileRealPhotoNoticeTask for the next resume.
     */
    private static final int UPLOAD_REAL_PHOTO = 9;

    /**
     * Result code that flags the user ready and shows the under-review dialog for targetIndex.
     */
    private static final int UPLOAD_MALE_FACE = 10;

    // Dimensions
    public int cellSize;

    /**
     * Set in onCreate to 10dp converted to pixels.
     */
    public float cornerRadius;

    /**
     * Height of the photo pager outside edit mode, computed in onCreate; the arithmetic there
     * makes it equal to the screen width.
     */
    public int pagerHeight;

    // Views
    public View topView;

    public LockableScrollView scrollView;

    public ViewPager photoPager;

    public PageIndicatorView pageIndicator;

    public TextView nameView;

    /**
     * Clicks on this view go to ProfileEditClickListener.
     */
    public View fabEdit;

    /**
     * Made visible when toggleEditMode enters edit mode.
     */
    public TextView rearrangeView;

    /**
     * Starts non-focusable with a clear background, so it reads as plain text; EditTouchListener
     * receives its touches.
     */
    public EditText introEdit;

    /**
     * Built in code in onCreate and inserted into topView; holds the six cells, each tagged with
     * its index 0-5 so refreshCells can find it.
     */
    public RelativeLayout cellContainer;

    /**
     * Number of pieces in the stored intro after splitting on line-break characters; stays 0 when
     * the user has no intro.
     */
    public int introLineCount;

    // Adapters
    public PhotoPagerAdapter photoAdapter;

    // Dialogs
    public AlertDialog alertDialog;

    public ProgressDialog progressDialog;

    public Dialog optionsDialog;

    public Dialog galleryDialog;

    // Controls
    public CallbackManager callbackManager;

    /**
     * Created in the constructor, so onResume and onPause register and unregister the same
     * instance with KeyboardUtils.
     */
    public KeyboardUtils.KeyboardListener lifecycleListener;

    /**
     * View ids for the six cells; the RIGHT_OF and BELOW layout rules find a neighbouring cell
     * through these, so they must stay distinct within the container.
     */
    public final int[] cellIds = {10, 11, 12, 13, 14, 15};

    // Cell bounds
    public RectF[] cellRects = new RectF[6];

    /**
     * -1 means no cell is being dragged; getSelectedIndex reads this field.
     */
    public int dragIndex = -1;

    public RectF dragRect = null;

    /**
     * -1 means no drop target is chosen.
     */
    public int dropIndex = -1;

    public View dragView = null;

    public RectF dragStartRect = null;

    /**
     * Cell index the current picker or upload is for; showChooseGalleryDialog and openGallery set
     * it, and onActivityResult reads it when results return.
     */
    public int targetIndex;

    // Other
    public boolean editing;

    /**
     * Read from the editOnly intent extra. When true, back saves and finishes instead of leaving
     * edit mode, and onCreate posts EditProfileLongPressTask 500 ms after creation.
     */
    public boolean editOnly;

    /**
     * Touch-down coordinates, written and read through setDownX, setDownY and their getters.
     */
    public float downX;

    public float downY;

    /**
     * Work queued by onActivityResult and run once in onResume, after the activity is in the
     * foreground again.
     */
    public Runnable pendingAction;

    public ProfileEditActivity() {
        super();
        // Built at construction so the listener exists before any lifecycle callback uses it.
        lifecycleListener = new CursorVisibilityListener(this);
    }

    /**
     * Static accessors such as this one let code outside the class, which holds only an activity
     * reference, read and set the activity's fields and call its methods.
     */
    public static int getIntroLineCount(ProfileEditActivity activity) {
        return activity.introLineCount;
    }

    public static EditText getIntroEdit(ProfileEditActivity activity) {
        return activity.introEdit;
    }

    /**
     * Setters such as this one return the value they store, so a caller can assign and use it in
     * one expression.
     */
    public static AlertDialog setAlertDialog(ProfileEditActivity activity, AlertDialog alertDialog) {
        activity.alertDialog = alertDialog;
        return alertDialog;
    }

    public static ProgressDialog setProgressDialog(ProfileEditActivity activity, ProgressDialog progressDialog) {
        activity.progressDialog = progressDialog;
        return progressDialog;
    }

    public static Dialog getOptionsDialog(ProfileEditActivity activity) {
        return activity.optionsDialog;
    }

    public static Dialog setOptionsDialog(ProfileEditActivity activity, Dialog optionsDialog) {
        activity.optionsDialog = optionsDialog;
        return optionsDialog;
    }

    public static LockableScrollView getScrollView(ProfileEditActivity activity) {
        return activity.scrollView;
    }

    public static boolean isEditing(ProfileEditActivity activity) {
        return activity.editing;
    }

    public static boolean setEditing(ProfileEditActivity activity, boolean editing) {
        activity.editing = editing;
        return editing;
    }

    public static RelativeLayout getCellContainer(ProfileEditActivity activity) {
        return activity.cellContainer;
    }

    public static PageIndicatorView getPageIndicator(ProfileEditActivity activity) {
        return activity.pageIndicator;
    }

    public static ViewPager getPhotoPager(ProfileEditActivity activity) {
        return activity.photoPager;
    }

    public static PhotoPagerAdapter getPhotoAdapter(ProfileEditActivity activity) {
        return activity.photoAdapter;
    }

    public static View getFabEdit(ProfileEditActivity activity) {
        return activity.fabEdit;
    }

    public static TextView getRearrangeView(ProfileEditActivity activity) {
        return activity.rearrangeView;
    }

    public static int getPagerHeight(ProfileEditActivity activity) {
        return activity.pagerHeight;
    }

    public static Dialog getGalleryDialog(ProfileEditActivity activity) {
        return activity.galleryDialog;
    }

    public static Dialog setGalleryDialog(ProfileEditActivity activity, Dialog galleryDialog) {
        activity.galleryDialog = galleryDialog;
        return galleryDialog;
    }

    public static CallbackManager getCallbackManager(ProfileEditActivity activity) {
        return activity.callbackManager;
    }

    public static int getCellSize(ProfileEditActivity activity) {
        return activity.cellSize;
    }

    public static float getCornerRadius(ProfileEditActivity activity) {
        return activity.cornerRadius;
    }

    public static int[] getCellIds(ProfileEditActivity activity) {
        return activity.cellIds;
    }

    public static RectF[] getCellRects(ProfileEditActivity activity) {
        return activity.cellRects;
    }

    public static int getSelectedIndex(ProfileEditActivity activity) {
        // Returns dragIndex under this name.
        return activity.dragIndex;
    }

    public static int setDragIndex(ProfileEditActivity activity, int dragIndex) {
        activity.dragIndex = dragIndex;
        return dragIndex;
    }

    public static RectF getDragRect(ProfileEditActivity activity) {
        return activity.dragRect;
    }

    public static RectF setDragRect(ProfileEditActivity activity, RectF dragRect) {
        activity.dragRect = dragRect;
        return dragRect;
    }

    public static int getDropIndex(ProfileEditActivity activity) {
        return activity.dropIndex;
    }

    public static int setDropIndex(ProfileEditActivity activity, int dropIndex) {
        activity.dropIndex = dropIndex;
        return dropIndex;
    }

    public static View getDragView(ProfileEditActivity activity) {
        return activity.dragView;
    }

    public static View setDragView(ProfileEditActivity activity, View dragView) {
        activity.dragView = dragView;
        return dragView;
    }

    public static RectF getDragStartRect(ProfileEditActivity activity) {
        return activity.dragStartRect;
    }

    public static RectF setDragStartRect(ProfileEditActivity activity, RectF dragStartRect) {
        activity.dragStartRect = dragStartRect;
        return dragStartRect;
    }

    public static float getDownX(ProfileEditActivity activity) {
        return activity.downX;
    }

    public static float setDownX(ProfileEditActivity activity, float downX) {
        activity.downX = downX;
        return downX;
    }

    public static float getDownY(ProfileEditActivity activity) {
        return activity.downY;
    }

    public static float setDownY(ProfileEditActivity activity, float downY) {
        activity.downY = downY;
        return downY;
    }

    public static int getTargetIndex(ProfileEditActivity activity) {
        return activity.targetIndex;
    }

    /**
     * Forwarders such as this one give outside callers the instance methods; openGalleryPicker
     * maps to openGallery.
     */
    public static void toggleEditMode(ProfileEditActivity activity) {
        activity.toggleEditMode();
    }

    public static void refreshCells(ProfileEditActivity activity) {
        activity.refreshCells();
    }

    public static void showProgressDialog(ProfileEditActivity activity) {
        activity.showProgressDialog();
    }

    public static boolean hideKeyboard(ProfileEditActivity activity) {
        return activity.hideKeyboard();
    }

    public static void showPhotoOptions(ProfileEditActivity activity, int index) {
        activity.showPhotoOptions(index);
    }

    public static void showChooseGalleryDialog(ProfileEditActivity activity, int index) {
        activity.showChooseGalleryDialog(index);
    }

    public static void openGalleryPicker(ProfileEditActivity activity, int index) {
        activity.openGallery(index);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void finish() {
        // Unregistering before super.finish stops Logout and other events from reaching a closing
        // activity; the isRegistered check keeps this and onDestroy from unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.finish();
        // The transition is set after finish so that it applies to this exit.
        overridePendingTransition(R.anim.scale_up, R.anim.exit_to_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches only refresh or record work. Anything that opens new UI is stored in
        // pendingAction, because onResume runs after this method and executes it.
        if (requestCode == REQUEST_EDIT_PHOTO && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new Event.RefreshProfile());
            refreshPhotos();
        } else if (requestCode == REQUEST_UPLOAD_PHOTO) {
            if (resultCode == RESULT_OK) {
                EventBus.getDefault().post(new Event.RefreshProfile());
                refreshPhotos();
                // Only a successful upload into cell 1, for an available user, flags the user
                // ready and shows the under-review message for that index.
                if (targetIndex == 1) {
                    User2 user = User2.instance;
                    if (user != null && user.isAvailable()) {
                        user.ready = true;
                        showUnderReviewDialog(targetIndex);
                    }
                }
            } else if (resultCode == UPLOAD_MALE_FACE) {
                User2 user = User2.instance;
                if (user != null) {
                    user.ready = true;
                }
                // Unlike the RESULT_OK path, this path shows the dialog for any targetIndex, even
                // when no user instance exists.
                showUnderReviewDialog(targetIndex);
            } else if (resultCode == UPLOAD_INVALID) {
                App.postTextMessage(getString(R.string.upload_failed) + " " + getString(R.string.please_try_again));
            } else if (resultCode == UPLOAD_RACY_PHOTO) {
                pendingAction = new ModerationSafetyNoticeTask(this);
            } else if (resultCode == UPLOAD_REAL_PHOTO) {
                pendingAction = new ProfileRealPhotoNoticeTask(this);
            }
        } else if (requestCode == REQUEST_LOAD_PHOTO) {
            // Only the picked content Uri is kept, and PhotoUploadRunnable starts from it on the
            // next resume. An exception while reading the intent is printed and the pick is
            // dropped.
            if (resultCode == RESULT_OK && data != null) {
                try {
                    Uri uri = data.getData();
                    if (uri != null) pendingAction = new PhotoUploadRunnable(this, uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Every result is also forwarded, so the Facebook login flow gets its own result whenever
        // onCreate created a callback manager.
        if (callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        User2 user = User2.instance;
        // Returns early, so a back press while the activity is finishing does nothing.
        if (isFinishing()) return;
        if (user != null && Backend.isLoggedIn()) {
            // Outside edit mode, or in edit-only mode, back means leave. Inside normal edit mode
            // it only leaves edit mode.
            if (editOnly || !editing) {
                String intro = introEdit.getText().toString();
                // A save is needed only when the field differs from the stored intro. A stored
                // null with an empty field finishes at once, a stored null with "hi" saves, and a
                // stored "hi" with "hi" finishes.
                if (intro.length() != 0 || user.intro != null) {
                    if (user.intro == null || !intro.equals(user.intro)) {
                        showProgressDialog();
                        Map<String, Object> params = new HashMap<>();
                        params.put("intro", intro);
                        // The activity does not finish here; ProfileUpdateCallback is given the
                        // new text and handles what follows the update.
                        Backend.instance.updateUser(params, new ProfileUpdateCallback(this, intro));
                        return;
                    }
                }
                finish();
            } else {
                toggleEditMode();
            }
        } else finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        DateUtils.applyWhiteStatusBar(this);

        // Setup app bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (title != null) {
            title.setText(R.string.title_profile);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar and its stacked area share one colour, and the back arrow is tinted
            // with the title colour.
            int color = ContextCompat.getColor(this, R.color.action_bar);
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
            actionBar.setStackedBackgroundDrawable(new ColorDrawable(color));
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            Drawable back = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            if (back != null) {
                back.setColorFilter(ContextCompat.getColor(this, R.color.action_bar_title), PorterDuff.Mode.SRC_ATOP);
                actionBar.setHomeAsUpIndicator(back);
            }
        }

        // A callback manager is created only when a Facebook token exists but lacks the
        // user_photos permission; otherwise it stays null, which onActivityResult checks.
        if (callbackManager == null) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token != null && !token.getPermissions().contains("user_photos"))
            {
                callbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookPermissionCallback(this));
            }
        }

        User2 user = User2.instance;
        // Without a session or a user, the activity closes before any view field is set, so the
        // code below can rely on both.
        if (!Backend.isLoggedIn() || user == null) {
            finish();
            return;
        }

        cornerRadius = DateUtils.dpToPx(10, this);
        topView = findViewById(R.id.topView);

        // Setup view pager
        photoPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter is built on the user's photo list, and refreshPhotos calls
        // notifyDataSetChanged on it when that list changes.
        photoAdapter = new PhotoPagerAdapter(this, user.content.photos);
        photoPager.setAdapter(photoAdapter);
        scrollView = (LockableScrollView) findViewById(R.id.scrollView);

        // Setup page indicator
        pageIndicator = (PageIndicatorView) findViewById(R.id.page_control);
        pageIndicator.setAnimationType(AnimationType.SLIDE);
        pageIndicator.setRadius(3);
        pageIndicator.setSelectedColor(ContextCompat.getColor(this, R.color.accent));
        pageIndicator.setUnselectedColor(ContextCompat.getColor(this, R.color.light_gray));
        // A dynamic count lets the indicator follow changes in the adapter's page count.
        pageIndicator.setDynamicCount(true);

        nameView = (TextView) findViewById(R.id.textViewName);
        introEdit = (EditText) findViewById(R.id.editTextIntro);
        fabEdit = findViewById(R.id.fabEdit);
        rearrangeView = (TextView) findViewById(R.id.textViewRearrange);

        ProfileEditClickListener clickListener = new ProfileEditClickListener(this);
        fabEdit.setOnClickListener(clickListener);

        introEdit.setBackgroundColor(0);
        introEdit.setFocusable(false);
        introEdit.setFocusableInTouchMode(false);

        if (user.intro != null) {
            // For example, "a\nb\nc" gives 3, and because split drops trailing empty pieces, "a\n"
            // gives 1.
            introLineCount = user.intro.split("[\n|\r]").length;
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width available for intro text is the screen width minus 30dp of side space, the same
        // figure the initial height measurement uses below.
        float introWidth = size.x - DateUtils.dpToPx(30, this);

        int height = DateUtils.dpToPx(40, this);
        ViewGroup.LayoutParams layoutParams = introEdit.getLayoutParams();
        // ProfileTextWatcher receives that width, the edit's layout params and a 40dp base height,
        // so it can resize the field as the text changes.
        introEdit.addTextChangedListener(new ProfileTextWatcher(this, introWidth, layoutParams, height));
        // Caps the intro at 500 characters.
        introEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(500)});
        introEdit.setOnTouchListener(new EditTouchListener(this));

        // Get pager height
        Display display2 = getWindowManager().getDefaultDisplay();
        Point size2 = new Point();
        display2.getSize(size2);
        int width = size2.x;
        int height2 = size2.y;
        int actionBarHeight = DateUtils.dpToPx(56, this);
        TypedValue tv = new TypedValue();
        // When the theme's actionBarSize resolves, it overrides the 56dp fallback.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        // Together these two lines make pagerHeight equal to the screen width. For a 1080x1920
        // screen with a 168px bar, 1920-1080-168 = 672, then 1920-168-672 = 1080, so the pager is
        // square.
        int statusBarHeight = height2 - width - actionBarHeight;
        pagerHeight = height2 - actionBarHeight - statusBarHeight;

        // Set pager height
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoPager.getLayoutParams();
        params.height = pagerHeight;
        photoPager.setLayoutParams(params);

        if (user.intro != null) {
            int introMaxWidth = (int) (width - DateUtils.dpToPx(30, this));
            // The initial height is the stored intro's measured height at size 15 within that
            // width, plus the same 40dp base that the text watcher uses.
            int introHeight = DateUtils.measureHeight(this, user.intro, 15, introMaxWidth);
            RelativeLayout.LayoutParams introParams = (RelativeLayout.LayoutParams) introEdit.getLayoutParams();
            introParams.height = introHeight + DateUtils.dpToPx(40, this);
            introEdit.setLayoutParams(introParams);
            introEdit.setText(user.intro);
        }

        nameView.setText(user.getDisplayName());

        // Create photo cell container
        int containerWidth = getResources().getDisplayMetrics().widthPixels;
        int margin = (int) getResources().getDimension(R.dimen.profile_spacing);
        // border, twice the margin, is the gap between cells, because two neighbouring cells each
        // add a margin on their shared side.
        int border = margin * 2;

        cellContainer = new RelativeLayout(this);
        RelativeLayout.LayoutParams cellContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cellContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cellContainerParams.addRule(RelativeLayout.BELOW, R.id.viewPager);
        cellContainerParams.topMargin = border;
        cellContainerParams.leftMargin = border;
        cellContainerParams.rightMargin = border;

        LayoutInflater inflater = getLayoutInflater();

        // Three cells per row share the width left after two outer borders and four inner margins.
        // For example, width 1080 and margin 10 give (1080 - 40 - 40) / 3 = 333.
        int size3 = (int) ((containerWidth - border * 2 - margin * 4) / 3.0f);
        cellSize = size3;
        float x = 0.0f;
        float y = 0.0f;

        // Cells 0-2 form the top row and cells 3-5 the second. cellRects records each cell's box
        // in container coordinates: with size 333 and border 20, x steps by 353, so cell 1 starts
        // at 353, cell 2 at 706, and cell 3 at (0, 353).
        for (int i = 0; i < 6; ++i) {
            if (i == 3) {
                x = 0.0f;
                y += (float) (size3 + border);
            } else if (i != 0) {
                x += (float) (size3 + border);
            }

            cellRects[i] = new RectF(x, y, x + (float) size3, y + (float) size3);
            String tag = TAG;
            Logger.d(tag, "cellRect[" + i + "]=" + cellRects[i].toString());

            final RelativeLayout cellView = (RelativeLayout) inflater.inflate(R.layout.cell_profile_edit, null);

            final int index = i;
            // refreshCells finds a slot through this tag with findViewWithTag, and the
            // neighbouring cells' layout rules point at this id.
            cellView.setTag(index);
            cellView.setId(cellIds[index]);

            RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(size3, size3);
            // The left column hugs the parent, the middle column gets margins on both sides and
            // the right column only on its left, so adjacent cells sit one border apart.
            if (index == 0 || index == 3) {
                cellParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                cellParams.rightMargin = margin;
            } else if (index == 1 || index == 4) {
                cellParams.addRule(RelativeLayout.RIGHT_OF, cellIds[index - 1]);
                cellParams.leftMargin = margin;
                cellParams.rightMargin = margin;
            } else if (index == 2 || index == 5) {
                cellParams.addRule(RelativeLayout.RIGHT_OF, cellIds[index - 1]);
                cellParams.leftMargin = margin;
            }

            // Each second-row cell sits below the cell three slots earlier, with a border above
            // it.
            if (index > 2) {
                cellParams.topMargin = border;
                cellParams.bottomMargin = border;
                cellParams.addRule(RelativeLayout.BELOW, cellIds[index - 3]);
            }

            // rounded cell background
            RoundedImageView imageView = (RoundedImageView) cellView.findViewById(R.id.imageView);
            // mutateBackground makes RoundedImageView round the background colour as well as the
            // image.
            imageView.mutateBackground(true);
            imageView.setBackgroundResource(R.color.profile_back_edit);

            // The container is clickable and focusable, so it receives the touch events handled
            // below.
            cellContainer.setClickable(true);
            cellContainer.setFocusable(true);
            cellContainer.setFocusableInTouchMode(true);
            cellContainer.addView(cellView, cellParams);

            // for rearranging photos
            final Handler handler = new Handler(Looper.getMainLooper());
            // The handler runs on the main looper, so ProfileLongPressTask, which the touch
            // listener is given together with the handler, runs on the UI thread. The listener is
            // set on the container, not on each cell.
            final Runnable longPressRunnable = new ProfileLongPressTask(this);
            cellContainer.setOnTouchListener(new ProfileTouchListener(this, handler, longPressRunnable));
        }
        // The grid stays hidden and fully transparent until toggleEditMode fades it in.
        cellContainer.setVisibility(View.INVISIBLE);
        cellContainer.setAlpha(0.0f);
        ViewGroup outerContainer = (ViewGroup) topView;
        int count = outerContainer.getChildCount();
        // Inserted just before topView's last child, so that child is still drawn above the grid.
        outerContainer.addView(cellContainer, count - 1, cellContainerParams);

        // refreshPhotos uses pageIndicator, photoAdapter and cellContainer, so it can run only
        // after all three are built.
        refreshPhotos();
        overridePendingTransition(R.anim.enter_from_right, R.anim.scale_down);
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        editOnly = getIntent().getBooleanExtra("editOnly", false);
        if (editOnly) {
            Handler handler2 = new Handler();
            // In edit-only mode, a handler created on the main thread posts this task 500 ms
            // later.
            handler2.postDelayed(new EditProfileLongPressTask(this), 500L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy()");
        // finish may already have unregistered the activity, so registration is checked first.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        dismissDialogs();
    }

    /**
     * EventBus calls this on the main thread for a logout event. Dialogs are dismissed before
     * finishing so none outlives the window.
     */
    public void onEventMainThread(Event.Logout e) {
        dismissDialogs();
        finish();
    }

    // Every open dialog is dismissed and cleared, so none is left attached to a closing window.
    private void dismissDialogs() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (galleryDialog != null) {
            galleryDialog.dismiss();
            galleryDialog = null;
        }
        if (optionsDialog != null) {
            optionsDialog.dismiss();
            optionsDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items; the home button is still handled by
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like back, including the intro save.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause()");
        // Pairs with the register call in onResume.
        KeyboardUtils.unregister(lifecycleListener);
        hideKeyboard();
        // introEdit is null when onCreate returned early for a logged-out user.
        if (introEdit != null) introEdit.setCursorVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume()");
        // The field is cleared before running, so the action runs once. A new pendingAction set
        // during the run waits for the next resume.
        if (pendingAction != null) {
            Runnable runnable = pendingAction;
            pendingAction = null;
            runnable.run();
        }
        KeyboardUtils.register(this, lifecycleListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(TAG, "onStart()");
    }

    public static void showMessageDialog(ProfileEditActivity profileEditActivity, String message) {
        // The dialog is kept in alertDialog so dismissDialogs can close it, and none is shown
        // while the activity is finishing.
        if (!profileEditActivity.isFinishing()) {
            profileEditActivity.alertDialog = new ThemedAlertBuilder(profileEditActivity).setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, null).setOnDismissListener(new ProfileDialogDismissListener(profileEditActivity)).show();
        }
    }

    public static void dismissProgressDialog(ProfileEditActivity profileEditActivity) {
        ProgressDialog dialog = profileEditActivity.progressDialog;
        // Does nothing when no progress dialog exists.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // Hide keyboard
    public final boolean hideKeyboard() {
        View focusedView = getCurrentFocus();
        boolean isHidden = false;
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Returns the input method manager's result, or false when no view has focus.
            boolean isHidden2 = imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            isHidden = isHidden2;
        }
        return isHidden;
    }

    public final void showProgressDialog() {
        // Only one progress dialog exists at a time: while the field is non-null, further calls do
        // nothing.
        if (progressDialog == null) {
            try {
                progressDialog = new ProgressDialog(this);
                // show() comes first; after it the window background is made transparent and the
                // custom layout replaces the default content.
                progressDialog.show();
                progressDialog.setCancelable(false);
                Window window = progressDialog.getWindow();
                if (window != null) window.setBackgroundDrawable(new ColorDrawable(0x00000000));
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.setOnDismissListener(new ProfileProgressDismissListener(this));

                ProgressBar spinner = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
                if (spinner != null) {
                    spinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }

                TextView textView = (TextView) progressDialog.findViewById(R.id.textView);
                if (textView != null) {
                    textView.setText(R.string.saving);
                    textView.setVisibility(View.VISIBLE);
                }
            } catch (WindowManager.BadTokenException e) {
                Logger.e(TAG, "exception " + e);
            }
        }
    }

    public void refreshPhotos() {
        User2 user = User2.instance;
        // With fewer than two photos the indicator is hidden; otherwise it is bound to the pager.
        if (user.content.getPhotoCount() < 2) {
            pageIndicator.setVisibility(View.INVISIBLE);
        } else {
            pageIndicator.setViewPager(photoPager);
        }
        // Both the pager and the grid redraw from User2.instance.
        photoAdapter.notifyDataSetChanged();
        refreshCells();
    }

    public final void refreshCells() {
        User2 user = User2.instance;
        int photoCount = user.content.getPhotoCount();
        // Each of the six slots shows the photo at the same index, or an empty add slot when the
        // index is at or past photoCount. With 2 photos, slots 0-1 load images and slots 2-5 show
        // the placeholder.
        for (int i = 0; i < 6; ++i) {
            View cellView = cellContainer.findViewWithTag(i);
            ImageView imageView = (ImageView) cellView.findViewById(R.id.imageView);
            View deleteButton = cellView.findViewById(R.id.imageDelete);
            View privateIcon = cellView.findViewById(R.id.imagePrivate);
            View placeHolder = cellView.findViewById(R.id.placeHolder);
            View profileBack = cellView.findViewById(R.id.textViewProfile);
            if (i < photoCount) {
                PhotoSet.Photo photo = user.content.getPhoto(i);
                placeHolder.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                // The delete button carries the photo URL as its tag, and empty slots set it to
                // null.
                deleteButton.setTag(photo.url);
                // An acl of 0 hides the private icon, and any other value shows it.
                privateIcon.setVisibility(photo.acl == 0 ? View.INVISIBLE : View.VISIBLE);
                DrawableTypeRequest request = Glide.with(this).load(photo.url);
                // With the SOURCE disk cache strategy, Glide caches the original downloaded data.
                request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
                request.into(imageView);
            } else {
                placeHolder.setBackgroundResource(R.drawable.img_bg_add_picture);
                placeHolder.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
                deleteButton.setTag(null);
                privateIcon.setVisibility(View.INVISIBLE);
                imageView.setImageDrawable(null);
            }

            // Slot 0 always shows the profile label and never the delete button, even when it
            // holds a photo.
            if (i == 0) {
                profileBack.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
            } else {
                profileBack.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final void toggleEditMode() {
        // The editing flag is only read here; this method does not change it.
        if (editing) {
            // restore photos
            hideKeyboard();
            // Leaving edit mode returns the pager to its first page and fades the grid out over
            // 250ms; ProfileEditAnimListener receives the animation's events.
            photoAdapter.notifyDataSetChanged();
            photoPager.setCurrentItem(0);
            pageIndicator.setSelection(0);
            cellContainer.animate().withLayer().alpha(0.0f).setDuration(250L).setInterpolator(new DecelerateInterpolator()).setListener(new ProfileEditAnimListener(this));
        } else {
            // resize photo pager
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoPager.getLayoutParams();
            // Entering edit mode sets the pager to the grid's current height before the grid fades
            // in over 250ms.
            params.height = cellContainer.getHeight();
            photoPager.setLayoutParams(params);

            // fade in
            rearrangeView.setVisibility(View.VISIBLE);
            cellContainer.animate().withLayer().alpha(1.0f).setDuration(250L).setInterpolator(new AccelerateInterpolator()).setListener(new ProfileEditAnimatorListener(this));
        }
    }

    public final void showChooseGalleryDialog(int index) {
        // A second call while the dialog is open, or while the activity is finishing, does
        // nothing; targetIndex is set only when the dialog opens.
        if (!isFinishing() && galleryDialog == null) {
            targetIndex = index;
            View dialogView = getLayoutInflater().inflate(R.layout.layout_choose_gallery, null);
            galleryDialog = new Dialog(this);
            galleryDialog.setOnDismissListener(new ProfileEditDismissListener(this));
            // Remove the dialog's title
            galleryDialog.requestWindowFeature(1);
            // Set the dialog's layout
            galleryDialog.setContentView(dialogView);

            // Buttons
            Button facebookButton = (Button) dialogView.findViewById(R.id.btnFacebook);
            facebookButton.setText("Facebook");
            // The Facebook and gallery buttons receive the slot index through their listeners, and
            // cancel receives only the activity.
            facebookButton.setOnClickListener(new FacebookAlbumClickListener(this, index));

            Button galleryButton = (Button) dialogView.findViewById(R.id.btnGallery);
            galleryButton.setOnClickListener(new ProfileEditChoiceListener(this, index));

            Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
            cancelButton.setOnClickListener(new ProfileEditCancelListener(this));

            if (galleryDialog.getWindow() != null) {
                // A transparent window background lets the layout's own shape show.
                galleryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            }

            galleryDialog.show();
        }
    }

    public final void openGallery(int index) {
        if (!isFinishing()) {
            targetIndex = index;
            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, REQUEST_LOAD_PHOTO);
        }
    }

    public final void showUnderReviewDialog(int index) {
        if (!isFinishing()) {
            // PhotoUploadActivity supplies a message that depends on the index.
            String message = PhotoUploadActivity.getUploadMessage(index);
            alertDialog = new ThemedAlertBuilder(this).setTitle("Under Review").setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, null).setOnDismissListener(new ProfileDialogCloseListener(this)).show();
        }
    }

    public final void showPhotoOptions(final int i) {
        final User2 user = User2.instance;
        if (user == null) return;

        final int photoCount = user.content.getPhotoCount();
        // Checks run in this order. A ready user always gets the under-review dialog, for index 1
        // when cell 0 was tapped and 0 otherwise. Next, cell 0 with photos asks to replace the
        // face photo. Next, any empty slot opens a picker. Last, a filled slot other than 0 gets
        // the options dialog.
        if (user.ready) {
            showUnderReviewDialog(i != 0 ? 0 : 1);
            return;
        } else if (i == 0 && photoCount > 0) {
            if (!isFinishing()) {
                alertDialog = new ThemedAlertBuilder(this).setMessage(R.string.replace_face_photo).setCancelable(false).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new GenderDialogClickListener(this)).setOnDismissListener(new ProfileDialogDismissListener2(this)).setCancelable(true).show();
            }
            return;
        } else if (i >= photoCount) {
            if (User2.isMbAccount()) {
                openGallery(0);
            } else {
                showChooseGalleryDialog(0);
            }
        } else if (i != 0) {
            final PhotoSet.Photo photo = user.content.getPhoto(i);
            // Only one options dialog opens at a time, and only for an existing photo.
            if (!isFinishing() && optionsDialog == null && photo != null) {
                View dialogView = getLayoutInflater().inflate(R.layout.layout_photo_option, null);
                optionsDialog = new Dialog(this);
                optionsDialog.setOnDismissListener(new ProfileEditDialogDismissListener(this));
                // Remove the dialog's title
                optionsDialog.requestWindowFeature(1);
                // Set the dialog's layout
                optionsDialog.setContentView(dialogView);
                // Photo thumbnail
                ImageView imageView = (ImageView) dialogView.findViewById(R.id.imageView);
                BitmapTypeRequest request = Glide.with(this).load(photo.url).asBitmap();
                request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
                // The thumbnail is cropped to a circle.
                request.transform(new app.image.transform.CropCircleTransformation(this));
                request.into(imageView);
                final TextView textView = (TextView) dialogView.findViewById(R.id.textView);

                // acl 0 counts as public. The ACL button offers the opposite state and passes the
                // new value: 1 when the photo is public and 0 when it is private.
                final boolean isPublic = photo.acl == 0;
                String url = photo.url;
                // The object key is the part of the URL after the last slash, so .../photos/p1.jpg
                // gives p1.jpg; a URL without a slash is used whole, because lastIndexOf returns
                // -1.
                final String objectKey = url.substring(url.lastIndexOf('/') + 1);
                // Buttons
                final Button aclButton = (Button) dialogView.findViewById(R.id.btnAcl);
                final Button deleteButton = (Button) dialogView.findViewById(R.id.btnDelete);
                final Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
                aclButton.setText(isPublic ? R.string.make_private : R.string.make_public);
                // Both action listeners receive all three buttons and the text view, so they can
                // reach every control in the dialog.
                aclButton.setOnClickListener(new ProfileSaveClickListener(this, aclButton, deleteButton, cancelButton, textView, isPublic ? 1 : 0, objectKey));
                deleteButton.setText(R.string.delete);
                deleteButton.setOnClickListener(new ProfileEditClickListener2(this, aclButton, deleteButton, cancelButton, textView, objectKey));
                cancelButton.setOnClickListener(new ProfileDialogClickListener(this));

                if (optionsDialog.getWindow() != null) {
                    optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
                }

                optionsDialog.show();
            }
        }
    }

}
