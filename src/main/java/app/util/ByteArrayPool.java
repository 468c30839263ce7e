/*
 * Process-wide pool of 64 KiB byte buffers. getBytes hands out a pooled buffer or allocates a new
 * one. releaseBytes returns a buffer to the pool, keeping at most 32 and refusing any other
 * length. Every queue access is synchronized on the queue.
 */
package app.util;

import android.util.Log;

import java.util.Queue;

public final class ByteArrayPool {
  public static final ByteArrayPool instance = new ByteArrayPool();
  public final Queue<byte[]> tempQueue = Util.createQueue(0);

  public byte[] getBytes() {
    byte[] bytes;
    synchronized (this.tempQueue) {
      bytes = this.tempQueue.poll();
    }
    if (bytes == null) {
      bytes = new byte[65536];
      if (Log.isLoggable("ByteArrayPool", Log.DEBUG)) {
        Log.d("ByteArrayPool", "Created temp bytes");
      }
    }

    return bytes;
  }

  public boolean releaseBytes(byte[] bytes) {
    boolean offered = false;
    // For example, a 4096-byte array returns false and is not pooled; so does any release once 32
    // buffers are queued.
    if (!(bytes.length != 65536)) {
      synchronized (this.tempQueue) {
        if (this.tempQueue.size() < 32) {
          offered = true;
          this.tempQueue.offer(bytes);
        }

        return offered;
      }
    } else {
      return false;
    }
  }
}
