/*
 * Throttled click handler that opens SettingsActivity for a result from the EditFragment's host
 * activity.
 */
package app.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.solmetec.dice.EditFragment;
import com.solmetec.dice.SettingsActivity;

public class OpenSettingsClick extends ThrottledClickListener {
    public final EditFragment fragment;

    public OpenSettingsClick(final EditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onThrottledClick(final View v) {
        final FragmentActivity activity = fragment.getActivity();

        if (activity != null) {
            final Intent intent = new Intent(activity, SettingsActivity.class);
            // Started through the activity rather than the fragment, so the result for request
            // code 103 goes to the activity's onActivityResult.
            activity.startActivityForResult(intent, 103);
        }
    }
}
