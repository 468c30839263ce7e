/*
 * Turns a backend response holding a "basic" JSON object into priced emoji items for an
 * RtcFragment. Each name in its "items" array becomes an item whose image path is the base url,
 * then the name, then ".jpg", and every item carries the one shared price. The fragment then shows
 * the list and the price label. A parse failure or a backend error posts a failure alert instead,
 * and the progress spinner is hidden on every path.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.solmetec.dice.App;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasicInfoCallback implements Callback {
    public final MainActivity.RtcFragment fragment;
    public final List items;
    public final TextView priceView;
    public final CircularProgressView progressView;

    public BasicInfoCallback(MainActivity.RtcFragment fragment, List items, TextView priceView, CircularProgressView progressView) {
        this.fragment = fragment;
        this.items = items;
        this.priceView = priceView;
        this.progressView = progressView;
    }

    @Override
    public void onSuccess(final Object obj) {
        final Result res = (Result) obj;

        try {
            JSONObject saved = ((JSONObject) res.data).getJSONObject("basic");

            final String url = saved.getString("url");
            final int price = saved.getInt("price");
            JSONArray files = saved.getJSONArray("items");

            // Example: url "u/" and name "a" give the path "u/a.jpg". Items are appended to the
            // caller's list, so any entries already in it stay.
            for (int i = 0; i < files.length(); i++) {
                final String name = files.getString(i);
                final String emojiPath = url + name + ".jpg";
                final EmojiItem item = new EmojiItem(emojiPath, name, price);
                items.add(item);
            }

            priceView.setText(fragment.getString(R.string.clovers, price));

            MainActivity.RtcFragment.showBasicItems(fragment, items, price);
        } catch (Exception ex) {
            // Any exception here, such as a missing key or a payload that is not a JSONObject,
            // ends in the same alert; items added before the failure stay in the list.
            App.postActivityInt(fragment.getActivity(), R.string.alert_title_failed);
        }

        // Runs after both the try body and the catch, so the spinner hides either way.
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onError(String msg) {
        progressView.setVisibility(View.INVISIBLE);

        App.postActivityInt(fragment.getActivity(), R.string.alert_title_failed);
    }
}
