/*
 * Throttled click handler for the call-end control in the video chat screen. Unless the activity
 * is already dismissed, it schedules a delayed dismissal showing the call-ended text and ends the
 * call at once.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.Logger;
import com.solmetec.dice.R;
import com.solmetec.dice.VideoChatActivity;

public class CallEndListener extends ThrottledClickListener {
    public final VideoChatActivity activity;

    public CallEndListener(VideoChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View view) {
        // Skipping an already dismissed activity keeps a repeated click from ending the call a
        // second time.
        if (!VideoChatActivity.isDismissed(this.activity)) {
            VideoChatActivity.dismissWithDelay(this.activity, R.string.call_ended);
            Logger.d("VideoChatActivity", "callend 4");
            VideoChatActivity.endCallNow(this.activity);
        }
    }
}
