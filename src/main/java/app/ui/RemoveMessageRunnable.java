/*
 * Applies a successful delete to the message list on the fragment's handler. The message leaves
 * the list, an empty list reveals the empty view, a RefreshMessageCnt event is posted, the adapter
 * is told to redraw and the loading state is cleared.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.Event;
import com.solmetec.dice.MessageListFragment;
import de.greenrobot.event.EventBus;

public class RemoveMessageRunnable implements Runnable
{
    public final MessageDeleteRunnable host;

    public RemoveMessageRunnable(MessageDeleteRunnable host)
    {
        this.host = host;
    }

    @Override
    public void run()
    {
        MessageListFragment.getMessages(host.listener.owner.fragment).remove(host.listener.message);
        if (MessageListFragment.getMessages(host.listener.owner.fragment).size() == 0)
        {
            MessageListFragment.getEmptyView(host.listener.owner.fragment).setVisibility(View.VISIBLE);
        }
        EventBus.getDefault().post(new Event.RefreshMessageCnt());
        MessageListFragment.getAdapter(host.listener.owner.fragment).notifyDataSetChanged();

        MessageListFragment.setLoading(host.listener.owner.fragment, false);
    }
}
