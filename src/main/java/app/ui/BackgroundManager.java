/*
 * Tracks whether the app is in the foreground by using activity lifecycle callbacks. A pause
 * schedules a background check after 5000 ms. A resume cancels that check and, if the app was
 * marked backgrounded, tells listeners it is back in the foreground. If no activity resumes within
 * the delay, BackgroundCheckTask flips the state and notifies listeners of background. State lives
 * on the instance that getInstance creates and registers. The Handler binds to the looper of the
 * constructing thread, so the check runs on that thread.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.solmetec.dice.Logger;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.VideoChatActivity;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BackgroundManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Set lazily by getInstance and null until then.
     */
    public static BackgroundManager instance;

    public boolean mainActivityVisible = false;
    public boolean videoChatVisible = false;
    /**
     * Starts true so the first resume counts as coming to the foreground and notifies listeners.
     */
    public boolean inBackground = true;
    public Activity currentActivity = null;
    public final List<BackgroundListener> listeners;
    /**
     * Non-null only while a delayed check is pending. The pause handler uses it to avoid
     * scheduling a second check.
     */
    public Runnable backgroundCheck;
    public final Handler handler;


    public interface BackgroundListener {
        /**
         * These defaults let callers use onForeground and onBackground while implementers supply
         * only the onBecame methods.
         */
        default void onForeground() {
            onBecameForeground();
        }

        default void onBackground() {
            onBecameBackground();
        }

        // The names MainActivity and RtcFragment implement.
        public void onBecameForeground();

        public void onBecameBackground();
    }

    public BackgroundManager() {
        this.listeners = new ArrayList<BackgroundListener>();
        this.handler = new Handler();
    }

    public static boolean setInBackground(BackgroundManager manager, boolean inBackground) {
        manager.inBackground = inBackground;
        return inBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // These flags follow creation and destruction of the two activity types, not whether they
        // are on screen.
        if (activity instanceof MainActivity) {
            this.mainActivityVisible = true;
        } else if (activity instanceof VideoChatActivity) {
            this.videoChatVisible = true;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof MainActivity) {
            this.mainActivityVisible = false;
        } else if (activity instanceof VideoChatActivity) {
            this.videoChatVisible = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.currentActivity = null;
        // Schedules only when the app is in the foreground and no check is pending, so
        // pause/resume pairs between activities never stack tasks. Example: a pause at t=0
        // followed by the next activity resuming at t=300 ms removes the check, and listeners hear
        // nothing.
        if (!this.inBackground && this.backgroundCheck == null) {
            this.backgroundCheck = new BackgroundCheckTask(this);
            handler.postDelayed(backgroundCheck, 5000L);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
        // Cancels the pending check first, so a resume inside the 5000 ms window keeps the app in
        // the foreground.
        if (this.backgroundCheck != null) {
            handler.removeCallbacks(this.backgroundCheck);
            this.backgroundCheck = null;
        }

        if (this.inBackground) {
            this.inBackground = false;
            for (BackgroundListener listener : this.listeners) {
                // Each listener is guarded so that one throwing does not stop the rest from being
                // notified.
                try {
                    listener.onForeground();
                } catch (Exception e) {
                    Logger.e("BackgroundManager", StringUtils.newBuilder("Listener threw exception! ").append(e.toString()).toString());
                }
            }
        }
    }

    public static Runnable setBackgroundCheck(BackgroundManager manager, Runnable backgroundCheck) {
        manager.backgroundCheck = backgroundCheck;
        return backgroundCheck;
    }

    @Override
    public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {
    }

    @Override
    public void onActivityStarted(Activity arg0) {
    }

    @Override
    public void onActivityStopped(Activity arg0) {
    }

    public static BackgroundManager getInstance(Application application) {
        // The first call creates and registers the callbacks. Later calls return the same instance
        // and ignore their argument.
        if (instance == null) {
            instance = new BackgroundManager();
            application.registerActivityLifecycleCallbacks(instance);
        }

        return instance;
    }

    /**
     * Called by BackgroundCheckTask after inBackground is already true, so listeners see the new
     * state.
     */
    public static void notifyListenersBackground(BackgroundManager manager) {
        for (BackgroundListener listener : manager.listeners) {
            try {
                listener.onBackground();
            } catch (Exception e) {
                Logger.e("BackgroundManager", StringUtils.newBuilder("Listener threw exception! ").append(e.toString()).toString());
            }
        }
    }
}
