/*
 * Throttled hang-up handler for the video chat screen. It stops all sounds and disables the accept
 * and decline buttons. Then, if the activity is not yet dismissed, it ends a ringing call for role
 * 0, or shows message 2 and dismisses for any other role.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.Logger;
import com.solmetec.dice.R;
import com.solmetec.dice.VideoChatActivity;

public class CallHangupClickListener extends ThrottledClickListener {
    public final VideoChatActivity activity;

    public CallHangupClickListener(VideoChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View view) {
        SoundPlayer.getInstance(this.activity).stopAll();
        // Both buttons are disabled before the dismissed check, so they are turned off even when
        // nothing else happens.
        VideoChatActivity.getDeclineButton(this.activity).setEnabled(false);
        VideoChatActivity.getAcceptButton(this.activity).setEnabled(false);

        if (!VideoChatActivity.isDismissed(this.activity)) {
            // For role 0, a call that is not ringing gets no further action here.
            if (VideoChatActivity.getRole(this.activity) == 0) {
                if (VideoChatActivity.isRinging(this.activity)) {
                    VideoChatActivity.dismissWithDelay(this.activity, R.string.call_ending);
                    Logger.d("VideoChatActivity", "callend 5");
                    VideoChatActivity.endCallNow(this.activity);
                }
                return;
            }
            VideoChatActivity.showMessageAndDismiss(this.activity, 2);
        }
    }
}
