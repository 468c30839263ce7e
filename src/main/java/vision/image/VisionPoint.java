/*
 * Immutable two-dimensional point holding boxed x and y. The z argument is accepted but not
 * stored, so equals, hashCode and toString all treat z as null.
 */
package vision.image;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.internal.Objects;

import helpers.ObjectHelpers;

import mlkit.ToStringHelper;

import java.util.Arrays;

public final class VisionPoint {
    public final Float x;
    public final Float y;

    public VisionPoint(@NonNull Float x, @NonNull Float y, @Nullable Float z) {
        this.x = x;
        this.y = y;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof VisionPoint)) {
            return false;
        }
        VisionPoint visionPoint = (VisionPoint) obj;
        // The third comparison is null against null and is always true, so equality depends on x
        // and y alone.
        return Objects.equal(this.x, visionPoint.x) && Objects.equal(this.y, visionPoint.y) && Objects.equal((Object) null, (Object) null);
    }

    public final int hashCode() {
        // Puts a fixed null in the z slot, so equal points always hash the same.
        return Arrays.hashCode(new Object[]{this.x, this.y, null});
    }

    public final String toString() {
        // Output carries the label FirebaseVisionPoint and always prints z as null.
        ToStringHelper hashCode = ObjectHelpers.toStringHelper("FirebaseVisionPoint");
        hashCode.add("x", this.x);
        hashCode.add("y", this.y);
        hashCode.add("z", null);
        return hashCode.toString();
    }
}
