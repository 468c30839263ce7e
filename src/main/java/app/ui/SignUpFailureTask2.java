/*
 * Runnable that shows the generic failure alert text for sign-up, unless the sign-up activity is
 * already finishing.
 */
package app.ui;

import com.solmetec.dice.App;
import com.solmetec.dice.R;
import com.solmetec.dice.SignUpActivity;

public class SignUpFailureTask2 implements Runnable {
    public final SignUpActivity activity;

    public SignUpFailureTask2(SignUpActivity signUpActivity) {
        activity = signUpActivity;
    }

    @Override
    public void run() {
        // The activity check keeps the alert from appearing after the screen has started closing.
        if (!activity.isFinishing()) {
            App.postTextMessage(activity.getString(R.string.alert_title_failed));
        }
    }
}
