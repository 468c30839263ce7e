/*
 * A Runnable that, when run, posts a RequestCallEnd event on the default EventBus; it keeps no
 * reference to the activity passed in.
 */
package app.ui;

import com.solmetec.dice.MainActivity;
import com.solmetec.dice.NetworkManager;

public class RequestCallEndRunnable implements Runnable {
    
    public RequestCallEndRunnable(MainActivity owner) {
        
    }
    
    @Override
    public void run() {
        de.greenrobot.event.EventBus.getDefault().post(new NetworkManager.RequestCallEnd());
    }
}
