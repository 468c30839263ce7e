/*
 * Describes a sticker, emoji or gift that can be sent as a message, and builds the JSON payload
 * for it. The constructors set msgType to "emoji", "gift" or a value from the caller. Width and
 * height may be left at 0 and filled in later. fromJson builds an item from received JSON and
 * defaults the price.
 */
package app.ui;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiItem {
    public int price;
    public String url;
    public int width;
    public int height;
    public String msgType;
    public String gift;

    public EmojiItem(String url) {
        this.url = url;
        this.msgType = "emoji";
        this.price = 0;
    }

    public EmojiItem(String url, int width, int height, int price, String msgType) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.price = price;
        this.msgType = msgType;
    }

    /**
     * The gift key is added only for items that carry one, so emoji payloads hold just msg, url,
     * width and height.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("msg", msgType);
        json.put("url", url);
        json.put("width", width);
        json.put("height", height);
        if (gift != null) {
            json.put("gift", gift);
        }
        return json;
    }

    /**
     * Gift items get no size here, so width and height stay 0 until set elsewhere.
     */
    public EmojiItem(String url, String gift, int price) {
        this.url = url;
        this.msgType = "gift";
        this.gift = gift;
        this.price = price;
    }

    /**
     * Like toJson, but passes gift without a check and adds the peer id under "uid".
     */
    public JSONObject toJsonWithUid(String peerId) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("msg", msgType);
        json.put("url", url);
        json.put("width", width);
        json.put("height", height);
        json.put("gift", gift);
        json.put("uid", peerId);
        return json;
    }

    /**
     * Returns null when url, width or height is missing or not convertible, so callers must check.
     * A missing price becomes 0. The msgType comes from the caller, not from the JSON.
     */
    public static EmojiItem fromJson(JSONObject json, String msgType) {
        try {
            String url = json.getString("url");
            int width = json.getInt("width");
            int height = json.getInt("height");
            int price = json.has("price") ? json.getInt("price") : 0;
            return new EmojiItem(url, width, height, price, msgType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
