/*
 * Runnable whose only action is to call finish() on the given video chat activity.
 */
package app.ui;

import com.solmetec.dice.VideoChatActivity;

public class VideoChatFinishTask implements Runnable {

    public final VideoChatActivity activity;

    public VideoChatFinishTask(VideoChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
