/*
 * Handles the result of a profile update. On success it stores the new intro on the cached user
 * and closes the edit screen; on error it hides the progress dialog and posts a failure message.
 */
package app.ui;

import app.backend.User2;
import app.util.StringUtils;
import com.solmetec.dice.App;
import com.solmetec.dice.Logger;
import com.solmetec.dice.ProfileEditActivity;
import com.solmetec.dice.R;

public class ProfileUpdateCallback implements Callback {
    
    public final ProfileEditActivity activity;
    
    public final String profileName;
    
    public ProfileUpdateCallback(ProfileEditActivity owner, String intro) {
        activity = owner;
        profileName = intro;
    }
    
    @Override
    public void onSuccess(Object obj) {
        Result result = (Result)obj;
        User2 account = User2.instance;
        // The cached user may be null; the screen still finishes in that case.
        if (account != null) {
            Logger.d("ProfileEditActivity", "updateUserProps success");
            account.intro = profileName;
        }
        activity.finish();
    }
    
    @Override
    public void onError(String errorMsg) {
        ProfileEditActivity.dismissProgressDialog(activity);
        StringBuilder sb = new StringBuilder();
        // The message is whatever StringUtils.appendResource adds for save_failed and a space,
        // followed by please_try_again.
        StringUtils.appendResource(activity, R.string.save_failed, sb, " ");
        App.postTextMessage(sb.append(activity.getString(R.string.please_try_again)).toString());
    }
}
