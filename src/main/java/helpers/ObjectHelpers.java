package helpers;

import mlkit.ToStringHelper;

public final class ObjectHelpers {

    /**
     * Starts a toString for an object printed under the given class name.
     */
    public static ToStringHelper toStringHelper(String className) {
        return new ToStringHelper(className);
    }
}
