/*
 * Redraws the moments list after a load and shows the empty view only when there are no items. It
 * then dismisses progress, rebuilds the options menu and clears the loading flag.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MomentActivity;

public class MomentRefreshTask2 implements Runnable {
    public final MomentActivity activity;

    public MomentRefreshTask2(MomentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MomentActivity.getAdapter(activity).notifyDataSetChanged();

        if (MomentActivity.getItems(activity).size() == 0) {
            MomentActivity.getEmptyView(activity).setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE rather than GONE keeps the empty view's space in the layout.
            MomentActivity.getEmptyView(activity).setVisibility(View.INVISIBLE);
        }

        MomentActivity.dismissProgressDialog(activity);

        activity.invalidateOptionsMenu();

        MomentActivity.setLoading(activity, false);
    }
}
