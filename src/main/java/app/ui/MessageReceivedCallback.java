/*
 * Callback for an incoming chat message. On success with a ChatGroup in the result, it adds the
 * group to the user and flags the group when the sender is not the current peer. It then posts a
 * TextMessage event, and for type 1 posts a MatchToastRunnable with the text on the app handler.
 * Errors are only logged.
 */
package app.ui;

import android.content.Context;

import com.solmetec.dice.App;
import com.solmetec.dice.Event;
import com.solmetec.dice.Logger;
import com.solmetec.dice.NetworkManager;

import de.greenrobot.event.EventBus;

import app.backend.ChatGroup;
import app.backend.ChatMessage;
import app.backend.User2;

public class MessageReceivedCallback implements Callback {
    public final String peerId;
    public final User2 session;
    public final ChatMessage msg;
    public final int type;
    public final String text;
    public final NetworkManager.ServerConnection manager;

    public MessageReceivedCallback(NetworkManager.ServerConnection m, User2 u, String from, ChatMessage msg, int type, String body) {
        manager = m;
        this.session = u;
        this.peerId = from;
        this.msg = msg;
        this.type = type;
        text = body;
    }

    @Override
    public void onSuccess(Object ignored) {
        ChatGroup group = null;

        Result result = (Result)ignored;
        // Null data leaves group null, so the success path then does nothing.
        if (result.data != null)
            group = (ChatGroup)result.data;

        if (group != null) {
            session.addGroup(group);
            String peer = manager.outer.currentPeer;
            // Example: with currentPeer null or "B" and peerId "A", the group gets the error; with
            // currentPeer "A" it does not.
            if (peer == null || !peer.equals(peerId))
                group.setError(true, "received message while chatting with others");

            EventBus.getDefault().post(new Event.TextMessage(msg));
            if (type == 1) {
                String body = text;
                Context context = App.instance;
                // App.instance may be null, and then the toast step is skipped.
                if (context != null) {
                    App app = (App) context;
                    app.handler.post(new MatchToastRunnable(body, null));
                }
            }
        }
    }

    @Override
    public void onError(String msg) {
        Logger.e("NetworkManager", " failed receiving message " + msg);
    }
}
