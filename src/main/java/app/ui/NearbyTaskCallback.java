/*
 * Finishes a filter save started by NearbyFilterClickListener; both outcomes dismiss its progress
 * dialog and any open filter dialog. Success, unless the fragment is loading, empties the user
 * list, notifies the adapter and posts a NearbyRefreshRunnable; error shows a failure message and
 * restores matchGender to the owner's previousGender.
 */
package app.ui;

import com.solmetec.dice.App;
import com.solmetec.dice.NearbyFragment;
import com.solmetec.dice.R;

public class NearbyTaskCallback implements Callback<Result> {
    public final NearbyFilterClickListener owner;

    public NearbyTaskCallback(NearbyFilterClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Result result) {
        owner.progress.dismiss();

        if (NearbyFragment.getFilterDialog(owner.fragment) != null) {
            NearbyFragment.getFilterDialog(owner.fragment).dismiss();
        }

        if (!NearbyFragment.isLoading(owner.fragment)) {
            NearbyFragment.getUsers(owner.fragment).clear();
            NearbyFragment.getAdapter(owner.fragment).notifyDataSetChanged();
            // Posting runs the refresh on a later turn of the UI thread, after the emptied list
            // has reached the adapter.
            NearbyFragment.getListView(owner.fragment).post(new NearbyRefreshRunnable(this));
        }
    }

    @Override
    public void onError(String message) {
        owner.progress.dismiss();
        App.postTextMessage(owner.fragment.getString(R.string.save_failed) + " " + owner.fragment.getString(R.string.please_try_again));
        owner.profile.matchGender = owner.previousGender;

        if (NearbyFragment.getFilterDialog(owner.fragment) != null) {
            NearbyFragment.getFilterDialog(owner.fragment).dismiss();
        }
    }
}
