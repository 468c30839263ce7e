/*
 * Wraps a stream so that reads and skips after mark(readLimit) never pass readLimit bytes.
 * availableBytes holds the bytes left under the mark, with Integer.MIN_VALUE meaning no mark, and
 * read, skip and available clamp to it. reset restores the wrapped position and lifts the limit.
 */
package app.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MarkEnforcingInputStream extends FilterInputStream {
  public int availableBytes;

  public MarkEnforcingInputStream(InputStream stream) {
    super(stream);
    // The stream starts unmarked, so nothing is clamped until mark is called.
    this.availableBytes = Integer.MIN_VALUE;
  }

  // Clamps a request to what remains of the mark limit; -1 once the limit is used up.
  public final long getBytesToRead(long requested) {
    int remaining = this.availableBytes;
    if (remaining == 0) {
      requested = -1L;
    } else {
      if (remaining != Integer.MIN_VALUE) {
        // Example: after mark(10) and 7 bytes read, 3 remain, so a request for 8 becomes 3.
        if (requested > remaining) {
          requested = remaining;
        }
      }
    }
    return requested;
  }

  // Subtracts the consumed bytes from the remaining mark limit.
  public final void updateAvailableBytesAfterRead(long consumed) {
    int remaining = this.availableBytes;
    if (remaining != Integer.MIN_VALUE) {
      // An end-of-stream result of -1 leaves the remaining count unchanged.
      if (consumed != -1L) {
        this.availableBytes = (int) (remaining - consumed);
      }
    }
  }

  @Override
  public int available() throws IOException {
    int remaining = this.availableBytes;
    long available;
    if (remaining == Integer.MIN_VALUE) {
      available = super.available();
    } else {
      // Example: 3 bytes left under the mark and 50 buffered in the wrapped stream reports 3.
      available = Math.min(remaining, super.available());
    }

    return (int) available;
  }

  @Override
  public int read() throws IOException {
    if (this.getBytesToRead(1L) == -1L) {
      return -1;
    } else {
      int read = super.read();
      // Each single-byte read charges one byte against the limit.
      this.updateAvailableBytesAfterRead(1L);
      return read;
    }
  }

  @Override
  public void mark(int readLimit) {
    super.mark(readLimit);
    // Each mark replaces any earlier limit with the full readLimit.
    this.availableBytes = readLimit;
  }

  @Override
  public void reset() throws IOException {
    super.reset();
    // After reset no limit applies until the next mark.
    this.availableBytes = Integer.MIN_VALUE;
  }

  @Override
  public long skip(long count) throws IOException {
    count = this.getBytesToRead(count);
    if (count == -1L) {
      count = -1L;
    } else {
      count = super.skip(count);
      this.updateAvailableBytesAfterRead(count);
    }

    return count;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    length = (int) this.getBytesToRead(length);
    if (length == -1) {
      // offset is reused to hold the result; -1 reports that the limit is used up.
      offset = -1;
    } else {
      offset = super.read(buffer, offset, length);
      this.updateAvailableBytesAfterRead(offset);
    }

    return offset;
  }
}
