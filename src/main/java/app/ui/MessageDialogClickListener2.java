/*
 * Dialog listener that forwards a click on any button, whatever which is, to
 * MessageActivity.onDialogConfirmed for its activity.
 */
package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.MessageActivity;

public class MessageDialogClickListener2 implements DialogInterface.OnClickListener {
  public final MessageActivity activity;

  public MessageDialogClickListener2(MessageActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    MessageActivity.onDialogConfirmed(this.activity);
  }
}
