/*
 * Application subclass that turns on compat vector drawables and starts Facebook app events,
 * BackgroundManager, Branch and Calligraphy's default font at startup. It then serves as a static
 * hub. It stores itself in static fields so code without a Context can reach it. Its post helpers
 * wrap a message, error code, log line or pair of strings in a runnable from app.ui and queue it
 * on the handler. These helpers check instance first, so calls made before onCreate have no
 * effect.
 */
package com.solmetec.dice;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.facebook.appevents.AppEventsLogger;

import app.ui.BackgroundManager;
import app.ui.ErrorCodeEvent;
import app.ui.LogEvent;
import app.ui.MatchToastRunnable;
import app.ui.ShowToastResRunnable;
import app.ui.ShowToastRunnable;
import app.ui.ShowToastStringRunnable;
import app.ui.ToastRunnable;

import io.branch.referral.Branch;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends MultiDexApplication {
    /**
     * Set in onCreate and null until then, which is why each helper below checks it before casting
     * to App.
     */
    public static Context instance;
    /** Same object as instance, under the name the backend classes read. */
    public static Context context;
    public static String packageName;
    /**
     * Created while the Application is constructed on the main thread, so the no-argument Handler
     * binds to the main looper and every posted runnable runs there.
     */
    public final Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        instance = this;
        context = this;
        packageName = getPackageName();
        AppEventsLogger.activateApp(this);
        BackgroundManager.getInstance(this);
        Branch.getAutoInstance((Context) this);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/varela-round.ttf").setFontAttrId(R.attr.fontPath).build());
    }

    public static Context getInstance() {
        return instance;
    }

    /**
     * The resource id is passed as it is to ToastRunnable; no string lookup happens on the calling
     * thread.
     */
    public static void postMessageResId(int i) {
        try {
            if (instance != null) {
                ((App) instance).handler.post(new ToastRunnable(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postErrorCode(int i) {
        try {
            if (instance != null) {
                ((App) instance).handler.post(new ErrorCodeEvent(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postLogMessage(String str) {
        try {
            if (instance != null) {
                ((App) instance).handler.post(new LogEvent(str));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postMessage(String str) {
        // Both postMessage overloads only choose the string path or the resource-id path by
        // argument type.
        postTextMessage(str);
    }

    public static void postMessage(int resId) {
        postMessageResId(resId);
    }

    /**
     * Shows a resource string as a toast over the given activity, on the main thread.
     */
    public static void showToast(Activity activity, int resId) {
        postActivityInt(activity, resId);
    }

    /**
     * True while no activity of the app is resumed, as tracked by BackgroundManager (created in
     * onCreate).
     */
    public static boolean isInBackground() {
        return BackgroundManager.instance.inBackground;
    }

    public static void postTextMessage(String str) {
        try {
            if (instance != null) {
                ((App) instance).handler.post(new ShowToastRunnable(str));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkConnected() {
        boolean z = false;
        try {
            // Returns false when there is no active network. It also returns false on any
            // exception, including a null instance before onCreate, because the catch swallows it.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) instance.getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                z = activeNetworkInfo.isConnected();
            }
        } catch (Exception e) {
        }
        return z;
    }

    public static void postActivityInt(Activity activity, int i) {
        try {
            // Both the activity and the application must be present, otherwise the request is
            // dropped without notice.
            if (activity != null && instance != null) {
                ((App) instance).handler.post(new ShowToastResRunnable(activity, i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postActivityText(Activity activity, String str) {
        try {
            if (activity != null && instance != null) {
                ((App) instance).handler.post(new ShowToastStringRunnable(activity, str));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postPairEvent(String first, String second) {
        // Unlike the other helpers there is no catch here, so an exception from post reaches the
        // caller.
        if (instance != null) {
            ((App) instance).handler.post(new MatchToastRunnable(first, second));
        }
    }
}
