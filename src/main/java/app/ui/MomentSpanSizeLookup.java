/*
 * Sizes grid cells for the moment list: a header moment spans the whole row and every other moment
 * takes one span. With a span count of 3, a header fills a row and three moments share one.
 */
package app.ui;

import android.support.v7.widget.GridLayoutManager;

import com.solmetec.dice.MomentActivity;

public class MomentSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final MomentActivity activity;
    public final GridLayoutManager manager;

    public MomentSpanSizeLookup(MomentActivity inst, GridLayoutManager layout) {
        activity = inst;
        manager = layout;
    }

    @Override
    public int getSpanSize(int position) {
        // The position must index the activity's item list, and each item must be a Moment.
        MomentActivity.Moment moment = (MomentActivity.Moment) MomentActivity.getItems(activity).get(position);
        if (moment.header) {
            return manager.getSpanCount();
        }
        return 1;
    }
}
