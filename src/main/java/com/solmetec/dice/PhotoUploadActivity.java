/*
 * Lets the user crop a photo before it is uploaded. onCreate reads a post method, an image URL or
 * a content URI from the launching Intent, styles the crop view with a 640-pixel output limit and
 * hands the Save and Cancel buttons to listener classes. onResume loads the image each time the
 * activity comes to the front: from the URL through Glide with disk caching off, or from the URI
 * as a scaled bitmap, or it finishes at once when neither was given. onPause clears the view and
 * recycles its bitmap, so the image is loaded again on every resume. The static accessors and
 * finishWithStatus let outside classes reach the views and end the activity with a result code,
 * and the activity stays on the default EventBus from onCreate until finish or onDestroy so that a
 * logout event closes it.
 */
package com.solmetec.dice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import util.DateUtils;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.isseiaoki.simplecropview.CropImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.internal.Preconditions;

import app.ui.PhotoUploadCancelListener;
import app.ui.PhotoUploadRequestListener;
import app.ui.PhotoUploadSubmitListener;

import de.greenrobot.event.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PhotoUploadActivity extends AppCompatActivity {
    private final static String logTag = "PhotoUploadActivity";

    /**
     * Started in onResume just before a URL load; these public fields are also exposed through the
     * static accessors below.
     */
    public CircularProgressView progressView;
    public CropImageView cropImageView;
    public ProgressDialog progressDialog;

    public String url;
    public Uri uri;
    /**
     * Stays 0 when the launching Intent carries no "post_method" extra.
     */
    public int postMethod = 0;

    /**
     * Returns the same dialog it stores, so a caller can assign and use it in one expression.
     */
    public static ProgressDialog setProgressDialog(PhotoUploadActivity activity, ProgressDialog dialog) {
        activity.progressDialog = dialog;
        return dialog;
    }

    public static CircularProgressView getProgressView(PhotoUploadActivity activity) {
        return activity.progressView;
    }

    public static CropImageView getCropImageView(PhotoUploadActivity activity) {
        return activity.cropImageView;
    }

    public static int getPostMethod(PhotoUploadActivity activity) {
        return activity.postMethod;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Builds the dialog only when none is showing, so repeated calls leave a single dialog on
     * screen.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            try {
                progressDialog = new ProgressDialog(this);
                progressDialog.show();
                progressDialog.setCancelable(false);
                Window window = progressDialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                progressDialog.setContentView(R.layout.progress_dialog);
                // Clears the field however the dialog goes away, so the next showProgressDialog
                // builds a fresh one instead of reusing a dismissed dialog.
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        progressDialog = null;
                    }
                });
                ProgressBar progressBar = progressDialog.findViewById(R.id.progressBar);
                if (progressBar != null) {
                    Drawable drawable = progressBar.getIndeterminateDrawable();
                    int color = ContextCompat.getColor(PhotoUploadActivity.this, R.color.white);
                    // SRC_ATOP tints only the spinner's drawn pixels white and keeps its shape.
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
                TextView textView = progressDialog.findViewById(R.id.textView);
                if (textView != null) {
                    textView.setText(R.string.saving);
                    textView.setVisibility(View.VISIBLE);
                }
            } catch (WindowManager.BadTokenException e) {
                Logger.e(logTag, "exception " + e);
                progressDialog = null;
            }
        }
    }

    public void dismissProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Unregisters before finishing so no more events reach a closing activity, then replaces the
     * default exit animation with a fade-out.
     */
    @Override
    public void finish() {
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.finish();
        overridePendingTransition(R.anim.none, R.anim.fade_out);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Both url and uri may be set, but onResume only uses uri when url is null.
        postMethod = intent.getIntExtra("post_method", 0);
        url = intent.getStringExtra("url");
        String uriString = intent.getStringExtra("uri");
        if(uriString != null) {
            uri = Uri.parse(uriString);
        }
        setContentView(R.layout.activity_photo_upload);

        cropImageView = findViewById(R.id.cropImageView);
        //  noinspection ConstantConditions
        Preconditions.checkNotNull(cropImageView);
        cropImageView.setBackgroundColor(Color.BLACK);
        cropImageView.setOverlayColor(0xAA1C1C1C);
        cropImageView.setFrameColor(0xFF86C166);
        cropImageView.setHandleColor(0xFF86C166);
        cropImageView.setGuideColor(0xFF86C166);
        // Caps the cropped output at 640 by 640 pixels.
        cropImageView.setOutputMaxSize(640, 640);

        Button btnSave = findViewById(R.id.btnSave);
        Preconditions.checkNotNull(btnSave);
        btnSave.setOnClickListener(new PhotoUploadSubmitListener(this));
        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new PhotoUploadCancelListener(this));

        progressView = findViewById(R.id.progress_view);
        Preconditions.checkNotNull(progressView);

        overridePendingTransition(R.anim.fade_in, R.anim.none);
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(logTag, "onDestroy()");
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(logTag, "onPause()");
        // Drops the image while the activity is hidden to free bitmap memory; onResume loads it
        // again.
        cropImageView.setImageDrawable(null);
        Bitmap bitmap = cropImageView.getImageBitmap();
        cropImageView.setImageBitmap(null);
        if(bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(logTag, "onResume()");

        // Order of checks: url first, then uri, and with neither there is nothing to crop, so the
        // activity closes.
        if(url != null) {
            progressView.startAnimation();
            BitmapTypeRequest builder =  Glide.with(this).load(url).asBitmap();
            builder.centerCrop();
            // With no disk cache every resume fetches the image again; the listener is given the
            // activity and receives Glide's load result.
            builder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
            builder.listener(new PhotoUploadRequestListener(this));
            builder.into(cropImageView);
        } else if(uri != null) {
            try {
                // Decodes the URI scaled against 640, the same bound as the crop output; on any
                // failure the trace is printed and the view stays empty.
                Bitmap bitmap = DateUtils.decodeScaledBitmap(this, uri, 640);
                cropImageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(logTag, "onStart()");
    }

    /**
     * Mode 1 gives the face photo message; every other value, including 0, gives the second
     * message.
     */
    public static String getUploadMessage(int mode) {
        String message;
        if(mode == 1) {
            message = "Your face photo will be reviewed within 24 hours. Only real photo with face will be accepted.";
        } else {
            message = "Please upload photo after face photo is accepted. If you uploaded face photo, it may take up to 24 hours to review.";
        }
        return message;
    }

    /**
     * Dismisses the progress dialog before finishing so its window is not left behind, then maps
     * status to a result code: "moderated_adult" gives 8, "moderated_face" 9, "photo_under_review"
     * 10, and any other string, such as "ok", gives 7. status must not be null because equals is
     * called on it.
     */
    public static void finishWithStatus(PhotoUploadActivity activity, String status) {
        activity.dismissProgressDialog();
        int result = status.equals("moderated_adult") ? 8 : status.equals("moderated_face") ? 9 :
                status.equals("photo_under_review") ? 10 : 7;
        activity.setResult(result);
        activity.finish();
    }

    /**
     * EventBus finds this handler by its name and calls it on the main thread.
     */
    public void onEventMainThread(Event.Logout event) {
        finish();
    }
}
