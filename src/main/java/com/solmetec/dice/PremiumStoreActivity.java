/*
 * Shows a premium subscription store as a sheet that slides up over a dimmed background. onCreate
 * starts StoreHelper with an inventory callback and registers on the default EventBus. A
 * StoreInventory event then either builds the store view, with a three-page feature pager that a
 * Timer advances and a purchase button for the first unowned item, or shows a failure dialog. An
 * EventPurchase event either sends a successful purchase to the backend or, depending on the
 * response code, refreshes the inventory, shows a failure dialog or closes the progress dialog
 * quietly. The error, validation and progress dialogs live in fields that the app.ui listener
 * classes reach through static accessors, and finish() looks at them to choose between closing at
 * once and first animating the sheet away.
 */
package com.solmetec.dice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.PageIndicatorView;

import com.rd.animation.AnimationType;

import app.backend.Backend;
import app.backend.User2;

import app.ui.ThemedAlertBuilder;
import app.ui.PagerAdvanceTask;
import app.ui.DelayedPostTask;
import app.ui.PremiumAnimationListener;
import app.ui.PremiumDismissAnimationListener;
import app.ui.PremiumDialogDismissListener;
import app.ui.PremiumPurchaseCallback;
import app.ui.PremiumStoreClickListener2;
import app.ui.PremiumStoreCloseListener;
import app.ui.PremiumStoreDialogDismissListener;
import app.ui.PremiumStoreDismissListener;
import app.ui.PremiumStoreDismissListener2;
import app.ui.PremiumStoreFinishListener;
import app.ui.PremiumStoreInventoryCallback;
import app.ui.PremiumStoreTouchListener;
import app.ui.PurchaseDialogClickListener;
import app.ui.StoreCancelClickListener;

