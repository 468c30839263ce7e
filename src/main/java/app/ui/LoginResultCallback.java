/*
 * Routes the outcome of a sign-in for MainActivity. On success it refreshes the profile, then
 * shows the gender update screen, the permission flow or the main fragment, in that order of
 * precedence. On error, the error string picks the screen. Suspended, deleted and update-required
 * accounts get their own views. A missing LoginFragment falls back to the login screen,
 * "not_found" leads to sign-up, and anything else clears the Facebook login and shows a failure
 * dialog. Sign-up for adults goes through Backend.signUp with a LoginCallback that points back
 * here.
 */
package app.ui;

import android.content.Intent;

import com.solmetec.dice.Event;
import com.solmetec.dice.Logger;
import com.solmetec.dice.LoginFragment;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.R;
import com.solmetec.dice.SignUpActivity;
import com.facebook.login.LoginManager;

import app.backend.Backend;
import app.backend.User2;
import facebook.sdk.session.FacebookHelper;
import de.greenrobot.event.EventBus;
import util.DateUtils;

public class LoginResultCallback implements Callback {
   public final MainActivity activity;

   public LoginResultCallback(MainActivity activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onSuccess(Object result) {
      Result signInResult = (Result) result;
      User2 currentUser = User2.instance;
      // A finishing or destroyed activity cannot show fragments or dialogs, and without a current
      // user there is nothing to check, so the result is dropped.
      if (activity.isFinishing() || activity.isDestroyed() || currentUser == null)
         return;

      try {
         // The logging-out flag is cleared on both the success and the error path.
         MainActivity.setLoggingOut(activity, false);

         EventBus.getDefault().post(new Event.RefreshProfile());

         if (User2.instance.incorrectGender) {
            activity.dismissProgress();
            MainActivity.showGenderUpdateView(activity, currentUser.gender);
         } else if (!MainActivity.checkPermissionStateOf(activity,
               MainActivity.requiredPermissions).equals("granted")) {
            activity.dismissProgress();
            if (MainActivity.isFirstLaunchOf(activity))
               MainActivity.showPermissionFragment(activity);
            else
               activity.checkPermissions();
         } else {
            MainActivity.showMainFragmentFor(activity);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void onError(String error) {
      MainActivity.setLoggingOut(activity, false);

      Logger.d("MainActivity", (new StringBuilder()).append("signIn failed").append(error)
            .toString());
      LoginFragment loginFragment = (LoginFragment) activity.getSupportFragmentManager()
            .findFragmentByTag("LoginFragment");
      // Account-state errors are checked before the LoginFragment test, so their views show
      // whether or not the login screen is attached.
      if (error.equals("suspended_user")) {
         activity.dismissProgress();
         MainActivity.showSuspendedAccountView(activity);
      } else if (error.equals("deleted_user")) {
         activity.dismissProgress();
         MainActivity.showDeletedAccountView(activity);
      } else if (error.equals("update_required")) {
         activity.dismissProgress();
         MainActivity.showUpdateAppDialog(activity);
      } else if (loginFragment == null) {
         if (error.equals("invalid_fb_token")) {
            LoginManager.getInstance().logOut();
            FacebookHelper.clearSession();
         }

         activity.dismissProgress();
         MainActivity.showLoginFragmentFor(activity);
      } else if (error.equals("not_found")) {
         User2 currentUser = User2.instance;
         // Sign-up needs a known birthday and gender, and a gender of -1 counts as missing. For
         // example, an age of 17 clears the birthday and opens SignUpActivity with request code 98
         // to collect it again. An age of 18 or more signs up directly with the device's country
         // code.
         if (currentUser != null && currentUser.birthday != null && currentUser.gender != -1) {
            if (currentUser.getAge() < 18) {
               User2.instance.birthday = null;
               activity.dismissProgress();
               Intent intent = new Intent(activity, SignUpActivity.class);
               activity.startActivityForResult(intent, 98);
            } else {
               String countryCode = DateUtils.getCountryCode(activity);
               Backend.instance.signUp(countryCode, new LoginCallback(this));
            }
         } else {
            activity.dismissProgress();
            Intent intent = new Intent(activity, SignUpActivity.class);
            activity.startActivityForResult(intent, 98);
         }
      } else {
         if (error.equals("invalid_fb_token")) {
            LoginManager.getInstance().logOut();
            FacebookHelper.clearSession();
         }

         LoginManager.getInstance().logOut();
         FacebookHelper.clearSession();
         activity.dismissProgress();
         MainActivity.showErrorDialogFor(activity, R.string.alert_title_failed,
               R.string.alert_message_login_failed);
      }

   }
}
