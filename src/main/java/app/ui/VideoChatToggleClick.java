/*
 * Toggles the call controls on a throttled tap. During TALK it hides or shows the mute button, its
 * companion view and the action bar together.
 */
package app.ui;

import android.support.v7.app.ActionBar;
import android.view.View;

import com.solmetec.dice.VideoChatActivity;

public class VideoChatToggleClick extends ThrottledClickListener {
    public final VideoChatActivity activity;

    public VideoChatToggleClick(VideoChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View v)
    {
        // Outside TALK the tap does nothing.
        if (VideoChatActivity.getCallState(activity) == CallState.TALK) {
            ActionBar ab = activity.getSupportActionBar();

            // The mute button's visibility decides the direction, and the companion view is set to
            // match it, so the two stay in step. ab is null when the activity has no action bar.
            if (VideoChatActivity.getMuteButton(activity).getVisibility() == View.VISIBLE) {
                VideoChatActivity.getMuteButton(activity).setVisibility(View.INVISIBLE);
                VideoChatActivity.getMuteButtonRef(activity).setVisibility(View.INVISIBLE);

                if (ab != null) {
                    ab.hide();
                }
            }
            else {
                VideoChatActivity.getMuteButton(activity).setVisibility(View.VISIBLE);
                VideoChatActivity.getMuteButtonRef(activity).setVisibility(View.VISIBLE);

                if (ab != null) {
                    ab.show();
                }
            }
        }
    }
}
