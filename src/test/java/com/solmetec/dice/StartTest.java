/*
 * Checks two start-up paths. In one, the servers are started and the app is launched with no
 * sign-in, and the Facebook and phone log-in buttons must be visible. In the other, Host.signedIn
 * returns the main screen, which must have a user in User2.instance and show its four tabs.
 */
package com.solmetec.dice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Start-up (version check, then the log-in screen without a stored session) and Facebook log-in. */
@RunWith(Host.Runner.class)
public class StartTest {
    @Test
    public void firstStartChecksTheVersionAndShowsTheLogInScreen() throws Exception {
        // Only the servers are started here; nothing signs in before the launch.
        Host.startServers();
        Activity activity = Host.launch().get();
        assertTrue(activity.findViewById(R.id.btnFacebook).isShown());
        assertTrue(activity.findViewById(R.id.btnMobilePhone).isShown());
    }

    @Test
    public void facebookLogInSignsUpAndOpensTheMainScreenWithItsTabs() throws Exception {
        MainActivity activity = Host.signedIn("2001", "Sam", "female");
        // A non-null User2.instance shows that the sign-up left a current user behind.
        assertNotNull(app.backend.User2.instance);
        assertTrue(activity.findViewById(R.id.tab_discover).isShown());
        assertTrue(activity.findViewById(R.id.tab_nearby).isShown());
        assertTrue(activity.findViewById(R.id.tab_messages).isShown());
        assertTrue(activity.findViewById(R.id.tab_edit).isShown());
    }
}
