/*
 * A Runnable that calls MainActivity.updateMainView with false for its activity whenever it runs.
 */
package app.ui;

import com.solmetec.dice.MainActivity;

public class MainUpdateRunnable implements Runnable {
    
    public final MainActivity activity;
    
    public MainUpdateRunnable(MainActivity owner) {
        activity = owner;
    }
    
    @Override
    public void run() {
        MainActivity.updateMainView(activity, false);
    }
}
