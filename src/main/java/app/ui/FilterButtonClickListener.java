/*
 * Handles a click on the third of three filter buttons: it marks that button as selected and sets
 * the filter's matchGender to 2.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.solmetec.dice.NearbyFragment;

import app.backend.User2;

public class FilterButtonClickListener implements View.OnClickListener {
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final Drawable selectedIcon;
    public final User2 filter;

    public FilterButtonClickListener(NearbyFragment fragment, Drawable selectedIcon, Button firstButton, Button secondButton, Button thirdButton, User2 filter) {
        this.selectedIcon = selectedIcon;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.filter = filter;
    }

    @Override
    public void onClick(View v)
    {
        // With no icon the drawables stay as they are, but matchGender is still set.
        // setCompoundDrawables uses the icon's existing bounds, so those bounds must be set
        // beforehand.
        if (selectedIcon != null) {
            firstButton.setCompoundDrawables(null, null, null, null);
            secondButton.setCompoundDrawables(null, null, null, null);
            thirdButton.setCompoundDrawables(selectedIcon, null, null, null);
        }

        filter.matchGender = 2;
    }
}
