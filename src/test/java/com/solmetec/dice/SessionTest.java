/*
 * Exercises sign-in and session upkeep through Host against the local servers. A restart must
 * reuse the stored access and refresh tokens. An expired access token must be refreshed while the
 * refresh token stays the same. A revoked or no longer accepted token must end in log-out. The
 * socket tests read NetworkManager.instance.session, polling its keep-alive and receive times or
 * waiting for a different connection after the server drops it, through the shared await helper.
 */
package com.solmetec.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.backend.Backend;
import app.backend.User2;

/** Sign-in to the backend with its token upkeep, and the session socket that is kept alive. */
@RunWith(Host.Runner.class)
public class SessionTest {
    @Test
    public void restartSignsInWithTheStoredToken() throws Exception {
        Host.signedIn("2201", "Ada", "female");
        // Both tokens are read before the relaunch, so the checks below can show that the restart
        // reused them and did not sign in anew.
        String access = Backend.instance.accessToken, refresh = Backend.instance.refreshToken;
        MainActivity activity = (MainActivity) Host.launch().get();
        assertTrue(Backend.isLoggedIn());
        assertEquals(access, Backend.instance.accessToken);
        assertEquals(refresh, Backend.instance.refreshToken);
        // The Discover tab being shown means the relaunch reached the main screen, not the log-in
        // screen.
        assertTrue(activity.findViewById(R.id.tab_discover).isShown());
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheRequestRetried() throws Exception {
        Host.signedIn("2202", "Bea", "female");
        String access = Backend.instance.accessToken, refresh = Backend.instance.refreshToken;
        // With false only the access token expires, while true (used below) also makes the refresh
        // fail, so here the launch must refresh: a new access token but the same refresh token.
        server.Servers.expireTokens(User2.instance.userId, false);
        MainActivity activity = (MainActivity) Host.launch().get();
        assertTrue(Backend.isLoggedIn());
        assertNotEquals(access, Backend.instance.accessToken);
        assertEquals(refresh, Backend.instance.refreshToken);
        assertTrue(activity.findViewById(R.id.tab_discover).isShown());
    }

    @Test
    public void revokedOrUnrefreshableTokenLogsOut() throws Exception {
        // A revoked token: a silent log-out closes the screen; the next start shows the log-in screen.
        MainActivity activity = Host.signedIn("2203", "Cleo", "female");
        server.Servers.revokeTokens(User2.instance.userId);
        // Opening Nearby makes a backend request that meets the revoked token, and the 1.5 s
        // settle lets it fail and the log-out run.
        activity.findViewById(R.id.tab_nearby).performClick();
        Host.settle(1500);
        assertTrue(activity.isFinishing());
        // Clearing access_token from the Backend preferences is what makes the next launch below
        // open on the log-in screen.
        assertNull(activity.getSharedPreferences("Backend", 0).getString("access_token", null));
        assertTrue(Host.launch().get().findViewById(R.id.btnFacebook).isShown());

        // A refresh token the server no longer accepts (invalid_grant): back to the log-in screen.
        activity = Host.signedIn("2204", "Dora", "female");
        server.Servers.expireTokens(User2.instance.userId, true);
        activity.findViewById(R.id.tab_nearby).performClick();
        Host.settle(1500);
        // This path resets the screen in the same activity after a delay, so the looper clock is
        // advanced 500 ms before settling again.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the reset
        Host.settle(500);
        assertTrue(activity.findViewById(R.id.btnFacebook).isShown());
        assertNull(Backend.instance.accessToken);
    }

    @Test
    public void sessionSocketLogsInAndKeepsAlive() throws Exception {
        Host.signedIn("2205", "Eve", "female");
        NetworkManager network = NetworkManager.instance;
        assertTrue(network.isOnline());
        // Baseline for the wait below, which needs a later keep-alive and then a receive at or
        // after it, that is, the server's answer.
        long keepAlive = network.session.getLastKeepAlive();
        // The watchdog sends a keep-alive within 4 s, and the server answers it.
        await(() -> network.session.getLastKeepAlive() > keepAlive
                && network.session.getLastReceive() >= network.session.getLastKeepAlive(), 5000);
        assertTrue(network.isOnline());
    }

    @Test
    public void socketDroppedByTheServerIsReopenedByTheWatchdog() throws Exception {
        Host.signedIn("2206", "Fay", "female");
        NetworkManager network = NetworkManager.instance;
        // Holding the dropped connection lets awaitReopened tell a reopened socket from the old
        // object.
        NetworkManager.ServerConnection dropped = network.session;
        // false drops only the socket, while the next test passes true so the server also forgets
        // the session token.
        server.Servers.dropSession(User2.instance.userId, false);
        awaitReopened(network, dropped, 6000);
    }

    @Test
    public void forgottenSessionTokenIsRenewedBeforeTheSocketLogsInAgain() throws Exception {
        Host.signedIn("2207", "Gia", "female");
        NetworkManager network = NetworkManager.instance;
        NetworkManager.ServerConnection dropped = network.session;
        String sessionToken = Backend.instance.getSessionToken();
        // Because the session token is forgotten, the reopen must first obtain a new one, hence
        // the longer 10 s limit and the token comparison after it.
        server.Servers.dropSession(User2.instance.userId, true);
        awaitReopened(network, dropped, 10000);
        assertNotEquals(sessionToken, Backend.instance.getSessionToken());
    }

    /** Waits until a new socket (not the dropped one) has logged in. */
    private static void awaitReopened(NetworkManager network, NetworkManager.ServerConnection dropped, long millis) throws Exception {
        // network.session may be null between the drop and the reopen, so it is checked before the
        // identity comparison.
        await(() -> network.isOnline() && network.session != null && network.session != dropped, millis);
    }

    /**
     * Polls the condition, settling the host 100 ms between checks, until it holds or the deadline
     * passes. The final assert evaluates it once more, so a timeout fails the test.
     */
    private static void await(BooleanSupplier condition, long millis) throws Exception {
        // The deadline uses wall-clock time, not the looper's clock, so the limit counts real time
        // spent settling.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Host.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
