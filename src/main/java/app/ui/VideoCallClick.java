/*
 * Starts a video call from the message screen. When the login state reports online, a confirmation
 * dialog is shown whose OK button launches the video chat; otherwise a video request is sent and a
 * wait-for-reply alert is shown.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.R;

public class VideoCallClick extends ThrottledClickListener {
    
    public final MessageActivity activity;
    
    public VideoCallClick(MessageActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onThrottledClick(View view) {
        if (!activity.isFinishing()) {
            boolean isOnline = false;
            // A null login state counts as offline.
            if (MessageActivity.getLoginState(activity) != null) {
                isOnline = MessageActivity.getLoginState(activity).isOnline();
            }
            
            if (isOnline) {   
                // No dialog is shown while a call is already requested. The dialog carries the
                // user name and is stored on the activity through setAlertDialog.
                if (!MessageActivity.isCallRequested(activity)) {
                    MessageActivity.setAlertDialog(activity, new ThemedAlertBuilder(activity).setMessage(activity.getString(R.string.alert_message_video_call, new Object[] { MessageActivity.getUserName(activity) })).setPositiveButton(R.string.ok, new VideoCallDialogClick(this)).setNegativeButton(R.string.cancel, new MessageDialogClickListener(this)).setOnDismissListener(new MessageDismissListener(this)).show());
                }
            } else {
                // The request is sent before the alert, which is shown with false as its last
                // argument.
                MessageActivity.sendVideoRequest(activity);
                MessageActivity.showAlert(activity, activity.getString(R.string.alert_title_wait_for_reply), activity.getString(R.string.alert_message_wait_for_reply, new Object[] { MessageActivity.getUserName(activity) }), false);
            }
        }
    }
}
