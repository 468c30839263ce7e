/*
 * Runs once the pause delay passes. It marks the manager as backgrounded, clears its pending check
 * and tells each listener.
 */
package app.ui;

public class BackgroundCheckTask implements Runnable {

	public final BackgroundManager manager;

	public BackgroundCheckTask(BackgroundManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		BackgroundManager.setInBackground(manager, true);
		BackgroundManager.setBackgroundCheck(manager, null);
		BackgroundManager.notifyListenersBackground(manager);
	}
}
