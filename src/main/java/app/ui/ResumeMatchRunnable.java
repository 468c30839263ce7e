/*
 * Posts a ResumeMatch event on the default EventBus; the activity argument passed in is not kept.
 */
package app.ui;

import com.solmetec.dice.Event;
import com.solmetec.dice.MainActivity;

public class ResumeMatchRunnable implements Runnable {
  public ResumeMatchRunnable(MainActivity activity) {
  }

  public void run() {
    de.greenrobot.event.EventBus.getDefault().post(new Event.ResumeMatch());
  }
}
