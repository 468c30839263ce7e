/*
 * Throttled click handler that opens InviteActivity from an EditFragment.
 */
package app.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.solmetec.dice.EditFragment;
import com.solmetec.dice.InviteActivity;

public class OpenInviteClick extends ThrottledClickListener {
    public final EditFragment fragment;

    public OpenInviteClick(final EditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onThrottledClick(final View v) {
        final FragmentActivity activity = fragment.getActivity();

        // The fragment has no activity while it is detached, and the click then does nothing
        // instead of building an intent without a context.
        if (activity != null) {
            final Intent intent = new Intent(activity, InviteActivity.class);
            fragment.startActivity(intent);
        }
    }
}
