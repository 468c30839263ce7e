/*
 * Routes incoming push data payloads by their "noti_type" value. "call" launches VideoChatActivity
 * with the caller's id, name and photo URL, "online" posts a toast through the app's handler, and
 * "message" picks a notification text from the numeric "type" field. That text is shown through
 * showNotification only while BackgroundManager.instance reports the app in the background. Some
 * message types also post an Event.CallMissed on the EventBus whatever the app's state, and
 * onNewToken forwards each new registration token on the EventBus.
 */
package com.solmetec.dice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.backend.Backend;
import app.ui.BackgroundManager;
import app.ui.OnlineToastRunnable;

import app.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Handles incoming push messages and registration token updates.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Used both to create the notification channel on Android O and later and to build each
     * notification, so the two ids always match.
     */
    private static final String CHANNEL_ID = "messages";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String noti_type = data.get("noti_type");

        // Only the data payload is read, so a message without "noti_type" is dropped here.
        if (noti_type == null) {
            return;
        }
        if (noti_type.equals("call")) {
            //
            // call
            //
            if (BackgroundManager.instance.videoChatVisible == true) {
                // ignore while a video chat is showing
                return;
            }
            String sid = data.get("sid");       // sender_id
            String sname = data.get("sname");   // sender_name
            String surl = data.get("surl");     // sender_photo_url

            // All three caller fields are required; if any is missing, no activity is started.
            if (sid == null || sname == null || surl == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClassName(App.packageName, VideoChatActivity.class.getName());
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
            // context rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // "self" carries 1 when BackgroundManager reports the main activity visible and 2
            // otherwise.
            intent.putExtra("self", (BackgroundManager.instance.mainActivityVisible == true) ? 1 : 2);
            intent.putExtra("id", sid);
            intent.putExtra("name", sname);
            intent.putExtra("url", surl);
            startActivity(intent);
            return;
        }
        if (noti_type.equals("online")) {
            String sname = data.get("sname");   // sender_name
            String surl = data.get("profile_photo");    // sender_photo_url
            // The toast is posted only when App.instance exists; handing OnlineToastRunnable to
            // the App's handler moves the UI work off the messaging callback thread. Unlike the
            // call branch, sname and surl are passed even when null.
            Context instance = App.instance;
            if (instance != null) {
                // show message as Android Toast
                ((App) instance).handler.post(new OnlineToastRunnable(sname, surl));
            }
            return;
        }
        if (noti_type.equals("message")) {
            //
            // message notification
            //
            String typestr = data.get("type");
            // Without a "type" field no notification is shown.
            if (typestr == null) {
                return;
            }
            // Integer.valueOf throws NumberFormatException on a non-numeric type, which ends
            // onMessageReceived without a notification. Types 0 and 2 share the text-message
            // wording, and each later branch parses typestr again.
            if (Integer.valueOf(typestr) == 0 || Integer.valueOf(typestr) == 2) {
                // text message
                String badge = data.get("badge");   // badge
                String sname = data.get("sname");   // sender_name
                // A notification needs both the app in the background and a non-empty sender name;
                // in the foreground the message goes no further.
                if (BackgroundManager.instance.inBackground == true
                        && sname != null && sname.length() > 0) {
                    if (badge != null) {
                        // The parsed badge value is not kept; a non-numeric badge throws
                        // NumberFormatException here, so Backend.warmUp and the notification are
                        // both skipped.
                        Integer.valueOf(badge);
                        Backend.warmUp();
                    }
                    String appname = getResources().getString(R.string.app_name);
                    // msg_type_text is a format string whose argument is the sender name.
                    String tickerMsg = getString(R.string.msg_type_text, sname);
                    showNotification(appname, tickerMsg);
                }
                return;
            }
            if (Integer.valueOf(typestr) == 1) {
                // in-app notification: new match
                String badge = data.get("badge");   // badge
                String sname = data.get("sname");   // sender_name
                if (BackgroundManager.instance.inBackground == true
                        && sname != null && sname.length() > 0) {
                    if (badge != null) {
                        Integer.valueOf(badge);
                        Backend.warmUp();
                    }

                    String appname = getResources().getString(R.string.app_name);
                    String tickerMsg = getString(R.string.msg_type_new_match, sname);
                    showNotification(appname, tickerMsg);
                }
                return;
            }
            if (Integer.valueOf(typestr) == 4) {
                // in-app notification: call missed
                String sid = data.get("sid");       // sender_id
                String sname = data.get("sname");   // sender_name
                String badge = data.get("badge");   // badge

                // The event is posted before the background check, so subscribers receive it even
                // when no notification is shown.
                if (sid != null) {
                    EventBus.getDefault().post(new Event.CallMissed(sid));
                }
                if (BackgroundManager.instance.inBackground == true
                        && sname != null && sname.length() > 0) {
                    if (badge != null) {
                        Integer.valueOf(badge);
                        Backend.warmUp();
                    }
                    String appname = getResources().getString(R.string.app_name);
                    String tickerMsg = getString(R.string.msg_type_call_missed, sname);
                    showNotification(appname, tickerMsg);
                }
                return;
            }
            if (Integer.valueOf(typestr) == 5) {
                // in-app notification: ACL access request
                String sid = data.get("sid");       // sender_id
                String sname = data.get("sname");   // sender_name
                String badge = data.get("badge");   // badge
                if (sid != null) {
                    // Posts the same Event.CallMissed type as the missed-call branch, carrying the
                    // sender id.
                    EventBus.getDefault().post(new Event.CallMissed(sid));
                }
                if (BackgroundManager.instance.inBackground == true
                        && sname != null && sname.length() > 0) {
                    if (badge != null) {
                        Integer.valueOf(badge);
                        Backend.warmUp();
                    }
                    String appname = getResources().getString(R.string.app_name);
                    String tickerMsg = getString(R.string.msg_type_acl_req, sname);
                    showNotification(appname, tickerMsg);
                }
                return;
            }
            if (Integer.valueOf(typestr) == 6) {
                // in-app notification: ACL access granted
                String sid = data.get("sid");       // sender_id
                String sname = data.get("sname");   // sender_name
                String badge = data.get("badge");   // badge
                if (sid != null) {
                    EventBus.getDefault().post(new Event.CallMissed(sid));
                }
                if (BackgroundManager.instance.inBackground == true
                        && sname != null && sname.length() > 0) {
                    if (badge != null) {
                        Integer.valueOf(badge);
                        Backend.warmUp();
                    }
                    String appname = getResources().getString(R.string.app_name);
                    String tickerMsg = getString(R.string.msg_type_acl_grant, sname);
                    showNotification(appname, tickerMsg);
                }
                return;
            }
        }
    }

    /**
     * Called when a new registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        // The token is handed to whichever subscriber handles Event.GcmRegistrationComplete; this
        // service keeps no copy.
        EventBus.getDefault().post(new Event.GcmRegistrationComplete(token));
    }

    /**
     * Create and show a simple notification that opens the main screen.
     *
     * @param title notification title
     * @param msg   notification text
     */
    public final void showNotification(String title, String msg) {
        Intent intent = new Intent(this, MainActivity.class);

        // REORDER_TO_FRONT brings an existing MainActivity to the top of its task instead of
        // stacking a new one, and SINGLE_TOP avoids recreating it when it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Request code 0 and one intent shape mean every notification shares one PendingIntent;
        // FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = Uri.parse(StringUtils.newBuilder("android.resource://").append(getPackageName()).append("/").append(R.raw.alert).toString());

        // From Android O a notification needs a channel. Creating a channel with an id that
        // already exists does not change its settings, so the sound set here takes effect only the
        // first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(defaultSoundUri, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
        }

        // On releases before O the channel id is ignored, and the builder's setSound supplies the
        // sound instead.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_small)
                .setContentTitle(title)
                .setTicker(msg)
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id of 0 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

}
