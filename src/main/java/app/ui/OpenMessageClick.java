/*
 * Click handler in a MomentActivity that first closes the profile dialog and then opens
 * MessageActivity for the chosen moment's user. The intent extras carry a create context of 1, the
 * user's id and name, and the profile path.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.MomentActivity;

public class OpenMessageClick implements View.OnClickListener {
    public final MomentActivity activity;
    public final MomentActivity.Moment user;
    public final String profilePath;

    public OpenMessageClick(MomentActivity activity, MomentActivity.Moment user, String profilePath) {
        this.activity = activity;
        this.user = user;
        this.profilePath = profilePath;
    }

    @Override
    public void onClick(View v) {
        MomentActivity.getProfileDialog(activity).dismiss();

        final Intent intent = new Intent(activity, MessageActivity.class);
        intent.putExtra("createContext", 1);
        intent.putExtra("uid", user.id);
        intent.putExtra("name", user.name);
        intent.putExtra("profilePath", profilePath);
        activity.startActivity(intent);
    }
}
