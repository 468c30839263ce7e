/*
 * Throttled click handler for the mute button. It toggles the RTC mute state, tints the button
 * with a multiply color filter when the toggle returns true, and clears the filter otherwise.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.view.View;

import com.solmetec.dice.VideoChatActivity;

import org.webrtc.RtcInterface;

public class MuteToggleListener extends ThrottledClickListener {
    public final VideoChatActivity activity;

    public MuteToggleListener(VideoChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View view) {
        // A true result from toggleMute selects the tinted look; false selects the plain one.
        if (RtcInterface.instance.toggleMute()) {
            VideoChatActivity.getMuteButtonRef(this.activity).setColorFilter(805306368, PorterDuff.Mode.MULTIPLY);
        } else {
            VideoChatActivity.getMuteButtonRef(this.activity).clearColorFilter();
        }
    }
}
