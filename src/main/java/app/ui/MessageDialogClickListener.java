/*
 * Dialog button handler tied to a VideoCallClick owner; any button clears the alert dialog
 * reference stored in the owner's MessageActivity.
 */
package app.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.solmetec.dice.MessageActivity;

public class MessageDialogClickListener implements DialogInterface.OnClickListener {
   public final VideoCallClick owner;

   public MessageDialogClickListener(VideoCallClick owner) {
      super();
      this.owner = owner;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      MessageActivity.setAlertDialog(owner.activity, (AlertDialog) null);
   }

}
