package app.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.SystemClock;

/**
 * A convenience class for timing.
 */
public final class LogTime {
  // Factor converting nanoseconds to milliseconds.
  public static final double MILLIS_MULTIPLIER;

  static {
    int sdkInt = Build.VERSION.SDK_INT;
    // 1 / 10^6: multiply nanoseconds by this to get milliseconds.
    MILLIS_MULTIPLIER = 1.0D / Math.pow(10.0D, 6.0D);
  }

  @TargetApi(17)
  public static long getLogTime() {
    int sdkInt = Build.VERSION.SDK_INT;
    // Needs API 17.
    return SystemClock.elapsedRealtimeNanos();
  }

  /**
   * Milliseconds since a start value from getLogTime(); 2,500,000 ns gives 2.5.
   */
  public static double getElapsedMillis(long start) {
    double elapsed = (double) (getLogTime() - start);
    double factor = MILLIS_MULTIPLIER;
    return elapsed * factor;
  }
}
