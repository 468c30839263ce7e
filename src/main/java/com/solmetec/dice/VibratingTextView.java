/*
 * Shows a string as a row of single-letter views that hop in a repeating wave. Styling comes from
 * a hidden TextView built from the layout attributes: setText copies its background, padding,
 * size, scale and colours onto one KerningTextView per character. startVibrating schedules a hop
 * for every letter, and a shared CycleListener counts finished hops and starts the next round
 * while the vibrating flag stays set. setText must run before startVibrating, because the
 * vibration code reads letterViews.
 */
package com.solmetec.dice;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.DateUtils;

public class VibratingTextView extends LinearLayout {
    /**
     * Guards start and stop so that a second call does nothing; setText reads it to restore the
     * animation after rebuilding.
     */
    public boolean vibrating = false;
    public KerningTextView[] letterViews;
    /**
     * Built from the same XML attributes but never added to this layout; it only stores the style
     * and text that setText copies onto each letter.
     */
    public TextView template;

    public VibratingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.template = new TextView(context, attrs);
    }

    public VibratingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.template = new TextView(context, attrs, defStyleAttr);
    }

    public void setText(String text) {
        // The animation is stopped before the old letter views are removed and restarted
        // afterwards, so it runs only on the new letters.
        boolean wasVibrating = vibrating;
        stopVibrating();
        this.removeAllViews();
        template.setText(text);

        // Passed to DateUtils.dpToPx as the spacing of each letter, 2 for texts shorter than 20
        // characters and 1 otherwise.
        int groupType = 1;
        if (text.length() < 20) {
            groupType = 2;
        }
        text = template.getText().toString();
        Context context = template.getContext();
        this.setBackgroundDrawable(template.getBackground());
        this.setPadding(template.getPaddingLeft(), template.getPaddingTop(), template.getPaddingRight(), template.getPaddingBottom());
        // An empty string gives a zero-length array, so the vibration loops animate nothing.
        letterViews = new KerningTextView[text.length()];
        for (int i = 0; i < text.length(); i++) {
            letterViews[i] = new KerningTextView(context);
            letterViews[i].setSpacing(DateUtils.dpToPx(groupType, context));
            // Each letter view holds a line break followed by its single character.
            letterViews[i].setText("\n" + String.valueOf(text.charAt(i)));
            letterViews[i].setTextScaleX(template.getTextScaleX());
            letterViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, template.getTextSize());
            letterViews[i].setTextColor(template.getTextColors());
            this.addView(letterViews[i]);
        }
        if (wasVibrating) {
            startVibrating();
        }
    }

    /**
     * Drops the animations on every current letter; the flag is checked first, so letterViews is
     * not touched unless vibrating was set.
     */
    public void stopVibrating() {
        synchronized (this) {
            if (vibrating) {
                vibrating = false;
                for (int i = 0; i < letterViews.length; i++) {
                    letterViews[i].clearAnimation();
                }
            }
        }
    }

    public void startVibrating() {
        synchronized (this) {
            if (vibrating == false) {
                vibrating = true;
                long delay = 0;
                VibratingTextView.CycleListener listener = new VibratingTextView.CycleListener(letterViews.length);
                // Letters start from the last one, each 200 ms after the one before; with three
                // letters, indices 2, 1 and 0 get delays 0, 200 and 400, so they hop at 4000, 4200
                // and 4400 ms.
                for (int i = letterViews.length - 1; i >= 0; --i) {
                    animateLetter(i, delay, listener);
                    delay += 200;
                }
            }
        }
    }


    // Restarts the hop of all letters once every letter has finished its animation.
    private class CycleListener implements Animation.AnimationListener {
        public int total;
        public int finishedCount = 0;

        public CycleListener(int total) {
            this.total = total;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // A round ends only when the count reaches the number of letters; it is reset before
            // the next round starts, and no hop is scheduled once vibrating is false.
            finishedCount++;
            if (finishedCount == total) {
                finishedCount = 0;
                synchronized (this) {
                    if (vibrating) {
                        long delay = 0;
                        for (int i = letterViews.length - 1; i >= 0; --i) {
                            animateLetter(i, delay, this);
                            delay += 200;
                        }
                    }
                }
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    // Lifts the letter by 60% of its height and drops it back, after a 4 second pause.
    public final void animateLetter(int letter, long delay, CycleListener listener) {
        // false lets each child keep its own interpolator, so the rise slows down and the fall
        // speeds up.
        AnimationSet animSet = new AnimationSet(false);
        animSet.setStartOffset(delay + 4000);
        Animation up = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.6f);
        up.setDuration(250);
        up.setInterpolator(new DecelerateInterpolator());
        animSet.addAnimation(up);
        // This starts where the rise ends and moves down by the same amount, so the letter ends
        // the set at its rest position.
        Animation down = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.6f);
        down.setDuration(250);
        down.setInterpolator(new AccelerateInterpolator());
        down.setStartOffset(250);
        animSet.addAnimation(down);
        animSet.setAnimationListener(listener);
        letterViews[letter].startAnimation(animSet);
    }

}
