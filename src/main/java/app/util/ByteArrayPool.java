package app.util;

import android.util.Log;

import java.util.Queue;

public final class ByteArrayPool {
  public static final ByteArrayPool a = new ByteArrayPool();
  public final Queue<byte[]> b = i_2.a(0);

  /**
   * Hands out a pooled 64 KiB buffer, or a new one when the pool is empty; contents are not
   * cleared.
   */
  public byte[] a() {
    byte[] bytes;
    synchronized (this.b) {
      bytes = this.b.poll();
    }
    if (bytes == null) {
      bytes = new byte[65536];
      if (Log.isLoggable("ByteArrayPool", 3)) {
        Log.d("ByteArrayPool", "Created temp bytes");
      }
    }

    return bytes;
  }

  public boolean a(byte[] bytes) {
    boolean offered = false;
    // Only 65536-byte arrays are pooled, at most 32; other arrays return false.
    if (!(bytes.length != 65536)) {
      synchronized (this.b) {
        if (this.b.size() < 32) {
          offered = true;
          this.b.offer(bytes);
        }

        return offered;
      }
    } else {
      return false;
    }
  }
}
