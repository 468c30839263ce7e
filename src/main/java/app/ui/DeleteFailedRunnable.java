/*
 * Runs on the message list fragment's handler when a delete is rejected. It clears the loading
 * state and posts the delete-failed and please-try-again strings joined by one space.
 */
package app.ui;

import com.solmetec.dice.App;
import com.solmetec.dice.MessageListFragment;
import com.solmetec.dice.R;

public class DeleteFailedRunnable implements Runnable
{
    public final MessageDeleteRunnable host;

    public DeleteFailedRunnable(MessageDeleteRunnable host)
    {
        this.host = host;
    }

    @Override
    public void run()
    {
        MessageListFragment.setLoading(host.listener.owner.fragment, false);
        App.postTextMessage(host.listener.owner.fragment.getString(R.string.delete_failed) + " " + host.listener.owner.fragment.getString(R.string.please_try_again));
    }
}
