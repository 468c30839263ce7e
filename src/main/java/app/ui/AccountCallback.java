/*
 * Reports the outcome of an account request: success posts a SubscribePremium event on the default
 * EventBus, and an error is acted on only when its message is exactly "account_conflict".
 */
package app.ui;

import app.backend.Backend;

import com.solmetec.dice.Event;
import com.solmetec.dice.Logger;
import com.solmetec.dice.MainActivity;

public class AccountCallback implements Callback<Result> {
    public final String accountKey;

    public AccountCallback(MainActivity activity, String key) {
        accountKey = key;
    }

    @Override
    public void onSuccess(Result data) {
        de.greenrobot.event.EventBus.getDefault().post(new Event.SubscribePremium());
    }

    @Override
    public void onError(String message) {
        String tag = Logger.TAG;
        // Any other error message is ignored; the key stored by the constructor names the account
        // that gets marked.
        if (message.equals("account_conflict")) {
            Backend.markConflictedAccount(accountKey);
        }
    }
}
