/*
 * Two login states, each carrying whether the user counts as online.
 */
package app.ui;

public enum LoginState {
    LOGGED_OUT(false),
    LOGGED_IN(true);

    public final boolean isOnline;

    LoginState(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isOnline() {
        return isOnline;
    }
}
