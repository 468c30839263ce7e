/*
 * States of an RTC call's setup, from IDLE through CONNECTING to CREATED or CREATED_RELAY.
 */
package app.ui;

public enum RtcCallState {
    IDLE,
    CONNECTING,
    CREATED,
    CREATED_RELAY
}
