/*
 * Continues a call once the preceding request succeeds by posting a Ring event carrying a
 * CallConnectCallback and the remote id as a one-key JSON object. On failure the screen is
 * dismissed with the call-ending message and the call is ended right away.
 */
package app.ui;

import com.solmetec.dice.NetworkManager;
import com.solmetec.dice.R;
import com.solmetec.dice.VideoChatActivity;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoChatCallback implements Callback
{
    public final VideoChatActivity activity;

    public VideoChatCallback(VideoChatActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result)
    {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("pid", VideoChatActivity.getRemoteId(activity));
        String jsonString = new JSONObject(data).toString();
        EventBus.getDefault().post(new NetworkManager.Ring(jsonString, new CallConnectCallback(this)));
    }

    @Override
    public void onError(String msg)
    {
        VideoChatActivity.dismissWithDelay(activity, R.string.call_ending);
        VideoChatActivity.endCallNow(activity);
    }
}
