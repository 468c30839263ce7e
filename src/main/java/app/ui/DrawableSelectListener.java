/*
 * Click handler for a three-button choice: it moves the shared drawable onto the first button,
 * clears the other two, and records choice 0 through User2.setChatGender.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import app.backend.User2;

import com.solmetec.dice.MainActivity;

public class DrawableSelectListener implements View.OnClickListener {
    public final Drawable drawable;
    public final Button button1;
    public final Button button2;
    public final Button button3;
    public final User2 state;

    public DrawableSelectListener(MainActivity activity, Drawable drawable, Button button1,
                                  Button button2, Button button3, User2 state) {
        this.drawable = drawable;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        // A null drawable skips the redraw but not the recorded choice; setCompoundDrawables shows
        // the drawable only with bounds already set on it.
        if (drawable != null) {
            button1.setCompoundDrawables(drawable, null, null, null);
            button2.setCompoundDrawables(null, null, null, null);
            button3.setCompoundDrawables(null, null, null, null);
        }

        state.setChatGender(0);
    }
}
