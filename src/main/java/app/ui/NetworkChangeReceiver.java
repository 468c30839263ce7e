/*
 * Reacts to connectivity broadcasts by tracking the active network's type and an identifying
 * string in NetworkManager's lastState and lastError. On each change it tells RtcInterface whether
 * the link is Wi-Fi. It asks for the signalling session to be closed when an online session finds
 * both the type and the identifier changed, and asks for a session to be opened when a watchdog
 * exists. Losing connectivity posts a close and resets the stored pair.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.solmetec.dice.Logger;
import com.solmetec.dice.NetworkManager;
import de.greenrobot.event.EventBus;

import org.webrtc.RtcInterface;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    public final NetworkManager manager;

    public NetworkChangeReceiver(NetworkManager manager)
    {
        super();
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(manager.context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected())
        {
            int state = activeNetwork.getType();
            String errorStr = activeNetwork.getExtraInfo();
            // When the network gives no extra info, the Wi-Fi SSID or the mobile operator name is
            // used as the identifier; errorStr stays null if Wi-Fi info is unavailable.
            if (errorStr == null || errorStr.isEmpty())
            {
                if (state == ConnectivityManager.TYPE_WIFI)
                {
                    WifiManager wifiManager = (WifiManager) manager.context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null)
                    {
                        errorStr = wifiInfo.getSSID();
                    }
                    RtcInterface.instance.switchedNetworkToBroadband(true);
                }
                else
                {
                    TelephonyManager telephonyManager = (TelephonyManager) manager.context.getSystemService(Context.TELEPHONY_SERVICE);
                    errorStr = telephonyManager.getNetworkOperatorName();
                    RtcInterface.instance.switchedNetworkToBroadband(false);
                }

            }
            else
            {
                if (state == ConnectivityManager.TYPE_WIFI)
                {
                    RtcInterface.instance.switchedNetworkToBroadband(true);
                }
                else
                {
                    RtcInterface.instance.switchedNetworkToBroadband(false);
                }
            }

            if (manager.session != null && manager.sessionState.isOnline())
            {
                // Example: Wi-Fi named A followed by mobile named B differ in both type and
                // identifier, so the session is closed before the open below. A null stored
                // identifier, as after a disconnect, skips the close.
                if (manager.lastState != state && manager.lastError != null && errorStr != null && !manager.lastError.equals(errorStr))
                {
                    EventBus.getDefault().post(new NetworkManager.CloseSession());
                }
            }

            if (NetworkManager.instance != null && manager.watchDog != null)
            {
                Logger.d("NetworkManager", "openSession 1");
                EventBus.getDefault().post(new NetworkManager.OpenSession(true));
            }

            manager.lastError = errorStr;
            manager.lastState = state;
        }
        else
        {
            Logger.d("NetworkManager", "closeSession 2");
            EventBus.getDefault().post(new NetworkManager.CloseSession());

            // The -1 type matches no real network type, so the next connection always counts as a
            // type change.
            manager.lastError = null;
            manager.lastState = -1;
        }
    }
}
