package com.solmetec.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import app.backend.Backend;
import app.backend.User2;
import branch.BranchHostStandIn;
import com.solmetec.dice.iab.IabResult;
import com.solmetec.dice.iab.Purchase;

import de.greenrobot.event.EventBus;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Money and sharing: settings, invite, clover shop, premium, restore at start, and the chat gender's way into
 * the shop. The billing host is the Play Store stand-in, which answers unpaid; where a test lets it hand out a
 * purchase, the app's own signature check (this build has no key) must still turn it down.
 */
@RunWith(Host.Runner.class)
public class StoreTest {

    /** The switches' choices are saved on leaving; invisible mode is kept behind premium. */
    @Test
    public void settingsSaveNotificationChoicesAndSendInvisibleModeToPremium() throws Exception {
        MainActivity main = meTab("8801");
        SettingsActivity settings = open(main, R.id.settings, SettingsActivity.class);
        assertEquals("On", text(settings, R.id.tvMatchesSummary));

        settings.findViewById(R.id.switchInvisible).performClick();
        assertFalse(((SwitchCompat) settings.findViewById(R.id.switchInvisible)).isChecked());
        assertEquals(PremiumStoreActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.switchMatches).performClick();
        assertEquals("Off", text(settings, R.id.tvMatchesSummary));
        settings.onBackPressed();
        Host.settle(1000);
        assertTrue(settings.isFinishing()); // closes only once the server took the change
        assertFalse(User2.instance.notifyMatch);
        assertTrue(User2.instance.notifyMessage);
    }

    /** Privacy page in the app's web view, support e-mail, and the shop and premium entries. */
    @Test
    public void settingsOpenThePolicyPageTheSupportMailTheShopAndPremium() throws Exception {
        MainActivity main = meTab("8802");
        SettingsActivity settings = open(main, R.id.settings, SettingsActivity.class);

        settings.findViewById(R.id.tvPolicy).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        // created only: the spinner runs until the page has loaded, and nothing loads pages here
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).create().get();
        WebView webView = web.findViewById(R.id.webView);
        assertEquals("http://www.chatapp.example/mobile/privacy.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("Privacy Policy", text(web, R.id.toolbar_title));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, web.findViewById(R.id.progress_view).getVisibility());

        settings.findViewById(R.id.tvContactUs).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Diso ID: " + User2.instance.userId));

        settings.findViewById(R.id.tvCloverShop).performClick();
        Host.settle(300);
        assertEquals(StoreActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.layoutPremium).performClick();
        Host.settle(300);
        assertEquals(PremiumStoreActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** The shop lists the six packs at the store's prices; an unpaid purchase ends back in the shop. */
    @Test
    public void cloverShopListsThePacksAndAnUnpaidPurchaseLeavesTheBalance() throws Exception {
        MainActivity main = meTab("8803");
        StoreActivity store = open(main, R.id.cloverShop, StoreActivity.class);
        assertEquals("100", text(store, R.id.textViewClover));
        assertEquals("300", text(store, R.id.textViewClover1));
        assertEquals("$0.99", text(store, R.id.textViewPrice1));
        assertEquals("25000", text(store, R.id.textViewClover6));

        store.findViewById(R.id.btnItem1).performClick();
        Host.settle(500);
        assertNull(shadowOf(store).getLastIntentSenderRequest()); // the store did not sell
        assertNoDialogShowing(); // cancelled: the progress is gone and no failure is shown
        assertFalse(store.isFinishing());
        assertEquals("100", text(store, R.id.textViewClover));
    }

    /** A purchase the store hands back without a valid signature is turned down before the server. */
    @Test
    public void aPurchaseWithoutAValidSignatureIsTurnedDown() throws Exception {
        MainActivity main = meTab("8804");
        StoreActivity store = open(main, R.id.cloverShop, StoreActivity.class);
        BillingServiceStandIn.paid = true;
        try {
            store.findViewById(R.id.btnItem2).performClick();
            assertEquals(108, shadowOf(store).getLastIntentSenderRequest().requestCode);
            // the store's purchase screen answers with what it sold
            Bundle owned = billing().getPurchases(3, store.getPackageName(), "inapp", null);
            Intent answer = new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0))
                    .putExtra("INAPP_DATA_SIGNATURE", owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(0));
            store.onActivityResult(108, Activity.RESULT_OK, answer);
            Host.settle(500);
            assertEquals(store.getString(R.string.iap_purchase_failed), dialogMessage());
            assertEquals("100", text(store, R.id.textViewClover));
        } finally {
            storeForgetsPurchases();
        }
    }

