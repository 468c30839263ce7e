/*
 * Throttled click handler that asks the fragment's requester to run its request, but only when the
 * network is connected and a requester is set; otherwise the click does nothing.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.App;

import com.solmetec.dice.PermissionFragment;

public class PermissionClickListener extends ThrottledClickListener {
    public final PermissionFragment fragment;

    public PermissionClickListener(PermissionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onThrottledClick(View view) {
        if (App.isNetworkConnected() && PermissionFragment.getRequester(fragment) != null) {
            PermissionFragment.getRequester(fragment).request();
        }
    }
}
