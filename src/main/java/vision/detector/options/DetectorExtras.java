/*
 * Declares an empty final class with no fields or methods.
 */
package vision.detector.options;

public final class DetectorExtras {}
