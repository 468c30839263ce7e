/*
 * Callback for a report request from the message screen. Success posts the reported text,
 * formatted with the reason given at construction. Any error posts the save-failed text.
 */
package app.ui;

import com.solmetec.dice.App;
import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.R;

public class ReportCallback2 implements Callback {
    public final MessageActivity activity;
    public final String reason;

    public ReportCallback2(MessageActivity activity, String reason) {
        this.activity = activity;
        this.reason = reason;
    }

    @Override
    public void onSuccess(Object response) {
        Result result = (Result) response;
        // The reason fills the format argument of R.string.reported.
        App.postTextMessage(this.activity.getString(R.string.reported, reason));
    }

    @Override
    public void onError(String message) {
        App.postMessageResId(R.string.save_failed);
    }
}
