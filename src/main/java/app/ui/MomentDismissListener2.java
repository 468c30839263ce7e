/*
 * When a dialog from MomentActivity is dismissed, clears the activity's stored profile dialog
 * reference.
 */
package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.MomentActivity;

public class MomentDismissListener2 implements DialogInterface.OnDismissListener {
   public final MomentActivity activity;

   public MomentDismissListener2(MomentActivity activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      MomentActivity.setProfileDialog(activity, null);
   }
}
