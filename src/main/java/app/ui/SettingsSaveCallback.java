/*
 * Applies the settings the server just saved to the current user and closes the settings screen.
 * On error, it keeps the screen open and shows a retry message.
 */
package app.ui;

import app.backend.Backend;
import app.backend.User2;

import com.solmetec.dice.App;
import com.solmetec.dice.Logger;
import com.solmetec.dice.R;
import com.solmetec.dice.SettingsActivity;

import java.util.Map;

public class SettingsSaveCallback implements Callback {
    public final SettingsActivity activity;
    public final Map flags;
    public final Map invisibleFlags;
    public final User2 user;

    /**
     * The parameter order differs from the field order: the invisible flags come second and the
     * other flags last.
     */
    public SettingsSaveCallback(SettingsActivity activity,
                                Map invisibleFlags,
                                User2 user,
                                Map flags) {
        this.activity = activity;
        this.invisibleFlags = invisibleFlags;
        this.user = user;
        this.flags = flags;
    }

    @Override
    public void onSuccess(Object result) {
        Logger.d("SettingsActivity", "updateUserProps success");
        // When the activity is finishing or the user is logged out, nothing is applied, but the
        // activity still finishes below.
        if (!activity.isFinishing() && Backend.isLoggedIn()) {
            Boolean invisible = (Boolean) invisibleFlags.get("invisible");
            // Invisibility is set only for premium users. A key missing from either map leaves
            // that setting unchanged.
            if (user.hasPremium() && invisible != null) {
                user.setInvisible(invisible);
            }

            Boolean flag = (Boolean) flags.get("message");
            if (flag != null) user.notifyMessage = flag;

            flag = (Boolean) flags.get("video_call");
            if (flag != null) user.notifyVideoCall = flag;

            flag = (Boolean) flags.get("match");
            if (flag != null) user.notifyMatch = flag;
        }

        activity.finish();
    }

    @Override
    public void onError(String error) {
        // The activity is not finished, so the user can save again. The message is the save-failed
        // text, a space, then the please-try-again text.
        SettingsActivity.dismissProgressDialog(activity);

        StringBuilder msg = new StringBuilder();
        msg.append(activity.getString(R.string.save_failed)).append(" ");
        msg.append(activity.getString(R.string.please_try_again));
        App.postTextMessage(msg.toString());
    }
}
