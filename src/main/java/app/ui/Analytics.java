/*
 * Provides a lazily created shared Analytics instance and an Event enum naming login, menu,
 * call-match, first-open and registration-error events, which callers pass to track; start and
 * stop each take an Android Context.
 */
package app.ui;

import android.content.Context;

public class Analytics {
    public static Analytics instance;

    public enum Event {
        LOGIN,
        LOGOUT,
        MENU_DISCOVER,
        MENU_NEARBY,
        MENU_MESSAGES,
        MENU_MOMENTS,
        MENU_EDIT,
        MENU_POKE,
        RTC_MATCH,
        RTC_MATCH_P2P,
        RTC_MATCH_RELAY,
        RTC_MATCH_POKE,
        FIRST_OPEN,
        LOGIN_PRESSED,
        ERROR_REGISTER_AGE,
        ERROR_REGISTER_CC,
        ERROR_REGISTER_SVR
    }

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void start(Context context) {
    }

    public void stop(Context context) {
    }

    public void track(Event event) {
    }
}
