/*
 * Callback for a profile save started from the profile touch listener. Both outcomes re-enable
 * scrolling, dismiss the progress dialog and redraw the cells. Success also posts a profile
 * refresh event and sets the photo pager's adapter again. Failure shows either a moderation notice
 * in a dialog or a generic try-again message.
 */
package app.ui;

import com.solmetec.dice.App;
import com.solmetec.dice.Event;
import com.solmetec.dice.ProfileEditActivity;
import com.solmetec.dice.R;

import de.greenrobot.event.EventBus;

public class ProfileSaveCallback2 implements Callback {
    public final ProfileTouchListener owner;

    public ProfileSaveCallback2(ProfileTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object response) {
        Result result = (Result) response;
        ProfileEditActivity.getScrollView(owner.activity).setScrollingEnabled(true);
        EventBus.getDefault().post(new Event.RefreshProfile());
        ProfileEditActivity.dismissProgressDialog(owner.activity);
        ProfileEditActivity.refreshCells(owner.activity);
        // Setting the adapter again makes the pager rebuild its pages from current data.
        ProfileEditActivity.getPhotoPager(owner.activity).setAdapter(ProfileEditActivity.getPhotoAdapter(owner.activity));
    }

    @Override
    public void onError(String message) {
        // Scrolling is locked by ProfileLongPressTask, so the error path unlocks it just as the
        // success path does.
        ProfileEditActivity.getScrollView(owner.activity).setScrollingEnabled(true);
        ProfileEditActivity.dismissProgressDialog(owner.activity);
        ProfileEditActivity.refreshCells(owner.activity);
        // The error string moderated_face selects a dialog that joins the moderation text and the
        // real-photo text; any other message becomes a save-failed, try-again notice posted
        // through App.
        if (message.equals("moderated_face")) {
            StringBuilder sb = new StringBuilder();
            String errorMessage = sb.append(owner.activity.getString(R.string.all_photos_are_moderated))
                    .append(" ")
                    .append(owner.activity.getString(R.string.please_use_real_photo))
                    .toString();
            ProfileEditActivity.showMessageDialog(owner.activity, errorMessage);
        } else {
            StringBuilder errorMessage = new StringBuilder();
            String errorMessageString = errorMessage.append(owner.activity.getString(R.string.save_failed))
                    .append(" ")
                    .append(owner.activity.getString(R.string.please_try_again))
                    .toString();
            App.postTextMessage(errorMessageString);
        }
    }
}
