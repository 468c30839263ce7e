package app.ui;

import android.animation.Animator;
import android.view.View;

import com.solmetec.dice.RtcReportActivity;

/**
 * End of the report panel's slide-out: hides the panel, so finish now closes the activity at once.
 */
public class PanelExitListener implements Animator.AnimatorListener {
    public final RtcReportActivity activity;

    public PanelExitListener(RtcReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        RtcReportActivity.getReportPanel(activity).setVisibility(View.INVISIBLE);
        activity.finish();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
