/*
 * Six states a call can be in, from ENDED through PAUSED.
 */
package app.ui;

public enum CallState {
    ENDED, INITIATING, CONNECTING, TALK, ENDING, PAUSED
}
