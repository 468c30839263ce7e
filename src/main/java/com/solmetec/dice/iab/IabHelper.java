/*
 * Wraps the store's billing service (API version 3). startSetup binds to the service, and once the
 * connection answers it sets setupDone and subscriptionsSupported. The purchase, query and consume
 * paths check that flag and the disposed flag before they touch the service. Queries page through
 * owned purchases, keep only those whose signature verifies, and fetch product details in batches
 * of 20 into an IabInventory. flagStartAsync and flagEndAsync form a single-slot lock shared by
 * the purchase flow, the inventory query and consume, so starting a second operation before the
 * first ends throws -1008. Background work reports back through a Handler created on the caller's
 * thread.
 */
package com.solmetec.dice.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import util.Security;

/**
 * In-app billing (v3) helper over the store's IInAppBillingService: binds to the billing service,
 * queries products and purchases, starts purchase flows and consumes purchases. Only one
 * asynchronous operation runs at a time. The purchase flow's activity result is handled by
 * StoreHelper.handleActivityResult, which reads requestCode, purchaseListener and
 * purchasingItemType from here. Every purchase is checked against signatureBase64.
 */
public class IabHelper {
    /**
     * Gates logDebug only; logError writes whatever this is set to.
     */
    public boolean debugLog = false;
    public String debugTag = "IabHelper";
    /**
     * Set only inside onServiceConnected, after both billing-support checks have answered; cleared
     * by dispose. While it is false, checkSetupDone throws.
     */
    public boolean setupDone = false;
    public boolean disposed = false;
    /**
     * True only when the subs support check returned 0. When it is false, queryInventory skips
     * subscriptions and launchPurchaseFlow rejects subs with -1009.
     */
    public boolean subscriptionsSupported = false;
    /**
     * Read and written only through the synchronized flag methods, which are called both from the
     * caller's thread and from the worker threads.
     */
    public boolean asyncInProgress = false;
    /**
     * Name of the running operation, used only in log and error text; it is empty when idle.
     */
    public String asyncOperation = "";
    /**
     * Holds the application context rather than the one passed in, so the helper keeps no
     * reference to an activity; it is null after dispose.
     */
    public Context context;
    /**
     * Assigned by onServiceConnected and set back to null on disconnect and on dispose.
     */
    public IInAppBillingService service;
    public ServiceConnection serviceConn;
    /**
     * requestCode, purchasingItemType and purchaseListener are written only after a buy intent has
     * been obtained, just before the purchase screen starts.
     */
    public int requestCode;
    public String purchasingItemType;
    public String signatureBase64;
    public OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
        logDebug("IAB helper created.");
    }

    /**
     * Binds to the billing service and reports through the listener whether in-app billing (v3)
     * is available.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // Setup runs once per helper; a second call throws instead of binding again.
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        // The system calls these callbacks later, on the main thread, so startSetup returns before
        // setup has finished.
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // dispose may run between the bind and the connection; in that case the callback
                // does nothing and the listener is never called.
                if (disposed) {
                    return;
                }
                logDebug("Billing service connected.");
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    if (listener != null) {
                        listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
                    }
                    return;
                }
                String packageName = context.getPackageName();
                try {
                    // The first argument 3 is the billing API version, passed in every service
                    // call here. A non-zero answer for inapp ends setup with that code, and
                    // setupDone stays false.
                    int response = service.isBillingSupported(3, packageName, "inapp");
                    if (response != 0) {
                        if (listener != null) {
                            listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        }
                        subscriptionsSupported = false;
                        return;
                    }
                    // Subscription support is optional: a non-zero answer only leaves
                    // subscriptionsSupported false, and setup still succeeds.
                    response = service.isBillingSupported(3, packageName, "subs");
                    subscriptionsSupported = response == 0;
                    logDebug("Subscriptions " + (subscriptionsSupported ? "" : "NOT ") + "available.");
                    // setupDone is set before the success listener runs, so the listener can start
                    // a query at once.
                    setupDone = true;
                } catch (RemoteException e) {
                    // -1001 is this helper's code for a failed remote call; setupDone stays false.
                    if (listener != null) {
                        listener.onIabSetupFinished(new IabResult(-1001, "RemoteException while setting up in-app billing."));
                    }
                    e.printStackTrace();
                    return;
                }
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
                }
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the package makes the intent explicit, which bindService requires on newer
        // platform versions.
        serviceIntent.setPackage("com.android.vending");
        boolean bound = false;
        try {
            // bindService returns false when no matching service exists. A SecurityException is
            // logged and treated the same way, because bound stays false.
            bound = context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            logError("Cannot bind to the billing service: " + e);
        }
        if (!bound) {
            // Cleared so that dispose does not unbind a connection that was never bound. The
            // listener gets code 3, which getResponseDesc renders as Billing Unavailable.
            serviceConn = null;
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
            }
        }
    }

    /**
     * Unbinds from the billing service. The helper cannot be used afterwards.
     */
    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
        // Only a connection that was bound is unbound; after a failed bind, serviceConn is already
        // null here.
        if (serviceConn != null) {
            logDebug("Unbinding from service.");
            if (context != null) {
                context.unbindService(serviceConn);
            }
        }
        // From here on, checkNotDisposed throws, and worker threads that finish later skip posting
        // to their listeners.
        disposed = true;
        context = null;
        serviceConn = null;
        service = null;
        purchaseListener = null;
    }

    public void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    /**
     * Each public operation calls this after checkNotDisposed, so a disposed helper reports
     * disposal rather than missing setup.
     */
    public void checkSetupDone(String operation) {
        if (!setupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Starts the store's purchase screen for one SKU. The result arrives in the activity's
     * onActivityResult with the given request code; failures before that are reported to the
     * listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus,
                                   int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabHelperException {
        // Both checks run before flagStartAsync, so a failing check throws without taking the
        // async flag.
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // On success the flag is still set when this method returns. Each failure path below
        // clears it before calling the listener.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;

        // Example: itemType subs while subscriptionsSupported is false gives -1009 without any
        // service call.
        if ("subs".equals(itemType) && !subscriptionsSupported) {
            result = new IabResult(-1009, "Subscriptions are not available.");
            flagEndAsync();
            if (listener != null) {
                listener.onIabPurchaseFinished(result, null);
            }
            return;
        }

        try {
            logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
            // The returned bundle carries RESPONSE_CODE and, when that is 0, the BUY_INTENT
            // pending intent.
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, itemType, extraData);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != 0) {
                logError("Unable to buy item, Error response: " + getResponseDesc(response));
                flagEndAsync();
                result = new IabResult(response, "Unable to buy item");
                if (listener != null) {
                    listener.onIabPurchaseFinished(result, null);
                }
                return;
            }

            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
            this.requestCode = requestCode;
            purchaseListener = listener;
            purchasingItemType = itemType;
            // The empty fill-in Intent and the zero flag arguments add nothing to the pending
            // intent; the outcome arrives later through act's onActivityResult with requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // -1004 (failed send) and -1001 (failed remote call) both release the async flag
            // first, so a later operation can start.
            logError("SendIntentException while launching purchase flow for sku " + sku);
            e.printStackTrace();
            flagEndAsync();
            result = new IabResult(-1004, "Failed to send intent.");
            if (listener != null) {
                listener.onIabPurchaseFinished(result, null);
            }
        } catch (RemoteException e) {
            logError("RemoteException while launching purchase flow for sku " + sku);
            e.printStackTrace();
            flagEndAsync();
            result = new IabResult(-1001, "Remote exception while starting purchase flow");
            if (listener != null) {
                listener.onIabPurchaseFinished(result, null);
            }
        }
    }

    /**
     * Queries owned purchases (and, when querySkuDetails is set, product details for the given
     * SKUs) on a background thread; the listener is called on the calling thread's looper.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabHelperException {
        // Created on the calling thread, which must therefore have a looper; the result is posted
        // back to that thread.
        final Handler handler = new Handler();
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // The flag is taken on the caller's thread and released on the worker, so no other
        // operation can start until the query has finished.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                IabResult result = new IabResult(0, "Inventory refresh successful.");
                IabInventory inv = null;
                try {
                    // An IabHelperException replaces the default result 0 with its own code and
                    // leaves the inventory null.
                    inv = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
                } catch (IabHelperException e) {
                    result = e.result;
                }

                // Released before the result is posted, so the listener can start the next
                // operation, such as a consume.
                flagEndAsync();

                final IabResult result_f = result;
                final IabInventory inv_f = inv;
                // Skipped when dispose ran during the query.
                if (!disposed && listener != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onQueryInventoryFinished(result_f, inv_f);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Makes several remote calls in turn, which is why the async variant runs it on its own
     * thread.
     */
    public IabInventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
            throws IabHelperException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        try {
            IabInventory inv = new IabInventory();
            // Order: owned inapp purchases, inapp details, then owned subscriptions and
            // subscription details only when subscriptions are supported. The first non-zero code
            // stops the query and is thrown.
            int r = queryPurchases(inv, "inapp");
            if (r != 0) {
                throw new IabHelperException(r, "Error refreshing inventory (querying owned items).");
            }
            if (querySkuDetails) {
                r = querySkuDetails("inapp", inv, moreItemSkus);
                if (r != 0) {
                    throw new IabHelperException(r, "Error refreshing inventory (querying prices of items).");
                }
            }
            if (subscriptionsSupported) {
                r = queryPurchases(inv, "subs");
                if (r != 0) {
                    throw new IabHelperException(r, "Error refreshing inventory (querying owned subscriptions).");
                }
                if (querySkuDetails) {
                    r = querySkuDetails("subs", inv, moreSubsSkus);
                    if (r != 0) {
                        throw new IabHelperException(r, "Error refreshing inventory (querying prices of subscriptions).");
                    }
                }
            }
            return inv;
        } catch (RemoteException e) {
            // Remote and JSON failures become -1001 and -1002.
            throw new IabHelperException(-1001, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            throw new IabHelperException(-1002, "Error parsing JSON response while refreshing inventory.");
        }
    }

    /**
     * Adds the owned purchases of one item type whose signature verifies; returns a billing
     * response code (-1003 when a signature did not verify).
     */
    int queryPurchases(IabInventory inv, String itemType) throws JSONException, RemoteException {
        logDebug("Querying owned items, item type: " + itemType);
        boolean verificationFailed = false;
        String continueToken = null;
        // Pages through the results: each bundle may carry a continuation token, which is passed
        // to the next getPurchases call until it is null or empty.
        do {
            Bundle ownedItems = service.getPurchases(3, context.getPackageName(), itemType, continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            if (response != 0) {
                logDebug("getPurchases() failed: " + getResponseDesc(response));
                return response;
            }
            // All three lists must be present; otherwise the method returns -1002, a bad response.
            if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
                    || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                    || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                logError("Bundle returned from getPurchases() doesn't contain required fields.");
                return -1002;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are paired by index.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // A purchase that fails verification is left out, but the loop goes on. The
                // inventory then keeps the valid purchases while the method returns -1003.
                if (Security.verifyPurchase(signatureBase64, purchaseData, signature)) {
                    Purchase purchase = new Purchase(itemType, purchaseData, signature);
                    // Keyed by SKU, so a later entry with the same SKU replaces an earlier one.
                    inv.purchases.put(purchase.sku, purchase);
                } else {
                    logError("Purchase signature verification **FAILED**. Not adding item.");
                    verificationFailed = true;
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && continueToken.length() > 0);
        return verificationFailed ? -1003 : 0;
    }

    int querySkuDetails(String itemType, IabInventory inv, List<String> moreSkus) throws RemoteException, JSONException {
        logDebug("Querying SKU details.");
        ArrayList<String> skuList = new ArrayList<>();
        // Builds a list of SKUs without duplicates from owned purchases of this item type plus
        // moreSkus. Example: owned inapp a and b plus moreSkus [b, c] give [a, b, c].
        for (Purchase purchase : inv.purchases.values()) {
            if (itemType.equals(purchase.itemType) && !skuList.contains(purchase.sku)) {
                skuList.add(purchase.sku);
            }
        }
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // With no SKUs there is no service call, and the result is 0.
        if (skuList.size() == 0) {
            logDebug("queryPrices: nothing to do because there are no SKUs.");
            return 0;
        }
        // The service takes at most 20 SKUs per call.
        for (int start = 0; start < skuList.size(); start += 20) {
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST",
                    new ArrayList<>(skuList.subList(start, Math.min(start + 20, skuList.size()))));
            Bundle skuDetails = service.getSkuDetails(3, context.getPackageName(), itemType, querySkus);
            // A bundle without DETAILS_LIST is an error: its response code is returned, or -1002
            // when that code is 0.
            if (!skuDetails.containsKey("DETAILS_LIST")) {
                int response = getResponseCodeFromBundle(skuDetails);
                if (response != 0) {
                    logDebug("getSkuDetails() failed: " + getResponseDesc(response));
                    return response;
                }
                logError("getSkuDetails() returned a bundle with neither an error nor a detail list.");
                return -1002;
            }
            // Details from every batch go into the same SKU-keyed map, so an error in a later
            // batch leaves the earlier batches' details in the inventory.
            for (String json : skuDetails.getStringArrayList("DETAILS_LIST")) {
                SkuDetails details = new SkuDetails(itemType, json);
                inv.skuMap.put(details.sku, details);
            }
        }
        return 0;
    }

    /**
     * Consumes the given purchases on a background thread. The single listener gets the first
     * purchase's result, the multi listener gets all of them; both run on the calling thread's
     * looper.
     */
    public void consumeAsyncInternal(final List<Purchase> purchases, final ConsumeListener singleListener,
                                     final PurchaseListener multiListener) throws IabHelperException {
        // Same looper rule as in queryInventoryAsync. The disposed and setup checks happen inside
        // consume, on the worker thread.
        final Handler handler = new Handler();
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                final List<IabResult> results = new ArrayList<>();
                // Purchases are consumed one after another. A failure becomes that purchase's
                // result and the loop continues, so results line up with purchases by index.
                for (Purchase purchase : purchases) {
                    try {
                        consume(purchase);
                        results.add(new IabResult(0, "Successful consume of sku " + purchase.sku));
                    } catch (IabHelperException e) {
                        results.add(e.result);
                    }
                }

                flagEndAsync();
                // The single listener reads only index 0 of both lists. When both listeners are
                // set, each gets its own posted runnable.
                if (!disposed && singleListener != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            singleListener.onConsumeFinished(purchases.get(0), results.get(0));
                        }
                    });
                }
                if (!disposed && multiListener != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            multiListener.onConsumeMultiFinished(purchases, results);
                        }
                    });
                }
            }
        }).start();
    }

    void consume(Purchase itemInfo) throws IabHelperException {
        checkNotDisposed();
        checkSetupDone("consume");
        // Only inapp items can be consumed; any other type gives -1010.
        if (!"inapp".equals(itemInfo.itemType)) {
            throw new IabHelperException(-1010, "Items of type '" + itemInfo.itemType + "' can't be consumed.");
        }
        try {
            String token = itemInfo.token;
            String sku = itemInfo.sku;
            // The service consumes by token, so a missing or empty token gives -1007 before any
            // remote call.
            if (token == null || token.equals("")) {
                logError("Can't consume " + sku + ". No token.");
                throw new IabHelperException(-1007, "PurchaseInfo is missing token for sku: " + sku + " " + itemInfo);
            }
            logDebug("Consuming sku: " + sku + ", token: " + token);
            int response = service.consumePurchase(3, context.getPackageName(), token);
            if (response == 0) {
                logDebug("Successfully consumed sku: " + sku);
            } else {
                logDebug("Error consuming consuming sku " + sku + ". " + getResponseDesc(response));
                // A non-zero service answer is thrown with that same code.
                throw new IabHelperException(response, "Error consuming sku " + sku);
            }
        } catch (RemoteException e) {
            throw new IabHelperException(-1001, "Remote exception while consuming. PurchaseInfo: " + itemInfo);
        }
    }

    /**
     * Text for a billing response code (0..8) or one of this helper's own codes (-1000..-1011).
     */
    public static String getResponseDesc(int code) {
        String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] iabHelperMsgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
        // Helper codes are at or below -1000 and index their table by their distance from -1000.
        // For example, -1003 gives index 3, "-1003:Purchase signature verification failed". Codes
        // past the table's end, such as -1011, get the unknown-helper text.
        if (code <= -1000) {
            int index = -1000 - code;
            if (index >= 0 && index < iabHelperMsgs.length) {
                return iabHelperMsgs[index];
            }
            return code + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iabMsgs.length) {
            return code + ":Unknown";
        }
        return iabMsgs[code];
    }

    int getResponseCodeFromBundle(Bundle b) {
        // RESPONSE_CODE may be absent, an Integer or a Long; an absent code counts as 0.
        Object o = b.get("RESPONSE_CODE");
        if (o == null) {
            logDebug("Bundle with null response code, assuming OK (known issue)");
            return 0;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            // Long values are narrowed to int.
            return (int) ((Long) o).longValue();
        }
        logError("Unexpected type for bundle response code: " + o.getClass().getName());
        // Any other type throws a RuntimeException, which passes through the callers'
        // RemoteException and JSONException handlers.
        throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
    }

    /**
     * synchronized makes the check and the set one step, so two threads cannot both start an
     * operation.
     */
    synchronized void flagStartAsync(String operation) throws IabHelperException {
        if (asyncInProgress) {
            throw new IabHelperException(-1008, "Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Clears the flag no matter which operation holds it; it is called from worker threads as well
     * as from the caller's thread.
     */
    public synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    public void logDebug(String msg) {
        if (debugLog) {
            Log.d(debugTag, msg);
        }
    }

    public void logError(String msg) {
        Log.e(debugTag, "In-app billing error: " + msg);
    }

    /**
     * Thrown when a billing operation cannot run or fails; result holds the code and message.
     */
    public static class IabHelperException extends Exception {
        /**
         * Carries the code and message, so the async paths hand the same result to their
         * listeners.
         */
        public final IabResult result;

        public IabHelperException(int response, String message) {
            this(new IabResult(response, message));
        }

        public IabHelperException(IabResult result) {
            super(result.message);
            this.result = result;
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, IabInventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Called when consuming a single purchase finishes.
     */
    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Called when consuming a list of purchases finishes, with one result per purchase.
     */
    public interface PurchaseListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }
}
