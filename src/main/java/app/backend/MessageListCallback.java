/*
 * Parses a page of chat messages for one group. The reply's "data" array is walked from last to
 * first, so the list is built in reverse of the server order. Each entry becomes a ChatMessage
 * tagged with the group's peer id and peer name. The body also updates the badge, and the messages
 * and the integer "cursor" are delivered together in a map.
 */
package app.backend;

import app.ui.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListCallback implements Callback {
    public final Backend client;
    public final app.ui.Callback callback;
    public final ChatGroup group;

    public MessageListCallback(Backend client, app.ui.Callback callback, ChatGroup group) {
        this.client = client;
        this.callback = callback;
        this.group = group;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Backend.respondException(client, e, callback);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (Backend.handleErrorResponse(client, response, callback)) {
            return;
        }
        try {
            List<ChatMessage> result = new ArrayList<>();
            String body = response.body().string();
            JSONObject jsonObject = new JSONObject(body);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // Read before the loop, so a missing cursor fails the whole page.
            int cursor = jsonObject.getInt("cursor");
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                // A bad entry is only logged and skipped, and the rest still go in. With three
                // entries where index 1 is bad, result holds entry 2 and then entry 0.
                try {
                    result.add(ChatMessage.fromJson(jsonArray.getJSONObject(i), group.getPeerId(), group.peer.name));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            client.updateBadge(jsonObject);
            // The receiving callback reads "messages" and "cursor" from Result.data.
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("messages", result);
            data.put("cursor", cursor);
            Backend.finishResponse(client, response, callback, new Result(data));
        } catch (Exception e) {
            Backend.respondException(client, response, callback, e);
        }
    }
}
