/*
 * Throttled click that opens PremiumStoreActivity from EditFragment. getActivity() is null while
 * the fragment is detached, and the click is then ignored; the intent is started through the
 * fragment, not the activity.
 */
package app.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.solmetec.dice.EditFragment;
import com.solmetec.dice.PremiumStoreActivity;

public class OpenPremiumStoreListener extends ThrottledClickListener {
    public final EditFragment fragment;

    public OpenPremiumStoreListener(EditFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onThrottledClick(View view) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, PremiumStoreActivity.class);
            fragment.startActivity(intent);
        }
    }
}
