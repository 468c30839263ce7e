/*
 * Throttled send handler for the in-call text chat: while the fragment is active and the call is
 * TALKING, text of 1 to 100 characters after trimming is posted on EventBus as a SendRtcMessage,
 * appended to the fragment as a MatchEntry, and cleared from the input.
 */
package app.ui;

import android.view.View;

import app.backend.User2;

import com.solmetec.dice.MainActivity;
import com.solmetec.dice.NetworkManager;

import de.greenrobot.event.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RtcSendClickListener extends ThrottledClickListener {
    public final MainActivity.RtcFragment fragment;

    public RtcSendClickListener(MainActivity.RtcFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onThrottledClick(View view) {
        if (fragment.isActive()) {
            String text = MainActivity.RtcFragment.getInputView(fragment).getText().toString().trim();

            // Example: 101 characters after trimming, or only spaces, leaves the text in the input
            // and sends nothing.
            if (MainActivity.RtcFragment.getCallState(fragment) == MatchState.TALKING && text.length() > 0 && text.length() <= 100) {
                try {
                    // incrementAndGet gives each entry a new id atomically, even if other threads
                    // use the counter.
                    int messageId = MainActivity.RtcFragment.getMessageCounter(fragment).incrementAndGet();
                    String selfId = User2.instance.userId;
                    MatchEntry entry = new MatchEntry(selfId, messageId, text);
                    JSONObject object = new JSONObject();
                    // The payload carries only msg and text; the id and sender stay in the local
                    // MatchEntry.
                    object.put("msg", "text");
                    object.put("text", text);
                    // The entry is appended and the input cleared only after the post, so a
                    // JSONException leaves the typed text in place.
                    EventBus.getDefault().post(new NetworkManager.SendRtcMessage(object));
                    MainActivity.RtcFragment.appendMessage(fragment, entry);
                    MainActivity.RtcFragment.getInputView(fragment).setText("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
