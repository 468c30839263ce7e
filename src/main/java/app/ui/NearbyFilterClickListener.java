/*
 * Saves a changed match-gender choice from the nearby filter dialog. The profile's matchGender
 * already holds the new choice and previousGender the one before; an unchanged choice just closes
 * the dialog, and a changed one is sent to the backend with NearbyTaskCallback handling the reply.
 */
package app.ui;

import android.view.View;

import app.backend.Backend;
import app.backend.User2;
import com.solmetec.dice.App;
import com.solmetec.dice.NearbyFragment;
import com.solmetec.dice.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyFilterClickListener implements View.OnClickListener {
    public final NearbyFragment fragment;
    public final int previousGender;
    public final User2 profile;
    public final RtcEventListener progress;

    public NearbyFilterClickListener(NearbyFragment fragment, int previousGender, User2 profile, RtcEventListener progress) {
        this.fragment = fragment;
        this.previousGender = previousGender;
        this.profile = profile;
        this.progress = progress;
    }

    @Override
    public void onClick(View v) {
        // Comparing against previousGender avoids a network call when nothing changed.
        if (this.previousGender == this.profile.matchGender) {
            if (NearbyFragment.getFilterDialog(this.fragment) != null) {
                NearbyFragment.getFilterDialog(this.fragment).dismiss();
                return;
            }
            return;
        }
        try {
            Map<String, Object> updates = new HashMap<>();
            JSONObject match = new JSONObject();
            // The match field is sent as a JSON string, so a gender of 1 is sent as {"gender":1}.
            match.put("gender", this.profile.matchGender);
            updates.put("match", match.toString());
            // Progress is shown before the request starts so it is up while the update runs.
            this.progress.showProgress();
            Backend.instance.updateUser(updates, new NearbyTaskCallback(this));
        } catch (JSONException e) {
            App.postTextMessage(this.fragment.getString(R.string.save_failed) + " " + this.fragment.getString(R.string.please_try_again));
            // If the payload cannot be built, the profile is reverted to previousGender and the
            // dialog closed after the error message.
            this.profile.matchGender = this.previousGender;
            if (NearbyFragment.getFilterDialog(this.fragment) != null) {
                NearbyFragment.getFilterDialog(this.fragment).dismiss();
            }
        }
    }
}
