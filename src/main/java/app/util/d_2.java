package app.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.SystemClock;

/**
 * A convenience class for timing.
 */
public final class d_2 {
  // Factor converting nanoseconds to milliseconds.
  public static final double a;

  static {
    int sdkInt = Build.VERSION.SDK_INT;
    // 1 / 10^6: multiply nanoseconds by this to get milliseconds.
    a = 1.0D / Math.pow(10.0D, 6.0D);
  }

  @TargetApi(17)
  public static long a() {
    int sdkInt = Build.VERSION.SDK_INT;
    // Needs API 17.
    return SystemClock.elapsedRealtimeNanos();
  }

  /**
   * Milliseconds since a start value from a(); 2,500,000 ns gives 2.5.
   */
  public static double a(long start) {
    double elapsed = (double) (a() - start);
    double factor = a;
    return elapsed * factor;
  }
}
