package app.ui;

/**
 * Callbacks for an RTC session's lifecycle.
 */
public interface RtcEventListener {
    // What the host activity implements.
    void showProgress();
    void dismissProgress();
    void onFragmentCreated(String fragmentName);
    void requestAccountKitLogin();
    boolean checkPermissions();

    // Other names the fragments and listeners call: the permission screen reports its removal
    // (the spinner closes), the tab fragments report their creation, NearbyTaskCallback closes
    // the spinner, the permission screen's allow button asks for the permissions, and the login
    // screen's phone button starts the phone login.
    default void onReady() {
        dismissProgress();
    }

    default void onError(String msg) {
        onFragmentCreated(msg);
    }

    default void dismiss() {
        dismissProgress();
    }

    default void request() {
        checkPermissions();
    }

    default void login() {
        requestAccountKitLogin();
    }
}
