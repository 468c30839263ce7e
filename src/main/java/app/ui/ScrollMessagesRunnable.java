/*
 * Posted by MessageLoadRunnable; sets the scroll position to the loader's size minus 4, never
 * below 0, then refreshes the list, so a size of 10 gives 6.
 */
package app.ui;

public class ScrollMessagesRunnable implements Runnable {
    public final MessageLoadRunnable loader;

    public ScrollMessagesRunnable(MessageLoadRunnable loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.owner.activity.setScrollPosition(Math.max(0, loader.size - 4));
        loader.owner.activity.refreshList();
    }
}
