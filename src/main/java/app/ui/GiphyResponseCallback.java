/*
 * OkHttp callback for a GIF search: the data array of a successful response is read, each entry
 * whose type is gif (ignoring case) becomes a GifItem from its fixed_height_small image and is
 * appended to the shared NamedList, and GiphyClient.respondSuccess is called. Transport failures,
 * non-2xx statuses and bodies that fail to parse go to respondError instead.
 */
package app.ui;

import com.solmetec.dice.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiphyResponseCallback implements Callback {
    public final GiphyClient owner;
    public final app.ui.Callback callback;
    public final NamedList sink;

    public GiphyResponseCallback(GiphyClient owner, app.ui.Callback callback, NamedList sink) {
        this.owner = owner;
        this.callback = callback;
        this.sink = sink;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // No Response exists when the call itself failed, hence null.
        owner.respondError(null, callback, e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (!response.isSuccessful()) {
            owner.respondError(response, callback, new Exception("giphy_failed"));
            return;
        }

        try {
            // body().string() reads and closes the whole body and may be called only once per
            // response.
            String json = response.body().string();
            JSONObject object = new JSONObject(json);
            JSONArray images = object.getJSONArray("data");

            for (int i = 0; i < images.length(); i++) {
                try {
                    JSONObject obj = images.getJSONObject(i);
                    String type = obj.getString("type");

                    if (type.equalsIgnoreCase("gif")) {
                        JSONObject img = obj.getJSONObject("images").getJSONObject("fixed_height_small");
                        String url = img.getString("url");
                        int width = img.getInt("width");
                        int height = img.getInt("height");

                        // Items are appended, so anything already in sink is kept, and entries
                        // parsed before a later one fails remain.
                        sink.entries.add(new GifItem(url, width, height));
                    }
                } catch (Exception e) {
                    // entries that fail to parse are skipped
                }
            }

            if (sink.entries.size() == 0) {
                owner.respondSuccess(response, callback, null);
                Logger.d("UrlRequest", "done " + sink.entries.size() + " url");
            } else {
                owner.respondSuccess(response, callback, null);
            }
        } catch (Exception e) {
            owner.respondError(response, callback, e);
        }
    }
}
