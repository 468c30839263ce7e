/*
 * Reports a failed send to the request's callback with the error text "send failed". The owner
 * argument is not kept.
 */
package app.ui;

import com.solmetec.dice.NetworkManager;

public class NetworkFailureTask implements Runnable {

	public final NetworkManager.OpenNat request;

	public NetworkFailureTask(NetworkManager owner, NetworkManager.OpenNat request) {
		this.request = request;
	}

	@Override
	public void run() {
		request.callback.onError("send failed");
	}
}
