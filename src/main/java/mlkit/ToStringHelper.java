/*
 * Collects key=value strings in order and joins them on toString; e.g. new
 * ToStringHelper("P").add("x", 1).add("y", null) prints P{x=1, y=null}.
 */
package mlkit;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds "Name{key=value, key=value}" from the name and the pairs added in order.
 */
public final class ToStringHelper {
    public final String name;
    public final List<String> fields = new ArrayList<>();

    public ToStringHelper(String name) {
        this.name = name;
    }

    public ToStringHelper add(String key, Object value) {
        // The value is turned to text now by concatenation, so later changes to it are not shown
        // and null prints as null.
        fields.add(key + "=" + value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(100).append(name).append('{');
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(fields.get(i));
        }
        return builder.append('}').toString();
    }
}
