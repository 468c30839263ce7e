/*
 * Runnable wrapper so syncWithServer on the held activity can be scheduled and run later.
 */
package app.ui;

import com.solmetec.dice.MainActivity;

public class MainActivitySyncTask implements Runnable {
    public final MainActivity a;

    public MainActivitySyncTask(MainActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        MainActivity.syncWithServer(a);
    }
}
