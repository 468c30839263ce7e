/*
 * Same as the plain profile edit click, except that the intent carries editOnly=true for
 * ProfileEditActivity to read. A detached fragment, where getActivity() is null, makes the click
 * do nothing.
 */
package app.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.solmetec.dice.EditFragment;
import com.solmetec.dice.ProfileEditActivity;

public class OpenProfileEditWithFlagListener extends ThrottledClickListener {
    public final EditFragment fragment;

    public OpenProfileEditWithFlagListener(EditFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onThrottledClick(View view) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ProfileEditActivity.class);
            intent.putExtra("editOnly", true);
            fragment.startActivity(intent);
        }
    }
}
