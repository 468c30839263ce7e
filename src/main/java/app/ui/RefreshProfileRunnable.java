package app.ui;

import com.solmetec.dice.Event$RefreshProfile;
import com.solmetec.dice.MissingProfilePhotoActivity;

public class RefreshProfileRunnable implements Runnable {
  public final MissingProfilePhotoActivity activity;

  public RefreshProfileRunnable(MissingProfilePhotoActivity activity) {
    this.activity = activity;
  }

  public void run() {
    // Skips everything if already finishing; otherwise posts the refresh before closing.
    if (!this.activity.isFinishing()) {
      e.a.a.d_2.a().b(new Event$RefreshProfile());
      this.activity.finish();
    }
  }
}
