/*
 * Signalling message types, each with an integer code from 0 to 24 in declaration order; getValue
 * returns that code.
 */
package app.ui;

public enum SignalMessageType {
    SS_LOG_IN(0),
    SS_LOG_OUT(1),
    SS_KEEP_ALIVE(2),
    SS_MESSAGE(3),
    SS_MATCH_REQ(4),
    SS_CALL(5),
    SS_CALL_ACK(6),
    SS_CALL_ACK_RELAY(7),
    SS_CALL_PAUSE(8),
    SS_CALL_END(9),
    SS_RING(10),
    SS_RING_REPLY(11),
    SS_RING_STATE(12),
    SS_SYNC_USER(13),
    SS_UPDATE_ADDRESS(14),
    SS_CHARGE(15),
    SS_POKE_NOTIFY(16),
    SS_POKE_STATUS(17),
    SS_CHANGE_PORT(18),
    SS_RESERVED1(19),
    SS_RESERVED2(20),
    SS_RTC_CALL(21),
    SS_RTC_PLUS(22),
    SS_RTC_MESSAGE(23),
    SS_RTC_GIFT(24);

    /**
     * Stored explicitly rather than taken from ordinal(), so reordering the constants would not
     * change their codes.
     */
    public final int value;

    SignalMessageType(int v) { value = v; }

    public int getValue() { return value; }
};
