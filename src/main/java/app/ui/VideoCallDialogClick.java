/*
 * The OK handler of the video call dialog. It schedules VideoChatLaunchRunnable 250 ms later on a
 * Handler bound to the thread that handles the click.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;

public class VideoCallDialogClick implements OnClickListener {
    
    public final VideoCallClick owner;
    
    public VideoCallDialogClick(VideoCallClick owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int v) {
        new Handler().postDelayed(new VideoChatLaunchRunnable(this), 250);
    }
}
