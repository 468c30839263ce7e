/*
 * Deletes the selected moments from history and from disk, then resets the list state and reloads
 * from the newest entries.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import app.backend.User2;

import com.solmetec.dice.App;
import com.solmetec.dice.MomentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MomentClearTask implements Runnable {
    public final MomentActivity activity;

    public MomentClearTask(MomentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Context context = App.instance;
        List<String> ids = new ArrayList<>();
        for (MomentActivity.Moment item : MomentActivity.getSelectedItems(activity)) {
            ids.add(item.id);
        }

        // Example: ids 12 and 15 become "12, 15", and both are deleted in one repository call.
        String idList = TextUtils.join(", ", ids);
        MomentActivity.getHistoryRepository(activity).deleteHistory(idList);

        User2 user = User2.instance;

        if (user != null) {
            String folder = user.getHistoryPath(context);
            // Without a user or a history folder, the image files stay on disk while their history
            // rows are already deleted.
            if (folder != null) {
                for (String id : ids) {
                    File f = new File(folder + "/" + id + ".jpg");
                    if (f.exists()) f.delete();
                }
            }
        }

        // Selection is cleared only after the ids were collected, and both cursors are reset so
        // that loadNewer(null) starts from scratch.
        MomentActivity.getSelectedItems(activity).clear();
        MomentActivity.setOlderCursor(activity, (Long) null);
        MomentActivity.setNewerCursor(activity, null);
        MomentActivity.getItems(activity).clear();
        MomentActivity.loadNewer(activity, null);
        MomentActivity.getAdapter(activity).selectionMode = false;
        MomentActivity.setSelectionMode(activity, false);
        // The action lock is released last, once the list and selection mode are reset.
        MomentActivity.getActionLock(activity).release();
    }
}
