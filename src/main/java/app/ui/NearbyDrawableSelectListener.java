/*
 * Click handler for the second of three filter buttons: the shared icon moves to that button, the
 * first and third lose their compound drawables, and the session's matchGender becomes 1.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import app.backend.User2;

import com.solmetec.dice.NearbyFragment;

public class NearbyDrawableSelectListener implements View.OnClickListener {

    public final Drawable icon;
    public final Button   firstButton;
    public final Button secondButton;
    public final Button  thirdButton;
    public final User2 session;

    public NearbyDrawableSelectListener(NearbyFragment fragment, Drawable icon, Button firstButton, Button secondButton, Button thirdButton, User2 session) {
        this.icon = icon;
        this.firstButton  = firstButton;
        this.secondButton =  secondButton;
        this.thirdButton  =  thirdButton;
        this.session = session;
    }

    @Override
    public void onClick(View v) {

        // A null icon leaves every button untouched while matchGender still changes. The icon is
        // drawn at its preset bounds, since setCompoundDrawables does not size it.
        if (icon != null) {
            firstButton.setCompoundDrawables(null, null, null, null);
            secondButton.setCompoundDrawables(icon, null, null, null);
            thirdButton.setCompoundDrawables(null, null, null, null);
        }

        session.matchGender = 1;
    }
}
