/*
 * Closes the main screen's reset dialog and refreshes the gender label from the current profile,
 * which must exist since User2.instance is read without a null check.
 */
package app.ui;

import android.view.View;

import app.backend.User2;
import com.solmetec.dice.MainActivity;

public class ResetClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ResetClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity.getResetDialog(this.activity).dismiss();
        MainActivity.getGenderView(this.activity).setText(User2.instance.getGenderLabel());
    }
}
