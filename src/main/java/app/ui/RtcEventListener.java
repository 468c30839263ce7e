package app.ui;

/**
 * Callbacks for an RTC session's lifecycle.
 */
public interface RtcEventListener {
    void onReady();
    void onError(String msg);
    void onClose();
    boolean isRunning();
    void onStop();
}
