/*
 * Throttled click handler that opens StoreActivity from an EditFragment, with no result expected.
 */
package app.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.solmetec.dice.EditFragment;
import com.solmetec.dice.StoreActivity;

public class OpenStoreClick extends ThrottledClickListener {
    public final EditFragment fragment;

    public OpenStoreClick(final EditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onThrottledClick(final View v) {
        final FragmentActivity activity = fragment.getActivity();

        // A detached fragment has no activity, and the click is then ignored.
        if (activity != null) {
            final Intent intent = new Intent(activity, StoreActivity.class);
            fragment.startActivity(intent);
        }
    }
}
