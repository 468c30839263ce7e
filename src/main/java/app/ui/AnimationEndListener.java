/*
 * Brackets a CountAnimationTextView animation. Start sets the view's flag through passThroughFlag
 * to true and end sets it to false, each followed by resetAnimation. Cancel and repeat do nothing.
 */
package app.ui;

import android.animation.Animator;

import com.solmetec.dice.CountAnimationTextView;

public class AnimationEndListener implements Animator.AnimatorListener {
  public final CountAnimationTextView view;

  public AnimationEndListener(CountAnimationTextView view) {
    this.view = view;
  }

  public void onAnimationCancel(Animator animator) {
  }

  public void onAnimationEnd(Animator animator) {
    CountAnimationTextView.passThroughFlag(this.view, false);
    CountAnimationTextView.resetAnimation(this.view);
  }

  public void onAnimationRepeat(Animator animator) {
  }

  public void onAnimationStart(Animator animator) {
    CountAnimationTextView.passThroughFlag(this.view, true);
    CountAnimationTextView.resetAnimation(this.view);
  }
}
