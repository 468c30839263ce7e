/*
 * Reports success to the request's callback by wrapping Boolean true in a Result. The
 * NetworkManager argument is not kept.
 */
package app.ui;

import com.solmetec.dice.NetworkManager;

public class NetworkSuccessTask implements Runnable {

	public final NetworkManager.OpenNat request;

	public NetworkSuccessTask(NetworkManager owner, NetworkManager.OpenNat request) {
		this.request = request;
	}

	@Override
	public void run() {
		request.callback.onSuccess(new Result(Boolean.valueOf(true)));
	}
}
