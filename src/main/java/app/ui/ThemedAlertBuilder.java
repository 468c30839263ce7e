/*
 * AlertDialog builder that applies R.style.AlertDialog through a ContextThemeWrapper. It resets
 * the message text and the positive, negative and neutral buttons to the default typeface once the
 * dialog is shown.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.TextView;

import com.solmetec.dice.R;

public class ThemedAlertBuilder extends AlertDialog.Builder {
    public ThemedAlertBuilder(Context context) {
        super(new ContextThemeWrapper(context, R.style.AlertDialog));
    }

    @Override
    public AlertDialog show() {
        // The views only exist after super.show() builds the dialog, so the typefaces are changed
        // afterwards.
        AlertDialog dialog = super.show();
        TextView v = (TextView) dialog.findViewById(android.R.id.message);
        if (v != null) {
            v.setTypeface(Typeface.DEFAULT);
        }

        // A button comes back null when it was not configured, and the message view may be
        // missing, hence each null check.
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (b != null) {
            b.setTypeface(Typeface.DEFAULT);
        }

        b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (b != null) {
            b.setTypeface(Typeface.DEFAULT);
        }

        b = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (b != null) {
            b.setTypeface(Typeface.DEFAULT);
        }

        return dialog;
    }
}
