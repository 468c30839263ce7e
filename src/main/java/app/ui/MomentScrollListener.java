/*
 * Pages in older moments while the grid scrolls. On each scroll event where the last item is fully
 * visible and an older cursor exists, it shows a progress dialog and loads the range between the
 * older and newer cursors.
 */
package app.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solmetec.dice.MomentActivity;

public class MomentScrollListener extends RecyclerView.OnScrollListener {
    public final MomentActivity activity;
    public final GridLayoutManager layoutManager;

    public MomentScrollListener(MomentActivity activity, GridLayoutManager layoutManager) {
        super();

        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // With an empty item list the target is -1, the same value the layout manager returns when
        // nothing is fully visible.
        if (layoutManager.findLastCompletelyVisibleItemPosition() == MomentActivity.getItems(this.activity).size() - 1) {
            if (MomentActivity.getOlderCursor(this.activity) != null) {
                this.activity.showProgressDialog();
                MomentActivity.loadRange(this.activity, MomentActivity.getOlderCursor(this.activity), MomentActivity.getNewerCursor(this.activity));
            }
        }
    }
}
