/*
 * Runnable that, when run, calls MessageListFragment.refreshList on the fragment held by its
 * MessageItemClickListener host.
 */
package app.ui;

import com.solmetec.dice.MessageListFragment;

public class MessageListRefreshTask implements Runnable {

    public final MessageItemClickListener host;

    public MessageListRefreshTask(MessageItemClickListener host) {
        this.host = host;
    }

    @Override
    public void run() {
        MessageListFragment.refreshList(host.fragment);
    }
}