import com.solmetec.dice.iab.Purchase;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Timer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PremiumStoreActivity extends AppCompatActivity {

    /**
     * While this is non-null, showShopFailure, showAccountConflict and showPurchaseFailure show
     * nothing, so only one such dialog is up at a time.
     */
    public AlertDialog errorDialog;
    public AlertDialog validationDialog;
    public ProgressDialog progressDialog;
    public View storeView;
    public View backgroundView;
    /**
     * Created in buildStoreView and stopped by cancelSlideTimer or onDestroy.
     */
    public Timer slideTimer;
    /**
     * Made with the no-argument constructor on the thread that creates the activity, the main
     * thread, so anything posted to it runs on the UI thread.
     */
    public final Handler mHandler = new Handler();


    public PremiumStoreActivity() {

    }

    /**
     * Static accessors for the listener classes in app.ui.
     */
    public static Handler getHandler(PremiumStoreActivity activity) {
        return activity.mHandler;
    }

    public static View getBackgroundView(PremiumStoreActivity activity) {
        return activity.backgroundView;
    }

    public static void setErrorDialog(PremiumStoreActivity activity, AlertDialog dialog) {
        activity.errorDialog = dialog;
    }

    public static void setValidationDialog(PremiumStoreActivity activity, AlertDialog dialog) {
        activity.validationDialog = dialog;
    }

    public static void setProgressDialog(PremiumStoreActivity activity, ProgressDialog dialog) {
        activity.progressDialog = dialog;
    }

    public static void showStoreView(PremiumStoreActivity activity) {
        activity.buildStoreView();
    }

    public static void showShopFailureOf(PremiumStoreActivity activity) {
        activity.showShopFailure();
    }

    public static void showAccountConflictOf(PremiumStoreActivity activity) {
        activity.showAccountConflict();
    }

    public static void showValidationFailureOf(PremiumStoreActivity activity, Purchase purchase) {
        activity.showValidationFailure(purchase);
    }

    public static void dismissProgress(PremiumStoreActivity activity) {
        activity.dismissProgressDialog();
    }

    public static void cancelTimer(PremiumStoreActivity activity) {
        cancelSlideTimer(activity);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Unregisters from EventBus first, then does nothing more if the activity is already
     * finishing, so repeated calls are harmless.
     */
    @Override
    public void finish() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if(isFinishing()) {
            return;
        }

        // With a dialog open the activity closes at once, dismissing the dialogs so their windows
        // are not left behind.
        if(errorDialog != null || validationDialog != null) {
            if(errorDialog != null) {
                errorDialog.dismiss();
                errorDialog = null;
            }
            if (validationDialog != null) {
                validationDialog.dismiss();
                validationDialog = null;
            }
            super.finish();
        } else {
            // Slides the sheet away only when it is visible and not already animating; otherwise
            // it finishes with no transition.
            if (storeView != null && storeView.getVisibility() == View.VISIBLE &&
                    storeView.getAnimation() == null) {
                int alphaDuration = 150;
                // The background fades to transparent over 150 ms after a 50 ms delay, since 150 /
                // 3 is 50 in integer math.
                backgroundView.animate().withLayer().alpha(0).setStartDelay(alphaDuration / 3).setDuration(alphaDuration);
                int height = getResources().getDisplayMetrics().heightPixels;
                int duration = 200;
                // Moving the sheet's top to the screen height in pixels puts it just below the
                // screen; the listener is given the activity once the slide is set up.
                storeView.animate().withLayer().y(height).setDuration(duration).setListener(new PremiumDismissAnimationListener(this));
            } else {
                super.finish();
                overridePendingTransition(R.anim.none, R.anim.none);
            }
        }
    }


    /**
     * Joins the failure text and the retry text with a space; dismissing the dialog runs
     * PremiumStoreFinishListener.
     */
    public final synchronized void showShopFailure() {
        if (errorDialog == null) {
            String message = getString(R.string.clover_shop_failed) + " " + getString(R.string.please_try_again);
            errorDialog = new ThemedAlertBuilder(this)
                    .setTitle(getString(R.string.alert_title_failed))
                    .setMessage(message)
                    .setNegativeButton(R.string.ok, null)
                    .setOnDismissListener(new PremiumStoreFinishListener(this))
                    .show();
        }
    }

    public final void dismissProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Static counterpart of PhotoUploadActivity's dialog code, with the same BadTokenException
     * handling but no tinting or text.
     */
    public static void showProgressDialog(PremiumStoreActivity activity) {
        if (activity.progressDialog == null) {
            try {
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.show();
                activity.progressDialog.setCancelable(false);
                Window window = activity.progressDialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                activity.progressDialog.setContentView(R.layout.progress_dialog);
                activity.progressDialog.setOnDismissListener(new PremiumDialogDismissListener(activity));
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
                activity.progressDialog = null;
            }
        }
    }

    /**
     * cancel stops future runs, purge removes cancelled tasks from the timer's queue, and nulling
     * the field makes a second call do nothing.
     */
    public static void cancelSlideTimer(PremiumStoreActivity activity) {
        if (activity.slideTimer != null) {
            activity.slideTimer.cancel();
            activity.slideTimer.purge();
            activity.slideTimer = null;
        }
    }

    /**
     * Unlike the other dialogs it is not guarded by a null check and replaces any earlier
     * reference; it cannot be cancelled, so the user must pick Cancel or Retry, and Retry is given
     * the same purchase.
     */
    public final synchronized void showValidationFailure(final Purchase purchase) {
        if(!isFinishing()) {
            validationDialog = new ThemedAlertBuilder(this)
                    .setTitle(getString(R.string.alert_title_failed))
                    .setMessage(getString(R.string.iap_validation_failed))
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel, new StoreCancelClickListener(this))
                    .setPositiveButton(R.string.retry, new PurchaseDialogClickListener(this, purchase))
                    .setOnDismissListener(new PremiumStoreDialogDismissListener(this))
                    .show();
        }
    }

    public final synchronized void showAccountConflict() {
        if(errorDialog == null) {
            errorDialog = new ThemedAlertBuilder(this)
                    .setMessage(getString(R.string.subscription_account_conflict))
                    .setNegativeButton(R.string.ok, new PremiumStoreCloseListener(this))
                    .setOnDismissListener(new PremiumStoreDismissListener(this))
                    .show();
        }
    }

    /**
     * Returns without building anything when there are no unowned items, the user is not logged in
     * or there is no User2 instance. The view is built only while storeView is null, so later
     * inventory events do not add it a second time.
     */
    public final synchronized void buildStoreView() {
        List<StoreHelper.StoreItem> skuDetails = StoreHelper.instance.getUnownedItems();
        final User2 user = User2.instance;
        if(skuDetails == null || skuDetails.size() == 0 || !Backend.isLoggedIn() || user == null) {
            return;
        }
        if(storeView == null) {
            final ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            LayoutInflater inflater = getLayoutInflater();
            //noinspection ConstantConditions
            storeView = inflater.inflate(R.layout.layout_premium_store, null);
            // The activity layout must contain a view with id root to hold the sheet.
            ViewGroup rootView = findViewById(R.id.root);
            rootView.addView(storeView, params);
            PremiumPagerAdapter adapter = new PremiumPagerAdapter(this);
            ViewPager viewPager = storeView.findViewById(R.id.pager);
            viewPager.setAdapter(adapter);
            // A limit of 2 keeps all three pages alive next to the shown one, so the auto-advance
            // never rebuilds pages.
            viewPager.setOffscreenPageLimit(2);
            final PageIndicatorView pageControl = storeView.findViewById(R.id.page_control);
            int selectedColor = ContextCompat.getColor(this, R.color.white);
            int unselectedColor = ContextCompat.getColor(this, R.color.gray);
            pageControl.setRadius(3);
            pageControl.setAnimationType(AnimationType.SLIDE);
            pageControl.setViewPager(viewPager);
            pageControl.setSelectedColor(selectedColor);
            pageControl.setUnselectedColor(unselectedColor);

            // Only the first unowned item is offered; its price fills the button text with 1 as
            // the other format argument.
            StoreHelper.StoreItem item = skuDetails.get(0);
            //noinspection ConstantConditions
            Button btnPurchase = storeView.findViewById(R.id.btnPurchase);
            btnPurchase.setText(getString(R.string.subscription_item_display, 1, item.price));
            btnPurchase.setOnClickListener(new PremiumStoreClickListener2(this, item));

            // The background dims to 0.8 alpha over 250 ms while the sheet enters from the bottom.
            backgroundView.animate().withLayer().alpha(0.8f).setDuration(250);
            try {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.enter_from_bottom);
                storeView.startAnimation(animation);
                animation.setAnimationListener(new PremiumAnimationListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A user who already has premium sees a disabled button and the subscribing label.
            if (user.hasPremium()) {
                btnPurchase.setEnabled(false);
                storeView.findViewById(R.id.subscribing).setVisibility(View.VISIBLE);
            }
            // Pages through the feature pager on a timer
            PagerAdvanceTask advanceTask = new PagerAdvanceTask(this, viewPager);
            slideTimer = new Timer();
            // The first page turn comes after 2000 ms, then one every 2200 ms; java.util.Timer
            // runs its tasks on its own background thread, not on the UI thread.
            slideTimer.schedule(new DelayedPostTask(this, advanceTask), 2000, 2200);
            viewPager.setOnTouchListener(new PremiumStoreTouchListener(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 108 is forwarded to StoreHelper; other results only reach the
        // superclass.
        if (requestCode == 108) {
            StoreHelper.instance.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_store);
        backgroundView = findViewById(R.id.background);

        //noinspection ConstantConditions
        StoreHelper.instance.init(new PremiumStoreInventoryCallback(this));
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving the activity's window.
        dismissProgressDialog();
        super.onDestroy();
        if (slideTimer != null) {
            slideTimer.cancel();
            slideTimer.purge();
            slideTimer = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(Event.Logout event) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final synchronized void showPurchaseFailure() {
        if (errorDialog == null) {
            errorDialog = new ThemedAlertBuilder(this)
                    .setTitle(getString(R.string.alert_title_failed))
                    .setMessage(getString(R.string.iap_purchase_failed))
                    .setNegativeButton(R.string.ok, null)
                    .setOnDismissListener(new PremiumStoreDismissListener2(this))
                    .show();
        }
    }


    /**
     * On success the progress dialog closes and the store is built; on failure the shop failure
     * dialog is shown instead.
     */
    public void onEventMainThread(final StoreHelper.StoreInventory event) {
        Logger.d("PremiumStoreActivity", "this is " + this);
        if (event.success) {
            dismissProgressDialog();
            buildStoreView();
        } else {
            showShopFailure();
        }
    }

    public void onEventMainThread(final StoreHelper.FinishUpdatingMyInventory event) {
        Logger.d("PremiumStoreActivity", "FinishUpdatingMyInventory ");
        dismissProgressDialog();
    }

    public void onEventMainThread(final StoreHelper.EventPurchase event) {
        int response = event.result.response;
        Logger.d("PremiumStoreActivity", "Event.Purchase response:" + response + " message:" + event.result.message);
        // Any failure, a missing purchase or a logged-out user takes this branch.
        if (event.result == null || event.result.isFailure() || event.purchase == null || !Backend.isLoggedIn()) {
            Logger.d("PremiumStoreActivity", "StoreHelper.EventPurchase response:" + response);
            // Code 7 is logged as the item already being owned; the inventory is refreshed
            // instead, and the failure dialog is shown only when refreshInventory returns false.
            if (response == 7) {
                Logger.d("PremiumStoreActivity", "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
                if (!StoreHelper.instance.refreshInventory()) {
                    dismissProgressDialog();
                    showPurchaseFailure();
                }
            } else {
                dismissProgressDialog();
                // Codes -1005 and 1 end without a dialog; any other code shows the purchase
                // failure dialog. For example, a response of 6 closes the progress dialog and then
                // shows the failure.
                if (response != -1005 && response != 1) {
                    showPurchaseFailure();
                }
            }
        } else {
            Purchase purchase = event.purchase;
            String sku = purchase.sku;
            // Sends the SKU, the purchase's original JSON and its signature to the backend; the
            // callback keeps the SKU and purchase for the reply.
            Backend.instance.submitPremiumPurchase(sku, purchase.originalJson, purchase.signature,
                    new PremiumPurchaseCallback(this, sku, purchase));
        }
    }

    /**
     * Serves exactly three pages: each position picks a text resource and an image from
     * pageImages. getCount keeps positions at 0 to 2, so the array index stays in range and the
     * empty-text branch is never reached.
     */
    public static class PremiumPagerAdapter extends PagerAdapter {

        public Resources resources;
        public LayoutInflater inflater;
        public int[] pageImages = {
                R.drawable.img_premium_feature1,
                R.drawable.img_premium_feature2,
                R.drawable.img_premium_feature3
        };

        public PremiumPagerAdapter(final Context context) {
            resources = context.getResources();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // Removes the page view that instantiateItem added and returned as the page's key.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            LayoutInflater inflater = this.inflater;
            //noinspection ConstantConditions
            View pageView = inflater.inflate(R.layout.cell_premium_page, container, false);

            TextView textView = pageView.findViewById(R.id.textView);

            String text = position == 0 ? resources.getString(R.string.premium_view_online) : ( position == 1 ?
                    resources.getString(R.string.premium_hide_profile) : ( position == 2 ?
                    resources.getString(R.string.premium_ads_off) : "" ) );
            textView.setText(text);

            ImageView imageView = pageView.findViewById(R.id.imageView);
            int imgResource = pageImages[position];
            imageView.setImageResource(imgResource);
            imageView.setAdjustViewBounds(true);

            container.addView(pageView);
            return pageView;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // Pages are keyed by their own view, so identity comparison is enough.
            return view == object;
        }
    }



}
