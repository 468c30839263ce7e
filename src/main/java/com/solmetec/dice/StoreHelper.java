/*
 * Wraps the in-app billing helper in one shared instance. init creates the IabHelper and starts
 * its asynchronous setup; once setupDone is set, queryStoreInventory asks for the consumable and
 * subscription SKUs through inventoryListener. The cached list lives in items, while
 * refreshInventory and receivedBroadcast re-query through a separate listener. Purchases are
 * launched here, and their activity result is parsed and signature-checked in handleActivityResult
 * before reaching the helper's purchase listener. Outcomes are posted on EventBus as the nested
 * event classes.
 */
package com.solmetec.dice;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.solmetec.dice.iab.IabBroadcastReceiver;

import app.ui.Callback;
import app.ui.InventoryQueryListener;
import app.ui.InventoryQueryListener2;
import app.ui.PurchaseFinishListener;
import app.ui.PurchaseFinishedListener;
import app.ui.Result;
import app.ui.StoreConsumeHandler;
import app.ui.StoreSetupListener;
import com.solmetec.dice.iab.IabHelper;
import com.solmetec.dice.iab.IabResult;
import com.solmetec.dice.iab.Purchase;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

import util.Security;

public class StoreHelper implements IabBroadcastReceiver.IabListener {
	/**
	 * Queried as in-app products, together with subscriptionSkus as subscriptions, when
	 * queryStoreInventory runs with no cached items.
	 */
	public static final String[] consumableSkus = {"com.solmetec.bzzle.300", "com.solmetec.bzzle.700", "com.solmetec.bzzle.3000", "com.solmetec.bzzle.3600", "com.solmetec.bzzle.10000", "com.solmetec.bzzle.25000"};
	public static final String[] subscriptionSkus = {"diso.premium.monthly"};
	public static final int[] cloverAmounts = {300, 700, 2000, 3600, 10000, 25000}; // amounts of clover items in store
	/**
	 * Passed to IabHelper only when init creates it, so it must be set before the first init call;
	 * later changes have no effect until dispose.
	 */
	public String publicKey;

	public static final StoreHelper instance = new StoreHelper();

	private IabHelper iabHelper;
	private IabBroadcastReceiver broadcastReceiver;
	private List<StoreItem> items;

	// Callback for when the store inventory query finishes
	private IabHelper.QueryInventoryFinishedListener inventoryListener = new InventoryQueryListener(this);

	// Callback for when the inventory refresh query finishes
	private IabHelper.QueryInventoryFinishedListener inventoryFinishedListener = new InventoryQueryListener2(this);

	// Callback for when a purchase flow finishes
	public IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new PurchaseFinishedListener(this);

	private StoreHelper() {
	}

	/**
	 * These static accessors let code outside the class read and replace iabHelper,
	 * broadcastReceiver and items, and reach the private consumeList.
	 */
	public static IabHelper getIabHelper(StoreHelper helper) {
		return helper.iabHelper;
	}

	public static IabBroadcastReceiver getBroadcastReceiver(StoreHelper helper) {
		return helper.broadcastReceiver;
	}

	public static List getItems(StoreHelper helper) {
		return helper.items;
	}

	public static IabBroadcastReceiver setBroadcastReceiver(StoreHelper helper, IabBroadcastReceiver receiver) {
		helper.broadcastReceiver = receiver;
		return receiver;
	}

	public static void consumeList(StoreHelper helper, List purchases) {
		helper.consumeList(purchases);
	}

	public static List setItems(StoreHelper helper, List items) {
		helper.items = items;
		return items;
	}

	public synchronized boolean hasInventory() {
		return items != null;
	}

	/**
	 * Returns false, starting nothing, when billing is not set up or is disposed, when no
	 * broadcast receiver is registered, or when another async operation is running. Unlike
	 * queryStoreInventory, it passes false and no SKU lists, and it reports to
	 * inventoryFinishedListener.
	 */
	public boolean refreshInventory() {
		if (iabHelper == null || broadcastReceiver == null || !iabHelper.setupDone || iabHelper.disposed) {
			Logger.e("StoreHelper", "Error querying inventory. mHelper==null || mBroadcastReceiver==null");
			return false;
		} else {
			try {
				iabHelper.queryInventoryAsync(false, null, null, inventoryFinishedListener);
				return true;
			} catch (IabHelper.IabHelperException e) {
				Logger.e("StoreHelper", "Error querying inventory. Another async operation in progress.");
				return false;
			}
		}
	}

