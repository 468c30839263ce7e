/*
 * Logs deferred app link data handed to this completion handler, under the "MainActivity" tag. It
 * writes the promotion code, the "referer_data" bundle and the data's string form, or a fixed
 * message when no link data arrived.
 */
package app.ui;

import android.os.Bundle;

import com.solmetec.dice.Logger;
import com.solmetec.dice.MainActivity;

import com.facebook.applinks.AppLinkData;

public class AppLinkListener implements AppLinkData.CompletionHandler {
    public AppLinkListener(MainActivity mainActivity) {
    }

    @Override
    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        String text;
        if (appLinkData != null) {
            final Bundle arguments = appLinkData.getArgumentBundle();
            // When the argument bundle is absent, the concatenation writes the literal text null
            // where the referer data would go.
            text = "App Link data promotionCode: " + appLinkData.getPromotionCode()
                    + (arguments != null ? arguments.getBundle("referer_data") : null) + appLinkData.toString();

            Logger.d("MainActivity", text);
        } else {
            Logger.d("MainActivity", "App Link data is null");
        }
    }
}
