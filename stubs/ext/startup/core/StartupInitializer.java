// Stand-in for ext.startup.core.StartupInitializer, an outside SDK's one-shot initialiser that no registry serves
// and whose real name the code does not show (only App.onCreate calls it), written from that caller: it records
// that it ran and does nothing else.
package ext.startup.core;

import android.content.Context;

public final class StartupInitializer {
    private static boolean initialized;

    private StartupInitializer() {
    }

    public static synchronized void init(Context context) {
        initialized = true;
    }
}
