package app.dice.ui;

import android.content.Intent;
import android.view.View;

import com.solmetec.dice.SignUpActivity;

import app.ui.ThrottledClickListener;

/**
 * The sign-up face photo: opens the system image picker, throttled so a double tap opens only one.
 */
public class PhotoClickListener extends ThrottledClickListener {
    public final SignUpActivity activity;

    public PhotoClickListener(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The picked image comes back to SignUpActivity under request code 105, which crops it.
        activity.startActivityForResult(intent, 105);
    }
}
