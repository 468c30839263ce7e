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

    // The host activity's own names for the calls above (onStop shows and onReady dismisses the
    // progress spinner, onError(name) reports a created fragment, onClose starts the phone login,
    // isRunning checks the permissions), which it implements; the fragments call both forms.
    void showProgress();
    void dismissProgress();
    void onFragmentCreated(String fragmentName);
    void requestAccountKitLogin();
    boolean checkPermissions();

    // NearbyTaskCallback closes the spinner, and the permission screen's allow button asks for
    // the permissions, under these names.
    default void dismiss() {
        dismissProgress();
    }

    default void request() {
        checkPermissions();
    }
}
