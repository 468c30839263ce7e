/*
 * Handles a tap in the RTC gift picker. If the user's clover count is below the price, a message
 * built from two strings is shown. Otherwise an item with non-zero width and height is posted as a
 * SendRtcGift event carrying the session's name, added locally as a message, and the picker
 * closes. Any exception is printed, reported with a failure message, and closes the picker.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.backend.User2;

import com.solmetec.dice.App;
import com.solmetec.dice.MainActivity.RtcFragment;
import com.solmetec.dice.NetworkManager;
import com.solmetec.dice.R;

import java.util.List;

import org.json.JSONObject;

public class RtcGiftItemClickListener implements AdapterView.OnItemClickListener {
  public final RtcFragment fragment;
  public final int price;
  public final List items;

  public RtcGiftItemClickListener(RtcFragment fragment, int price, List items) {
    this.fragment = fragment;
    this.price = price;
    this.items = items;
  }

  public void onItemClick(AdapterView<?> itemView, View view, int position, long id) {
    try {
      User2 user = User2.instance;
      ChatMessage session = NetworkManager.instance.getSessionMedia();
      // With no current user or no session media, the tap does nothing and the picker stays open.
      if (user != null && session != null) {
        boolean hasGems;
        // Example: clover 30 against price 50 is not enough, so the message is shown and nothing
        // is sent.
        if (user.clover < this.price) {
          String message =
              this.fragment.getString(R.string.purchase_gift, this.price) + " " + this.fragment
                  .getString(R.string.purchase_clovers_after_chatting, session.title);
          App.postActivityText(this.fragment.getActivity(), message);
          RtcFragment.hidePicker(this.fragment);
        } else {
          // A null list or a position past its end is ignored.
          if (this.items != null && position < this.items.size()) {
            EmojiItem item = (EmojiItem) this.items.get(position);
            if (item.width != 0 && item.height != 0) {
              hasGems = true;
            } else {
              hasGems = false;
            }

            if (hasGems) {
              // Each sent gift takes the next id from the fragment's shared counter, for example 7
              // and then 8.
              int messageId = RtcFragment.getMessageCounter(this.fragment).incrementAndGet();
              MatchEntry entry = MatchEntry.copy(User2.instance.userId, messageId, item);
              JSONObject json = item.toJsonWithUid(session.name);
              de.greenrobot.event.EventBus.getDefault().post(new NetworkManager.SendRtcGift(json));
              RtcFragment.addMessage(this.fragment, entry);
              RtcFragment.hidePicker(this.fragment);
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      App.postActivityInt(this.fragment.getActivity(), R.string.alert_title_failed);
      RtcFragment.hidePicker(this.fragment);
    }
  }
}
