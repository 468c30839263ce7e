/*
 * Wraps a non-null string as a Glide cache Key. The string's UTF-8 bytes feed the disk-cache
 * digest, and equality and hash come from the string alone, so two instances with the same text
 * stand for the same cache entry.
 */
package app.signature;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class StringSignature implements com.bumptech.glide.load.Key {
  public final String signature;

  public StringSignature(String signature) {
    // Null is rejected up front because updateDiskCacheKey, equals and hashCode all dereference
    // signature without checks.
    if (signature == null) {
      throw new NullPointerException("Signature cannot be null!");
    }
    this.signature = signature;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest digest) throws UnsupportedEncodingException {
    digest.update(this.signature.getBytes("UTF-8"));
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (other != null && StringSignature.class == other.getClass()) {
      StringSignature otherSignature = (StringSignature) other;
      return this.signature.equals(otherSignature.signature);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return this.signature.hashCode();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("StringSignature{signature='");
    builder.append(this.signature);
    builder.append('\'');
    builder.append('}');
    return builder.toString();
  }
}
