/*
 * Handles a throttled tap on a talk item during a call: it disables the view, removes one plus
 * from the item owner when the ids match, shows one less unit of remaining time, and slides the
 * tapped view up while fading it out. FadeOutListener then refreshes the plus button.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.backend.Backend;

import com.solmetec.dice.MainActivity;

import util.DateUtils;

public class HideTalkClickListener extends ThrottledClickListener {
    public final MainActivity.RtcFragment fragment;
    public final View view;
    public final TextView label;
    public final int remaining;
    public final String ownerId;
    public final ChatMessage item;

    public HideTalkClickListener(MainActivity.RtcFragment inst, View view2, String ownerId2, ChatMessage item2, TextView label2, int remaining2) {
        fragment = inst;
        view = view2;
        ownerId = ownerId2;
        item = item2;
        label = label2;
        remaining = remaining2;
    }

    @Override
    public void onThrottledClick(View which) {
        // Taps count only while the call is TALKING and no fragment animation is active.
        if (MainActivity.RtcFragment.getCallState(this.fragment) != MatchState.TALKING
                || MainActivity.RtcFragment.getActiveAnimation(this.fragment) != null) {
            return;
        }

        this.view.setEnabled(false);

        if (this.ownerId.equals(this.item.name)) {
            Backend.instance.addPlus(-1, this.item.name, null);
        }

        this.label.setText(DateUtils.format(this.remaining - 1));

        // Moves the tapped view up by twice its height and fades it to zero over 500 ms.
        which.animate().translationY(-2 * which.getHeight())
                .alpha(0.0f).setDuration(500).setListener(new FadeOutListener(this));
    }
}
