/*
 * Sends a like for the peer in the current call when the like control is tapped during a call.
 */
package app.ui;

import android.view.View;

import app.backend.Backend;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.NetworkManager;

public class RtcCallClickListener extends ThrottledClickListener {
    public final MainActivity.RtcFragment fragment;

    public RtcCallClickListener(MainActivity.RtcFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onThrottledClick(View v) {
        NetworkManager.RtcSession session = NetworkManager.instance.getRtcSession();
        // The status view is hidden on every tap, even when the like is not sent.
        MainActivity.RtcFragment.getStatusView(this.fragment).setVisibility(View.GONE);
        // The like goes out only while logged in, talking and with a live session; the peer's name
        // is passed to RtcMatchCallback as the session id.
        if (Backend.isLoggedIn() && MainActivity.RtcFragment.getCallState(this.fragment) == MatchState.TALKING && session != null) {
            String peerId = session.getPeerUid();
            String sessionId = session.getPeerName();
            Backend.instance.likeProfile(peerId, new RtcMatchCallback(this, sessionId, peerId));
        }
    }
}
