/*
 * Performs a message delete for a DeleteConfirmListener and returns the outcome through the
 * fragment's handler. On success it removes the local messages for the peer and posts
 * RemoveMessageRunnable; on rejection it posts DeleteFailedRunnable. When logged out, it posts
 * neither.
 */
package app.ui;

import app.backend.Backend;
import app.backend.User2;
import com.solmetec.dice.MessageListFragment;

public class MessageDeleteRunnable implements Runnable
{
    public final DeleteConfirmListener listener;

    public MessageDeleteRunnable(DeleteConfirmListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        if (Backend.isLoggedIn())
        {
            if (Backend.instance.submitPlusCheck(listener.message))
            {
                User2.instance.deleteMessages(listener.message.getPeerId());
                MessageListFragment.getHandler(listener.owner.fragment).post(new RemoveMessageRunnable(this));
            }
            else
            {
                MessageListFragment.getHandler(listener.owner.fragment).post(new DeleteFailedRunnable(this));
            }
        }
    }
}