	/**
	 * With no cached items it starts the async query and returns true; with a cache it posts a
	 * successful StoreInventory at once. False means setup is missing or disposed, or, after a
	 * failed event is posted, that another async operation was running.
	 */
	public synchronized boolean queryStoreInventory() {
		if (iabHelper == null || !iabHelper.setupDone || iabHelper.disposed) {
			return false;
		}

		if (items == null) {
			try {
				List<String> additionalSkuList = new ArrayList<>();
				List<String> tmpSubscriptionSkuList = new ArrayList<>();
				additionalSkuList.addAll(Arrays.asList(consumableSkus));
				tmpSubscriptionSkuList.addAll(Arrays.asList(subscriptionSkus));

				Logger.d("StoreHelper", "queryStoreInventory: ");
				iabHelper.queryInventoryAsync(true, additionalSkuList, tmpSubscriptionSkuList, inventoryListener);
			} catch (IabHelper.IabHelperException e) {
				Logger.e("StoreHelper", "queryStoreInventory: Error querying inventory. Another async operation in progress.");

				EventBus.getDefault().post(new StoreHelper.StoreInventory(false));
				return false;
			}
		} else {
			Logger.d("StoreHelper", "queryStoreInventory: already queried itemsCount:" + items.size());
			EventBus.getDefault().post(new StoreHelper.StoreInventory(true));
		}
		Logger.d("StoreHelper", "queryStoreInventory: success");
		return true;
	}

	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has changed
		Logger.d("StoreHelper", "receivedBroadcast: Received broadcast notification. Querying inventory.");

