/*
 * Runs the clover store as an activity drawn over a dimmed background. onCreate registers with
 * EventBus and starts billing through StoreHelper.instance. StoreInventoryCallback then shows a
 * progress dialog and queries the inventory, and the StoreInventory event either builds the store
 * panel or opens an error alert that closes the screen. Purchase results arrive as EventPurchase
 * events: successful ones go to the backend, and a failed validation opens a Cancel/Retry dialog.
 * finish() slides the panel out before the activity closes.
 */
package com.solmetec.dice;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.ThemedAlertBuilder;
import app.ui.Callback;
import app.ui.PurchaseClick;
import app.ui.Result;
import app.backend.Backend;
import app.backend.User2;
import com.solmetec.dice.iab.Purchase;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreActivity extends AppCompatActivity {

	/**
	 * Intent extra key for an optional message, shown on the store panel and used instead of the
	 * generic text in the shop error alert.
	 */
	public static final String MSG_CODE = "message";

	// store specific
	private TextView cloverTextView;
	private View backgroundView, storeView;

	/**
	 * Dismiss listeners reset these fields to null; showProgress, showShopError and
	 * showPurchaseFailed create nothing while their field is set, keeping one dialog of each kind.
	 */
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	private AlertDialog errorDialog;

	private String message;

	/**
	 * Wrapping the base context lets Calligraphy apply its font settings to the views inflated
	 * here.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Closing takes two passes while the panel is shown: the first fades the background and moves
	 * storeView's top down to the screen height, then HideAnimationEndListener hides the view and
	 * calls finish() again, which now reaches super.finish() with no transition. Open dialogs are
	 * dismissed and the activity closes at once. Once isFinishing() is true, later calls skip
	 * everything after the EventBus check.
	 */
	@Override
	public void finish() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		if (!isFinishing()) {
			if (alertDialog != null || errorDialog != null) {
				if (alertDialog != null) {
					alertDialog.dismiss();
					alertDialog = null;
				}
				if (errorDialog != null) {
					errorDialog.dismiss();
					errorDialog = null;
				}
				super.finish();
			} else {
				// A panel with a view animation still attached, such as the enter slide, is not
				// animated again; the activity closes at once instead.
				if (storeView != null && storeView.getVisibility() == View.VISIBLE && storeView.getAnimation() == null) {
					backgroundView.animate().withLayer().alpha(0.0f).setStartDelay(50).setDuration(150);
					DisplayMetrics metrics = getResources().getDisplayMetrics();
					int height = metrics.heightPixels;
					storeView.animate().withLayer().y(height).setDuration(200).setListener(new StoreActivity.HideAnimationEndListener(this));
				} else {
					super.finish();
					overridePendingTransition(R.anim.none, R.anim.none);
				}
			}
		}
	}

	/**
	 * With an intent message the alert shows only that message; otherwise it shows a failed title
	 * and a generic retry text. Dismissing it clears alertDialog and closes the activity, so an
	 * inventory failure ends the store screen. Nothing happens while another alert is set.
	 */
	private synchronized void showShopError() {
		if (alertDialog == null) {
			if (message != null) {
				ThemedAlertBuilder builder = new ThemedAlertBuilder(this);
				alertDialog = builder
						.setMessage(message)
						.setNegativeButton(R.string.ok, null)
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								StoreActivity.this.alertDialog = null;
								StoreActivity.this.finish();
							}
						}).show();
			} else {
				String errorMessage = getString(R.string.clover_shop_failed) + " " + getString(R.string.please_try_again);

				ThemedAlertBuilder builder = new ThemedAlertBuilder(this);
				alertDialog = builder
						.setTitle(getString(R.string.alert_title_failed))
						.setMessage(errorMessage)
						.setNegativeButton(R.string.ok, null)
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								StoreActivity.this.alertDialog = null;
								StoreActivity.this.finish();
							}
						}).show();
			}
		}
	}

	/**
	 * Builds the panel only once, from the items whose owned flag is set. It returns without
	 * showing anything when there are none, when the inventory is not loaded, when the backend is
	 * not logged in or when no user exists. Later inventory events find storeView set and change
	 * nothing.
	 */
	private void showStore() {
		synchronized (this) {
			List<StoreHelper.StoreItem> storeItems = StoreHelper.instance.getOwnedItems();
			User2 user = User2.instance;
			if (storeItems == null || storeItems.size() == 0 || !Backend.isLoggedIn() || user == null) {
				return;
			}

			if (storeView == null) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
				storeView = getLayoutInflater().inflate(R.layout.layout_store, null);
				ViewGroup root = (ViewGroup) findViewById(R.id.root);
				root.addView(storeView, layoutParams);

				if (message != null) {
					TextView textViewMessage = (TextView) storeView.findViewById(R.id.textViewMessage);
					textViewMessage.setText(message);
					textViewMessage.setVisibility(View.VISIBLE);
				}

				// Parallel slots one to six; the loop fills min(items, 6), so with four items
				// slots 5 and 6 keep their layout text and get no click listener.
				int[] btnIDs = new int[]{R.id.btnItem1, R.id.btnItem2, R.id.btnItem3, R.id.btnItem4, R.id.btnItem5, R.id.btnItem6};
				int[] cloverIDs = new int[]{R.id.textViewClover1, R.id.textViewClover2, R.id.textViewClover3, R.id.textViewClover4, R.id.textViewClover5, R.id.textViewClover6};
				int[] priceIDs = new int[]{R.id.textViewPrice1, R.id.textViewPrice2, R.id.textViewPrice3, R.id.textViewPrice4, R.id.textViewPrice5, R.id.textViewPrice6};

				for (int i = 0; i < storeItems.size() && i < btnIDs.length; ++i) {
					StoreHelper.StoreItem item = storeItems.get(i);

					TextView cloverText = (TextView) storeView.findViewById(cloverIDs[i]);
					cloverText.setText(String.valueOf(item.cloverAmount));

					TextView priceText = (TextView) storeView.findViewById(priceIDs[i]);
					priceText.setText(item.price);

					View purchaseBtn = storeView.findViewById(btnIDs[i]);
					purchaseBtn.setOnClickListener(new PurchaseClick(this, item));
				}

				cloverTextView = (TextView) storeView.findViewById(R.id.textViewClover);
				// Balance from User2 at build time; the private PurchaseCallback later replaces it
				// with the balance the backend returns.
				cloverTextView.setText(String.valueOf(user.clover));

				backgroundView.animate().withLayer().alpha(0.8f).setDuration(250);
				try {
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.enter_from_bottom);
					storeView.startAnimation(animation);
					animation.setAnimationListener(new StoreActivity.StoreAnimationListener(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 108) {
			StoreHelper.instance.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Order matters: the message and background view must be read before init. init can report a
	 * cached inventory through StoreInventoryCallback straight away, and the resulting event
	 * reaches showStore, which uses both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);

		Intent intent = getIntent();
		message = intent.getStringExtra(MSG_CODE);

		backgroundView = findViewById(R.id.background);

		EventBus.getDefault().register(this); // before init, which reports a cached inventory at once
		// initialize billing api
		StoreHelper.instance.init(new StoreActivity.StoreInventoryCallback(this));

		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Unregisters here as well, for when the activity ends without passing through finish().
	 */
	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	public void onEventMainThread(Event.Logout event) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Unlike showShopError, dismissing this alert only clears alertDialog and leaves the store
	 * open for another attempt.
	 */
	private synchronized void showPurchaseFailed() {
		if (alertDialog == null) {
			ThemedAlertBuilder builder = new ThemedAlertBuilder(this);
			alertDialog = builder
					.setTitle(getString(R.string.alert_title_failed))
					.setMessage(getString(R.string.iap_purchase_failed))
					.setNegativeButton(R.string.ok, null)
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							StoreActivity.this.alertDialog = null;
						}
					}).show();
		}
	}

	/**
	 * Posted by StoreHelper.queryStoreInventory and by StoreInventoryCallback.onError; success
	 * builds the panel, failure opens the closing error alert.
	 */
	public void onEventMainThread(StoreHelper.StoreInventory inventory) {
		Logger.d("StoreActivity", "this is " + this);
		if (inventory.success) {
			dismissProgress();

			showStore();
		} else {
			showShopError();
		}
	}

	// shows a transparent, non-cancelable progress dialog if none is shown yet
	private static void showProgress(StoreActivity activity) {
		// BadTokenException, thrown when the window can no longer host a dialog, resets the field
		// so a later call can try again. ColorDrawable(0) makes the window background transparent.
		if (activity.progressDialog == null) {
			try {
				activity.progressDialog = new ProgressDialog(activity);
				activity.progressDialog.show();
				activity.progressDialog.setCancelable(false);
				Window window = activity.progressDialog.getWindow();
				if (window != null) {
					window.setBackgroundDrawable(new ColorDrawable(0));
				}
				activity.progressDialog.setContentView(R.layout.progress_dialog);
				activity.progressDialog.setOnDismissListener(new StoreActivity.StoreDismissListener2(activity));
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
				activity.progressDialog = null;
			}
		}
	}

	public void showProgress() {
		showProgress(this);
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// Members that app.ui.PurchaseCallback calls once the backend has validated a purchase.
	public TextView getCloverTextView() {
		return cloverTextView;
	}

	public void triggerDismissProgress() {
		dismissProgress();
	}

	public void triggerValidationFailed(Purchase purchase) {
		showValidationFailed(purchase);
	}

	/**
	 * A successful result carrying a purchase is sent to the backend with its original JSON and
	 * signature, and the progress dialog is left up. Otherwise the response code decides: 7 starts
	 * an inventory refresh and shows a failure only if the refresh cannot start; -1005 and 1 just
	 * close the progress dialog; any other code closes it and shows the failed alert. A cancel
	 * from StoreHelper.handleActivityResult arrives as -1005 and shows nothing.
	 */
	public void onEventMainThread(StoreHelper.EventPurchase eventPurchase) {
		final int response = eventPurchase.result.response;

		Logger.d("StoreActivity", "Event.Purchase response:" + response + " message:" + eventPurchase.result.message);

		// validate the purchase on the backend
		if (eventPurchase.result != null && !eventPurchase.result.isFailure() && eventPurchase.purchase != null) {
			final Purchase purchase = eventPurchase.purchase;
			final String original = purchase.originalJson;
			final String signature = purchase.signature;

			Backend.instance.submitCloverPurchase(original, signature, new app.ui.PurchaseCallback(this, purchase));
			return;
		}

		Logger.d("StoreActivity", "StoreHelper.EventPurchase response:" + response);
		if (response == 7) {
			Logger.d("StoreActivity", "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
			boolean success = StoreHelper.instance.refreshInventory();
			if (!success) {
				dismissProgress();

				showPurchaseFailed();
			}
		} else {
			dismissProgress();

			switch (response) {
				case -1005:
				case 1:
					// purchase was canceled
					break;
				default:

					showPurchaseFailed();
			}
		}
	}

	/**
	 * Uses errorDialog, not alertDialog, so the shop and purchase alerts neither block it nor are
	 * blocked by it. It cannot be cancelled, which leaves two choices: Cancel keeps the purchase
	 * unvalidated, and Retry resubmits the same purchase.
	 */
	private synchronized void showValidationFailed(final Purchase purchase) {
		if (!isFinishing()) {
			ThemedAlertBuilder builder = new ThemedAlertBuilder(this);
			errorDialog = builder
					.setTitle(getString(R.string.alert_title_failed))
					.setMessage(getString(R.string.iap_validation_failed))
					.setCancelable(false)
					.setNegativeButton(R.string.cancel, new StoreActivity.StoreCancelListener(this))
					.setPositiveButton(R.string.retry, new StoreActivity.StoreClickListener(this, purchase))
					.setOnDismissListener(new StoreActivity.StoreDismissListener(this)).show();
		}
	}


	/**
	 * Only closes the progress dialog; the panel is not rebuilt.
	 */
	public void onEventMainThread(StoreHelper.FinishUpdatingMyInventory data) {
		Logger.d("StoreActivity", "FinishUpdatingMyInventory ");
		dismissProgress();
	}

	/**
	 * Completes the two-pass close in finish(): hiding storeView makes the next finish() call take
	 * the direct super.finish() branch. The activity is held weakly, as in the other listeners
	 * here, so a pending callback does not keep a destroyed activity alive and does nothing once
	 * it is collected.
	 */
	private static class HideAnimationEndListener implements Animator.AnimatorListener {
		private final WeakReference<StoreActivity> reference;

		public HideAnimationEndListener(final StoreActivity activity) {
			this.reference = new WeakReference(activity);
		}

		public void onAnimationStart(Animator animation) {
		}

		public void onAnimationEnd(Animator animation) {
			StoreActivity activity = reference.get();
			if (activity != null) {
				if (activity.storeView != null && activity.storeView.getVisibility() == View.VISIBLE) {
					activity.storeView.animate().cancel();
					activity.storeView.setVisibility(View.GONE);

					activity.finish();
					activity.overridePendingTransition(R.anim.none, R.anim.none);
				}
			}
		}

		public void onAnimationCancel(Animator animation) {
		}

		public void onAnimationRepeat(Animator animation) {
		}
	}

	/**
	 * After the enter tween, Y is set to 0 so the slide-out in finish() starts from the panel's
	 * shown position.
	 */
	private static class StoreAnimationListener implements Animation.AnimationListener {
		private final WeakReference<StoreActivity> reference;

		public StoreAnimationListener(final StoreActivity activity) {
			reference = new WeakReference<>(activity);
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			StoreActivity activity = reference.get();
			if (activity != null) {
				if (activity.storeView != null) {
					activity.storeView.setY((float) 0);
				}
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Given to StoreHelper.init. onSuccess runs after billing setup, or at once when the helper
	 * already exists, and shows the progress dialog before the query. With a cached inventory,
	 * queryStoreInventory posts the success event before returning.
	 */
	private static class StoreInventoryCallback implements Callback<Result> {
		private final WeakReference<StoreActivity> reference;

		public StoreInventoryCallback(final StoreActivity activity) {
			reference = new WeakReference<>(activity);
		}

		@Override
		public void onSuccess(final Result result) {
			/**
			 * We need this for showing progress dialog
			 * before update inventory
			 **/
			StoreActivity activity = reference.get();
			if (activity != null) {
				StoreActivity.showProgress(activity);
				boolean qiResult = StoreHelper.instance.queryStoreInventory();
				if (qiResult) {
					Logger.d("App", "queryStoreInventory async op. in progress");
				} else {
					Logger.d("App", "queryStoreInventory has been already checked");
				}
			}
		}

		@Override
		public void onError(String e) {
			// Setup errors become a failed StoreInventory event, which opens the shop error alert
			// that closes the activity.
			Logger.reportError("StoreInventoryCallback", e);

			// send event
			EventBus.getDefault().post(new StoreHelper.StoreInventory(false));
		}
	}

	/**
	 * Cancel closes the validation dialog and shows a toast; the purchase is not resubmitted.
	 */
	private static class StoreCancelListener implements DialogInterface.OnClickListener {

		private final WeakReference<StoreActivity> reference;

		StoreCancelListener(final StoreActivity activity) {
			reference = new WeakReference<>(activity);
		}

		public void onClick(DialogInterface dialog, int which) {
			StoreActivity activity = reference.get();
			if (activity != null) {
				if (activity.errorDialog != null) {
					activity.errorDialog.dismiss();
					activity.errorDialog = null;
				}

				CustomToast.show(StoreActivity.class, activity, activity.getResources().getString(R.string.error_validation_failed), 0);
			}
		}
	}

	/**
	 * Retry resubmits the stored purchase's JSON and signature; a null purchase only shows the
	 * validation-failed toast.
	 */
	private static class StoreClickListener implements DialogInterface.OnClickListener {
		private final WeakReference<StoreActivity> reference;
		private final Purchase purchase;

		StoreClickListener(final StoreActivity activity, final Purchase p) {
			reference = new WeakReference<>(activity);
			purchase = p;
		}

		public void onClick(DialogInterface dialog, int which) {
			StoreActivity activity = reference.get();
			if (activity != null) {
				if (activity.errorDialog != null) {
					activity.errorDialog.dismiss();
					activity.errorDialog = null;

				}
				if (purchase != null) {
					final String original2 = purchase.originalJson;
					final String signature2 = purchase.signature;

					Backend.instance.submitCloverPurchase(original2, signature2, new app.ui.PurchaseCallback(activity, purchase));
				} else {
					CustomToast.show(StoreActivity.class, activity, activity.getResources().getString(R.string.error_validation_failed), 0);
				}
			}
		}
	}

	/**
	 * Clears errorDialog however the dialog closes, so finish() no longer treats it as open.
	 */
	private static class StoreDismissListener implements DialogInterface.OnDismissListener {
		private final WeakReference<StoreActivity> reference;

		public StoreDismissListener(final StoreActivity activity) {
			reference = new WeakReference<>(activity);
		}

		public void onDismiss(DialogInterface dialog) {
			StoreActivity activity = reference.get();
			if (activity != null) {
				activity.errorDialog = null;
			}
		}
	}

	private static class StoreDismissListener2 implements DialogInterface.OnDismissListener {

		private final WeakReference<StoreActivity> reference;

		public StoreDismissListener2(final StoreActivity activity) {
			this.reference = new WeakReference(activity);
		}

		@Override
		public void onDismiss(final DialogInterface dialog) {
			StoreActivity activity = reference.get();
			if (activity != null) {
				activity.progressDialog = null;
			}
		}
	}

	/**
	 * Validation callback for one purchase: success takes result.data as the new clover balance,
	 * and an error reopens the validation dialog for a retry with the same purchase.
	 */
	private static class PurchaseCallback implements Callback<Result> {
		private final WeakReference<StoreActivity> reference;
		private final Purchase purchase;

		PurchaseCallback(final StoreActivity a, final Purchase p) {
			this.reference = new WeakReference<>(a);
			this.purchase = p;
		}

		@Override
		public void onSuccess(Result result) {
			Integer cloverBalance = (Integer) result.data;
			StoreActivity activity = reference.get();
			Logger.d("StoreActivity", "purchaseMade");
			if (activity != null) {
				// get balance
				activity.cloverTextView.setText(String.valueOf(cloverBalance));

				// save validation status to prevent duplicate validation requests
				purchase.setValidated(true);
			}
		}

		@Override
		public void onError(String e) {
			Logger.d("StoreActivity", "purchaseMade error: " + e);
			Logger.reportError("StoreActivity", e);

			StoreActivity activity = reference.get();
			if (activity != null) {
				activity.showValidationFailed(purchase);
			}
		}
	}
}
