package com.solmetec.dice.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmetec.dice.StoreHelper;

/**
 * This forwards every billing broadcast it receives to the listener. It does not look at the
 * intent's contents.
 */
public class IabBroadcastReceiver
        extends
        BroadcastReceiver {
    public final IabListener listener;

    /**
     * Callback for when a billing related broadcast is received.
     */
    public interface IabListener {
        void receivedBroadcast();
    }

    /**
     * Creates a receiver that forwards received broadcasts to the given listener.
     *
     * @param listener - A listener of the {@link IabListener} variety, may be null.
     */
    public IabBroadcastReceiver(IabListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context,
                          Intent intent) {
        // A null listener drops broadcasts silently. A non-null listener must be a StoreHelper,
        // because it is cast to one here.
        if (listener != null) {
            ((StoreHelper) listener).receivedBroadcast();
        }
    }
}
