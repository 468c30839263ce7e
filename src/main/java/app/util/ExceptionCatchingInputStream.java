package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

// Pooled stream wrapper that records read and skip failures instead of throwing them.
public class ExceptionCatchingInputStream extends InputStream {
  /**
   * Wrappers shared for reuse; every access locks the queue.
   */
  public static final Queue<ExceptionCatchingInputStream> QUEUE = Util.createQueue(0);
  public InputStream wrapped;
  public IOException exception;

  /**
   * Reuses a pooled wrapper when one is free; the caller hands it back with release().
   */
  public static ExceptionCatchingInputStream obtain(InputStream wrapped) {
    ExceptionCatchingInputStream pooled;
    synchronized (QUEUE) {
      pooled = QUEUE.poll();
    }

    ExceptionCatchingInputStream stream = pooled;
    if (pooled == null) {
      stream = new ExceptionCatchingInputStream();
    }

    stream.wrapped = wrapped;
    return stream;
  }

  @Override
  public void close() throws IOException {
    this.wrapped.close();
  }

  @Override
  public boolean markSupported() {
    return this.wrapped.markSupported();
  }

  @Override
  public void mark(int readLimit) {
    this.wrapped.mark(readLimit);
  }

  @Override
  public synchronized void reset() throws IOException {
    this.wrapped.reset();
  }

  @Override
  public long skip(long count) {
    long skipped;
    try {
      skipped = this.wrapped.skip(count);
    } catch (IOException e) {
      // The failure is kept in exception and reported as zero skipped, so callers check exception to tell it from
      // a short skip.
      this.exception = e;
      skipped = 0L;
    }

    return skipped;
  }

  @Override
  public int read(byte[] buffer) {
    int read;
    try {
      read = this.wrapped.read(buffer);
    } catch (IOException e) {
      // A failed read looks like end of stream (-1); exception holds the cause.
      this.exception = e;
      read = -1;
    }

    return read;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) {
    int read;
    try {
      read = this.wrapped.read(buffer, offset, length);
    } catch (IOException e) {
      this.exception = e;
      read = -1;
    }

    return read;
  }

  @Override
  public int available() throws IOException {
    return this.wrapped.available();
  }

  @Override
  public int read() {
    int read;
    try {
      read = this.wrapped.read();
    } catch (IOException e) {
      this.exception = e;
      read = -1;
    }

    return read;
  }

  /**
   * Clears the error and stream before pooling, so reuse starts clean; the wrapped stream is not
   * closed here.
   */
  public void release() {
    this.exception = null;
    this.wrapped = null;
    synchronized (QUEUE) {
      QUEUE.offer(this);
    }
  }
}
