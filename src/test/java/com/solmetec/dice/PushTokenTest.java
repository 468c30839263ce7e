package com.solmetec.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;

import push.PushStandIn;

/** The push token: the device's token (Play services' stand-in hands it to firebase-iid) reaches the server after sign-in and after FCM rotates it. */
@RunWith(Host.Runner.class)
public class PushTokenTest {
    @Test
    public void theDevicesTokenIsRegisteredAfterSignInAndAfterItChanges() throws Exception {
        MainActivity activity = Host.signedIn("7701", "Noa", "female");
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        assertEquals(token, server.Servers.fcmToken("7701"));
        PushStandIn.newToken(activity, "token-7701-b");
        Host.settle(2000);
        assertEquals("token-7701-b", FirebaseInstanceId.getInstance().getToken());
        assertEquals("token-7701-b", server.Servers.fcmToken("7701"));
    }
}
