/*
 * Acts on a throttled click only during a talking call with no session set. It disables the item
 * view, and sends a plus when the item's name matches this listener's type. It then updates the
 * label and animates the clicked view up and out, after which HideAnimationListener refreshes the
 * fragment.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.backend.Backend;

import com.solmetec.dice.MainActivity;
import com.solmetec.dice.NetworkManager;

import de.greenrobot.event.EventBus;

import util.DateUtils;

public class ItemRevealClickListener extends ThrottledClickListener {
    public final MainActivity.RtcFragment fragment;
    public final View view;
    public final String type;
    public final ChatMessage item;
    public final TextView label;
    public final int index;

    public ItemRevealClickListener(MainActivity.RtcFragment fragment, View view, String type, ChatMessage item, TextView label, int index) {
        this.fragment = fragment;
        this.view = view;
        this.type = type;
        this.item = item;
        this.label = label;
        this.index = index;
    }

    @Override
    public void onThrottledClick(View v) {
        if (MainActivity.RtcFragment.getCallState(fragment) == MatchState.TALKING && MainActivity.RtcFragment.getSession(fragment) == null) {
            // Disabling the view first blocks a second click while the animation runs.
            view.setEnabled(false);

            if (type.equals(item.name)) {
                EventBus.getDefault().post(new NetworkManager.SendRtcPlus());
                Backend.instance.addPlus(1, item.name, null);
            }

            label.setText(DateUtils.format(index + 1));

            // The view rises by twice its height while fading to zero over 500 ms: a view 100 px
            // tall ends at translationY -200.
            v.animate()
                    .translationY(v.getHeight() * -2)
                    .alpha(0)
                    .setDuration(500L)
                    .setListener(new HideAnimationListener(this));
        }
    }
}
