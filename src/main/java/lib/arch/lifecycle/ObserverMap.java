/*
 * Class with only a no-argument constructor; its instances keep no state.
 */
package lib.arch.lifecycle;

import android.support.annotation.RestrictTo;

import java.util.HashMap;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ObserverMap {

    public ObserverMap() {
        new HashMap<>();
    }
}
