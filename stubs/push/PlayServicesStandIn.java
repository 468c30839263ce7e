// Stand-in for Google Play services' token service (package com.google.android.gms), which cannot be had here. Written
// from its client firebase-iid 20.0.1: the SDK binds to action com.google.android.c2dm.intent.REGISTER in that package
// (when the package has at least version 12000000 and the permission com.google.android.c2dm.permission.SEND) and asks
// through a Messenger: what=1, arg1 = request id, replyTo, data {pkg, data: {sender, scope, appid, delete?, ...}}. As
// Play services does, it answers with the same arg1 and data {data: {registration_id: token}} ({unregistered: sender}
// for a delete); the token is the device's current one that PushStandIn holds. The SDK keeps it in its own store, from
// which FirebaseInstanceId.getToken() returns it.
package push;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

public class PlayServicesStandIn extends Service implements Handler.Callback {
    public static final String PACKAGE = "com.google.android.gms";

    /** The package as the device has it: the version the app's Play services libraries ask for, allowed to send to apps. */
    public static PackageInfo packageInfo() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        info.requestedPermissions = new String[] {"com.google.android.c2dm.permission.SEND"};
        return info;
    }

    /** What firebase-iid binds to. */
    public static Intent bindIntent() {
        return new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(PACKAGE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(new Handler(Looper.getMainLooper(), this)).getBinder();
    }

    @Override
    public boolean handleMessage(Message request) {
        Bundle asked = request.getData().getBundle("data");
        Bundle answer = new Bundle();
        if (asked != null && asked.containsKey("delete")) {
            answer.putString("unregistered", asked.getString("sender"));
        } else {
            answer.putString("registration_id", PushStandIn.token());
        }
        Message reply = Message.obtain(null, request.what, request.arg1, 0);
        reply.getData().putBundle("data", answer);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            // The asking app is gone.
        }
        return true;
    }
}