		if (iabHelper != null && iabHelper.setupDone && !iabHelper.disposed) {
			try {
				iabHelper.queryInventoryAsync(false, null, null, inventoryFinishedListener);
			} catch (IabHelper.IabHelperException e) {
				Logger.e("StoreHelper", "receivedBroadcast: Error querying inventory. Another async operation in progress.");
			}
		}
	}

	/**
	 * Both filters return null before the inventory is loaded and otherwise a new list that
	 * callers may change; items [A owned, B not owned] gives [B] here and [A] from getOwnedItems.
	 */
	public List<StoreItem> getUnownedItems() {
		synchronized (this) {
			if (items == null) {
				return null;
			}

			List<StoreItem> result = new ArrayList<>();
			for (int i = 0; i < items.size(); ++i) {
				if (!items.get(i).owned) {
					result.add(items.get(i));
				}
			}
			return result;
		}
	}

	public List<StoreItem> getOwnedItems() {
		synchronized (this) {
			if (items == null) {
				return null;
			}

			List<StoreItem> result = new ArrayList<>();
			for (int i = 0; i < items.size(); ++i) {
				if (items.get(i).owned) {
					result.add(items.get(i));
				}
			}
			return result;
		}
	}

	/**
	 * Only the first call creates the helper and starts setup, and StoreSetupListener receives the
	 * callback. Any later call reports success at once with an empty Result, even while that setup
	 * is still running, in which case queryStoreInventory returns false. After dispose the next
	 * call starts over.
	 */
	public synchronized void init(Callback<Result> callback) {
		if (iabHelper == null) {
			iabHelper = new IabHelper(App.instance, publicKey);
			iabHelper.checkNotDisposed();
			iabHelper.debugLog = false;
			iabHelper.debugTag = "StoreHelper";

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			iabHelper.startSetup(new StoreSetupListener(this, callback));
		} else {
			callback.onSuccess(new Result());
		}
	}

	/**
	 * Launches the subscription flow; a launch error is only logged, so no EventPurchase follows
	 * from here.
	 */
	public void purchaseSubscription(Activity activity, int requestCode, String sku, String payload) {
		try {
			iabHelper.launchPurchaseFlow(activity, sku, "subs", null, requestCode, purchaseFinishedListener, "");
		} catch (IabHelper.IabHelperException e) {
			e.printStackTrace();

			Logger.e("StoreHelper", "purchaseItem error: " + e);
		}
	}

	/**
	 * Unregisters the receiver from the app context and disposes the helper, clearing both so init
	 * can start again. items is kept, so queryStoreInventory answers from the old cache after the
	 * next setup.
	 */
	public synchronized void dispose() {
		if (broadcastReceiver != null) {
			try {
				App.instance.unregisterReceiver(broadcastReceiver);
			} catch (Exception e) {
				Logger.e("StoreHelper", "unregisterReceiver thrown error " + e);
			}
			broadcastReceiver = null;
		}

		Logger.d("StoreHelper", "Destroying helper.");
		if (iabHelper != null) {
			iabHelper.dispose();
			iabHelper = null;
		}
	}

	/**
	 * Handles only the helper's own request code; any other posts an EventPurchase with null
	 * result and purchase. flagEndAsync frees the helper for the next async call. resultCode -1
	 * and 0 are Activity.RESULT_OK and RESULT_CANCELED. With OK, a response of 0 (assumed when
	 * RESPONSE_CODE is absent) and both strings present, the purchase is built and its signature
	 * checked against signatureBase64, giving 0 or -1003. A non-zero response is passed through, a
	 * cancel becomes -1005 and any other result code -1006.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		IabHelper iabHelper = this.iabHelper;
		if (iabHelper != null) {
			boolean handled;
			if (requestCode != iabHelper.requestCode) {
				handled = false;
			} else {
				iabHelper.checkNotDisposed();
				iabHelper.checkSetupDone("handleActivityResult");
				iabHelper.flagEndAsync();
				if (data == null) {
					iabHelper.logError("Null data in IAB activity result.");
					IabResult result = new IabResult(-1002, "Null data in IAB result");
					if (iabHelper.purchaseListener != null) {
						iabHelper.purchaseListener.onIabPurchaseFinished(result, null);
					}
				} else {
					// Only Integer or Long response codes are accepted; another type is logged and
					// throws RuntimeException.
					Object responseCodeExtra = data.getExtras().get("RESPONSE_CODE");
					int responseCode;
					if (responseCodeExtra == null) {
						iabHelper.logError("Intent with no response code, assuming OK (known issue)");
						responseCode = 0;
					} else if (responseCodeExtra instanceof Integer) {
						responseCode = (Integer) responseCodeExtra;
					} else if (responseCodeExtra instanceof Long) {
						responseCode = (int) ((Long) responseCodeExtra).longValue();
					} else {
						iabHelper.logError("Unexpected type for intent response code.");
						iabHelper.logError(responseCodeExtra.getClass().getName());
						throw new RuntimeException("Unexpected type for intent response code: " + responseCodeExtra.getClass().getName());
					}
					String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
					String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
					if (resultCode == -1 && responseCode == 0) {
						if (iabHelper.debugLog) {
							Log.d(iabHelper.debugTag, "Successful resultcode from purchase activity.");
						}
						iabHelper.logDebug("Purchase data: " + purchaseData);
						iabHelper.logDebug("Data signature: " + dataSignature);
						iabHelper.logDebug("Extras: " + data.getExtras());
						iabHelper.logDebug("Expected item type: " + iabHelper.purchasingItemType);
						if (purchaseData != null && dataSignature != null) {
							try {
								Purchase purchase = new Purchase(iabHelper.purchasingItemType, purchaseData, dataSignature);
								String sku = purchase.sku;
								// A failed check still hands the parsed purchase to the listener
								// with -1003; a JSON error gives -1002 and no purchase.
								if (!Security.verifyPurchase(iabHelper.signatureBase64, purchaseData, dataSignature)) {
									iabHelper.logError("Purchase signature verification FAILED for sku " + sku);
									IabResult result = new IabResult(-1003, "Signature verification failed for sku " + sku);
									if (iabHelper.purchaseListener != null) {
										iabHelper.purchaseListener.onIabPurchaseFinished(result, purchase);
									}
								} else {
									if (iabHelper.debugLog) {
										Log.d(iabHelper.debugTag, "Purchase signature successfully verified.");
									}
									if (iabHelper.purchaseListener != null) {
										IabResult result = new IabResult(0, "Success");
										iabHelper.purchaseListener.onIabPurchaseFinished(result, purchase);
									}
								}
							} catch (JSONException e) {
								iabHelper.logError("Failed to parse purchase data.");
								e.printStackTrace();
								IabResult result = new IabResult(-1002, "Failed to parse purchase data.");
								if (iabHelper.purchaseListener != null) {
									iabHelper.purchaseListener.onIabPurchaseFinished(result, null);
								}
							}
						} else {
							iabHelper.logError("BUG: either purchaseData or dataSignature is null.");
							iabHelper.logDebug("Extras: " + data.getExtras().toString());
							IabResult result = new IabResult(-1008, "IAB returned null purchaseData or dataSignature");
							if (iabHelper.purchaseListener != null) {
								iabHelper.purchaseListener.onIabPurchaseFinished(result, null);
							}
						}
					} else if (resultCode == -1) {
						iabHelper.logDebug("Result code was OK but in-app billing response was not OK: " + IabHelper.getResponseDesc(responseCode));
						if (iabHelper.purchaseListener != null) {
							IabResult result = new IabResult(responseCode, "Problem purchashing item.");
							iabHelper.purchaseListener.onIabPurchaseFinished(result, null);
						}
					} else if (resultCode == 0) {
						iabHelper.logDebug("Purchase canceled - Response: " + IabHelper.getResponseDesc(responseCode));
						IabResult result = new IabResult(-1005, "User canceled.");
						if (iabHelper.purchaseListener != null) {
							iabHelper.purchaseListener.onIabPurchaseFinished(result, null);
						}
					} else {
						iabHelper.logError("Purchase failed. Result code: " + Integer.toString(resultCode) + ". Response: " + IabHelper.getResponseDesc(responseCode));
						IabResult result = new IabResult(-1006, "Unknown purchase response.");
						if (iabHelper.purchaseListener != null) {
							iabHelper.purchaseListener.onIabPurchaseFinished(result, null);
						}
					}
				}
				handled = true;
			}

			if (handled) {
				Logger.d("StoreHelper", "onActivityResult handled by IABUtil.");
			} else {
				EventBus.getDefault().post(new StoreHelper.EventPurchase(null, null));
			}
		}
	}

	/**
	 * Same as purchaseSubscription but with the in-app item type.
	 */
	public void purchaseInApp(Activity activity, int requestCode, String sku, String payload) {
		try {
			iabHelper.launchPurchaseFlow(activity, sku, "inapp", null, requestCode, purchaseFinishedListener, "");
		} catch (IabHelper.IabHelperException e) {
			e.printStackTrace();

			Logger.e("StoreHelper", "purchaseItem error: " + e);
		}
	}

	/**
	 * Consumes one purchase by wrapping it in a list, with StoreConsumeHandler as the second
	 * argument, whereas consumeList passes null there and its PurchaseFinishListener third. Only
	 * IabHelperException is caught and logged.
	 */
	public void consume(Purchase purchase) {
		try {
			IabHelper iabHelper = this.iabHelper;
			StoreConsumeHandler handler = new StoreConsumeHandler(this);
			iabHelper.checkNotDisposed();

			iabHelper.checkSetupDone("consume");

			List<Purchase> purchases = new ArrayList<>();
			purchases.add(purchase);

			iabHelper.consumeAsyncInternal(purchases, handler, null);
		} catch (IabHelper.IabHelperException e) {
			e.printStackTrace();

			Logger.e("StoreHelper", "purchaseItem error: " + e);
		}
	}

	private void consumeList(List<Purchase> purchases) {
		try {
			IabHelper iabHelper = this.iabHelper;
			PurchaseFinishListener consumeFinishedListener = new PurchaseFinishListener(this);
			iabHelper.checkNotDisposed();

			iabHelper.checkSetupDone("consume");

			iabHelper.consumeAsyncInternal(purchases, null, consumeFinishedListener);
		} catch (IabHelper.IabHelperException e) {
			e.printStackTrace();

			Logger.e("StoreHelper", "purchaseItem error: " + e);
		}
	}

	/**
	 * Both fields can be null; handleActivityResult posts one with neither when the request code
	 * is not the helper's.
	 */
	public static class EventPurchase {
		public IabResult result;
		public Purchase purchase;

		public EventPurchase(IabResult r, Purchase p) {
			result = r;
			purchase = p;
		}
	}

	/**
	 * Its success flag decides between building the store panel and the closing error alert.
	 */
	public static class StoreInventory {
		public boolean success;

		public StoreInventory(boolean success) {
			this.success = success;
		}
	}

	/**
	 * price holds the display text as given, shown unchanged on the store panel.
	 */
	public static class StoreItem {
		public String sku;
		public int cloverAmount;
		public String price;
		public boolean owned;

		public StoreItem(String sku, int clovers, float priceValue, String priceText, String currency, boolean ownedFlag) {
			this.sku = sku;
			this.cloverAmount = clovers;
			this.price = priceText;
			this.owned = ownedFlag;
		}
	}

	/**
	 * Marker event with no data; the store activity dismisses its progress dialog on it.
	 */
	public static class FinishUpdatingMyInventory {
	}

	public static class OwnsPremium {
		public Purchase purchase;

		public OwnsPremium(Purchase p) {
			this.purchase = p;
		}
	}
}
