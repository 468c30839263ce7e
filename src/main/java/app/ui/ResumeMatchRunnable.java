package app.ui;

import com.solmetec.dice.Event$ResumeMatch;
import com.solmetec.dice.MainActivity;

public class ResumeMatchRunnable implements Runnable {
  /**
   * The activity is not kept; run only posts a ResumeMatch event.
   */
  public ResumeMatchRunnable(MainActivity activity) {
  }

  public void run() {
    e.a.a.d_2.a().b(new Event$ResumeMatch());
  }
}
