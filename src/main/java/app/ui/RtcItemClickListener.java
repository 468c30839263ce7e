/*
 * Handles a tap in the RTC sticker picker. An in-range item with non-zero width and height becomes
 * a local message with the next id from the fragment's counter. It is also posted as a
 * SendRtcMessage event with its JSON, and the picker closes. There is no clover or session check,
 * and exceptions are only printed.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.backend.User2;

import com.solmetec.dice.MainActivity.RtcFragment;
import com.solmetec.dice.NetworkManager;

import java.util.List;

import org.json.JSONObject;

public class RtcItemClickListener implements AdapterView.OnItemClickListener {
  public final RtcFragment fragment;
  public final List items;

  public RtcItemClickListener(RtcFragment fragment, List items) {
    this.fragment = fragment;
    this.items = items;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    try {
      // A null list or an out-of-range position sends nothing.
      if (this.items != null && position < this.items.size()) {
        EmojiItem item = (EmojiItem) this.items.get(position);
        byte hasSize;
        // An item with zero width or height leaves the picker open and sends nothing.
        if (item.width != 0 && item.height != 0) {
          hasSize = 1;
        } else {
          hasSize = 0;
        }

        if (hasSize != 0) {
          int messageId = RtcFragment.getMessageCounter(this.fragment).incrementAndGet();
          MatchEntry entry = MatchEntry.copy(User2.instance.userId, messageId, item);
          JSONObject json = item.toJson();
          de.greenrobot.event.EventBus.getDefault().post(new NetworkManager.SendRtcMessage(json));
          RtcFragment.addMessage(this.fragment, entry);
          RtcFragment.hidePicker(this.fragment);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
