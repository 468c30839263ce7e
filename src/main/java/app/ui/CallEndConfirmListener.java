/*
 * Dialog button handler that ends the current call: it posts a call-end request on the default
 * event bus, then sets the fragment's match state back to idle.
 */
package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.MainActivity;
import com.solmetec.dice.NetworkManager;

import de.greenrobot.event.EventBus;

public class CallEndConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity.MainFragment fragment;

    public CallEndConfirmListener(MainActivity.MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The request goes out on the bus first, and the local state is reset right after without
        // waiting for any reply.
        EventBus.getDefault().post(new NetworkManager.RequestCallEnd());
        MainActivity.MainFragment.setMatchState(this.fragment, MatchState.IDLE);
    }
}
