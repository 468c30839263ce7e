/*
 * Marks the third of three filter buttons as selected by giving only it the icon, and sets the
 * profile's chat gender to 2.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import app.backend.User2;
import com.solmetec.dice.MainActivity;

public class FilterDrawableClickListener implements View.OnClickListener {
    public final Drawable icon;
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final User2 profile;

    public FilterDrawableClickListener(MainActivity activity, Drawable icon, Button firstButton, Button secondButton, Button thirdButton, User2 profile) {
        this.icon = icon;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.profile = profile;
    }

    @Override
    public void onClick(View v) {
        // With a null icon the buttons keep their current drawables, but the chat gender below is
        // still set.
        if (this.icon != null) {
            this.firstButton.setCompoundDrawables(null, null, null, null);
            this.secondButton.setCompoundDrawables(null, null, null, null);
            this.thirdButton.setCompoundDrawables(this.icon, null, null, null);
        }
        // This runs whether or not the icon exists, so the stored choice does not depend on the
        // visual state.
        this.profile.setChatGender(2);
    }
}
