package app.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

// Throws when the stream ends before the expected number of bytes has been read.
public final class b_2 extends FilterInputStream {
  public final long a;
  public int b;

  public b_2(InputStream stream, long expected) {
    super(stream);
    this.a = expected;
  }

  /**
   * Adds each positive count; a negative count (end of stream) throws if fewer bytes than expected
   * arrived. Example: expected 100, read 60, then -1 throws.
   */
  public final int a(int count) throws IOException {
    if (count >= 0) {
      this.b += count;
    } else if (this.a - (long) this.b > 0L) {
      StringBuilder message = new StringBuilder("Failed to read all expected data, expected: ");
      message.append(this.a);
      message.append(", but read: ");
      message.append(this.b);
      throw new IOException(message.toString());
    }

    return count;
  }

  public synchronized int available() throws IOException {
    // Reports at least the expected bytes still to come, even when the wrapped stream reports
    // fewer.
    return (int) Math.max(this.a - (long) this.b,
        (long) this.in.available());
  }

  public synchronized int read() throws IOException {
    int read = super.read();
    this.a(read >= 0 ? 1 : -1);
    return read;
  }

  public int read(byte[] buffer) throws IOException {
    // Goes through the three-argument read, which does the counting.
    return this.read(buffer, 0, buffer.length);
  }

  public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
    int read = super.read(buffer, offset, length);
    this.a(read);
    return read;
  }
}
