/*
 * Lets only premium users change the invisible setting with the switch. Anyone else sees the
 * switch turned back off and is sent to the premium store.
 */
package app.ui;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import app.backend.User2;
import com.solmetec.dice.PremiumStoreActivity;
import com.solmetec.dice.SettingsActivity;

public class PremiumSwitchListener implements OnCheckedChangeListener {
    
    public final SettingsActivity activity;
    
    public final User2 userAccount;
    
    public final SwitchCompat premiumSwitch;
    
    public PremiumSwitchListener(SettingsActivity owner, User2 user, SwitchCompat premium) {
        activity = owner;
        userAccount = user;
        premiumSwitch = premium;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        User2 uAccount = userAccount;
        // Premium means either the account reports it or the activity's premium flag is set. With
        // a null account, only the flag decides.
        if ((uAccount != null && uAccount.hasPremium()) || SettingsActivity.getPremium(activity)) {
            SettingsActivity.setInvisible(activity, isChecked);
            return;
        }
        // The switch is unchecked before the store opens, so it does not stay on for a user
        // without premium.
        premiumSwitch.setChecked(false);
        Intent intent = new Intent(activity, PremiumStoreActivity.class);
        activity.startActivity(intent);
    }
}
