/*
 * Dialog button listener that does nothing, so the button only closes the dialog.
 */
package app.ui;

import android.content.DialogInterface;

public class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    public NoOpDialogClickListener(MessageLongClickListener holder) { }

    @Override
    public void onClick(DialogInterface dialog, int which) { }
}
