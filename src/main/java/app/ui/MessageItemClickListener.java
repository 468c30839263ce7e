/*
 * Opens the conversation for a tapped chat group in MessageActivity, passing the peer's id as
 * "uid" and createContext 0. It then posts a refresh of the message list.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.MessageListFragment;

import app.backend.ChatGroup;

public class MessageItemClickListener implements AdapterView.OnItemClickListener {
    public final MessageListFragment fragment;

    public MessageItemClickListener(MessageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // A position at or past the group count does nothing instead of failing on get.
        if (position >= MessageListFragment.getGroups(fragment).size()) {
            return;
        }

        ChatGroup group = (ChatGroup) MessageListFragment.getGroups(fragment).get(position);

        // A null host activity means there is no context to build the intent from, so the tap is
        // ignored.
        if (group != null && MessageListFragment.getHostActivity(fragment) != null) {
            Intent i = new Intent(MessageListFragment.getHostActivity(fragment), MessageActivity.class);

            i.putExtra("createContext", 0);
            i.putExtra("uid", group.getPeerId());

            fragment.startActivity(i);

            MessageListFragment.postRefresh(fragment, new MessageListRefreshTask(this));
        }
    }
}
