/*
 * Runnable wrapper so refreshMainActivity on the held activity can be scheduled and run later.
 */
package app.ui;

import com.solmetec.dice.MainActivity;

public class MainActivityRefreshTask implements Runnable {
    public final MainActivity a;

    public MainActivityRefreshTask(MainActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        MainActivity.refreshMainActivity(a);
    }
}
