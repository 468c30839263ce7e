// Stand-in for the push host (Firebase Cloud Messaging), which cannot be had here. Written from its one client,
// com/solmetec/dice/MyFirebaseMessagingService.java (data payloads keyed by noti_type: call, online, message with
// type 0-6) and the service's manifest entry (action com.google.firebase.MESSAGING_EVENT). As FCM does, it builds a
// com.google.firebase.messaging.RemoteMessage from the data map, hands it across as a parcel (read back with the
// app's messaging.parcel.RemoteMessageCreator), creates the app's messaging service with the app's context and calls
// onMessageReceived (or onNewToken) on a worker thread. Everything after that (the notification and its tap that
// brings MainActivity forward, the call screen, the toast, the EventBus events) runs through the app's own code.
// It also holds the device's registration token, which Play services' stand-in (PlayServicesStandIn) hands to the
// Firebase SDK when it asks.
package push;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcel;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import messaging.parcel.RemoteMessageCreator;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class PushStandIn {
    /** FCM calls the service off the main thread, one message after the other. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private PushStandIn() {
    }

    /** The message FCM builds for a data payload, e.g. {noti_type: message, type: 0, sname: Ann, badge: 1}. */
    public static RemoteMessage message(Map<String, String> data) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return new RemoteMessage(bundle);
    }

    /** Delivers a data push to the app's messaging service; the Future ends when onMessageReceived returned. */
    public static Future<?> deliver(Context context, Map<String, String> data) {
        final FirebaseMessagingService service = service(context);
        Parcel parcel = Parcel.obtain();
        final RemoteMessage message;
        try {
            message(data).writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            message = new RemoteMessageCreator().createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
        return worker.submit(new Runnable() {
            @Override
            public void run() {
                service.onMessageReceived(message);
            }
        });
    }

    /** The device's registration token as FCM holds it, made up at the first ask. */
    private static String token;

    static synchronized String token() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    /**
     * Rotates the device's registration token as FCM does: Play services holds the new one, the Firebase SDK asks for it
     * again (its store then holds it) and the app's messaging service gets onNewToken. FCM's SYNC command has no receiver
     * in the app's manifest, so the host drops the SDK's token and has it fetched through the SDK's own calls; the answers
     * come on the main looper, which the caller keeps running. The Future ends when onNewToken returned.
     */
    public static Future<?> newToken(Context context, final String value) {
        final FirebaseMessagingService service = service(context);
        synchronized (PushStandIn.class) {
            token = value;
        }
        return worker.submit(new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                FirebaseInstanceId iid = FirebaseInstanceId.getInstance();
                String sender = FirebaseApp.getInstance().getOptions().getGcmSenderId();
                iid.deleteToken(sender, "*");
                iid.getToken(sender, "*");
                service.onNewToken(value);
                return null;
            }
        });
    }

    /** Creates the service the app declares for com.google.firebase.MESSAGING_EVENT, attached to the app context. */
    static FirebaseMessagingService service(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
        if (found == null || found.isEmpty()) {
            throw new IllegalStateException("no service for com.google.firebase.MESSAGING_EVENT in " + app.getPackageName());
        }
        try {
            FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(found.get(0).serviceInfo.name).newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(service, app);
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + found.get(0).serviceInfo.name, e);
        }
    }
}
