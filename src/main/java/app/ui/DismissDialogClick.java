/*
 * Click handler that dismisses a MomentActivity's profile dialog, looked up through the activity's
 * static accessor when the click happens.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MomentActivity;

public class DismissDialogClick implements View.OnClickListener {
    public final MomentActivity activity;

    public DismissDialogClick(MomentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MomentActivity.getProfileDialog(activity).dismiss();
    }
}
