/*
 * Screen for a signed-in user whose profile photo is missing or pending: it shows the user's first
 * content photo cropped to a circle and offers close and upload buttons, and it finishes at once
 * when no user is signed in. Results from other activities are not acted on inside
 * onActivityResult; most become a Runnable in pendingAction, which onResume runs and clears. The
 * two dialogs live in public fields, and the static accessors let helper listeners read and
 * replace them. EventBus registration starts in onCreate and ends in finish or onDestroy, and a
 * Logout event closes both dialogs and the screen.
 */
package com.solmetec.dice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.AccessToken;

import app.ui.ThemedAlertBuilder;
import app.ui.MissingPhotoModeratedTask;
import app.ui.RefreshProfileRunnable;
import app.ui.DismissClickListener;
import app.ui.MissingPhotoDismissListener;
import app.ui.MissingPhotoCloseClickListener;
import app.ui.PhotoPickerClickListener;
import app.ui.GalleryButtonListener;
import app.ui.StartPhotoUploadTask;
import app.ui.PhotoLoadCallback;
import app.ui.MissingPhotoDismissListener2;
import app.ui.MissingPhotoAlertTask;
import app.ui.MissingPhotoDismissHandler;
import app.ui.MissingPhotoFinishClickListener;
import app.ui.PickPhotoClickListener;
import app.ui.MissingPhotoRefreshTask;
import app.backend.Backend;
import app.backend.User2;
import app.image.transform.CropCircleTransformation;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;

