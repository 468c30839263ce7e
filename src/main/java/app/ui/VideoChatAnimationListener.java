/*
 * When its animation ends, hides the video chat sub view with GONE so it takes no layout space.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.solmetec.dice.VideoChatActivity;

public class VideoChatAnimationListener extends AnimatorListenerAdapter {
    public final VideoChatActivity activity;

    public VideoChatAnimationListener(VideoChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        VideoChatActivity.getSubView(this.activity).setVisibility(View.GONE);
    }
}
