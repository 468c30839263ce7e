/*
 * Wraps MainActivity.showPendingDialogs in a Runnable, so the call can be posted to run later for
 * the given activity.
 */
package app.ui;

import com.solmetec.dice.MainActivity;

public class MainActivityRunnable implements Runnable {
   public final MainActivity activity;

   public MainActivityRunnable(MainActivity activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void run() {
      MainActivity.showPendingDialogs(activity);
   }
}
