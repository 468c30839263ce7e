/*
 * On each animation frame, turns the animated value into text and writes it back to the view. The
 * view's DecimalFormat is used when it has one, and the text is wrapped as "suffix (value)" when a
 * suffix is set.
 */
package app.ui;

import android.animation.ValueAnimator;

import com.solmetec.dice.CountAnimationTextView;

public class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  public final CountAnimationTextView view;

  public AnimationUpdateListener(CountAnimationTextView view) {
    this.view = view;
  }

  public void onAnimationUpdate(ValueAnimator animator) {
    String text;
    if (CountAnimationTextView.getDecimalFormat(this.view) == null) {
      // Without a format, the raw value's string form is used; for example, a Float 12.5 shows as
      // "12.5".
      text = String.valueOf(animator.getAnimatedValue());
    } else {
      text = CountAnimationTextView.getDecimalFormat(this.view).format(animator.getAnimatedValue());
    }

    if (CountAnimationTextView.getSuffix(this.view) != null) {
      CountAnimationTextView target = this.view;
      // Example: suffix "Score" and value text "40" give "Score (40)".
      CountAnimationTextView.setTextFromAnimator(target,
          CountAnimationTextView.getSuffix(target) + " (" + text + ")");
    } else {
      CountAnimationTextView.setTextFromListener(this.view, text);
    }
  }
}
