/*
 * Pairs two Class objects as a key. Two keys are equal when both are exactly MultiClassKey and
 * their first and second classes are equal, and the hash combines both classes. The no-arg
 * constructor leaves both fields null, so they must be set before equals or hashCode is called.
 */
package app.util;

/**
 * A key for two classes.
 */
public class MultiClassKey {
  public Class<?> first;
  public Class<?> second;

  public MultiClassKey() {
  }

  public MultiClassKey(Class<?> first, Class<?> second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean equals(Object other) {
    boolean equal = true;
    if (this != other) {
      // An exact class match is used, not instanceof, so subclass instances are never equal to a
      // MultiClassKey.
      if (other == null || MultiClassKey.class != other.getClass()) {
        return false;
      }

      MultiClassKey otherKey = (MultiClassKey) other;
      if (!this.first.equals(otherKey.first)) {
        return false;
      }

      if (!this.second.equals(otherKey.second)) {
        equal = false;
      }
    }

    return equal;
  }

  @Override
  public int hashCode() {
    // Order matters: (A, B) and (B, A) differ in equals and, in general, in hash.
    return this.first.hashCode() * 31 + this.second.hashCode();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("MultiClassKey{first=");
    builder.append(this.first);
    builder.append(", second=");
    builder.append(this.second);
    builder.append('}');
    return builder.toString();
  }
}
