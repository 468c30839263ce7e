/*
 * Posts a RefreshProfile event on the default EventBus and closes MissingProfilePhotoActivity. It
 * skips both when the activity is already finishing.
 */
package app.ui;

import com.solmetec.dice.Event;
import com.solmetec.dice.MissingProfilePhotoActivity;

public class RefreshProfileRunnable implements Runnable {
  public final MissingProfilePhotoActivity activity;

  public RefreshProfileRunnable(MissingProfilePhotoActivity activity) {
    this.activity = activity;
  }

  public void run() {
    if (!this.activity.isFinishing()) {
      de.greenrobot.event.EventBus.getDefault().post(new Event.RefreshProfile());
      this.activity.finish();
    }
  }
}
