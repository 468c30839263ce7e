/*
 * Holds the RtcFragment for a single-tap listener on the scroll-disabled list view.
 */
package app.ui;

import com.solmetec.dice.MainActivity;
import com.solmetec.dice.ScrollDisabledListView;

public class ScrollDisabledListener implements ScrollDisabledListView.OnSingleTapListener {
    public final MainActivity.RtcFragment fragment;

    public ScrollDisabledListener(MainActivity.RtcFragment fragment) {
        this.fragment = fragment;
    }
}
