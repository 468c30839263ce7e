/*
 * Static helpers. They cover hex encoding of digest bytes into a shared buffer and main-thread
 * checks through Looper. They also size bitmap memory from a live bitmap or from dimensions and
 * config, build an ArrayDeque or a list copy, and check dimensions.
 */
package app.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;

public final class Util {
  public static final char[] HEX_CHAR_ARRAY = "0123456789abcdef".toCharArray();
  public static final char[] SHA_256_CHARS = new char[64];

  // Writes the bytes as lowercase hex into the shared 64-char buffer.
  public static String sha256BytesToHex(byte[] bytes) {
    // All callers write into the same 64-char buffer, so the lock keeps their writes apart; new
    // String copies the chars out before the lock is released.
    synchronized (SHA_256_CHARS) {
      char[] chars = SHA_256_CHARS;

      int index;
      int value;
      for (index = 0; index < bytes.length; ++index) {
        value = bytes[index] & 255;
        int position = index * 2;
        // Example: byte 0xAF is -81 as a signed byte, masks to 175, and gives 'a' from 175 >>> 4 =
        // 10 and 'f' from 175 & 15 = 15.
        chars[position] = HEX_CHAR_ARRAY[value >>> 4];
        chars[position + 1] = HEX_CHAR_ARRAY[value & 15];
      }

      return new String(chars);
    }
  }

  public static boolean isOnBackgroundThread() {
    return !isOnMainThread();
  }

  public static boolean isOnMainThread() {
    // A thread with no Looper gets null here, which does not match the main Looper, so it counts
    // as background.
    return Looper.myLooper() == Looper.getMainLooper();
  }

  @TargetApi(19)
  public static int getBitmapByteSize(Bitmap bitmap) {
    // From API 19 the bitmap's allocation size is used; if that call throws NullPointerException,
    // height times row bytes is used instead.
    if (Build.VERSION.SDK_INT >= 19) {
      try {
        return bitmap.getAllocationByteCount();
      } catch (NullPointerException e) {
      }
    }

    return bitmap.getHeight() * bitmap.getRowBytes();
  }

  public static int getBitmapByteSize(int width, int height, Bitmap.Config config) {
    // A null config is sized as ARGB_8888, at 4 bytes per pixel.
    if (config == null) {
      config = Bitmap.Config.ARGB_8888;
    }

    byte bytesPerPixel;
    switch (config) {
      case ALPHA_8:
        bytesPerPixel = 1;
        break;
      case RGB_565:
      case ARGB_4444:
        bytesPerPixel = 2;
        break;
      case ARGB_8888:
      default:
        bytesPerPixel = 4;
    }

    // Example: 100 by 50 in RGB_565 gives 100 * 50 * 2 = 10,000 bytes.
    return width * height * bytesPerPixel;
  }

  public static void assertMainThread() {
    if (!isOnMainThread()) {
      throw new IllegalArgumentException("You must call this method on the main thread");
    }
  }

  public static <T> Queue<T> createQueue(int capacity) {
    // capacity is only the starting size; the ArrayDeque grows as items are added.
    return new ArrayDeque<>(capacity);
  }

  public static <T> List<T> getSnapshot(Collection<T> collection) {
    // Returns a separate ArrayList in the collection's iteration order, so later changes to the
    // source do not show in it.
    List<T> list = new ArrayList<>(collection.size());
    for (T item : collection) {
      list.add(item);
    }

    return list;
  }

  public static boolean isValidDimensions(int width, int height) {
    // Each side must be positive or exactly Integer.MIN_VALUE; for example, (0, 10) is invalid and
    // (Integer.MIN_VALUE, 10) is valid.
    return (width > 0 || width == Integer.MIN_VALUE)
        && (height > 0 || height == Integer.MIN_VALUE);
  }
}
