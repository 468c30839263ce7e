/*
 * End button for a video call. It silences all sounds and disables the accept and decline buttons.
 * If the call screen is not yet dismissed and no reply was sent, it shows a message and dismisses.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.VideoChatActivity;

public class VideoEndClickListener extends ThrottledClickListener {

    public final VideoChatActivity activity;

    public VideoEndClickListener(VideoChatActivity videoChatActivity) {
        super();
        this.activity = videoChatActivity;
    }

    @Override
    public void onThrottledClick(View v) {
        SoundPlayer.getInstance(activity).stopAll();
        // Both buttons stay disabled even when the guard below skips dismissal, so only one press
        // of either takes effect.
        VideoChatActivity.getDeclineButton(activity).setEnabled(false);
        VideoChatActivity.getAcceptButton(activity).setEnabled(false);
        if (!VideoChatActivity.isDismissed(activity) && !VideoChatActivity.isReplySent(activity)) {
            // The guard prevents a second message and dismissal after the screen was already
            // closed or answered.
            VideoChatActivity.showMessageAndDismiss(activity, 0);
        }
    }
}
