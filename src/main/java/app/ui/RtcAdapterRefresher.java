/*
 * Finishes one pending request of the call fragment and then refreshes the bottom-sheet category
 * grid. Success and error run the same steps: the fragment's pending-request counter is
 * decremented first, then the adapter is notified only when the bottom sheet, its GridView and a
 * CategoryAdapter are all present.
 */
package app.ui;

import android.widget.BaseAdapter;
import android.widget.GridView;

import com.solmetec.dice.MainActivity;
import com.solmetec.dice.R;

public class RtcAdapterRefresher implements Callback<Result> {
    public final MainActivity.RtcFragment fragment;

    public RtcAdapterRefresher(MainActivity.RtcFragment inst) {
        fragment = inst;
    }

    @Override
    public void onSuccess(Result data) {
        // The decrement comes before any early return, so the counter drops once for each finished
        // request even when the sheet is gone.
        MainActivity.RtcFragment.getPendingRequestCount(fragment).decrementAndGet();

        if (MainActivity.RtcFragment.getBottomSheetView(fragment) == null) {
            return;
        }

        GridView gridView = (GridView) MainActivity.RtcFragment.getBottomSheetView(fragment).findViewById(R.id.gridViewRtcBottomSheet);
        if (gridView == null) {
            return;
        }

        BaseAdapter adapter = (BaseAdapter) gridView.getAdapter();
        // Only a CategoryAdapter is refreshed; any other adapter on the grid is left alone.
        if (adapter == null || !(adapter instanceof CategoryAdapter)) {
            return;
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String message) {
        MainActivity.RtcFragment.getPendingRequestCount(fragment).decrementAndGet();

        if (MainActivity.RtcFragment.getBottomSheetView(fragment) == null) {
            return;
        }

        GridView gridView = (GridView) MainActivity.RtcFragment.getBottomSheetView(fragment).findViewById(R.id.gridViewRtcBottomSheet);
        if (gridView == null) {
            return;
        }

        BaseAdapter adapter = (BaseAdapter) gridView.getAdapter();
        // The error path refreshes the grid too, so the sheet redraws whatever data it holds after
        // a failed request.
        if (adapter == null || !(adapter instanceof CategoryAdapter)) {
            return;
        }

        adapter.notifyDataSetChanged();
    }
}