import de.greenrobot.event.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MissingProfilePhotoActivity extends AppCompatActivity {

    /**
     * Request codes matched in onActivityResult; a third code, 107, is compared inline there with
     * its own set of result codes.
     */
    private static final int REQUEST_GALLERY = 105;
    private static final int REQUEST_CAMERA = 106;

    /**
     * Non-null only when onCreate found an access token lacking the user_photos permission;
     * onActivityResult forwards every result to it.
     */
    public CallbackManager callbackManager;
    /**
     * Holds at most one action, so a second result arriving before onResume replaces the first.
     */
    public Runnable pendingAction;
    public AlertDialog dialog;
    public Dialog chooserDialog;

    /**
     * Returns the dialog it stores so a caller can assign and use it in one expression.
     */
    public static Dialog setChooserDialog(MissingProfilePhotoActivity activity, Dialog chooserDialog) {
        activity.chooserDialog = chooserDialog;
        return chooserDialog;
    }

    public static void displayUnderReviewDialog(MissingProfilePhotoActivity activity) {
        activity.showUnderReviewDialog();
    }

    public static Dialog getChooserDialog(MissingProfilePhotoActivity activity) {
        return activity.chooserDialog;
    }

    public static CallbackManager getCallbackManager(MissingProfilePhotoActivity activity) {
        return activity.callbackManager;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void finish() {
        // The isRegistered check lets both this method and onDestroy unregister without
        // unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.finish();
    }

    public final void showUnderReviewDialog() {
        // Skips the dialog when the activity is already closing, so no dialog is shown over a
        // window that is going away.
        if (!isFinishing()) {
            final String message = PhotoUploadActivity.getUploadMessage(1);
            dialog = new ThemedAlertBuilder(this)
                    .setTitle("Under Review")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new MissingPhotoFinishClickListener(this))
                    .setOnDismissListener(new MissingPhotoDismissHandler(this))
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result is ignored unless it is RESULT_OK.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            pendingAction = new RefreshProfileRunnable(this);
        } else if (requestCode == 107) {
            if (resultCode == RESULT_OK) {
                pendingAction = new MissingPhotoRefreshTask(this);
            } else if (resultCode == 10) {
                User2 user = User2.instance;
                if (user != null) {
                    user.ready = true;
                }
                showUnderReviewDialog();
            } else if (resultCode == 7) {
                // Result code 7 only posts the failure text, for example the upload_failed string,
                // a space, then please_try_again.
                App.postTextMessage(getString(R.string.upload_failed) + " " + getString(R.string.please_try_again));
            } else if (resultCode == 8) {
                pendingAction = new MissingPhotoModeratedTask(this);
            } else if (resultCode == 9) {
                pendingAction = new MissingPhotoAlertTask(this);
            }
        } else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null) {
            try {
                final Uri uri = data.getData();
                if (uri != null) {
                    pendingAction = new StartPhotoUploadTask(this, uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after the branches above for every request code, including ones already handled, so
        // the login callback still sees its own results.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missing_profile_photo);

        // When not logged in or when User2.instance is null, control falls through to finish()
        // below.
        if (Backend.isLoggedIn()) {
            final User2 user = User2.instance;
            if (user != null) {
                if (callbackManager == null) {
                    final AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    // With no current token at all, no callback manager is created and the login
                    // callback is never registered.
                    if (accessToken != null && !accessToken.getPermissions().contains("user_photos")) {
                        callbackManager = CallbackManager.Factory.create();
                        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new PhotoLoadCallback(this));
                    }
                }

                getIntent();

                final ImageView userPhoto = (ImageView) findViewById(R.id.imageView);
                final String startPhotoUrl = user.getFirstContentId();

                // SOURCE caching keeps the downloaded original, and the circle crop is applied
                // when the bitmap is loaded into the view.
                final BitmapTypeRequest request = Glide.with(this).load(startPhotoUrl).asBitmap();
                request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                request.transform(new CropCircleTransformation(this));
                request.into(userPhoto);

                final View close = findViewById(R.id.btnCancel);
                // A ready user gets different close text; the upload button is made INVISIBLE
                // rather than GONE, so it keeps its layout space.
                if (user.ready) {
                    ((Button) close).setText(R.string.close_button_text);
                }
                close.setOnClickListener(new MissingPhotoCloseClickListener(this));

                final View button = findViewById(R.id.btnUpload);
                if (user.ready) {
                    button.setVisibility(View.INVISIBLE);
                }
                button.setOnClickListener(new PickPhotoClickListener(this));

                // The check avoids a second registration when onCreate runs again on the same
                // instance.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }

                // Returning here is the only path that keeps the activity open.
                return;
            }
        }

        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus delivers this on the main thread, so the dialogs can be dismissed directly;
     * clearing the fields stops later code from touching dismissed dialogs.
     */
    public void onEventMainThread(Event.Logout event) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (chooserDialog != null) {
            chooserDialog.dismiss();
            chooserDialog = null;
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // run the action queued by onActivityResult once the activity is back in front
        if (pendingAction != null) {
            // The field is cleared before run(), so the action runs once and a new action set
            // during run() is kept for the next resume.
            final Runnable runnable = pendingAction;
            pendingAction = null;
            runnable.run();
        }
    }

    public static AlertDialog setDialog(MissingProfilePhotoActivity activity, AlertDialog dialog) {
        activity.dialog = dialog;
        return dialog;
    }

    public static void showChooseGalleryDialog(MissingProfilePhotoActivity activity) {
        // While a chooser is stored in the field, further calls do nothing; the field is cleared
        // here only on logout, and setChooserDialog lets other code reset it.
        if (!activity.isFinishing() && activity.chooserDialog == null) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            final View v = inflater.inflate(R.layout.layout_choose_gallery, null);

            activity.chooserDialog = new Dialog(activity);
            activity.chooserDialog.setOnDismissListener(new MissingPhotoDismissListener(activity));
            // Must come before setContentView, as Android rejects window features requested after
            // content is set.
            activity.chooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.chooserDialog.setContentView(v);

            final Button btnFacebook = (Button) v.findViewById(R.id.btnFacebook);
            btnFacebook.setText("Facebook");
            btnFacebook.setOnClickListener(new PhotoPickerClickListener(activity));

            final Button btnGallery = (Button) v.findViewById(R.id.btnGallery);
            btnGallery.setOnClickListener(new GalleryButtonListener(activity));

            final Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new DismissClickListener(activity));

            // A transparent window background lets the inflated layout draw its own shape without
            // the default dialog frame.
            if (activity.chooserDialog.getWindow() != null) {
                activity.chooserDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }

            activity.chooserDialog.show();
        }
    }

    public static void showMessageDialog(MissingProfilePhotoActivity activity, String message) {
        if (!activity.isFinishing()) {
            // A null positive-button listener still closes the dialog, since AlertDialog dismisses
            // on button clicks by default.
            activity.dialog = new ThemedAlertBuilder(activity)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .setOnDismissListener(new MissingPhotoDismissListener2(activity))
                    .show();
        }
    }

}
