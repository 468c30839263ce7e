/*
 * TextView that owns a 1500 ms ValueAnimator. The animator's update and end listeners receive this
 * view and reach its state through the static accessors below. The listeners can read the number
 * format and suffix and write text through TextView.setText. The animator is cancelled when the
 * view leaves the window, so no updates reach a detached view.
 */
package com.solmetec.dice;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ui.AnimationEndListener;
import app.ui.AnimationUpdateListener;

import java.text.DecimalFormat;

public class CountAnimationTextView extends TextView {
    /**
     * Created in the three-argument constructor, which the other constructors chain to, so it is
     * set from construction on.
     */
    public ValueAnimator animator;
    /**
     * Format and suffix both stay null until assigned from outside; nothing in this class sets
     * them.
     */
    public DecimalFormat decimalFormat;
    public String suffix;

    public CountAnimationTextView(Context context) {
        this(context, null);
    }

    public CountAnimationTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CountAnimationTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.animator = new ValueAnimator();
        this.animator.addUpdateListener(new AnimationUpdateListener(this));
        this.animator.addListener(new AnimationEndListener(this));
        this.animator.setDuration(1500);
    }

    // Accessors used by the animator listeners
    public static DecimalFormat getDecimalFormat(CountAnimationTextView view) {
        return view.decimalFormat;
    }

    public static String getSuffix(CountAnimationTextView view) {
        return view.suffix;
    }

    public static void setTextUnformatted(CountAnimationTextView view, CharSequence text) {
        view.superSetText(text);
    }

    public static void setTextImmediately(CountAnimationTextView view, CharSequence text) {
        view.superSetText(text);
    }

    /**
     * Returns its argument unchanged and does not touch the view.
     */
    public static boolean setRunning(CountAnimationTextView view, boolean running) {
        return running;
    }

    /**
     * Has an empty body, so resetAnimation has no effect on the view.
     */
    public static void onCountFinished(CountAnimationTextView view) {
    }

    // The same accessors under the names the animator listeners call.
    public static boolean passThroughFlag(CountAnimationTextView view, boolean running) {
        return setRunning(view, running);
    }

    public static void resetAnimation(CountAnimationTextView view) {
        onCountFinished(view);
    }

    public static void setTextFromAnimator(CountAnimationTextView view, CharSequence text) {
        setTextUnformatted(view, text);
    }

    public static void setTextFromListener(CountAnimationTextView view, CharSequence text) {
        setTextImmediately(view, text);
    }

    private void superSetText(CharSequence text) {
        super.setText(text);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.animator != null) {
            this.animator.cancel();
        }
    }
}
