/*
 * Maps a tapped row of the invite list to the share target at the same position and starts sharing
 * through it.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.solmetec.dice.InviteActivity;

public class InviteItemClickListener implements AdapterView.OnItemClickListener {

	public final InviteActivity activity;

	public InviteItemClickListener(InviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Relies on the share target list having the same order as the rows shown.
		InviteActivity.ShareTarget target1 = (InviteActivity.ShareTarget) InviteActivity.getShareTargets(activity).get(i);
		InviteActivity.shareInvite(activity, target1);
	}
}
