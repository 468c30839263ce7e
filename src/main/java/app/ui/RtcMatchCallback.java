/*
 * Handles the backend reply to a like sent during a call. Both paths first drop the reply if the
 * user has logged out or the call fragment's activity is gone, finishing or destroyed, so no
 * message is posted to a closed screen.
 */
package app.ui;

import app.backend.Backend;
import com.solmetec.dice.App;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.R;

public class RtcMatchCallback implements Callback {
    public final RtcCallClickListener owner;
    public final String sessionId;
    public final String peerId;

    public RtcMatchCallback(RtcCallClickListener owner, String sessionId, String peerId) {
        this.owner = owner;
        this.sessionId = sessionId;
        this.peerId = peerId;
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        if (!Backend.isLoggedIn()) {
            return;
        }
        if (MainActivity.RtcFragment.getActivity(owner.fragment) == null || MainActivity.RtcFragment.getActivity(owner.fragment).isFinishing() || MainActivity.RtcFragment.getActivity(owner.fragment).isDestroyed()) {
            return;
        }
        if (result == null || result.data == null) {
            return;
        }
        // result.data must be a Boolean: true starts pairing with the session id, false only
        // confirms the like was sent.
        Boolean matched = ((Boolean) result.data).booleanValue();
        if (matched) {
            if (sessionId != null) {
                App.postPairEvent(sessionId, null);
            }
        } else {
            App.postMessageResId(R.string.msg_type_sent_like);
        }
    }

    @Override
    public void onError(String error) {
        if (!Backend.isLoggedIn()) {
            return;
        }
        if (MainActivity.RtcFragment.getActivity(owner.fragment) == null || MainActivity.RtcFragment.getActivity(owner.fragment).isFinishing() || MainActivity.RtcFragment.getActivity(owner.fragment).isDestroyed()) {
            return;
        }
        // An "exists" error marks the peer's profile viewed; every error that gets this far still
        // shows the sent-like message.
        if (error != null && error.equals("exists")) {
            Backend.instance.markProfileViewed(this.peerId);
        }
        App.postMessageResId(R.string.msg_type_sent_like);
    }
}
