/*
 * Reports success straight to the OpenNat request's callback with a Result whose data is true and
 * whose error is null.
 */
package app.ui;

import com.solmetec.dice.NetworkManager;

public class OpenNatRunnable implements Runnable
{
    public final NetworkManager.OpenNat nat;

    public OpenNatRunnable(NetworkManager manager, NetworkManager.OpenNat nat)
    {
        this.nat = nat;
    }

    @Override
    public void run()
    {
        nat.callback.onSuccess(new Result(true));
    }
}
