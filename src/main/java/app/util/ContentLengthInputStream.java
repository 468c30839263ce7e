/*
 * Counts bytes read through a wrapped stream against an expected length. Every read passes its
 * result to checkReadSoFarOrThrow, which adds non-negative counts to readSoFar and compares the
 * total with contentLength at end of stream.
 */
package app.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

// Throws when the stream ends before the expected number of bytes has been read.
public final class ContentLengthInputStream extends FilterInputStream {
  public final long contentLength;
  public int readSoFar;

  public ContentLengthInputStream(InputStream stream, long expected) {
    super(stream);
    this.contentLength = expected;
  }

  /**
   * Example: with contentLength 100 and 60 bytes read, a -1 throws an IOException reporting
   * expected 100, read 60. Once 100 have been read, -1 passes through unchanged.
   */
  public final int checkReadSoFarOrThrow(int count) throws IOException {
    if (count >= 0) {
      this.readSoFar += count;
    } else if (this.contentLength - this.readSoFar > 0L) {
      StringBuilder message = new StringBuilder("Failed to read all expected data, expected: ");
      message.append(this.contentLength);
      message.append(", but read: ");
      message.append(this.readSoFar);
      throw new IOException(message.toString());
    }

    return count;
  }

  public synchronized int available() throws IOException {
    // This gives the larger of the bytes still expected and the wrapped stream's figure; for
    // example, 40 still expected and 10 buffered gives 40.
    return (int) Math.max(this.contentLength - this.readSoFar,
        this.in.available());
  }

  public synchronized int read() throws IOException {
    int read = super.read();
    // A single-byte read counts as 1 and end of stream as -1, so it goes through the same check as
    // buffer reads.
    this.checkReadSoFarOrThrow(read >= 0 ? 1 : -1);
    return read;
  }

  public int read(byte[] buffer) throws IOException {
    return this.read(buffer, 0, buffer.length);
  }

  public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
    int read = super.read(buffer, offset, length);
    this.checkReadSoFarOrThrow(read);
    return read;
  }
}
