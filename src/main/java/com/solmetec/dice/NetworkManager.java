/*
 * Runs the client side of a signalling server connection over one TCP socket and drives
 * peer-to-peer video call setup on top of it. The parts talk through EventBus. Other code posts
 * request objects such as OpenSession, RequestMatch, Ring or SendRtcMessage, and this class
 * handles them on background threads. The ServerConnection reader thread decodes incoming framed
 * packets and posts result events. Each frame is a 4-byte header (marker 156, message type, 16-bit
 * big-endian length) followed by a payload XORed with a key from the native layer. An SS_RTC_CALL
 * offer creates an RtcSession, which punches UDP holes through RtcInterface, exchanges session
 * descriptions through SS_CALL_ACK or SS_CALL_ACK_RELAY, and can fall back to a TURN relay before
 * BeginRtcSession starts media.
 */
package com.solmetec.dice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.backend.Backend;
import app.backend.ChatGroup;
import app.backend.ChatMessage;
import app.backend.User2;
import app.ui.Analytics;
import app.ui.CallState;
import app.ui.CallSetupTimeoutTask;
import app.ui.ConnectionResult;
import app.ui.LogoutCallback;
import app.ui.LoginState;
import app.ui.MessageReceivedCallback;
import app.ui.NetworkChangeReceiver;
import app.ui.NetworkFailureTask;
import app.ui.NetworkSuccessTask;
import app.ui.NetworkWatchDogRunnable;
import app.ui.OpenNatRunnable;
import app.ui.Result;
import app.ui.Callback;
import app.ui.RingFailureTask;
import app.ui.RingStateSuccessTask;
import app.ui.RingSuccessTask;
import app.ui.RtcCallState;
import app.ui.SendFailedTask;
import app.ui.SessionDisconnectTask;
import app.ui.SignalMessageType;

import de.greenrobot.event.EventBus;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RtcInterface;

public class NetworkManager {

    static final String TAG = "NetworkManager";
    /**
     * Singleton published by init. The static helpers isLoggedIn, setPeer and setActiveChatUid
     * check it for null and do nothing, or report false, before init has run.
     */
    public static NetworkManager instance;
    /**
     * Shared across sessions: each RtcSession constructor overwrites it with the offer's ip_turn,
     * and both TURN allocation paths read it. It therefore holds the value from the most recent
     * SS_RTC_CALL.
     */
    public static String turnIp;

    /**
     * True only after init and after a successful SS_LOG_IN reply has set LOGGED_IN; a new
     * instance starts LOGGED_OUT.
     */
    public static boolean isLoggedIn() {
        return (instance != null && instance.sessionState == LoginState.LOGGED_IN);
    }

    /**
     * sessionLock guards writes in setSessionState and callLock guards writes in setCallState;
     * setBlocked takes sessionLock first, then callLock.
     */
    public final Object sessionLock = new Object();
    public final Object callLock = new Object();
    public LoginState sessionState = LoginState.LOGGED_OUT;
    public CallState callState = CallState.ENDED;

    /**
     * Request to open the server connection; with needsWatchDog set, the handler also starts a
     * NetworkWatchDogRunnable every 4000 ms if none is running yet.
     */
    public static class OpenSession {
        public boolean needsWatchDog;

        public OpenSession(boolean needsWatchDog) {
            this.needsWatchDog = needsWatchDog;
        }
    }

    /**
     * Posted by the reader thread when the socket ends or fails, and by the send methods on write
     * errors; its handler ends the call, logs out and closes the connection.
     */
    public static class CloseSession {
    }

    /**
     * Request to send a header-only SS_KEEP_ALIVE; sendMessage records lastKeepAlive when the
     * frame is actually written.
     */
    public static class KeepAlive {
    }

    public static class RequestMatch {
    }

    /**
     * Posted after an SS_CHARGE error or a failed charge send; the handler calls endCall unless
     * the call is already ENDING.
     */
    public static class RequestCallEnd {
    }

    public static class SendRtcPlus {
    }

    /**
     * The handler puts the current session passcode into this same JSONObject before sending, so
     * the caller's object is modified.
     */
    public static class SendRtcMessage {
        public JSONObject payload;

        public SendRtcMessage(JSONObject payload) {
            this.payload = payload;
        }
    }

    /**
     * Sent as SS_RTC_GIFT with the passcode added; the server's SS_RTC_GIFT reply is turned into
     * Event.RtcGiftAck by parsePacket.
     */
    public static class SendRtcGift {
        public JSONObject payload;

        public SendRtcGift(JSONObject payload) {
            this.payload = payload;
        }
    }

    /**
     * The handler answers on the main thread by posting OpenNatRunnable, NetworkSuccessTask or
     * NetworkFailureTask, each built with this event.
     */
    public static class OpenNat {
        public Callback<Result> callback;

        public OpenNat(Callback<Result> callback) {
            this.callback = callback;
        }
    }

    /**
     * id is passed to sendPacket as the whole SS_RING payload string; success or failure is
     * reported on the main thread through RingSuccessTask or RingFailureTask.
     */
    public static class Ring {
        public String id;
        public Callback<Result> callback;

        public Ring(String id, Callback<Result> callback) {
            this.id = id;
            this.callback = callback;
        }
    }

    /**
     * id is sent as the SS_RING_REPLY payload; no result is reported back.
     */
    static class RingReply {
        public String id;

        public RingReply(String id) {
            this.id = id;
        }
    }

    /**
     * id is sent as the SS_RING_STATE payload; the result goes back on the main thread through
     * RingStateSuccessTask or SendFailedTask.
     */
    public static class RingState {
        public String id;
        public Callback<Result> callback;

        public RingState(String id, Callback<Result> callback) {
            this.id = id;
            this.callback = callback;
        }
    }

    public static class SendPokeStatus {
    }

    /**
     * Thread that owns the server socket. run() connects, logs in and reads frames until the
     * stream ends or close() runs. The send methods are synchronized on this object, so frames
     * written from event threads and from the reader thread do not interleave.
     */
    public class ServerConnection extends Thread {
        /**
         * Set after the login frame is written; close() clears it so the read loop stops and the
         * finally block in run knows the shutdown was local.
         */
        public boolean connected;
        public DataInputStream input;

        public DataOutputStream output;

        /**
         * Fields filled from the four header bytes: marker, message type index and payload length.
         */
        public class PacketHeader {
            public int mark, messageType, payloadLength;
        }

        public Socket socket;

        /**
         * Private address from the last openNat result; localNatIp and localNatPort below are the
         * public mapping. Both are reported to the server in SS_UPDATE_ADDRESS and used for
         * punching.
         */
        public String localIp;
        public int localPort;

        public String localNatIp;
        public int localNatPort;

        /**
         * True only after an SS_UPDATE_ADDRESS frame was written. Sending SS_LOG_IN and receiving
         * its reply both clear it, so each login needs a fresh address before matching.
         */
        public boolean addressReady;
        /**
         * Wall-clock millisecond stamps of the last received frame and the last sent keep-alive;
         * resetTimers sets both to 0 on every session state change.
         */
        public long lastReceive, lastKeepAlive;

        public long getLastReceive() {
            return lastReceive;
        }

        public long getLastKeepAlive() {
            return lastKeepAlive;
        }

        /**
         * Limits the token refresh after a failed login to once per connection object.
         */
        public boolean reLoginTried;
        public final NetworkManager outer = NetworkManager.this;

        /**
         * The one active call attempt; SS_RTC_CALL closes the previous one before replacing it,
         * and closeRtcSession sets it to null.
         */
        public RtcSession rtcSession;

        public synchronized boolean isAddressReady() {
            return addressReady;
        }

        /**
         * Stores the new address, then reports it to the server. The return value is the send
         * result. SS_UPDATE_ADDRESS requires isOnline, so this returns false before login
         * completes and addressReady stays false.
         */
        public synchronized boolean updateAddress(int localPort, String localIp, int localNatPort, String localNatIp) {
            this.localPort = localPort;
            this.localIp = localIp;
            this.localNatPort = localNatPort;
            this.localNatIp = localNatIp;
            addressReady = sendMessage(SignalMessageType.SS_UPDATE_ADDRESS);

            return addressReady;
        }

        /**
         * The connection registers on each RtcSession's private bus in punchThrough, so every
         * EventRematch a session posts arrives here and tears that session down.
         */
        public void onEventBackgroundThread(RtcSession.EventRematch evt) {
            rematch(evt.reason);
        }

