/*
 * Item click handler for the fragment's named lists. Clicking an in-range row whose list has at
 * least one GIF opens that GIF list; every other click is ignored.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.solmetec.dice.MainActivity;

import java.util.List;

public class RtcListItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity.RtcFragment f;

    public RtcListItemClickListener(MainActivity.RtcFragment f) {
        this.f = f;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the size of the named lists are ignored.
        if (position < MainActivity.RtcFragment.getNamedLists(f).size()) {
            List<GifItem> items = ((NamedList) MainActivity.RtcFragment.getNamedLists(f).get(position)).entries;
            // An empty list opens nothing.
            if (items.size() > 0)
                MainActivity.RtcFragment.showGifList(f, items);
        }
    }
}
