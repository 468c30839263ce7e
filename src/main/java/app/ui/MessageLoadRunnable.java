/*
 * Finishes a load on MessagesLoadCallback's executor once no older page remains. It merges pending
 * messages, tops up older ones, and then posts a scroll and refresh onto the list view.
 */
package app.ui;

import java.util.List;

public class MessageLoadRunnable implements Runnable {
    public final MessagesLoadCallback owner;
    public final List list;
    public final int size;

    public MessageLoadRunnable(MessagesLoadCallback owner, List list, int size) {
        this.owner = owner;
        this.list = list;
        this.size = size;
     }

    @Override
    public void run() {
        owner.activity.mergePendingMessages();

        // Example: 10 fetched messages request 20 - 10 = 10 older ones.
        if (list.size() < 15) {
            this.owner.activity.loadOlderMessages(20 - list.size());
        }

        this.owner.activity.getListView().post(new ScrollMessagesRunnable(this));
    }
}
