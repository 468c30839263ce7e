/*
 * Scrolls the RTC fragment's list to its end by selecting the position equal to the current
 * message count, that is, one past the last index.
 */
package app.ui;

import com.solmetec.dice.MainActivity;

public class RtcScrollToBottom implements Runnable {
    public final MainActivity.RtcFragment fragment;

    public RtcScrollToBottom(MainActivity.RtcFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        MainActivity.RtcFragment.getListView(fragment).setSelection(MainActivity.RtcFragment.getMessages(fragment).size());
    }
}
