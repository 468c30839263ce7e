/*
 * Holds a MomentActivity reference as the moment adapter's listener; it declares no methods of its
 * own.
 */
package app.ui;

import com.solmetec.dice.MomentActivity;

public class MomentItemListener implements MomentActivity.MomentAdapter.MomentListener {
    public final MomentActivity activity;

    public MomentItemListener(MomentActivity inst) {
        activity = inst;
    }
}
