/*
 * Opens the video chat screen for the message activity's user, passing the user's id, name and
 * profile URL along with wantResult and self flags.
 */
package app.ui;

import android.content.Intent;

import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.VideoChatActivity;

public class VideoChatLaunchRunnable implements Runnable {
    
    public final VideoCallDialogClick parent;
    
    public VideoChatLaunchRunnable(VideoCallDialogClick owner) {
        parent = owner;
    }
    
    @Override
    public void run() {
        // The chain parent.owner.activity leads back to the message activity whose dialog was
        // confirmed.
        Intent intent = new Intent(parent.owner.activity, VideoChatActivity.class);
        intent.putExtra("wantResult", true);
        intent.putExtra("self", 0);
        intent.putExtra("id", MessageActivity.getUserId(parent.owner.activity));
        intent.putExtra("name", MessageActivity.getUserName(parent.owner.activity));
        intent.putExtra("url", MessageActivity.getProfileUrl(parent.owner.activity));
        parent.owner.activity.startActivity(intent);
    }
}
