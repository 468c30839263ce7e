/*
 * Opens MessageActivity for the given user id, passing a createContext extra of 0 and the uid; the
 * runnable can be posted and run later on the activity.
 */
package app.ui;

import android.content.Intent;

import com.solmetec.dice.MainActivity;
import com.solmetec.dice.MessageActivity;

public class MessageOpenRunnable implements Runnable {
    public final MainActivity activity;
    public final String uid;

    public MessageOpenRunnable(MainActivity activity, String uid) {
        this.activity = activity;
        this.uid = uid;
    }

    @Override
    public void run() {
        Intent i = new Intent(activity, MessageActivity.class);
        i.putExtra("createContext", 0);
        i.putExtra("uid", uid);
        activity.startActivity(i);
    }
}
