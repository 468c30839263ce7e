/*
 * Shows text in a bundled typeface with adjustable gaps between characters. Each setText call
 * stores the caller's text and gives the view a rebuilt copy with a horizontally scaled no-break
 * space between every pair of characters, scaled from spacing. getText keeps returning the stored
 * text without those spaces.
 */
package com.solmetec.dice;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ui.TypefaceCache;

public class KerningTextView extends TextView {

    private float spacing = 0.f;
    /**
     * The caller's text as last passed to setText, before any spaces are inserted.
     */
    private CharSequence text;

    public KerningTextView(Context context) {
        super(context);
        Typeface t = TypefaceCache.loadTypeface("fonts/varela-round.ttf", context);
        setTypeface(t);
    }

    public KerningTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface t = TypefaceCache.loadTypeface("fonts/varela-round.ttf", context);
        setTypeface(t);
    }

    public KerningTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface t = TypefaceCache.loadTypeface("fonts/varela-round.ttf", context);
        setTypeface(t);
    }

    public float getSpacing() {
        return this.spacing;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        applySpacing();
    }

    // Puts a scaled no-break space between every two characters
    private void applySpacing() {
        // With null text nothing is rebuilt, and the view keeps its current content.
        if (this.text == null) return;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < this.text.length(); i++) {
            builder.append(this.text.charAt(i));
            if (i + 1 < this.text.length()) {
                builder.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        if( builder.toString().length() > 1 ) {
            // Inserted spaces sit at the odd indexes, so "abc" becomes a, space, b, space, c with
            // spans on indexes 1 and 3. The scale is (spacing + 1) / 10, for example 0.1 at
            // spacing 0 and 0.3 at spacing 2.
            for( int i = 1; i < builder.toString().length(); i+=2 )
                finalText.setSpan(new ScaleXSpan((spacing+1)/10),
                        i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Calls the superclass, which bypasses the overridden setText; that override would
        // overwrite the stored text with the spaced copy.
        super.setText(finalText, BufferType.SPANNABLE);
    }
}
