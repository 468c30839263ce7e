/*
 * A Runnable that, when run, passes the stored exception's toString text to the callback's
 * onError.
 */
package app.ui;

public class FailureNotifier implements java.lang.Runnable {

	public final Callback callback;
	
	public final Exception error;
	
	public FailureNotifier(GiphyClient parent, Callback c, Exception e) {
		callback = c;
		error = e;
	}
	
	@Override
	public void run() {
		callback.onError(error.toString());
	}
}
