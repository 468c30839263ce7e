/*
 * Handles the result of the sign-up that LoginResultCallback starts for an account that was not
 * found; success syncs the session for the owner's MainActivity.
 */
package app.ui;

import com.solmetec.dice.MainActivity;
import com.solmetec.dice.R;
import com.facebook.login.LoginManager;

import facebook.sdk.session.FacebookHelper;

public class LoginCallback implements Callback {
   public final LoginResultCallback owner;

   public LoginCallback(LoginResultCallback owner) {
      super();
      this.owner = owner;
   }

   @Override
   public void onSuccess(Object result) {
      Result signUpResult = (Result) result;
      MainActivity.syncSessionFor(owner.activity);
   }

   @Override
   public void onError(String error) {
      owner.activity.dismissProgress();

      // An "exists" error is handled like success and syncs the session. Any other error shows the
      // login-failed dialog; for "invalid_fb_token" the Facebook login and stored session are
      // cleared first.
      if (error.equals("exists")) {
         MainActivity.syncSessionFor(owner.activity);
      } else {
         if (error.equals("invalid_fb_token")) {
            LoginManager.getInstance().logOut();
            FacebookHelper.clearSession();
         }

         MainActivity.showErrorDialogFor(owner.activity, R.string.alert_title_failed,
               R.string.alert_message_login_failed);
      }
   }
}
