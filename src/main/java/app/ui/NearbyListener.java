/*
 * Callback for a nearby-users fetch: a successful Result goes to the fragment's deliverResult, and
 * an error string goes to refreshView.
 */
package app.ui;

import com.solmetec.dice.NearbyFragment;

public class NearbyListener implements Callback {
    public final NearbyFragment fragment;

    public NearbyListener(NearbyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        NearbyFragment.deliverResult(this.fragment, result);
    }

    @Override
    public void onError(String error) {
        NearbyFragment.refreshView(this.fragment, error);
    }
}
