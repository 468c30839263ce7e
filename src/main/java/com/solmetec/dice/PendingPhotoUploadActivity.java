/*
 * Lets the user crop a picked image before submitting it. onCreate reads the image URI and file
 * path from the intent, then sets up the crop view and the Save and Cancel listeners. onResume
 * decodes a scaled bitmap into the view and onPause recycles it, so the bitmap is held only while
 * the activity is in front. setModerationResult maps a moderation string to a result code and
 * finishes the activity.
 */
package com.solmetec.dice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import util.DateUtils;

import com.isseiaoki.simplecropview.CropImageView;

import app.ui.PendingPhotoCancelListener;
import app.ui.PendingPhotoSubmitListener;

import com.google.android.gms.common.internal.Preconditions;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows a picked photo for cropping before it is submitted.
 */
public class PendingPhotoUploadActivity extends AppCompatActivity {

    public CropImageView cropView; // external dependency
    public Uri imageUri; // content provider
    public String imagePath; // image file
    private static final String TAG = "PendingPhotoUploadActivity";

    public static CropImageView getCropView(PendingPhotoUploadActivity who) {
        return who.cropView;
    }

    public static String getImagePath(PendingPhotoUploadActivity who) {
        return who.imagePath;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Uri.parse throws NullPointerException when the "uri" extra is missing.
        imageUri = Uri.parse(intent.getStringExtra("uri"));
        imagePath = intent.getStringExtra("path");
        setContentView(R.layout.activity_pending_photo_upload);

        // cropImageView instance
        cropView = (CropImageView) findViewById(R.id.cropImageView);
        Preconditions.checkNotNull(cropView);
        // crop overlay color
        cropView.setBackgroundColor(0xFF000000);
        cropView.setOverlayColor(0xAA1C1C1C);
        cropView.setFrameColor(0xFF86C166);
        // 9-patch knob color
        cropView.setHandleColor(0xFF86C166);
        // draw 9-patch grid when resize
        cropView.setGuideColor(0xFF86C166);

        // Caps the cropped output at 640 by 640 pixels.
        cropView.setOutputMaxSize(640, 640);

        // register listener
        final Button btnSave = (Button) findViewById(R.id.btnSave);
        Preconditions.checkNotNull(btnSave);
        btnSave.setOnClickListener(new PendingPhotoSubmitListener(PendingPhotoUploadActivity.this));

        final Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new PendingPhotoCancelListener(PendingPhotoUploadActivity.this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause()");

        // release the bitmap while paused
        cropView.setImageDrawable(null);
        // The bitmap is read before the view releases it, and it is recycled only after
        // setImageBitmap(null), so the view never holds a recycled bitmap.
        final Bitmap bmp = cropView.getImageBitmap();
        cropView.setImageBitmap(null);
        if (bmp != null) {
            bmp.recycle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume()");

        if (imageUri != null) {
            // load a downsampled copy of the image
            Bitmap bitmap;
            try {
                // A decoding failure is only logged and leaves the crop view empty.
                bitmap = DateUtils.decodeScaledBitmap(this, imageUri, 640);
                cropView.setImageBitmap(bitmap);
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
        Logger.d(TAG, "onStart()");
    }

    //

    public static void finishWithResult(PendingPhotoUploadActivity who, String s) {
        who.setModerationResult(s);
    }

    public final void setModerationResult(String r) {
        // Result codes: "moderated_adult" gives 8, "moderated_face" gives 9, and any other string
        // gives 7; a null r throws NullPointerException.
        int status = r.equals("moderated_adult") ? 8 : 7;
        if (r.equals("moderated_face")) {
            status = 9;
        }
        setResult(status);
        finish();
    }
}
