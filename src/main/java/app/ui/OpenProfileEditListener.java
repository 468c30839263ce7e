/*
 * Throttled click that opens ProfileEditActivity from EditFragment with no extras. When the
 * fragment is detached getActivity() returns null and the click does nothing; the start goes
 * through the fragment.
 */
package app.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.solmetec.dice.EditFragment;
import com.solmetec.dice.ProfileEditActivity;

public class OpenProfileEditListener extends ThrottledClickListener {
    public final EditFragment fragment;

    public OpenProfileEditListener(EditFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onThrottledClick(View view) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ProfileEditActivity.class);
            fragment.startActivity(intent);
        }
    }
}
