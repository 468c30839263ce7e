package app.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.RatingBar;

import app.backend.User2;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.R;

public class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    public final RatingDialog dialog;
    public final Resources resources;

    public RatingChangeListener(RatingDialog dialog, Resources resources) {
        this.dialog = dialog;
        this.resources = resources;
    }

    @Override
    public void onRatingChanged(RatingBar view, float rating, boolean changed) {
        // A high rating reveals the buttons that lead to the store review
        if (rating >= 4.0f) {
            // -1 and -2 are the positive and negative dialog button ids, and 0 is View.VISIBLE.
            RatingDialog.getDialog(this.dialog).getButton(-1).setVisibility(View.VISIBLE);
            RatingDialog.getDialog(this.dialog).getButton(-2).setVisibility(View.VISIBLE);
            RatingDialog.getMessageView(this.dialog).setText(this.resources.getString(R.string.alert_message_write_review));
            // GONE removes the bar so the rating can no longer change.
            view.setVisibility(View.GONE);
            return;
        }
        if (RatingDialog.getListener(this.dialog) != null) {
            RatingDialog.RatingListener listener = RatingDialog.getListener(this.dialog);
            view.getRating();
            // The listener must be a MainActivityCallback2. Clearing the activity's dialog reference
            // and marking the profile rated keep the prompt from showing again.
            MainActivity.setRatingDialog(((MainActivityCallback2) listener).activity, null);
            User2 profile = User2.instance;
            if (profile != null) {
                profile.markRated();
            }
        }
        RatingDialog.getDialog(this.dialog).hide();
    }
}
