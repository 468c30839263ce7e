/*
 * When run, opens MessageActivity from the moment screen for one user, putting the user id as
 * "uid" and a "createContext" value of 0 into the intent extras.
 */
package app.ui;

import android.content.Intent;

import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.MomentActivity;

public class OpenMessageTask implements Runnable {
    public final MomentActivity activity;
    public final String userId;

    public OpenMessageTask(MomentActivity inst, String uid) {
        activity = inst;
        userId = uid;
    }

    @Override
    public void run() {
        Intent intent = new Intent(this.activity, MessageActivity.class);
        intent.putExtra("createContext", 0);
        intent.putExtra("uid", userId);
        this.activity.startActivity(intent);
    }
}
