/*
 * Runnable that disables the video chat controls and shows a status message. It turns off the
 * accept, decline and both mute buttons. It then writes message, a string resource id, either to
 * the status text when the sub view is visible, or to the center text, which it also makes
 * visible. Because it changes views, it must run on the UI thread.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.VideoChatActivity;

public class VideoChatStatusUpdater implements Runnable {

    public final VideoChatActivity activity;
    public final int message;

    public VideoChatStatusUpdater(VideoChatActivity activity, int message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {

        // Each control is null-checked, so this runs whether or not a given button exists.
        if (VideoChatActivity.getAcceptButton(activity) != null) {
            VideoChatActivity.getAcceptButton(activity).setEnabled(false);
        }

        if (VideoChatActivity.getDeclineButton(activity) != null) {
            VideoChatActivity.getDeclineButton(activity).setEnabled(false);
        }

        if (VideoChatActivity.getMuteButtonRef(activity) != null) {
            VideoChatActivity.getMuteButtonRef(activity).setEnabled(false);
        }

        if (VideoChatActivity.getMuteButton(activity) != null) {
            VideoChatActivity.getMuteButton(activity).setEnabled(false);
        }

        // The sub view is not null-checked and must exist when this runs.
        final int visibility = VideoChatActivity.getSubView(activity).getVisibility();
        if (visibility == View.VISIBLE) {
            if (VideoChatActivity.getStatusText(activity) != null) {
                // setText(int) resolves message as a string resource id, not as a number to
                // display.
                VideoChatActivity.getStatusText(activity).setText(message);
            }
        }
        else {
            if (VideoChatActivity.getCenterText(activity) != null) {
                VideoChatActivity.getCenterText(activity).setText(message);
                VideoChatActivity.getCenterText(activity).setVisibility(View.VISIBLE);
            }
        }

    }
}
