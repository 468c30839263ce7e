/*
 * Holds the rating prompt's dialog, message text, rating bar and listener, and handles its
 * buttons. The static getters let RatingChangeListener reach these fields; once the bar reaches
 * four stars or more it reveals the buttons, and onClick then opens the store listing for a
 * positive press. Any press clears the activity's reference to the dialog and marks the profile
 * rated when a listener is set, then hides the dialog.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.RatingBar;
import android.widget.TextView;

import app.backend.User2;
import com.solmetec.dice.MainActivity;

public class RatingDialog implements DialogInterface.OnClickListener {
    public AlertDialog dialog;
    public RatingListener listener;
    public TextView messageView;
    public RatingBar ratingBar;
    public final Context context;

    public interface RatingListener {
    }

    public RatingDialog(Context context) {
        this.context = context;
    }

    public static AlertDialog getDialog(RatingDialog ratingDialog) {
        return ratingDialog.dialog;
    }

    public static TextView getMessageView(RatingDialog ratingDialog) {
        return ratingDialog.messageView;
    }

    public static RatingListener getListener(RatingDialog ratingDialog) {
        return ratingDialog.listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -1 is DialogInterface.BUTTON_POSITIVE; a press at 3.5 stars skips the store but still
        // runs the cleanup below. dialog and ratingBar must be set before any click, as neither is
        // checked for null.
        if (which == -1 && this.ratingBar.getRating() >= 4.0f) {
            String packageName = context.getPackageName();
            // Fall back to the web store page when no market app is installed
            try {
                this.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                this.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
        RatingListener listener = this.listener;
        if (listener != null) {
            this.ratingBar.getRating();
            // The listener must be a MainActivityCallback2.
            MainActivity.setRatingDialog(((MainActivityCallback2) listener).activity, null);
            // A null current profile skips marking but the dialog still hides.
            User2 profile = User2.instance;
            if (profile != null) {
                profile.markRated();
            }
        }
        this.dialog.hide();
    }
}
