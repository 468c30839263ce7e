/*
 * Opens SignUpActivity's date picker on a throttled click, whichever view was clicked, since the
 * clicked view is never read.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.SignUpActivity;

public class SignUpClickListener extends ThrottledClickListener
{
    public final SignUpActivity activity;

    public SignUpClickListener(final SignUpActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View view)
    {
        SignUpActivity.showDatePicker(activity);
    }
}
