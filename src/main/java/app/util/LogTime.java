package app.util;

import android.annotation.TargetApi;
import android.os.SystemClock;

/**
 * A convenience class for timing.
 */
public final class LogTime {
  // Factor converting nanoseconds to milliseconds.
  public static final double MILLIS_MULTIPLIER;

  static {
    // 1 / 10^6: multiply nanoseconds by this to get milliseconds.
    MILLIS_MULTIPLIER = 1.0D / Math.pow(10.0D, 6.0D);
  }

  @TargetApi(17)
  public static long getLogTime() {
    // Needs API 17.
    return SystemClock.elapsedRealtimeNanos();
  }

  /**
   * Milliseconds since a start value from getLogTime(); 2,500,000 ns gives 2.5.
   */
  public static double getElapsedMillis(long start) {
    return (getLogTime() - start) * MILLIS_MULTIPLIER;
  }
}
