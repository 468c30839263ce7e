/*
 * Turns a backend response holding a "smileys" JSON object into EmojiItems for an RtcFragment.
 * Each name in its "files" array, joined to the base url, becomes an item that carries only a
 * path. Items are appended to the caller's list, and the fragment then shows the smileys. A parse
 * failure or backend error posts a failure alert, and the spinner is hidden on every path.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.App;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmileysCallback implements Callback {
    public final MainActivity.RtcFragment fragment;
    public final List items;
    public final CircularProgressView progressView;

    public SmileysCallback(MainActivity.RtcFragment fragment, List items, CircularProgressView progressView) {
        this.fragment = fragment;
        this.items = items;
        this.progressView = progressView;
    }

    @Override
    public void onSuccess(final Object obj) {
        final Result res = (Result) obj;

        try {
            JSONObject saved = ((JSONObject) res.data).getJSONObject("smileys");

            final String url = saved.getString("url");

            JSONArray files = saved.getJSONArray("files");

            for (int i = 0; i < files.length(); i++) {
                final String fileName = files.getString(i);
                // Example: url "u/" and file "x.png" give "u/x.png"; unlike the basic items, no
                // extension is added.
                final String smileyPath = url + fileName;
                final EmojiItem item = new EmojiItem(smileyPath);
                items.add(item);
            }

            MainActivity.RtcFragment.showSmileys(fragment, items);
        } catch (Exception ex) {
            // Any exception, such as a missing key or a payload that is not a JSONObject, lands
            // here; items added before it stay in the list.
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