        /**
         * Decodes the payload in place, then dispatches on message type. The payload starts at
         * offset 4 of readBuffer, right after the header. SS_KEEP_ALIVE, SS_LOG_OUT and SS_LOG_IN
         * are handled in any state. Other types throw "logged out" while sessionState is
         * LOGGED_OUT, and that exception ends the read loop in run.
         */
        public final void parsePacket(PacketHeader packetHeader, byte[] readBuffer) throws Exception {
            User2 user = User2.instance;

            // The type byte indexes the enum directly; a byte beyond the enum's size throws, and
            // the exception ends the connection.
            SignalMessageType messageType = SignalMessageType.values()[packetHeader.messageType];
            String payloadString = null;

            if (packetHeader.payloadLength > 0) {
                int paylen = packetHeader.payloadLength;
                if (paylen <= 0) {
                    throw new Exception("paylen <= 0");
                }

                // Undoes xorCipher. Payload byte i, stored at buffer index i + 4, is XORed with
                // key character i mod key length. For example, with an 8-character key, payload
                // byte 9 uses key character 1.
                for (int i = 0; i < paylen; i++) {
                    int j = i + 4;
                    readBuffer[j] ^= cryptoKey.charAt(i % cryptoKey.length());
                }

                // payloadString stays null for zero-length frames such as header-only ones.
                payloadString = new String(readBuffer, 4, paylen, "UTF-8");
            }

            if (messageType == SignalMessageType.SS_KEEP_ALIVE) {
                // Only for users with gender 0 who are not in a TALK call. The keep-alive payload
                // then carries an online-feed entry, which is posted as ReceivedOnlineFeed unless
                // it describes the user's own id.
                if (user.gender == 0 && callState != CallState.TALK) {
                    JSONObject pay = new JSONObject(payloadString);

                    if (pay.has("uid") && pay.has("sname") && pay.has("profile_photo") && pay.has("ts")) {
                        String id = pay.getString("uid");
                        String sname = pay.getString("sname");
                        String photo = pay.getString("profile_photo");
                        long ts = pay.getLong("ts");
                        if (id.equals(user.userId)) {
                            return;
                        }
                        EventBus.getDefault().post(new ReceivedOnlineFeed(id, sname, photo, ts));
                    }
                }
                return;
            }

            if (messageType == SignalMessageType.SS_LOG_OUT) {
                EventBus.getDefault().post(new Event.Logout(true));
                return;
            }

            // Login reply. An "error" field ends the connection by throwing. For token_not_found
            // or err_internal, a session refresh is first requested once through LogoutCallback.
            if (messageType == SignalMessageType.SS_LOG_IN) {
                JSONObject pay = new JSONObject(payloadString);

                if (pay.has("error")) {
                    String error = pay.getString("error");

                    if (error.equals("token_not_found") || error.equals("err_internal")) {
                        if (!reLoginTried) {
                            reLoginTried = true;
                            Backend.instance.refreshSession(new LogoutCallback(ServerConnection.this));
                        }
                    }

                    throw new Exception(error);
                }

                if (user.userId == null || Backend.instance.getSessionToken() == null) {
                    throw new Exception("invalid credentials");
                }

                // lastTimestamp is non-null only after an earlier login reply carried "ts". In
                // that case this login is a reconnect, and the chat groups are marked for
                // re-query.
                if (lastTimestamp != null) {
                    user.setNeedsQueryGroups(true, "reconnected");
                }
                if (pay.has("ts")) {
                    lastTimestamp = pay.getLong("ts");
                }
                // Clears addressReady so the next RequestMatch or OpenNat opens a fresh NAT
                // mapping for this login.
                addressReady = false;
                // Passes the user id and session token to the native layer before setSessionState
                // announces LOGGED_IN.
                EventBus.getDefault().post(new RtcInterface.SetCredentials(user.userId, Backend.instance.getSessionToken()));
                setSessionState(LoginState.LOGGED_IN);

                return;
            }

            if (sessionState == LoginState.LOGGED_OUT) {
                Logger.d(TAG, "received packet after logging out SessionState=" + sessionState.toString() + " CallState=" + callState.toString());
                throw new Exception("logged out");
            }

            if (messageType == SignalMessageType.SS_CALL_END) {
                EventBus.getDefault().post(new NetworkManager.ReceivedCallEnd());
            } else if (messageType == SignalMessageType.SS_MATCH_REQ) {
                JSONObject pay = new JSONObject(payloadString);

                // The poke key is stored in user.extra and sent back in the next SS_MATCH_REQ.
                if (pay.has("poke_key")) {
                    user.extra = pay.getInt("poke_key");
                }

                // Only not_enough_clover and missing_addr produce MatchRequestFailed; a reply
                // without "error" but with pokes_online is reported as ReceivedPokeStatus.
                if (pay.has("error")) {
                    String err = pay.getString("error");
                    if (err.equals("not_enough_clover")) {
                        if (pay.has("clover")) {
                            user.clover = pay.getInt("clover");
                        }
                        EventBus.getDefault().post(new Event.UpdatedGenderChat());
                        EventBus.getDefault().post(new Event.RefreshProfile());

                        EventBus.getDefault().post(new Event.MatchRequestFailed("not_enough_clover"));
                    } else if (err.equals("missing_addr")) {
                        EventBus.getDefault().post(new Event.MatchRequestFailed("missing_addr"));
                    }
                } else if (pay.has("pokes_online")) {
                    EventBus.getDefault().post(new NetworkManager.ReceivedPokeStatus(pay.getInt("pokes_online")));
                }
            } else if (messageType == SignalMessageType.SS_CHARGE) {
                // Charge result. A "clover" field refreshes the balance views, and any "error"
                // field asks to end the call through RequestCallEnd.
                JSONObject pay = new JSONObject(payloadString);

                if (pay.has("clover")) {
                    user.clover = pay.getInt("clover");
                    EventBus.getDefault().post(new Event.UpdatedGenderChat());
                    EventBus.getDefault().post(new Event.RefreshProfile());
                }

                if (pay.has("error")) {
                    EventBus.getDefault().post(new NetworkManager.RequestCallEnd());
                }
            } else if (messageType == SignalMessageType.SS_POKE_NOTIFY) {
                // Handled only while Backend reports logged in; missing uid, name or ts makes
                // getString or getLong throw JSONException, which ends the connection.
                if (Backend.isLoggedIn()) {
                    JSONObject pay = new JSONObject(payloadString);

                    String uid = pay.getString("uid");
                    String profilePhoto = pay.getString("name");
                    long ts = pay.getLong("ts");

                    EventBus.getDefault().post(new Event.ReceivedPoke(uid, profilePhoto, ts));
                }
            } else if (messageType == SignalMessageType.SS_CHANGE_PORT) {
                // Peer moved to a new port after its changePort. This branch catches its own
                // exceptions, so a bad payload rematches with ERR_SS_PACKET instead of dropping
                // the server connection.
                try {
                    JSONObject pay = new JSONObject(payloadString);

                    String passcode = pay.getString("passcode");
                    int port = pay.getInt("port");

                    if (rtcSession != null) {
                        // A passcode from another call means a late packet for an earlier session;
                        // it is ignored.
                        if (!rtcSession.checkPasscode(passcode)) {
                            Logger.d(TAG, "passcode from another rtcSession");
                            return;
                        }

                        if (rtcSession.isBegun()) {
                            Logger.d(TAG, "peer is in half open state, do nothing, let peer end session with timeout");
                            return;
                        }

                        // rematchPort returns true right away if a port change was already tried;
                        // otherwise it first sends this side's own new port. Either way, punching
                        // then restarts toward the peer's new port.
                        if (rtcSession.rematchPort()) {
                            RtcSession s = rtcSession;
                            String natIp = localNatIp;
                            int natPort = localPort;
                            s.stopPuncher();
                            // Each tick lasts 350 ms, so 6 ticks give the caller about 2.1 s and
                            // 12 give the callee about 4.2 s.
                            s.punchCount = s.isCaller ? 6 : 12;
                            Logger.d(TAG, "punchThroughSymmetricNat " + s.punchCount);
                            s.punchReceived = false;
                            if (s.punchThrough(natIp, natPort, port)) {
                                return;
                            }
                        }
                        // Reached when the port change or the new punch fails to start; it ends
                        // the attempt with ERR_PUNCH.
                        rematch(ConnectionResult.ERR_PUNCH);
                    }

                    Logger.d(TAG, "[SS_CHANGE_PORT] " + passcode + " " + port);
                } catch (Exception e) {
                    Logger.e(TAG, "parsePacket " + messageType.toString() + e);
                    rematch(ConnectionResult.ERR_SS_PACKET);
                }
            } else if (messageType == SignalMessageType.SS_CALL) {
                EventBus.getDefault().post(new NetworkManager.ReceivedCall(payloadString));
            } else if (messageType == SignalMessageType.SS_CALL_ACK || messageType == SignalMessageType.SS_CALL_ACK_RELAY) {
                // An ack with no session means this side already dropped the call; PEER_ENDED
                // rematch sends SS_CALL_END so the peer stops too.
                if (rtcSession == null) {
                    rematch(ConnectionResult.PEER_ENDED);
                } else {
                    EventBus.getDefault().post(new NetworkManager.RtcAck(messageType, payloadString));
                }
            } else if (messageType == SignalMessageType.SS_RING) {
                JSONObject pay = new JSONObject(payloadString);

                // When "reply" is absent it defaults to 1; the same default is used for
                // SS_RING_REPLY, and SS_RING_STATE defaults "state" to 1.
                int reply = 1;
                if (pay.has("reply")) {
                    reply = pay.getInt("reply");
                }

                EventBus.getDefault().post(new Event.CallRing(reply));
            } else if (messageType == SignalMessageType.SS_RING_REPLY) {
                JSONObject pay = new JSONObject(payloadString);

                int reply = 1;
                if (pay.has("reply")) {
                    reply = pay.getInt("reply");
                }

                EventBus.getDefault().post(new Event.CallRingReply(reply));
            } else if (messageType == SignalMessageType.SS_RING_STATE) {
                JSONObject pay = new JSONObject(payloadString);

                int state = 1;
                if (pay.has("state")) {
                    state = pay.getInt("state");
                }

                EventBus.getDefault().post(new Event.CallRingState(state));
            } else if (messageType == SignalMessageType.SS_MESSAGE) {
                // Incoming chat message. sid, sname, ts and type are required; "text" is optional.
                JSONObject pay = new JSONObject(payloadString);

                String groupId = pay.getString("sid");
                String peerName = pay.getString("sname");
                long ts = pay.getLong("ts");
                Date date = new Date(ts);
                int type = pay.getInt("type");
                String content = pay.has("text") ? pay.getString("text") : null;
                String text = ChatMessage.buildText(type, groupId, peerName, content);

                // Type 2 without text is dropped before any badge or group update.
                if (type == 2 && content == null) {
                    return;
                }

                Backend.instance.updateBadge(pay);

                ChatMessage message = new ChatMessage(groupId, text, date, type, false);

                ChatGroup group = user.getGroup(groupId);

                // Types 1, 5 and 6 also mark the sender's profile as viewed.
                if (type == 1 || type == 5 || type == 6) {
                    Backend.instance.markProfileViewed(groupId);
                }

                // Known groups are updated in place and announced at once. Unknown groups are
                // fetched first, and MessageReceivedCallback is given the already built message.
                if (group != null) {
                    group.update(groupId, type, content, date);

                    // Type 3 messages update the group but do not raise msgCount.
                    if (type != 3) {
                        group.msgCount++;
                    }

                    // currentPeer is the group id of the chat that is open, set through setPeer;
                    // messages for any other group flag their group.
                    if (currentPeer == null || !currentPeer.equals(groupId)) {
                        group.setError(true, "received message while chatting with others");
                    }

                    EventBus.getDefault().post(new Event.TextMessage(message));
                } else {
                    Backend.instance.fetchGroup(groupId, new MessageReceivedCallback(ServerConnection.this, user, groupId, message, type, peerName));
                }
            } else if (messageType == SignalMessageType.SS_RTC_CALL) {
                // Match offer. Every field read with get* is required; a missing one throws
                // JSONException, which is caught below and rematches with ERR_SS_PACKET.
                try {
                    JSONObject param = new JSONObject(payloadString);

                    // caller is 0 for false; any other value means this side is the caller.
                    boolean isCaller = (param.getInt("caller") == 0) ? false : true;
                    int ver = param.getInt("ver");
                    String uid = param.getString("uid");
                    String name = param.getString("name");
                    int gd = param.getInt("gd");
                    String ipPrv = param.getString("ip_prv");
                    String ipPub = param.getString("ip_pub");
                    String turnIp = param.getString("ip_turn");
                    int port = param.getInt("port");
                    int hw_perf = param.getInt("hw_perf");
                    String passcode = param.getString("passcode");
                    int plus = param.getInt("plus");
                    int charge = param.getInt("charge");
                    long ts = param.getLong("ts");

                    Integer poked = null;
                    if (param.has("poked")) {
                        poked = param.getInt("poked");
                    }

                    String countryCode = null;
                    if (param.has("cc")) {
                        countryCode = param.getString("cc");
                    }

                    Logger.d(TAG, "[SS_RTC_CALL] " + uid + " " + name + " " + isCaller + " " + ipPub + " " + ipPrv + " " + port);

                    // The passcode must be exactly 4 characters, and an offer naming the user's
                    // own uid is rejected.
                    if (passcode.length() != 4) {
                        rematch(ConnectionResult.ERR_SS_PACKET);
                    } else if (user.userId.equals(uid)) {
                        rematch(ConnectionResult.ERR_SS_PACKET);
                    } else {
                        // A null poked marks a random match, which is refused with BLOCKED when
                        // the user has marked that uid. poked 0 removes the peer from memberIds,
                        // and an empty list also resets the poke key to 0.
                        if (poked == null) {
                            if (user.isMarked(uid)) {
                                rematch(ConnectionResult.BLOCKED);
                                return;
                            }
                        } else {
                            if (poked == 0) {
                                for (int i = 0; i < user.memberIds.size(); i++) {
                                    if (user.memberIds.get(i).uid.equals(uid)) {
                                        user.memberIds.remove(i);
                                        break;
                                    }
                                }
                                if (user.memberIds.size() == 0) {
                                    user.extra = 0;
                                }
                                EventBus.getDefault().post(new Event.RefreshPokes());
                            }
                        }

                        // Closing first keeps at most one RtcSession alive: the old session's
                        // timeout thread, puncher and bus registrations are released before the
                        // new one is built.
                        closeRtcSession("initiating new rtc session");

                        boolean ring = param.has("ring");
                        rtcSession = new RtcSession(ServerConnection.this, ver, name, uid, gd, ipPrv, ipPub, port, isCaller, hw_perf, passcode, plus, poked, charge, ts, turnIp, ring, countryCode);
                        // If the native punch cannot start at all, a port change is tried at once;
                        // rematchPort posts EventRematch itself when that also fails.
                        if (!rtcSession.punchThrough(localNatIp, localPort, rtcSession.port)) {
                            rtcSession.rematchPort();
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "parsePacket " + messageType.toString() + e);
                    rematch(ConnectionResult.ERR_SS_PACKET);
                }
            } else if (messageType == SignalMessageType.SS_RTC_PLUS) {
                // Delivered only during TALK and only when the passcode matches the current
                // session, so packets from earlier calls are dropped.
                if (callState == CallState.TALK) {
                    JSONObject param = new JSONObject(payloadString);

                    if (rtcSession != null) {
                        String passcode = rtcSession.passcode;
                        if (passcode != null) {
                            String rxPasscode = param.getString("passcode");
                            if (rxPasscode.equals(passcode)) {
                                EventBus.getDefault().post(new Event.RtcPlus());
                            }
                        }
                    }
                }
            } else if (messageType == SignalMessageType.SS_RTC_MESSAGE) {
                if (callState == CallState.TALK) {
                    JSONObject param = new JSONObject(payloadString);

                    if (rtcSession != null) {
                        String passcode = rtcSession.passcode;
                        if (passcode != null) {
                            String rxPasscode = param.getString("passcode");
                            if (rxPasscode.equals(passcode)) {
                                EventBus.getDefault().post(new Event.RtcMessage(param));
                            }
                        }
                    }
                }
            } else if (messageType == SignalMessageType.SS_RTC_GIFT) {
                // Delivered during TALK; err is null unless the payload has "error", and a
                // "clover" field updates the balance first.
                if (callState == CallState.TALK) {
                    JSONObject params = new JSONObject(payloadString);
                    if (params.has("clover")) {
                        user.clover = params.getInt("clover");
                        EventBus.getDefault().post(new Event.RefreshProfile());
                    }
                    String err = params.has("error") ? params.getString("error") : null;
                    EventBus.getDefault().post(new Event.RtcGiftAck(err));
                }
            } else if (messageType == SignalMessageType.SS_POKE_STATUS) {
                JSONObject pay = new JSONObject(payloadString);
                EventBus.getDefault().post(new NetworkManager.ReceivedPokeStatus(pay.getInt("pokes_online")));
            }
        }

        /**
         * Opens a fresh NAT mapping, predicts the port the NAT will hand out next, and sends it to
         * the peer in SS_CHANGE_PORT. Returns the send result, and false if openNat fails or
         * anything throws. Synchronized with the other ServerConnection senders.
         */
        public final synchronized boolean changePort(String passcode) {

            try {
                Logger.d(TAG, "changePort++");

                RtcInterface.JniResultOpenNat natRes = new RtcInterface.JniResultOpenNat();
                if (!RtcInterface.instance.openNat(natRes)) {
                    Logger.d(TAG, "change port openNat failed");
                    return false;
                }

                localPort = natRes.localPort;
                localIp = new String(natRes.localIp);
                localNatPort = natRes.localNatPort;
                localNatIp = new String(natRes.localNatIp);

                // stun to obtain stride
                RtcInterface.JniResult r = new RtcInterface.JniResult();
                // STUN probe from the new local port measures how far the NAT's mapping moved
                // since openNat.
                if (RtcInterface.instance.getReflexiveAddr(localPort, r)) {
                    // Example: openNat reports public port 40000 and STUN sees 40002, so drift is
                    // 2 and 40004 is sent. If STUN fails, the openNat port is sent unchanged.
                    int drift = r.port - natRes.localNatPort;
                    localNatPort = r.port + drift;
                } else {
                    Logger.d(TAG, "changePort Obtaining port stride failed");
                }

                // send port to peer
                JSONObject para = new JSONObject();
                para.put("port", localNatPort);
                para.put("passcode", passcode);
                return sendPacket(SignalMessageType.SS_CHANGE_PORT, para.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
                Logger.d(TAG, "changePort " + e2.toString());
            }
            return false;
        }

        /**
         * Ends the current call attempt: closes the session, then maybe tells the server. Ordinal
         * 0 returns right after closing and leaves callState untouched. Ordinals 1 to 3 and 5 to
         * 13 send SS_CALL_END. Any other ordinal, including 4, skips the message but still moves
         * the call to ENDED.
         */
        public final void rematch(ConnectionResult error) {
            Logger.d(TAG, "rematch " + error.toString());

            closeRtcSession("rematch");

            switch (error.ordinal()) {
                case 0:
                    return;

                case 1:
                case 2:
                case 3:
                case 5:
                    sendMessage(SignalMessageType.SS_CALL_END);
                    break;

                case 6:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    sendMessage(SignalMessageType.SS_CALL_END);
                    break;

                case 7:
                    sendMessage(SignalMessageType.SS_CALL_END);
                    break;

                default:
                    break;
            }

            setCallState(CallState.ENDED, null);
        }

        /**
         * Clears the field before destroy, so a second call during teardown sees null and returns;
         * synchronized with the other session-changing methods.
         */
        public synchronized void closeRtcSession(String reason) {
            if (rtcSession != null) {
                RtcSession s = rtcSession;
                rtcSession = null;

                Logger.i(TAG, "closeRtcSession+++ " + reason + " isMain=" + (Looper.myLooper() == Looper.getMainLooper()));
                s.destroy(s);
                Logger.i(TAG, "closeRtcSession---");
            }
        }

        /**
         * Acts only while connected. connected is cleared first, so when closing the socket breaks
         * the reader's blocking read, run's finally block only closes the RTC session and does not
         * post another CloseSession.
         */
        public synchronized void close() {
            if (connected) {
                try {
                    connected = false;
                    closeRtcSession("onClose called");
                    if (socket != null) {
                        if (!socket.isClosed()) {
                            socket.close();
                        }
                        socket = null;
                    }
                } catch (Exception ex) {
                    Logger.d(TAG, "close " + ex);
                }
            }
        }

        /**
         * Handles the peer's SS_CALL_END: same teardown as endCall but without sending SS_CALL_END
         * back. The ENDING guard makes a second, racing call a no-op.
         */
        public void onCallEnded() {
            if (callState != CallState.ENDING) {

                callState = CallState.ENDING;
                closeRtcSession("onCallEnded");
                setCallState(CallState.ENDED, null);
            }
        }

        public void resetTimers() {
            lastKeepAlive = lastReceive = 0;
        }

        /**
         * Local hang-up: marks ENDING first so concurrent end requests are ignored, tells the
         * server, then tears down and announces ENDED.
         */
        public void endCall() {
            if (callState != CallState.ENDING) {
                callState = CallState.ENDING;
                sendMessage(SignalMessageType.SS_CALL_END);
                closeRtcSession("onCallEnd");
                setCallState(CallState.ENDED, null);
            }
        }

        /**
         * Uses the host part before ':' of Backend.localServer when set, otherwise a fixed host.
         * It connects to port 12231 with a 1500 ms timeout. A connect failure goes to the outer
         * catch; read and parse failures go to the inner one.
         */
        @Override
        public void run() {
            try {
                RtcInterface.instance.setServerIps(Backend.stunIp, Backend.altStunIp);
                InetAddress inetAddress = InetAddress.getByName(Backend.localServer != null ? Backend.localServer.split(":")[0] : "session.videochat.example");
                socket = new Socket();
                socket.connect(new InetSocketAddress(inetAddress, 12231), 1500);
                byte[] readBuffer = new byte[4096];

                try {
                    Logger.d(TAG, "Try opening private(" + localIp + ":" + localPort + ") nat(" + localNatIp + ":" + localNatPort + ")");
                    output = new DataOutputStream(socket.getOutputStream());
                    input = new DataInputStream(socket.getInputStream());
                    // Login is sent before connected is set and before any frame is read; the
                    // reply is handled by parsePacket on this same thread.
                    sendMessage(SignalMessageType.SS_LOG_IN);
                    connected = true;

                    int rxLen, mark, payloadLen;
                    PacketHeader packetHeader;
                    while (connected) {
                        // Reads up to 4 header bytes; a short read is completed with readFully,
                        // and a non-positive count ends the loop.
                        rxLen = input.read(readBuffer, 0, 4);
                        if (rxLen > 0 && rxLen < 4) {
                            input.readFully(readBuffer, rxLen, 4 - rxLen);
                            rxLen = 4;
                        }
                        if (rxLen >= 4) {
                            packetHeader = new PacketHeader();
                            packetHeader.mark = readBuffer[0] & 0xff;
                            packetHeader.messageType = (int) (readBuffer[1] & 0xff);
                            // Big-endian 16-bit length: for example, bytes 0x01 and 0x2C give 256
                            // + 44 = 300.
                            packetHeader.payloadLength = (((int) readBuffer[2] & 0xff) << 8) | ((int) readBuffer[3] & 0xff);

                            mark = packetHeader.mark;
                            payloadLen = packetHeader.payloadLength;

                            // The marker byte must be 156, and the payload is capped at 4092 so
                            // header plus payload fit the 4096-byte buffer; anything else throws
                            // and ends the connection.
                            if (mark == 156) {
                                if (payloadLen <= 4092) {
                                    // readFully blocks until all payloadLen bytes have arrived or
                                    // throws EOFException at end of stream.
                                    input.readFully(readBuffer, 4, payloadLen);
                                    rxLen = payloadLen;

                                    if (rxLen == payloadLen) {
                                        Logger.i(TAG, "parsePacket msgType:" + SignalMessageType.values()[packetHeader.messageType].toString() + " sessionState=" + sessionState.toString() + " len:" + rxLen + " mark:" + packetHeader.mark + " payloadLen:" + packetHeader.payloadLength);
                                        // lastReceive is stamped before parsing, so it counts
                                        // frames that later fail to parse.
                                        lastReceive = System.currentTimeMillis();
                                        parsePacket(packetHeader, readBuffer);
                                    } else {
                                        throw new Exception("invalid payload len expected:" + payloadLen + " received:" + rxLen);
                                    }
                                } else {
                                    throw new Exception("packet len > 4096" + packetHeader.payloadLength);
                                }
                            } else {
                                throw new Exception("invalid mark rxLen:" + rxLen + " mark:" + packetHeader.mark);
                            }
                        } else {
                            Logger.d(TAG, "len<=0 " + rxLen);
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Still connected means the loop stopped because of the server or an error, so
                    // a CloseSession event handles logout and cleanup; otherwise close() already
                    // ran and only the RTC session needs closing.
                    if (connected) {
                        Logger.d(TAG, "Event post Event.CloseSession 1");
                        EventBus.getDefault().post(new CloseSession());
                    } else {
                        closeRtcSession("disconnected from server");
                    }
                    input = null;
                    output = null;
                }

            } catch (Exception ex) {
                // Reached when name lookup or connect fails; posting CloseSession lets the handler
                // clear session so a later OpenSession can retry.
                Logger.d(TAG, "Event post Event.CloseSession 2");
                EventBus.getDefault().post(new CloseSession());

                input = null;
                output = null;
            }
        }

        /**
         * Sends one framed packet whose payload is a String, XORed with the key, for the call and
         * ring types listed here. These types are written only while online; offline, a null
         * output or a null payload return false. An IOException also posts CloseSession.
         */
        public synchronized boolean sendPacket(SignalMessageType type, Object payload) {

            if (output != null && payload != null) {
                try {
                    switch (type) {
                        case SS_CALL_ACK:
                        case SS_CALL_ACK_RELAY:
                        case SS_CHARGE:
                        case SS_CHANGE_PORT:
                        case SS_RING:
                        case SS_RING_REPLY:
                        case SS_RING_STATE:
                        case SS_RTC_PLUS:
                        case SS_RTC_GIFT:
                        case SS_RTC_MESSAGE: {
                            if (isOnline()) {
                                byte[] bytes = ((String) payload).getBytes("UTF-8");
                                xorCipher(bytes);
                                output.write(156);
                                output.write(type.getValue());
                                // writeShort writes the length big-endian, matching how run
                                // decodes the header.
                                output.writeShort(bytes.length);

                                output.write(bytes, 0, bytes.length);
                                output.flush();

                                return true;
                            }
                        }
                        break;

                        default: {
                            Logger.d(TAG, "unknown messageType: " + type);
                        }
                        return true;
                    }
                } catch (IOException ex) {
                    Logger.d(TAG, "Event post Event.CloseSession 3");
                    EventBus.getDefault().post(new CloseSession());
                    return false;
                }
                return false;
            }

            Logger.d(TAG, "outputSteam is null ");
            return false;
        }

        /**
         * Builds the payload from current state for login, address update and match request;
         * keep-alive, call end, RTC call and poke status are header-only with length 0. Only
         * SS_LOG_IN is written while offline, since it starts the login. Any exception posts
         * CloseSession and returns false.
         */
        public synchronized boolean sendMessage(SignalMessageType type) {

            User2 user = User2.instance;
            if (user == null) {
                Logger.d(TAG, "user is null");
                return false;
            }

            if (output != null) {
                try {
                    switch (type) {
                        case SS_LOG_IN: {
                            // Without a token the login cannot be built; the exception posts
                            // CloseSession, which ends this connection.
                            if (Backend.instance.getSessionToken() == null) {
                                throw new Exception("session token is null");
                            }

                            JSONObject param = new JSONObject();

                            param.put("token", Backend.instance.getSessionToken());
                            param.put("ver", 1);
                            param.put("uid", user.userId);
                            param.put("hw_perf", RtcInterface.instance.getDevicePerformance());

                            byte[] bytes = param.toString().getBytes("UTF-8");
                            xorCipher(bytes);
                            output.write(156);
                            output.write(type.getValue());
                            output.writeShort(bytes.length);

                            output.write(bytes, 0, bytes.length);
                            output.flush();
                            // A new login invalidates any address the server held for the previous
                            // one.
                            addressReady = false;

                            return true;
                        }

                        case SS_UPDATE_ADDRESS: {
                            if (isOnline()) {
                                JSONObject param = new JSONObject();
                                param.put("ip_pub", localNatIp);
                                param.put("ip_prv", localIp);
                                param.put("port", localNatPort);

                                byte[] bytes = param.toString().getBytes("UTF-8");
                                xorCipher(bytes);
                                output.write(156);
                                output.write(type.getValue());
                                output.writeShort(bytes.length);

                                output.write(bytes, 0, bytes.length);
                                output.flush();

                                return true;
                            }
                        }
                        return false;

                        case SS_MATCH_REQ: {
                            if (isOnline()) {
                                JSONObject param = new JSONObject();

                                // The match request carries the stored poke key, the member id
                                // list and the chat gender preference.
                                param.put("poke_key", user.extra);
                                param.put("arr", user.getMemberIdsArray());
                                param.put("gdc", user.loadChatGender());

                                byte[] bytes = param.toString().getBytes("UTF-8");
                                xorCipher(bytes);
                                output.write(156);
                                output.write(type.getValue());
                                output.writeShort(bytes.length);

                                output.write(bytes, 0, bytes.length);
                                output.flush();

                                return true;
                            }
                        }
                        return false;

                        case SS_KEEP_ALIVE: {
                            if (isOnline()) {
                                Logger.d(TAG, "SS_KEEP_ALIVE");
                                lastKeepAlive = System.currentTimeMillis();

                                output.write(156);
                                output.write(type.getValue());
                                output.writeShort(0);
                                output.flush();
                                return true;
                            }
                        }
                        return false;

                        case SS_CALL_END:
                        case SS_RTC_CALL:
                        case SS_POKE_STATUS: {
                            if (isOnline()) {
                                output.write(156);
                                output.write(type.getValue());
                                output.writeShort(0);
                                output.flush();
                                return true;
                            }
                        }
                        return false;

                        default: {
                            Logger.d(TAG, "unknown messageType: " + type);
                        }
                        return true;
                    }
                } catch (Exception ex) {
                    Logger.d(TAG, "Event post Event.CloseSession " + ex);
                    EventBus.getDefault().post(new CloseSession());
                }
            } else {
                Logger.d(TAG, "outputSteam is null");
            }

            return false;
        }
    }

    /**
     * State for one call attempt with one peer. It owns a private EventBus that carries
     * EventRematch to the connection, a single-thread punch executor and an optional setup-timeout
     * thread. Flow: punchThrough starts punching; the first successful round sends SS_CALL_ACK;
     * the peer's ack sets CREATED; canBeginSession then lets BeginRtcSession start media. When
     * punching runs out, a port change or a TURN relay is tried next.
     */
    public class RtcSession {

        public boolean isCaller;
        /**
         * Null for a random match; otherwise taken from the offer's "poked" field. It decides the
         * punch count and whether a port change is tried before the relay.
         */
        public Integer poked;
        public int gender;
        public int videoVersion;
        public String peerName;
        public String peerUid;

        /**
         * Four-character token from the offer; every session description and in-call packet must
         * carry the same value.
         */
        public String passcode;

        public int port;

        /**
         * Set once BeginRtcSession is accepted; after that, SS_CHANGE_PORT is ignored.
         */
        public boolean begun;
        public boolean relayed;
        /**
         * Ensures the port change is tried at most once per session.
         */
        public boolean punchThroughTried;

        /**
         * Remaining 350 ms punch rounds; reset whenever punching restarts after a port change.
         */
        public int punchCount;

        public boolean punchReceived;
        /**
         * Non-null exactly while punching; stopPuncher sets it to null.
         */
        public ScheduledExecutorService punchExecutor;

        // filter reported by the peer
        public int filter;

        /**
         * Scheduled every 350 ms by startPuncher; it is also the monitor that isPunching,
         * punchTick and startPuncher synchronize on.
         */
        public final Runnable punchTask = new SessionDisconnectTask(this);
        /**
         * Moves to CONNECTING in punchThrough, then to CREATED or CREATED_RELAY when the peer's
         * ack arrives.
         */
        public RtcCallState state = RtcCallState.IDLE;

        /**
         * Private bus for this session. The connection registers on it in punchThrough and destroy
         * unregisters it. The isRegistered checks before posting keep a torn-down session from
         * triggering rematches.
         */
        public final EventBus bus = new EventBus();
        /**
         * localAddrPrv holds the offer's ip_prv and remoteAddrPrv its ip_pub; punchThrough chooses
         * between them.
         */
        public String localAddrPrv;
        public String remoteAddrPrv;
        public final ServerConnection connection;
        /**
         * Runs on its own HandlerThread, created once after punching fails and relay setup
         * proceeds; it posts CallSetupTimeoutTask after 10000 ms. stopTimeout and destroy cancel
         * it and quit its looper.
         */
        public Handler timeoutHandler;
        private class VideoParams {
            public int width, height, fps, bitrateKbps;

            public void set(int width, int height, int fps, int bitrateKbps) {
                this.width = width;
                this.height = height;
                this.fps = fps;
                this.bitrateKbps = bitrateKbps;
            }
        }

        /**
         * localParams comes from this side's encoder info in makeSessionDesc, and remoteParams
         * from the peer's desc in parseSessionDesc.
         */
        public VideoParams localParams = new VideoParams(), remoteParams = new VideoParams();
        /**
         * Built in parseSessionDesc and passed with the CONNECTING call state.
         */
        public app.ui.ChatMessage mediaInfo;

        /**
         * When above 0, the charge is sent as SS_CHARGE before the session is activated.
         */
        public int charge;
        public int plus;
        public long timestamp;
        public int videoHeight;
        public int videoWidth;

        public String countryCode;
        public String country;
        /**
         * relayIp and relayPort are the peer's relay from its description; turnIp and turnPort are
         * this side's own allocation.
         */
        public String relayIp;
        public int relayPort;
        public String turnIp;
        public int turnPort;


        /**
         * Records the offer and resolves the country display name from the country code. It also
         * overwrites the shared NetworkManager.turnIp. Poked matches punch 12 rounds as callee and
         * 6 as caller; random matches always start with 6.
         */
        public RtcSession(ServerConnection connection, int ver, String name, String uid, int gd, String ipPrv, String ipPub, int port, boolean isCaller, int video, String passcode, int plus, Integer poked, int charge, long timestamp, String turnIp, boolean ring, String countryCode) {

            this.connection = connection;
            peerName = name;
            peerUid = uid;
            gender = gd;
            this.isCaller = isCaller;
            videoVersion = video;
            localAddrPrv = ipPrv;
            remoteAddrPrv = ipPub;
            this.port = port;
            this.passcode = passcode;
            this.plus = plus;
            this.poked = poked;
            this.charge = charge;
            this.timestamp = timestamp;

            if (countryCode != null) {
                this.countryCode = countryCode;
                country = new Locale("", this.countryCode).getDisplayCountry();
                // Replaces one specific display-country value with a fixed alternative string.
                if (country.equals("대한민국")) {
                    country = "한국";
                }
            }

            NetworkManager.turnIp = turnIp;

            if (poked != null) {
                this.punchCount = isCaller ? 6 : 12;
            } else {
                this.punchCount = 6;
            }

            Logger.d(TAG, "Puncher thread=" + Thread.currentThread());
        }

        public final synchronized boolean checkPasscode(String otherPasscode) {
            return this.passcode.equals(otherPasscode);
        }

        /**
         * On the first call, stops punching, marks the change as tried and asks the connection to
         * send a new port; if that fails, it posts ERR_PUNCH and returns false. Later calls return
         * true without doing anything.
         */
        public final synchronized boolean rematchPort() {
            if (!punchThroughTried) {
                Logger.d(TAG, "changePort");
                stopPuncher();
                punchThroughTried = true;

                if (!connection.changePort(passcode)) {
                    bus.post(new EventRematch(ConnectionResult.ERR_PUNCH));
                    return false;
                }
            }

            return true;
        }

        public final synchronized boolean isBegun() {
            return begun;
        }

        public final boolean isPunching() {
            synchronized (punchTask) {
                return (punchExecutor != null);
            }
        }

        /**
         * One punch round. It calls the native sendRecvPunch and answers the first successful
         * round with SS_CALL_ACK. When punch and ack are both in, it stops and tries to begin.
         * When rounds run out, it moves to a port change or a relay. Runs under punchTask and
         * returns at once if punching was already stopped.
         */
        public final void punchTick() {
            synchronized (punchTask) {
                if (punchExecutor == null) {
                    return;
                }

                // A lost login ends punching with ERR_IO, since no acks can be exchanged.
                if (sessionState != LoginState.LOGGED_IN) {
                    stopPuncher();
                    bus.post(new EventRematch(ConnectionResult.ERR_IO));
                    return;
                }

                if (punchCount > 0) {
                    --punchCount;
                    // Example: starting from 6, the rounds run with counts 5 down to 0, and only
                    // the sixth passes finalPunch as true.
                    boolean finalPunch = punchCount == 0;
                    boolean roundSuccess = RtcInterface.instance.sendRecvPunch(passcode, finalPunch);
                    if (!punchReceived && roundSuccess) {
                        punchReceived = true;
                        Logger.d(TAG, "punchTask received punch");
                        String desc = makeSessionDesc(false);
                        if (!connection.sendPacket(SignalMessageType.SS_CALL_ACK, desc)) {
                            stopPuncher();
                            bus.post(new EventRematch(ConnectionResult.ERR_IO));
                        }
                    }
                }

                // Punch received and the peer's ack already parsed: punching is done, and
                // canBeginSession decides whether to start media now.
                if (punchReceived && state == RtcCallState.CREATED) {
                    stopPuncher();

                    if (canBeginSession()) {
                        EventBus.getDefault().post(new NetworkManager.BeginRtcSession());
                    }

                    return;
                }

                if (punchCount == 0) {

                    stopPuncher();

                    Logger.i(TAG, "punchTask failed punchThroughSymmetricNat " + punchThroughTried);
                    try {
                        // A random match whose port change has not been tried gets one; poked
                        // matches, and random ones that already tried, go to the relay.
                        if (poked == null && !punchThroughTried) {
                            if (!rematchPort()) {
                                return;
                            }
                        } else {
                            // The caller allocates its own TURN relay and sends its address in
                            // SS_CALL_ACK_RELAY; the callee does the same when that relay ack
                            // arrives.
                            if (isCaller) {
                                RtcInterface.JniResult r = new RtcInterface.JniResult();

                                String ip = NetworkManager.turnIp;

                                Logger.d(TAG, "turnAlloc ip:" + ip);
                                if (!RtcInterface.instance.turnAlloc(ip, r)) {
                                    synchronized (bus) {
                                        if (bus.isRegistered(connection)) {
                                            bus.post(new EventRematch(ConnectionResult.ERR_TURN_ALLOC));
                                        }
                                    }
                                    return;
                                }

                                turnIp = new String(r.ip);
                                turnPort = r.port;

                                Logger.d(TAG, "turnAlloc ip:" + turnIp + " port:" + r.port);

                                String desc = makeSessionDesc(true);
                                synchronized (bus) {
                                    if (bus.isRegistered(connection) && (!connection.sendPacket(SignalMessageType.SS_CALL_ACK_RELAY, desc))) {
                                        bus.post(new EventRematch(ConnectionResult.ERR_IO));
                                        Logger.d(TAG, "returning  after allocation");
                                        return;
                                    }
                                }

                            } else {
                                // The callee has nothing to allocate first, so unless the caller's
                                // relay ack has already set CREATED_RELAY, the attempt ends with
                                // ERR_TURN_ALLOC.
                                synchronized (bus) {
                                    if (bus.isRegistered(connection) && state != RtcCallState.CREATED_RELAY) {
                                        bus.post(new EventRematch(ConnectionResult.ERR_TURN_ALLOC));
                                        return;
                                    }
                                }
                            }
                        }

                        Logger.d(TAG, "RtcSession setup MAX_CALL_SETUP_TIME checking for handler");
                        // Armed only once; if relay setup does not reach activation in 10 s,
                        // CallSetupTimeoutTask runs. activate cancels it.
                        if (timeoutHandler == null) {
                            Logger.d(TAG, "RtcSession setup MAX_CALL_SETUP_TIME " + this);
                            HandlerThread thread = new HandlerThread("HandlerThread");
                            thread.start();
                            timeoutHandler = new Handler(thread.getLooper());
                            // The task gets a weak reference too, so the pending delayed message
                            // does not keep the session strongly reachable through that reference.
                            WeakReference<RtcSession> rtcSessionWeakReference = new WeakReference<>(this);
                            timeoutHandler.postDelayed(new CallSetupTimeoutTask(this, rtcSessionWeakReference), 10000L);
                        }

                        return;

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        bus.post(new EventRematch(ConnectionResult.ERR_IO));
                    }
                }
            }
        }

        public int getCharge() {
            return charge;
        }

        public String getPeerName() {
            return peerName;
        }

        public String getPeerUid() {
            return peerUid;
        }

        /**
         * Takes the session explicitly and releases everything it holds. It cancels the timeout
         * thread and unregisters the connection from the private bus, so later EventRematch posts
         * go nowhere. Then it stops punching, ends the native session and leaves the default bus.
         */
        public void destroy(RtcSession s) {
            if (s.timeoutHandler != null) {
                Logger.d(TAG, "closing handler");
                s.timeoutHandler.removeCallbacksAndMessages(null);
                s.timeoutHandler.getLooper().quit();
                s.timeoutHandler = null;
            }

            if (s.bus.isRegistered(s.connection)) {
                s.bus.unregister(s.connection);
            }

            Logger.d(TAG, "closing stoppingPuncher");
            s.stopPuncher();

            Logger.d(TAG, "closing endSession");
            RtcInterface.instance.endSession();

            Logger.d(TAG, "closing eventBus.default");
            if (EventBus.getDefault().isRegistered(s)) {
                EventBus.getDefault().unregister(s);
            }
        }

        /**
         * Cancels the 10 s setup timeout once the session is active.
         */
        public void activate() {
            stopTimeout();
        }

        /**
         * Runs one punch round on the calling thread.
         */
        public void disconnect() {
            punchTick();
        }

        public void stopTimeout() {
            if (timeoutHandler != null) {
                Logger.d(TAG, "closing handler");
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler.getLooper().quit();
                timeoutHandler = null;
            }
        }

        /**
         * No effect while already punching; otherwise it clears punchReceived and starts a
         * single-thread executor whose first tick runs at once and then every 350 ms.
         */
        public final void startPuncher() {
            if (!isPunching()) {
                Logger.d(TAG, "startPuncher+++");

                try {
                    synchronized (punchTask) {
                        Logger.d(TAG, "startPuncher++++++");
                        punchReceived = false;
                        punchExecutor = Executors.newSingleThreadScheduledExecutor();
                        punchExecutor.scheduleAtFixedRate(punchTask, 0, 350L, TimeUnit.MILLISECONDS);
                        Logger.d(TAG, "startPuncher------");
                    }
                } catch (Exception ex) {
                    Logger.d(TAG, "scheduleAtFixedRate failed " + ex.toString());
                }

                Logger.d(TAG, "startPuncher---");
            }
        }

        /**
         * shutdownNow interrupts a running tick; the null afterwards makes isPunching false, which
         * canBeginSession requires.
         */
        public final void stopPuncher() {
            if (punchExecutor != null) {
                punchExecutor.shutdownNow();
                punchExecutor = null;
            }
        }

        /**
         * Handles the peer's description. SS_CALL_ACK sets CREATED and parses it.
         * SS_CALL_ACK_RELAY sets CREATED_RELAY, and the callee also allocates and announces its
         * own relay. Both relay sides then create a TURN permission for the peer's relay. A
         * passcode mismatch rematches with IGNORED and other failures with ERR_IO.
         */
        public void onEventBackgroundThread(RtcAck evt) {
            if (evt.type == SignalMessageType.SS_CALL_ACK) {
                state = RtcCallState.CREATED;
                try {
                    parseSessionDesc(evt.payload, false);
                } catch (Exception ex) {
                    Logger.d(TAG, "handle message SS_CALL_ACK " + ex);
                    if ("passcode mismatch".equals(ex.getMessage())) {
                        bus.post(new EventRematch(ConnectionResult.IGNORED));
                        return;
                    } else {
                        bus.post(new EventRematch(ConnectionResult.ERR_IO));
                        return;
                    }
                }

                if (canBeginSession()) {
                    EventBus.getDefault().post(new NetworkManager.BeginRtcSession());
                }
            } else if (evt.type == SignalMessageType.SS_CALL_ACK_RELAY) {
                state = RtcCallState.CREATED_RELAY;

                try {
                    parseSessionDesc(evt.payload, true);
                    if (!isCaller) {
                        stopPuncher();
                        RtcInterface.JniResult r = new RtcInterface.JniResult();
                        if (!RtcInterface.instance.turnAlloc(NetworkManager.turnIp, r)) {
                            bus.post(new EventRematch(ConnectionResult.ERR_TURN_ALLOC));
                            return;
                        }
                        turnIp = new String(r.ip);
                        turnPort = r.port;

                        Logger.d(TAG, "turnAlloc ip:" + turnIp + " port:" + r.port);

                        String desc = makeSessionDesc(true);
                        synchronized (bus) {
                            if (bus.isRegistered(connection) && (!connection.sendPacket(SignalMessageType.SS_CALL_ACK_RELAY, desc))) {
                                Logger.d(TAG, "RtcAck 1");
                                bus.post(new EventRematch(ConnectionResult.ERR_IO));
                                return;
                            }
                        }
                    }

                    synchronized (bus) {
                        // A permission for the peer's relay address is needed before relayed media
                        // can flow; relayIp and relayPort come from parseSessionDesc just above.
                        if (bus.isRegistered(connection) && !RtcInterface.instance.turnCreatePermission(relayIp, relayPort)) {
                            stopPuncher();
                            bus.post(new EventRematch(ConnectionResult.ERR_TURN_PERMISSION));
                            return;
                        }
                    }

                    if (canBeginSession()) {
                        EventBus.getDefault().post(new NetworkManager.BeginRtcSession());
                    }
                } catch (Exception ex) {
                    stopPuncher();
                    Logger.d(TAG, "handle message SS_CALL_ACK_RELAY " + ex);
                    synchronized (bus) {
                        if (bus.isRegistered(connection)) {
                            if ("passcode mismatch".equals(ex.getMessage())) {
                                bus.post(new EventRematch(ConnectionResult.IGNORED));
                            } else {
                                bus.post(new EventRematch(ConnectionResult.ERR_IO));
                            }
                        }
                    }
                }
            }
        }

        /**
         * Prepares a direct connection: sets CONNECTING and the peer port, restarts punching if
         * the native punch setup succeeds, and announces INITIATING with peer details. Returns
         * false when the native call fails, leaving the bus registrations unchanged.
         */
        public final boolean punchThrough(String localNatIp, int localPort, int remotePort) {

            state = RtcCallState.CONNECTING;
            port = remotePort;
            stopPuncher();

            String remotePrv = remoteAddrPrv;
            // If this side's public IP equals the peer's public IP, both are behind the same NAT,
            // so the peer's private address is targeted instead.
            if (localNatIp.equals(remoteAddrPrv)) {
                remotePrv = localAddrPrv;
            }

            if (RtcInterface.instance.punchThrough(remotePrv, port, localPort, passcode)) {
                // Registration lets EventRematch reach the connection and RtcAck or
                // BeginRtcSession reach this session.
                if (!bus.isRegistered(connection)) {
                    bus.register(connection);
                }

                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                startPuncher();

                Map<String, String> data = new HashMap<String, String>();
                data.put("uid", peerUid);

                if (country != null) {
                    data.put("country", country);
                }

                data.put("gender", String.valueOf(gender));
                data.put("name", peerName);

                if (poked != null) {
                    data.put("poked", String.valueOf(poked));
                }
                setCallState(CallState.INITIATING, data);
                Logger.d(TAG, "rctSession open success " + punchThroughTried + " localNatIp=" + localNatIp + " localPort=" + localPort);

                return true;
            }

            Logger.d(TAG, "rctSession open failed " + punchThroughTried + " localNatIp=" + localNatIp + " localPort=" + localPort);
            return false;
        }

        /**
         * Returns the session description as JSON: passcode; user with lat, lon, filter and
         * photo_url; desc with w, h, fps and br from the rotated encoder size; and relay ip and
         * port when relayed. It also stores the unrotated size for setVideoInfo. Returns null when
         * building fails.
         */
        public String makeSessionDesc(boolean isRelayed) {
            RtcInterface.VideoInfo info = RtcInterface.instance.getSenderVideoInfo(this.videoVersion, isRelayed);

            this.videoWidth = info.width;
            this.videoHeight = info.height;

            this.localParams.set(info.rotatedWidth, info.rotatedHeight, info.fps, info.bitrateKbps);

            try {
                JSONObject user = new JSONObject();
                JSONObject objDesc = new JSONObject();

                user.put("lat", String.valueOf(User2.instance.latitude));
                user.put("lon", String.valueOf(User2.instance.longitude));
                user.put("filter", User2.instance.getFilter());

                User2 u2 = User2.instance;
                String photoUrl;
                // Without a profile photo, a default silhouette URL is chosen: one for gender 0,
                // the other for any other gender.
                if (u2.content.hasNoPhoto()) {
                    if (u2.gender == 0) {
                        photoUrl = "http://cdn.videochat.example/app/silhouette_male.jpg";
                    } else {
                        photoUrl = "http://cdn.videochat.example/app/silhouette_female.jpg";
                    }
                } else {
                    photoUrl = u2.content.profilePhoto;
                }

                if(photoUrl != null) {
                    user.put("photo_url", photoUrl);
                }

                objDesc.put("w", this.localParams.width);
                objDesc.put("h", this.localParams.height);
                objDesc.put("fps", this.localParams.fps);
                objDesc.put("br", this.localParams.bitrateKbps);
                JSONObject payload = new JSONObject();
                payload.put("passcode", passcode);
                payload.put("user", user);
                payload.put("desc", objDesc);

                if (isRelayed) {
                    JSONObject o = new JSONObject();
                    o.put("ip", turnIp);
                    o.put("port", turnPort);
                    payload.put("relay", o);
                }

                return payload.toString();
            } catch (Exception ex) {
                Logger.d(TAG, "makeSessionDesc failed " + ex);
            }

            return null;
        }

        /**
         * Starts media once per session, and only while INITIATING. It passes local and remote
         * video parameters to the native layer, announces CONNECTING with mediaInfo, then begins a
         * direct session for CREATED or a TURN session for CREATED_RELAY. A native failure posts
         * the matching rematch.
         */
        public void onEventBackgroundThread(NetworkManager.BeginRtcSession evt) {
            if (!begun && callState == CallState.INITIATING) {
                Logger.d(TAG, "beginRtcSession");
                begun = true;

                RtcInterface.instance.setVideoInfo(videoWidth, videoHeight, this.localParams.fps, this.localParams.bitrateKbps, this.localParams.width, this.localParams.height, this.remoteParams.fps, this.remoteParams.bitrateKbps, this.remoteParams.width, this.remoteParams.height);

                // The filter falls back to 10 when there is no user; the blur or dim flag is used
                // only while the call view is visible.
                int localFilter = 10;
                if (state == RtcCallState.CREATED) {
                    setCallState(CallState.CONNECTING, mediaInfo);
                    User2 user = User2.instance;
                    boolean flag = false;

                    if (user != null) {
                        localFilter = user.getFilter();
                        if (!inactive) {
                            flag = user.useBlur;
                        }
                    }

                    if (!RtcInterface.instance.beginSession(localFilter, filter, flag)) {
                        bus.post(new EventRematch(ConnectionResult.ERR_P2P_BEGIN));
                    }

                    relayed = false;
                } else if (state == RtcCallState.CREATED_RELAY) {
                    setCallState(CallState.CONNECTING, mediaInfo);
                    User2 user = User2.instance;
                    boolean dimScreen = false;
                    localFilter = (user != null) ? user.getFilter() : 10;
                    if (user != null) {
                        if (!inactive) {
                            dimScreen = user.useBlur;
                        }
                    }

                    if (!RtcInterface.instance.beginTurnSession(turnIp, relayIp, relayPort, connection.localPort, isCaller, localFilter, filter, dimScreen)) {
                        bus.post(new EventRematch(ConnectionResult.ERR_TURN_BEGIN));
                    }

                    this.relayed = true;
                }
            }
        }

        public class EventRematch {
            public ConnectionResult reason;

            public EventRematch(ConnectionResult reason) {
                this.reason = reason;
            }
        }

        /**
         * Parses the peer's description. user, desc and passcode are required, and so is relay
         * when isRelayed; a missing one throws JSONException. A different passcode throws
         * "passcode mismatch", which callers match by message. filter defaults to 10 when the peer
         * sent none.
         */
        public final void parseSessionDesc(String str, boolean isRelayed) throws Exception {

            JSONObject payload = new JSONObject(str);
            JSONObject user = payload.getJSONObject("user");
            JSONObject desc = payload.getJSONObject("desc");

            String passcode = payload.getString("passcode");
            if (!passcode.equals(this.passcode)) {
                throw new Exception("passcode mismatch");
            }

            remoteParams.set(desc.getInt("w"), desc.getInt("h"), desc.getInt("fps"), desc.getInt("br"));
            if (user.has("filter")) {
                this.filter = user.getInt("filter");
            } else {
                this.filter = 10;
            }
            String photo_url = null;
            if (user.has("photo_url")) {
                photo_url = user.getString("photo_url");
            }

            Logger.d(TAG, "photoUrl: " + photo_url);
            mediaInfo = new app.ui.ChatMessage(peerUid, peerName, photo_url, plus, poked, timestamp);

            if (isRelayed) {
                JSONObject relay = payload.getJSONObject("relay");
                this.relayIp = relay.getString("ip");
                this.relayPort = relay.getInt("port");
            }
        }

        /**
         * The three-part condition reduces to: punch received with CREATED, or CREATED_RELAY
         * whether or not a punch arrived. It also requires the session not to be destroyed
         * (connection still registered), punching stopped and login online.
         */
        public final boolean canBeginSession() {
            synchronized (bus) {
                boolean ret;
                ret = bus.isRegistered(connection) &&
                        !isPunching() && NetworkManager.this.isOnline()
                        && (punchReceived && state == RtcCallState.CREATED ||
                        punchReceived && state == RtcCallState.CREATED_RELAY ||
                        !punchReceived && state == RtcCallState.CREATED_RELAY);
                Logger.d(TAG, "canBeginSession ret=" + ret + " peerState=" + state.toString() + " isPunching=" + isPunching() + " isOnline=" + NetworkManager.this.isOnline());
                return ret;
            }
        }
    }

    static class ReceivedCall {
        public String payload;

        public ReceivedCall(String data) {
            this.payload = data;
        }
    }

    static class ReceivedCallEnd {
        public ReceivedCallEnd() {
        }
    }

    static class RtcSessionActivated {
        public RtcSessionActivated() {
        }
    }

    static class BeginRtcSession {
        public BeginRtcSession() {
        }
    }

    static class RtcAck {
        public SignalMessageType type;
        public String payload;

        public RtcAck(SignalMessageType type, String data) {
            this.type = type;
            this.payload = data;
        }
    }

    static class ReceivedPokeStatus {
        public int count;

        public ReceivedPokeStatus(int count) {
            this.count = count;
        }
    }

    /**
     * Online-feed entry taken from a keep-alive payload.
     */
    static class ReceivedOnlineFeed {
        public String uid;
        public String name;
        public String photo;
        public long ts;

        public ReceivedOnlineFeed(String uid, String name, String photo, long ts) {
            this.uid = uid;
            this.name = name;
            this.photo = photo;
            this.ts = ts;
        }
    }

    /**
     * Main-thread handler used to deliver OpenNat and ring results to their callbacks.
     */
    public Handler mainHandler;
    /**
     * Loaded from the native layer in the constructor; xorCipher and parsePacket both need it, so
     * frames can only be coded after init.
     */
    public static String cryptoKey;
    /**
     * Current server connection, or null; OpenSession creates one only when none exists.
     */
    public ServerConnection session;
    public String currentPeer;
    public BroadcastReceiver connectivityReceiver;
    public ScheduledExecutorService watchDog;
    public Context context;
    public String lastError;
    /**
     * Timestamp from the last login reply that carried "ts"; non-null marks later logins as
     * reconnects.
     */
    public Long lastTimestamp;

    /**
     * While true, setSessionState and setCallState ignore every change.
     */
    public boolean blocked;
    /**
     * True while the call view is hidden; it turns off the blur or dim flag when media begins.
     */
    public boolean inactive;
    public int lastState = -1;

    /**
     * Loads the key, listens for connectivity changes (a failed registration is only logged) and
     * subscribes this object to the default bus for the request events below.
     */
    public NetworkManager(Context context) {

        mainHandler = new Handler(Looper.getMainLooper());

        this.context = context;
        cryptoKey = RtcInterface.instance.nativeGetCryptoKey();

        connectivityReceiver = new NetworkChangeReceiver(this);

        try {
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            this.context.registerReceiver(connectivityReceiver, filter);
        } catch (Exception e) {
            Logger.d(TAG, "registerReceiver failed");
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    // XORs the buffer in place with the native crypto key
    public static byte[] xorCipher(byte[] bytes) {
        int length = bytes.length;
        // Byte i is XORed with key character i mod key length, the same cycle parsePacket applies
        // from payload byte 0. XOR is its own inverse, so applying it twice restores the bytes.
        for (int i = 0; i < length; i++) {
            bytes[i] ^= cryptoKey.charAt(i % cryptoKey.length());
        }
        return bytes;
    }

    /**
     * Stops the watchdog, sets callState to ENDED directly (no CallStateChanged is posted), closes
     * the connection and unregisters the receiver and the bus subscription.
     */
    public void release() {
        stopWatchDog();
        callState = CallState.ENDED;

        if (session != null) {
            session.close();
            session = null;
            Logger.d(TAG, "closeSession client set to Null");
        }

        if (connectivityReceiver != null) {
            context.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public static void setPeer(String peer) {
        if (instance != null) {
            instance.currentPeer = peer;
        }
    }

    public static void setActiveChatUid(String uid) {
        setPeer(uid);
    }

    public static boolean isConnected() {
        return isLoggedIn();
    }

    /**
     * Builds and publishes the singleton; it must run before the static helpers return anything
     * useful.
     */
    public static void init(Context context) {
        instance = new NetworkManager(context);
    }

    /**
     * Blocking is allowed only during TALK, checked under both locks; unblocking always succeeds.
     * While blocked, session and call state changes are ignored.
     */
    public boolean setBlocked(boolean blocked) {
        if (blocked) {
            synchronized (sessionLock) {
                synchronized (callLock) {
                    if (callState != CallState.TALK) {
                        return false;
                    }

                    this.blocked = blocked;
                    return true;
                }
            }
        }

        this.blocked = false;

        return true;
    }

    public synchronized RtcSession getRtcSession() {
        return (session != null) ? session.rtcSession : null;
    }

    public synchronized app.ui.ChatMessage getSessionMedia() {
        return (session != null && session.rtcSession != null) ? session.rtcSession.mediaInfo : null;
    }

    /**
     * Delegates to LoginState.isOnline; the send methods and canBeginSession depend on it.
     */
    public boolean isOnline() {
        return sessionState.isOnline();
    }

    public CallState getCallState() {
        return callState;
    }

    public void stopWatchDog() {
        Logger.d(TAG, "watchDog stopped");
        if (watchDog != null) {
            watchDog.shutdownNow();
            watchDog = null;
        }
    }

    public void onEvent(Event.SwitchRtcView evt) {
        inactive = !evt.visible;
    }

    /**
     * Opens a connection only when none exists and Backend is logged in with a token. The reader
     * thread runs at NORM_PRIORITY + 2. The watchdog's first run is immediate, then every 4000 ms.
     */
    public void onEventBackgroundThread(NetworkManager.OpenSession evt) {

        if (session == null && Backend.isLoggedIn() && Backend.instance.getSessionToken() != null) {
            Logger.d(TAG, "openSession");
            session = new ServerConnection();
            session.setPriority(Thread.NORM_PRIORITY + 2);
            session.start();

            if (evt.needsWatchDog && watchDog == null) {
                watchDog = Executors.newSingleThreadScheduledExecutor();
                watchDog.scheduleAtFixedRate(new NetworkWatchDogRunnable(this), 0, 4000L, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Ends the call, logs out and closes the socket, in that order. Because close() clears
     * connected first, the reader's finally block does not post another CloseSession.
     */
    public void onEventBackgroundThread(NetworkManager.CloseSession evt) {
        Logger.d(TAG, "Event.CloseSession isMainThread=" + (Looper.myLooper() == Looper.getMainLooper()));

        if (callState != CallState.ENDED) {
            setCallState(CallState.ENDED, null);
        }

        if (sessionState.isOnline()) {
            Logger.d(TAG, "closeSession");
            setSessionState(LoginState.LOGGED_OUT);
        }

        if (session != null) {
            session.close();
            session = null;
            Logger.d(TAG, "closeSession client set to Null");
        }
    }

    public void onEventBackgroundThread(NetworkManager.KeepAlive evt) {
        if (session != null) {
            session.sendMessage(SignalMessageType.SS_KEEP_ALIVE);
        }
    }

    /**
     * Checks the local balance before asking the server. With any poke members it needs at least
     * 100; with a chat gender preference other than 2 it needs at least 7. For example, clover 50
     * with one member fails with not_enough_clover. It then sends at once if the address is known,
     * or opens a NAT mapping and reports it first.
     */
    public void onEventBackgroundThread(NetworkManager.RequestMatch evt) {

        User2 user = User2.instance;
        if (user == null) {
            return;
        }

        if (!RtcInterface.instance.isInitialized()) {
            return;
        }

        if (user.memberIds.size() > 0) {
            if (user.clover < 100) {
                EventBus.getDefault().post(new Event.MatchRequestFailed("not_enough_clover"));
                return;
            }
        }
        if (user.loadChatGender() != 2) {
            if (user.clover < 7) {
                EventBus.getDefault().post(new Event.MatchRequestFailed("not_enough_clover"));
                return;
            }
        }

        // When offline or without a connection, nothing is sent and no failure event is posted.
        if (session != null && sessionState.isOnline()) {
            if (session.isAddressReady()) {
                if (!session.sendMessage(SignalMessageType.SS_MATCH_REQ))
                    EventBus.getDefault().post(new Event.MatchRequestFailed(null));
            } else {
                RtcInterface.JniResultOpenNat natRes = new RtcInterface.JniResultOpenNat();
                if (RtcInterface.instance.openNat(natRes)) {
                    int localPort = natRes.localPort;
                    int localNatPort = natRes.localNatPort;
                    String localIp = new String(natRes.localIp);
                    String localNatIp = new String(natRes.localNatIp);

                    if (session != null && session.updateAddress(localPort, localIp, localNatPort, localNatIp)) {
                        if (!session.sendMessage(SignalMessageType.SS_MATCH_REQ)) {
                            EventBus.getDefault().post(new Event.MatchRequestFailed(null));
                            return;
                        }

                        return;
                    }
                }

                // Reached when openNat fails or the address update cannot be sent.
                EventBus.getDefault().post(new Event.MatchRequestFailed("missing_addr"));
            }
        }
    }

    /**
     * Resets the connection's receive and keep-alive stamps, then announces the new state under
     * sessionLock.
     */
    public final void setSessionState(LoginState sessionState) {
        if (blocked) {
            return;
        }

        synchronized (sessionLock) {
            if (session != null) {
                session.resetTimers();
            }

            this.sessionState = sessionState;
            EventBus.getDefault().post(new Event.SessionStateChanged(sessionState));
        }
    }

    /**
     * Stores the state and posts CallStateChanged with data, such as the peer map for INITIATING
     * or mediaInfo for CONNECTING.
     */
    public void setCallState(CallState newState, Object data) {
        if (blocked) {
            return;
        }

        Logger.d(TAG, "notifyCallStateChanged oldState:" + this.callState.toString() + " newState:" + newState.toString());

        synchronized (callLock) {
            this.callState = newState;
            EventBus.getDefault().post(new Event.CallStateChanged(newState, data));
        }
    }

    /**
     * Finishes setup once the native session reports activation. A positive charge is sent first,
     * and a failed send ends the call. Then the native session is activated and the call moves to
     * TALK, if it is still CONNECTING. Match analytics are tracked only on the caller side, split
     * into relay and direct.
     */
    public void onEventBackgroundThread(NetworkManager.RtcSessionActivated evt) {
        Logger.i(TAG, "SessionActivated " + this.callState.toString());

        if (session != null &&
                (this.callState == CallState.CONNECTING || this.callState == CallState.CONNECTING)) {

            RtcSession s = getRtcSession();
            if (s == null) {
                return;
            }

            try {
                int charge = s.getCharge();

                if (charge > 0) {
                    JSONObject param = new JSONObject();
                    param.put("uid", s.getPeerUid());
                    param.put("amount", charge);

                    if (!session.sendPacket(SignalMessageType.SS_CHARGE, param.toString())) {
                        EventBus.getDefault().post(new RequestCallEnd());
                        return;
                    }
                }

                RtcInterface.instance.activateSession();

                if (this.callState == CallState.CONNECTING) {
                    setCallState(CallState.TALK, null);

                    if (s.isCaller) {
                        Analytics.getInstance().track(Analytics.Event.RTC_MATCH);
                        Analytics.getInstance().track(s.relayed ? Analytics.Event.RTC_MATCH_RELAY : Analytics.Event.RTC_MATCH_P2P);
                    }
                } else {
                    Logger.d(TAG, "mCallState changed " + this.callState.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                EventBus.getDefault().post(new RequestCallEnd());
            }
        }
    }

    public void onEventBackgroundThread(NetworkManager.RequestCallEnd evt) {
        if (session != null && callState != CallState.ENDING) {
            Logger.i(TAG, "RequestCallEnd");
            session.endCall();
        }
    }

    /**
     * A native session end becomes a local hang-up; endCall's ENDING guard ignores repeats.
     */
    public void onEventBackgroundThread(RtcInterface.RtcSessionEnded evt) {
        if (session != null) {
            Logger.i(TAG, "SessionEnded");
            session.endCall();
        }
    }

    public void onEventBackgroundThread(NetworkManager.SendPokeStatus evt) {
        if (session != null) {
            session.sendMessage(SignalMessageType.SS_POKE_STATUS);
        }
    }

    public void onEventBackgroundThread(NetworkManager.ReceivedCallEnd e) {
        if (session != null) {
            session.onCallEnded();
        }
    }

    /**
     * Sent only during TALK with a live session; the passcode lets the peer's parsePacket discard
     * packets from other calls.
     */
    public void onEventBackgroundThread(NetworkManager.SendRtcPlus evt) {
        RtcSession s = getRtcSession();
        if (s != null) {
            String passcode = s.passcode;
            if (passcode != null && callState == CallState.TALK) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("passcode", passcode);
                    session.sendPacket(SignalMessageType.SS_RTC_PLUS, param.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void onEventBackgroundThread(NetworkManager.SendRtcMessage evt) {
        RtcSession s = getRtcSession();
        if (s != null) {
            String passcode = s.passcode;
            if (passcode != null && callState == CallState.TALK) {
                try {
                    JSONObject param = evt.payload;
                    param.put("passcode", passcode);
                    session.sendPacket(SignalMessageType.SS_RTC_MESSAGE, param.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void onEventBackgroundThread(NetworkManager.SendRtcGift evt) {
        RtcSession s = getRtcSession();
        if (s != null) {
            String passcode = s.passcode;
            if (passcode != null && callState == CallState.TALK) {
                try {
                    JSONObject param = evt.payload;
                    param.put("passcode", passcode);
                    session.sendPacket(SignalMessageType.SS_RTC_GIFT, param.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * If an address is already registered, it reports through OpenNatRunnable. Otherwise it opens
     * a NAT mapping and reports it, answering with NetworkSuccessTask. Every other outcome,
     * including having no connection, ends in NetworkFailureTask on the main thread.
     */
    public void onEventBackgroundThread(NetworkManager.OpenNat evt) {
        if (session != null) {
            if (session.isAddressReady()) {
                mainHandler.post(new OpenNatRunnable(this, evt));
                return;
            } else {
                RtcInterface.JniResultOpenNat natRes = new RtcInterface.JniResultOpenNat();
                if (RtcInterface.instance.openNat(natRes)) {
                    int localPort = natRes.localPort;
                    int localNatPort = natRes.localNatPort;
                    String localIp = new String(natRes.localIp);
                    String localNatIp = new String(natRes.localNatIp);

                    if (session != null && session.updateAddress(localPort, localIp, localNatPort, localNatIp)) {
                        mainHandler.post(new NetworkSuccessTask(this, evt));
                        return;
                    }
                }
            }
        }

        mainHandler.post(new NetworkFailureTask(this, evt));
    }

    /**
     * Sending needs a live connection and an online login; the result is delivered on the main
     * thread.
     */
    public void onEventBackgroundThread(NetworkManager.Ring evt) {
        if (session != null && session.sendPacket(SignalMessageType.SS_RING, evt.id)) {
            mainHandler.post(new RingSuccessTask(this, evt));
        } else {
            mainHandler.post(new RingFailureTask(this, evt));
        }
    }

    public void onEventBackgroundThread(NetworkManager.RingReply evt) {
        if (session != null) {
            session.sendPacket(SignalMessageType.SS_RING_REPLY, evt.id);
        }
    }

    public void onEventBackgroundThread(NetworkManager.RingState evt) {
        if (session != null && session.sendPacket(SignalMessageType.SS_RING_STATE, evt.id)) {
            mainHandler.post(new RingStateSuccessTask(this, evt));
        } else {
            mainHandler.post(new SendFailedTask(this, evt));
        }
    }
}
