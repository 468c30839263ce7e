/*
 * Collects the profile values that are still missing before sign-up completes. onCreate reveals
 * only the sections for the name, gender and birthday that User2.instance lacks; for an
 * isMbAccount() user it first clears all three and also shows a photo picker. Listener classes are
 * handed the activity and reach its views and fields through the static accessors. Results from
 * other activities become a pendingAction that onResume runs once. The date picker and progress
 * dialogs are kept in fields, and each is built only while its field is null.
 */
package com.solmetec.dice;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import util.DateUtils;

import app.ui.ThemedAlertBuilder;
import app.backend.User2;
import app.ui.SignUpDismissListener;
import app.ui.SignUpDismissListener2;
import app.ui.SignUpDateChangedListener;
import app.dice.ui.PhotoClickListener;
import app.ui.SymbolInputFilter;
import app.ui.GenderCheckListener;
import app.ui.SignUpClickListener;
import app.ui.SignUpSubmitListener;
import app.ui.SignUpFailureTask;
import app.ui.PhotoUploadLauncher;
import app.ui.ProfilePhotoLoader;
import app.ui.SignUpFailureTask2;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SignUpActivity extends AppCompatActivity {

    private static final String TAG = "SignUpActivity";

    /**
     * The view fields stay null unless their section was revealed in onCreate.
     */
    public EditText nameField;
    public TextView birthdayView;
    public ImageView photoView;
    public View placeHolder;
    /**
     * Set from outside through setPhotoUri, and read by readPhotoBytes.
     */
    public Uri photoUri;
    public String photoPath;
    public Dialog datePickerDialog;
    public ProgressDialog progressDialog;
    /**
     * Work deferred from onActivityResult until the next onResume.
     */
    public Runnable pendingAction;
    public TextView errorView;

    /**
     * Static accessors for the listener classes; they return null for views whose section is
     * hidden.
     */
    public static EditText getNameField(SignUpActivity activity) {
        return activity.nameField;
    }

    public static TextView getBirthdayView(SignUpActivity activity) {
        return activity.birthdayView;
    }

    public static TextView getErrorView(SignUpActivity activity) {
        return activity.errorView;
    }

    public static void showDatePicker(SignUpActivity activity) {
        activity.showDatePickerDialog();
    }

    public static Uri getPhotoUri(SignUpActivity activity) {
        return activity.photoUri;
    }

    public static Uri setPhotoUri(SignUpActivity activity, Uri photoUri) {
        return activity.photoUri = photoUri;
    }

    public static String getPhotoPath(SignUpActivity activity) {
        return activity.photoPath;
    }

    public static String setPhotoPath(SignUpActivity activity, String photoPath) {
        return activity.photoPath = photoPath;
    }

    public static ImageView getPhotoView(SignUpActivity activity) {
        return activity.photoView;
    }

    public static View getPlaceHolder(SignUpActivity activity) {
        return activity.placeHolder;
    }

    public static Dialog setDatePickerDialog(SignUpActivity activity, Dialog dialog) {
        return activity.datePickerDialog = dialog;
    }

    public static ProgressDialog setProgressDialog(SignUpActivity activity,
            ProgressDialog progressDialog) {
        return activity.progressDialog = progressDialog;
    }

    public static void showMessage(SignUpActivity activity, int messageId) {
        // Skips the alert when the activity is finishing, since a dialog cannot be shown on a
        // window that is going away.
        if (!activity.isFinishing()) {
            new ThemedAlertBuilder(activity)
                    .setMessage(messageId)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 105 with RESULT_OK, a null intent queues SignUpFailureTask and a non-null
        // data URI queues PhotoUploadLauncher. A null URI, or an exception while reading it,
        // queues nothing.
        if (requestCode == 105) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    // The work is stored rather than run, and onResume runs it once the activity
                    // is resumed.
                    pendingAction = new SignUpFailureTask(this);
                } else {
                    try {
                        Uri uri = data.getData();
                        if (uri != null) {
                            pendingAction = new PhotoUploadLauncher(this, uri);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 107) {
            // For request 107, RESULT_OK queues ProfilePhotoLoader, a cancel queues nothing, and
            // any other result code queues SignUpFailureTask2.
            if (resultCode == RESULT_OK) {
                pendingAction = new ProfilePhotoLoader(this);
            } else if (resultCode != RESULT_CANCELED) {
                pendingAction = new SignUpFailureTask2(this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        User2 user = User2.instance;
        // Without a user there is nothing to fill in, so the screen closes at once.
        if (user == null) {
            finish();
            return;
        }
        // Clearing name, birthday and gender makes each check below show its section, and the
        // photo picker is shown as well.
        if (User2.isMbAccount()) {
            user.name = null;
            user.birthday = null;
            user.gender = -1;
            findViewById(R.id.image).setVisibility(View.VISIBLE);
            placeHolder = findViewById(R.id.placeHolder);
            photoView = (ImageView) findViewById(R.id.imageView);
            photoView.setOnClickListener(new PhotoClickListener(this));
        }
        if (user.name == null) {
            findViewById(R.id.name).setVisibility(View.VISIBLE);
            nameField = (EditText) findViewById(R.id.editTextName);
            // Typed names pass through SymbolInputFilter and are capped at 15 characters.
            nameField.setFilters(new InputFilter[]{
                    new SymbolInputFilter(this),
                    new InputFilter.LengthFilter(15)});
        }
        // User2.instance is the same object as user, so any value cleared above is seen here.
        if (User2.instance.gender == -1) {
            findViewById(R.id.gender).setVisibility(View.VISIBLE);
            SegmentedGroup segmentGender = (SegmentedGroup) findViewById(R.id.segmentGender);
            RadioButton btnMale = (RadioButton) findViewById(R.id.btnMale);
            RadioButton btnFemale = (RadioButton) findViewById(R.id.btnFemale);
            // Both buttons start unchecked, so a gender must be picked explicitly.
            btnMale.setChecked(false);
            btnFemale.setChecked(false);
            segmentGender.setOnCheckedChangeListener(new GenderCheckListener(this, user));
        }
        if (User2.instance.birthday == null) {
            findViewById(R.id.birthday).setVisibility(View.VISIBLE);
            birthdayView = (TextView) findViewById(R.id.textViewBirthday);
            birthdayView.setOnClickListener(new SignUpClickListener(this));
        }
        // The country code is read once and handed to the submit listener.
        String countryCode = DateUtils.getCountryCode(this);
        errorView = (TextView) findViewById(R.id.textViewError);
        ((Button) findViewById(R.id.btnConfirm)).setOnClickListener(
                new SignUpSubmitListener(this, countryCode));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingAction != null) {
            // The field is cleared before running, so the action runs once even if it queues a new
            // one.
            Runnable runnable = pendingAction;
            pendingAction = null;
            runnable.run();
        }
    }

    public final void showDatePickerDialog() {
        User2 user = User2.instance;
        // Opens nothing while finishing, while a picker is still held in the field, or when there
        // is no user.
        if (!isFinishing() && datePickerDialog == null && user != null) {
            View view = getLayoutInflater().inflate(R.layout.layout_date_picker, null);
            datePickerDialog = new Dialog(this);
            datePickerDialog.setOnDismissListener(new SignUpDismissListener2(this));
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            datePickerDialog.setContentView(view);
            DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);

            Calendar calendar = Calendar.getInstance();
            // Without a birthday, the picker opens on today's day and month twenty years back; for
            // example, 10 March of year Y opens on 10 March of Y-20.
            if (user.birthday != null) {
                calendar.setTime(user.birthday);
            } else {
                calendar.set(calendar.get(Calendar.YEAR) - 20, calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
            }
            // The listener is handed the activity and the user, and gets each date change.
            datePicker.init(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    new SignUpDateChangedListener(this, user));
            datePickerDialog.show();
        }
    }

    /**
     * Builds the dialog only when none is held, so repeated calls show a single dialog.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            try { // If caught an exception, the dialog wouldn't show
                progressDialog = new ProgressDialog(this);
                // show() can throw BadTokenException when the window is gone; the field is then
                // reset to null so a later call can try again.
                progressDialog.show();
                progressDialog.setCancelable(false);
                Window window = progressDialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.setOnDismissListener(new SignUpDismissListener(this));
            } catch (WindowManager.BadTokenException e) {
                Logger.e(TAG, "exception " + e);
                progressDialog = null;
            }
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // The field is cleared so the next showProgressDialog builds a fresh dialog.
            progressDialog = null;
        }
    }

    /**
     * Returns null when no photo is chosen or when decoding or converting throws. Otherwise it
     * passes the URI and 640 to DateUtils.decodeScaledBitmap and converts the bitmap to bytes.
     */
    public static byte[] readPhotoBytes(SignUpActivity activity) {
        if (activity.photoUri == null) {
            return null;
        }
        try {
            return DateUtils.toByteArray(
                    DateUtils.decodeScaledBitmap(activity, activity.photoUri, 640));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