    /**
     * After the signature check (which no purchase passes here): the server's answer to the verified purchase.
     * Refused, the spinner goes and the validation-failed dialog shows; its Retry, accepted, consumes the pack, shows
     * the balance and closes the shop with RESULT_OK.
     */
    @Test
    public void aVerifiedPurchaseShowsTheRefusalThenIsConsumedWhenTheServerAcceptsIt() throws Exception {
        MainActivity main = meTab("8809");
        StoreActivity store = open(main, R.id.cloverShop, StoreActivity.class);
        okhttp3.OkHttpClient client = Backend.instance.httpClient;
        BillingServiceStandIn.paid = true;
        try {
            String pkg = store.getPackageName();
            billing().getBuyIntent(3, pkg, StoreHelper.consumableSkus[1], "inapp", "");
            Bundle owned = billing().getPurchases(3, pkg, "inapp", null);
            Purchase purchase = new Purchase("inapp", owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0),
                    owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(0));
            store.showProgress(); // as the pack's button does
            EventBus.getDefault().post(new StoreHelper.EventPurchase(new IabResult(0, "OK"), purchase));
            Host.settle(1000); // the server replacement refuses every receipt
            assertEquals(store.getString(R.string.iap_validation_failed), dialogMessage());
            AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
            }
            // A backend that accepts the receipt: its answer comes from this test alone.
            Backend.instance.httpClient = client.newBuilder().addInterceptor(chain -> chain.request().url().encodedPath()
                    .endsWith("/clover/purchase/google") ? new Response.Builder().request(chain.request())
                    .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create(
                            MediaType.get("application/json"), "{\"clover\":800}")).build() : chain.proceed(chain.request())).build();
            failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.settle(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the shop's slide-out
            assertEquals("800", text(store, R.id.textViewClover));
            assertTrue(billing().getPurchases(3, pkg, "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
            assertTrue(store.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        } finally {
            Backend.instance.httpClient = client;
            storeForgetsPurchases();
        }
    }

    /** The premium sheet offers the subscription at the store's price; unpaid, nothing changes. */
    @Test
    public void premiumSheetOffersTheSubscriptionAndAnUnpaidPurchaseLeavesNoPremium() throws Exception {
        MainActivity main = meTab("8805");
        PremiumStoreActivity premium = open(main, R.id.layoutPremium, PremiumStoreActivity.class);
        Button purchase = premium.findViewById(R.id.btnPurchase);
        assertEquals("1 month for $0.99", purchase.getText().toString());
        assertTrue(purchase.isEnabled());

        purchase.performClick();
        Host.settle(500);
        assertNull(shadowOf(premium).getLastIntentSenderRequest());
        assertNoDialogShowing();
        assertFalse(User2.instance.hasPremium());
        assertEquals(View.GONE, main.findViewById(R.id.subscribing).getVisibility());
    }

    /** At start the app checks the store's purchases; one without a valid signature is not restored. */
    @Test
    public void restoreAtStartChecksPurchasesAndSkipsUnsignedOnes() throws Exception {
        BillingServiceStandIn.paid = true;
        InventoryWatch watch = new InventoryWatch();
        EventBus.getDefault().register(watch);
        try {
            Host.install();
            billing().getBuyIntent(3, RuntimeEnvironment.getApplication().getPackageName(), StoreHelper.consumableSkus[0],
                    "inapp", "");
            Host.signedIn("8806", "Ola", "female");
            assertTrue(watch.finished > 0);
            assertFalse(ShadowToast.showedToast(
                    RuntimeEnvironment.getApplication().getString(R.string.validating_previous_purchases)));
        } finally {
            EventBus.getDefault().unregister(watch);
            storeForgetsPurchases();
        }
    }

    /** The chat gender's shop branch: with fewer than 7 clovers the gender button opens the shop with the reason. */
    @Test
    public void genderChoiceWithTooFewCloversOpensTheShopWithItsMessage() throws Exception {
        System.setProperty("dice.startClover", "3");
        MainActivity main;
        try {
            main = Host.signedIn("8807", "Lee", "male");
        } finally {
            System.clearProperty("dice.startClover");
        }
        StoreActivity store = open(main, R.id.toolbar_left_button, StoreActivity.class);
        assertEquals("Choosing a gender costs 7 clovers.", text(store, R.id.textViewMessage));
        assertEquals("3", text(store, R.id.textViewClover));
    }

    /** The invite grid lists installed share apps; picking one shares a Branch link through it. */
    @Test
    public void inviteSharesALinkThroughAnInstalledApp() throws Exception {
        Host.install();
        MainActivity main = meTab("8808");
        installShareApp(main, "com.whatsapp", "com.whatsapp.ContactPicker", "WhatsApp");
        InviteActivity invite = open(main, R.id.share, InviteActivity.class);
        GridView grid = invite.findViewById(R.id.gridView);
        assertEquals(1, grid.getCount());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Host.settle(1500);
        Intent share = shadowOf(invite).getNextStartedActivity();
        assertNotNull(ShadowToast.getTextOfLatestToast(), share);
        assertEquals("com.whatsapp", share.getComponent().getPackageName());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\n" + BranchHostStandIn.LINK_DOMAIN));
    }

    // ---------------------------------------------------------------------------------------------------------------

    /** Counts the ends of the app's purchase checks. */
    public static class InventoryWatch {
        int finished;

        public void onEvent(StoreHelper.FinishUpdatingMyInventory event) {
            finished++;
        }
    }

    private static MainActivity meTab(String facebookId) throws Exception {
        MainActivity main = Host.signedIn(facebookId, "Kim", "female");
        main.findViewById(R.id.tab_edit).performClick();
        Host.settle(300);
        return main;
    }

    /** Taps the view and starts the activity it asked for, as Android would. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) throws Exception {
        from.findViewById(viewId).performClick();
        Host.settle(300);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        Host.settle(700);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertNoDialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The Play Store's billing service, as the app binds to it. */
    private static IInAppBillingService billing() {
        return IInAppBillingService.Stub.asInterface(Robolectric.setupService(BillingServiceStandIn.class).onBind(null));
    }

    /** Back to the unpaid store with nothing owned, for the other tests. */
    private static void storeForgetsPurchases() throws Exception {
        BillingServiceStandIn.paid = false;
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (String type : new String[]{"inapp", "subs"}) {
            ArrayList<String> data = billing().getPurchases(3, pkg, type, null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            for (String json : data) {
                billing().consumePurchase(3, pkg, new JSONObject(json).getString("purchaseToken"));
            }
        }
    }

    /** An app on the device that takes shared text, as the package manager lists it. */
    private static void installShareApp(Activity activity, String pkg, String activityName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(packageInfo);
        shadowOf(activity.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = activityName;
        info.activityInfo.applicationInfo = packageInfo.applicationInfo;
        info.nonLocalizedLabel = label;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }
}
