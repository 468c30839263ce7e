/*
 * Runnable that shows the profile editor a message dialog. The message joins the
 * all-photos-are-moderated text and the moderated-safety text through a " " separator argument. It
 * is skipped when the activity is finishing.
 */
package app.ui;

import com.solmetec.dice.ProfileEditActivity;
import com.solmetec.dice.R;

import app.util.StringUtils;

public class ModerationSafetyNoticeTask implements Runnable {
    public final ProfileEditActivity a;

    public ModerationSafetyNoticeTask(ProfileEditActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        // Keeps a delayed run from opening a dialog on an activity that is closing.
        if (!a.isFinishing()) {
            StringBuilder sb = new StringBuilder();
            StringUtils.appendResource(a, R.string.all_photos_are_moderated, sb, " ");
            String msg = sb.append(a.getString(R.string.moderated_safety)).toString();
            ProfileEditActivity.showMessageDialog(a, msg);
        }
    }
}
