/*
 * Handles the outcome of an Account Kit login for MainActivity. An error result logs and shows a
 * failure dialog, and a cancel only logs. A success stores the account id and token on the shared
 * User2 instance, then asks MainActivity to sync the session.
 */
package app.ui;

import app.backend.User2;

import com.solmetec.dice.Logger;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.R;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitLoginRunnable implements Runnable {
  public final MainActivity activity;
  public final AccountKitLoginResult result;

  public AccountKitLoginRunnable(MainActivity activity, AccountKitLoginResult result) {
    this.activity = activity;
    this.result = result;
  }

  public void run() {
    // The error is checked before cancellation, so a result carrying both is reported as a
    // failure.
    if (this.result.getError() != null) {
      Logger.d("MainActivity", this.result.getError().getErrorType().getMessage());
      MainActivity.showErrorDialogFor(this.activity, R.string.alert_title_failed,
          R.string.alert_message_login_failed);
    } else if (this.result.wasCancelled()) {
      Logger.d("MainActivity", "Login Cancelled");
    } else {
      AccessToken token = this.result.getAccessToken();
      // A success result without a token gets the same failure dialog as an error, but nothing is
      // logged.
      if (token == null) {
        MainActivity.showErrorDialogFor(this.activity, R.string.alert_title_failed,
            R.string.alert_message_login_failed);
      } else {
        // The spinner shows before the user fields are set; the session sync runs after them.
        this.activity.showProgress();
        User2.instance.loginId = token.getAccountId();
        User2.instance.sessionToken = token.getToken();
        User2.account = "mb";
        MainActivity.syncSessionFor(this.activity);
      }
    }
  }
}
