package app.ui;

import android.os.Bundle;

import com.solmetec.dice.Logger;
import com.solmetec.dice.MainActivity;

import d.d.c.b_2;

/**
 * Only logs the incoming app link data; the activity passed to the constructor is not kept.
 */
public class AppLinkListener implements b_2.a_2 {
    public AppLinkListener(MainActivity mainActivity) {
    }

    @Override
    public void a(b_2 appLinkData) {
        String text;
        if (appLinkData != null) {
            final Bundle arguments = appLinkData.c;
            // The referer bundle is appended only when the arguments bundle exists, otherwise the
            // text shows "null".
            text = "App Link data promotionCode: " + appLinkData.d_4
                    + (arguments != null ? arguments.getBundle("referer_data") : null) + appLinkData.toString();

            Logger.d("MainActivity", text);
        } else {
            Logger.d("MainActivity", "App Link data is null");
        }
    }
}
