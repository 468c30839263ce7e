/*
 * Reacts to the ring request for a video call. Success marks the activity as ringing and starts
 * the ringback sound. An error shows the call-ended message through dismissWithDelay and ends the
 * call at once.
 */
package app.ui;

import android.content.Context;
import android.media.AudioManager;

import com.solmetec.dice.R;
import com.solmetec.dice.VideoChatActivity;

public class VideoChatRingListener implements Callback {
    public final VideoChatActivity activity;

    public VideoChatRingListener(VideoChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        VideoChatActivity.setRinging(this.activity, true);
        AudioManager audio = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
        SoundPlayer.getInstance(this.activity).playSound(R.raw.ringback, true);
    }

    @Override
    public void onError(String error) {
        VideoChatActivity.dismissWithDelay(this.activity, R.string.call_ended);
        VideoChatActivity.endCallNow(this.activity);
    }
}
