/*
 * Applies a filter picked from the filter list. It turns the list position into a filter id and
 * broadcasts it on the event bus. For a logged-in user it also saves the id to that user's
 * preferences and to the in-memory user object.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.backend.User2;

import com.solmetec.dice.App;
import com.solmetec.dice.MainActivity;

import org.webrtc.RtcInterface;

public class FilterSelectListener implements FilterAdapter.FilterSelectionListener {

    /**
     * The fragment argument is accepted but not stored, so this listener holds no reference to it.
     */
    public FilterSelectListener(MainActivity.RtcFragment rtcFragment) {
    }

    @Override
    public void onFilterSelected(View v, int position) {
        // filter ids are offset from the list position
        int newId = position + 10;
        // The bus post happens even with no user, so the filter still changes for the current
        // session.
        de.greenrobot.event.EventBus.getDefault().post(new RtcInterface.SetFilter(newId));
        User2 user = User2.instance;
        if (user != null) {
            if (App.instance != null) {
                // Preferences live in a file named after the user id, so each account keeps its
                // own filter. Example: position 2 is stored as 12 under the key "filter".
                SharedPreferences preferences = App.instance.getSharedPreferences(user.userId, Context.MODE_PRIVATE);
                preferences.edit().putInt("filter", newId).apply();
            }
            // The in-memory value is updated even when the app instance is null and nothing was
            // saved.
            user.filter = newId;
        }
    }
}
