/*
 * Sends a tapped GIF from a list into the RTC chat. A tap on an out-of-range position, or on an
 * item that is not yet loaded, does nothing. Otherwise the fragment's counter is incremented and a
 * local MatchEntry is built with the current user's id. A "gif" JSON message is posted on the
 * EventBus for sending, and the entry is added to the fragment's list, which is then refreshed.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.solmetec.dice.MainActivity;
import com.solmetec.dice.NetworkManager;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

import app.backend.User2;

public class GifItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity.RtcFragment fragment;
    public final List items;

    public GifItemClickListener(MainActivity.RtcFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (this.items == null || position >= this.items.size()) {
                return;
            }
            final GifItem item = (GifItem) this.items.get(position);
            if (!item.loaded) {
                return;
            }
            // The counter is bumped before anything is sent, so each sent GIF gets a new number.
            // Any exception in this method is only logged.
            int counter = MainActivity.RtcFragment.getCounter(fragment).incrementAndGet();
            String uid = User2.instance.userId;
            // The new GifItem copies only the url and size from the tapped one.
            MatchEntry msg = new MatchEntry(uid, counter, new GifItem(item.url, item.width, item.height));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg", "gif");
            jsonObject.put("url", item.url);
            jsonObject.put("width", item.width);
            jsonObject.put("height", item.height);
            EventBus.getDefault().post(new NetworkManager.SendRtcMessage(jsonObject));
            MainActivity.RtcFragment.addMessage(fragment, msg);
            MainActivity.RtcFragment.refreshList(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
