/*
 * TextView that, from each constructor, swaps in the cached Varela Round typeface and fakes a bold
 * weight through the paint flags.
 */
package com.solmetec.dice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import util.DateUtils;

import app.ui.TypefaceCache;

public class BoldTextView extends TextView {
    public BoldTextView(Context context) {
        super(context);
        applyBoldFont(context);
    }

    public BoldTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyBoldFont(context);
    }

    public BoldTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        applyBoldFont(context);
    }

    public final void applyBoldFont(Context context) {
        setTypeface(TypefaceCache.loadTypeface("fonts/varela-round.ttf", context));
        // 32 is Paint.FAKE_BOLD_TEXT_FLAG; OR-ing it in keeps any flags already set.
        setPaintFlags(getPaintFlags() | 32);
        // Letter spacing of 0.03 em is applied only when DateUtils.isLollipop() returns true.
        if (DateUtils.isLollipop()) {
            setLetterSpacing(0.03f);
        }
    }
}
