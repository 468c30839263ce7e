/*
 * Clears the owner's MessageActivity alert dialog reference on every dismissal, which also covers
 * back presses and outside taps that no button handler sees.
 */
package app.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.solmetec.dice.MessageActivity;

public class MessageDismissListener implements DialogInterface.OnDismissListener {
   public final VideoCallClick owner;

   public MessageDismissListener(VideoCallClick owner) {
      super();
      this.owner = owner;
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      MessageActivity.setAlertDialog(owner.activity, (AlertDialog)null);
   }
}
