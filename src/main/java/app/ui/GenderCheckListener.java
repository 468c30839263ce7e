/*
 * Copies the radio choice into the sign-up data's gender as a number: 1 for female, 0 for male.
 */
package app.ui;

import android.widget.RadioGroup;

import com.solmetec.dice.R;
import com.solmetec.dice.SignUpActivity;

import app.backend.User2;

public class GenderCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final User2 signUpData;

    public GenderCheckListener(SignUpActivity activity, User2 signUpData) {
        this.signUpData = signUpData;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Any other id, including -1 when the group is cleared, leaves gender unchanged.
        switch (checkedId)
        {
            case R.id.btnFemale:
                signUpData.gender = 1;
                break;

            case R.id.btnMale:
                signUpData.gender = 0;
                break;
        }
    }
}
