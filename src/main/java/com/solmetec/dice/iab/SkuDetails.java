/*
 * Turns one product's store JSON into public fields in the constructor and keeps the raw text for
 * toString; nothing is parsed later.
 */
package com.solmetec.dice.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one product, parsed from the JSON the billing service returns.
 */
public class SkuDetails {
    public String itemType;
    public String sku;
    public String type;
    public String price;
    public long priceMicros;
    public String priceCurrencyCode;
    public String title;
    public String description;
    public String json;

    /**
     * Only malformed JSON throws; a missing key leaves "" or 0 in its field. itemType comes from
     * the caller and is kept apart from the JSON's own type.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        priceMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
