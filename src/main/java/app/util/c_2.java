package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

// Pooled stream wrapper that records read and skip failures instead of throwing them.
public class c_2 extends InputStream {
  /**
   * Wrappers shared for reuse; every access locks the queue.
   */
  public static final Queue<c_2> a = i_2.a(0);
  public InputStream b;
  public IOException c;

  /**
   * Reuses a pooled wrapper when one is free; the caller hands it back with a().
   */
  public static c_2 a(InputStream wrapped) {
    c_2 pooled;
    synchronized (a) {
      pooled = a.poll();
    }

    c_2 stream = pooled;
    if (pooled == null) {
      stream = new c_2();
    }

    stream.b = wrapped;
    return stream;
  }

  @Override
  public void close() throws IOException {
    this.b.close();
  }

  @Override
  public boolean markSupported() {
    return this.b.markSupported();
  }

  @Override
  public void mark(int readLimit) {
    this.b.mark(readLimit);
  }

  @Override
  public synchronized void reset() throws IOException {
    this.b.reset();
  }

  @Override
  public long skip(long count) {
    long skipped;
    try {
      skipped = this.b.skip(count);
    } catch (IOException e) {
      // The failure is kept in c and reported as zero skipped, so callers check c to tell it from
      // a short skip.
      this.c = e;
      skipped = 0L;
    }

    return skipped;
  }

  @Override
  public int read(byte[] buffer) {
    int read;
    try {
      read = this.b.read(buffer);
    } catch (IOException e) {
      // A failed read looks like end of stream (-1); c holds the cause.
      this.c = e;
      read = -1;
    }

    return read;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) {
    int read;
    try {
      read = this.b.read(buffer, offset, length);
    } catch (IOException e) {
      this.c = e;
      read = -1;
    }

    return read;
  }

  @Override
  public int available() throws IOException {
    return this.b.available();
  }

  @Override
  public int read() {
    int read;
    try {
      read = this.b.read();
    } catch (IOException e) {
      this.c = e;
      read = -1;
    }

    return read;
  }

  /**
   * Clears the error and stream before pooling, so reuse starts clean; the wrapped stream is not
   * closed here.
   */
  public void a() {
    this.c = null;
    this.b = null;
    synchronized (a) {
      a.offer(this);
    }
  }
}
