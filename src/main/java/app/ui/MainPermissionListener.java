/*
 * Handles the reply to the gender request started by SignOutClickListener. On success it hides the
 * gender overlay and routes by permission state: if all are granted it shows the main fragment;
 * otherwise it dismisses the progress, shows the permission fragment on first launch and reruns
 * the permission check on later launches. On error it enables the owner's button again and posts a
 * failure message.
 */
package app.ui;

import com.solmetec.dice.App;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.R;

public class MainPermissionListener implements Callback {
    public final SignOutClickListener owner;

    public MainPermissionListener(SignOutClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        // Returns early only when the activity is both finishing and destroyed; in any other state
        // the reply is handled.
        if (this.owner.activity.isFinishing() && this.owner.activity.isDestroyed()) {
            return;
        }

        // The gender overlay is removed (animated) before checking, whatever the result.
        MainActivity.hideGenderOverlay(this.owner.activity, true);
        String permissionState = MainActivity.checkPermissionStateOf(this.owner.activity, MainActivity.requiredPermissions);
        // Any state string other than granted takes this branch.
        if (!permissionState.equals("granted")) {
            this.owner.activity.dismissProgress();
            if (MainActivity.isFirstLaunchOf(this.owner.activity)) {
                MainActivity.showPermissionFragment(this.owner.activity);
            } else {
                this.owner.activity.checkPermissions();
            }
        } else {
            MainActivity.showMainFragmentFor(this.owner.activity);
        }
    }

    @Override
    public void onError(String error) {
        if (this.owner.activity.isFinishing() && this.owner.activity.isDestroyed()) {
            return;
        }

        // After an error the owner's button is enabled again so the user can retry.
        this.owner.button.setEnabled(true);
        // The posted text is the failed title and the retry hint joined by a single space.
        App.postTextMessage(new StringBuilder().append(this.owner.activity.getString(R.string.alert_title_failed)).append(" ").append(this.owner.activity.getString(R.string.please_try_again)).toString());
    }
}
