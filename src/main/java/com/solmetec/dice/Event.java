package com.solmetec.dice;

import org.json.JSONObject;

import app.backend.ChatMessage;
import app.ui.CallState;
import app.ui.LoginState;

/**
 * The event-bus events. Each nested class is posted on the default bus and received by the
 * onEvent… methods that take it; the fields carry what the handlers read.
 */
public class Event {

    /**
     * The session ended. silent: log out without the progress dialog.
     */
    public static class Logout {
        public boolean silent;

        public Logout(boolean silent) {
            this.silent = silent;
        }
    }

    public static class LoggedIn {
        public LoggedIn() {
        }
    }

    public static class RefreshProfile {
        public RefreshProfile() {
        }
    }

    public static class RefreshMessageCnt {
        public RefreshMessageCnt() {
        }
    }

    public static class SessionStateChanged {
        public LoginState state;

        public SessionStateChanged(LoginState state) {
            this.state = state;
        }
    }

    /**
     * data is the session peer (app.ui.ChatMessage) while connecting, otherwise whatever the
     * poster passed.
     */
    public static class CallStateChanged {
        public CallState state;
        public Object data;

        public CallStateChanged(CallState state, Object data) {
            this.state = state;
            this.data = data;
        }
    }

    /**
     * visible: the call view is shown again (true) or left for another screen (false).
     */
    public static class SwitchRtcView {
        public boolean visible;

        public SwitchRtcView(boolean visible) {
            this.visible = visible;
        }
    }

    /**
     * reason is "not_enough_clover", "missing_addr" or null.
     */
    public static class MatchRequestFailed {
        public String reason;

        public MatchRequestFailed(String reason) {
            this.reason = reason;
        }
    }

    public static class PeopleLayoutInteraction {
        public int action;

        public PeopleLayoutInteraction(int action) {
            this.action = action;
        }
    }

    /**
     * A poke from uid. The SS_POKE_NOTIFY payload carries uid, name and ts but no photo, so url
     * stays null.
     */
    public static class ReceivedPoke {
        public String uid;
        public String name;
        public String url;
        public long ts;

        public ReceivedPoke(String uid, String name, long ts) {
            this.uid = uid;
            this.name = name;
            this.ts = ts;
        }
    }

    public static class RefreshPokes {
        public RefreshPokes() {
        }
    }

    public static class UpdatedGenderChat {
        public UpdatedGenderChat() {
        }
    }

    public static class RtcPlus {
        public RtcPlus() {
        }
    }

    public static class DidSelectDiscoverTab {
        public DidSelectDiscoverTab() {
        }
    }

    public static class HideRateView {
        public HideRateView() {
        }
    }

    public static class ResumeMatch {
        public ResumeMatch() {
        }
    }

    public static class SubscribePremium {
        public SubscribePremium() {
        }
    }

    public static class FinishLoadingGroups {
        public FinishLoadingGroups() {
        }
    }

    public static class RtcMessage {
        public JSONObject message;

        public RtcMessage(JSONObject message) {
            this.message = message;
        }
    }

    /**
     * error is null when the gift went through.
     */
    public static class RtcGiftAck {
        public String error;

        public RtcGiftAck(String error) {
            this.error = error;
        }
    }

    public static class TextMessage {
        public ChatMessage message;

        public TextMessage(ChatMessage message) {
            this.message = message;
        }
    }

    /**
     * status 0 means the ring went through; anything else ends the call.
     */
    public static class CallRing {
        public int status;

        public CallRing(int status) {
            this.status = status;
        }
    }

    public static class CallRingReply {
        public int status;

        public CallRingReply(int status) {
            this.status = status;
        }
    }

    public static class CallRingState {
        public int status;

        public CallRingState(int status) {
            this.status = status;
        }
    }

    public static class CallMissed {
        public String peerId;

        public CallMissed(String peerId) {
            this.peerId = peerId;
        }
    }

    public static class GcmRegistrationComplete {
        public String token;

        public GcmRegistrationComplete(String token) {
            this.token = token;
        }
    }

    public static class UseBlur {
        public boolean enabled;

        public UseBlur(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * A finished call to keep in the history: the session peer, with its url and name.
     */
    public static class addHistory {
        public app.ui.ChatMessage history;

        public addHistory(app.ui.ChatMessage history) {
            this.history = history;
        }
    }
}
