/*
 * Result codes for a connection attempt; CallSetupTimeoutTask posts ERR_TIMEOUT when setup runs
 * out of time.
 */
package app.ui;

public enum ConnectionResult {
    INIT_SUCCESS,

    PEER_ENDED,

    BLOCKED,

    IGNORED,

    UNKNOWN,

    ERR_IO,

    ERR_SS_PACKET,

    ERR_PUNCH,

    ERR_P2P_INIT,

    ERR_P2P_BEGIN,

    ERR_TURN_ALLOC,

    ERR_TURN_BEGIN,

    ERR_TURN_PERMISSION,

    ERR_TIMEOUT
}
