/*
 * Handles a tap on the message screen's wait button by checking the current profile's clover
 * balance against 200.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.backend.User2;
import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.R;
import com.solmetec.dice.StoreActivity;

public class ChatStoreClickListener extends ThrottledClickListener {
    public final MessageCallback owner;
    public final User2 profile;

    public ChatStoreClickListener(MessageCallback owner, User2 profile) {
        this.owner = owner;
        this.profile = profile;
    }

    @Override
    public void onThrottledClick(View v) {
        // Below 200 (for example 150), the store opens with the same wait-or-chat text the notice
        // showed; at 200 or more the wait button is simply hidden.
        if (profile.clover < 200) {
            Intent intent = new Intent(owner.activity, StoreActivity.class);
            intent.putExtra("message", owner.activity.getString(R.string.wait_or_chat, new Object[]{MessageActivity.getCloverText(owner.activity), Integer.valueOf(200)}));
            owner.activity.startActivity(intent);
            return;
        }
        MessageActivity.getWaitButton(owner.activity).setVisibility(View.INVISIBLE);
    }
}
