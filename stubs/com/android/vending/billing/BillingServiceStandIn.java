// Stand-in for the Play Store's billing service (the host behind IInAppBillingService), which cannot be had here.
// Written from its caller com/solmetec/dice/iab/IabHelper.java (and StoreHelper's SKU lists): the helper binds to
// it as to the real one (action com.android.vending.billing.InAppBillingService.BIND). It lists the products asked
// for (plain titles and prices) and answers unpaid: nothing is owned and every purchase flow ends as a user cancel.
// Only a test may set `paid`; then a purchase flow hands out a buy intent and the bought item is listed as owned,
// with no signature (this host has no key), so the app's signature check and server validation still decide.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends Service {
    /** Set only by tests: purchase flows then succeed at the store side (never set by the app). */
    public static volatile boolean paid = false;

    /** purchaseToken -> {itemType, sku, purchase json}, filled only while `paid` is set. */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus != null) {
                for (String sku : skus) {
                    details.add(skuJson(sku, type));
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle bundle = new Bundle();
            if (!paid) {
                // Unpaid: the flow ends as if the user cancelled (BILLING_RESPONSE_RESULT_USER_CANCELED).
                bundle.putInt("RESPONSE_CODE", 1);
                return bundle;
            }
            String token;
            synchronized (owned) {
                token = "standin-token-" + (owned.size() + 1);
                owned.put(token, new String[]{type, sku, purchaseJson(packageName, sku, token, payload)});
            }
            Intent intent = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (owned) {
                for (String[] purchase : owned.values()) {
                    if (purchase[0].equals(type)) {
                        items.add(purchase[1]);
                        data.add(purchase[2]);
                        signatures.add("");
                    }
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (owned) {
                // 8 = BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED
                return owned.remove(purchaseToken) != null ? 0 : 8;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static String skuJson(String sku, String type) {
        String tail = sku.substring(sku.lastIndexOf('.') + 1);
        String title = tail.matches("\\d+") ? tail + " clovers" : sku;
        try {
            return new JSONObject()
                    .put("productId", sku)
                    .put("type", type)
                    .put("price", "$0.99")
                    .put("price_amount_micros", 990000L)
                    .put("price_currency_code", "USD")
                    .put("title", title)
                    .put("description", title)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String purchaseJson(String packageName, String sku, String token, String payload) {
        try {
            return new JSONObject()
                    .put("orderId", token)
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", payload)
                    .put("purchaseToken", token)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
