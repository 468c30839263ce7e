/*
 * Lays its children out in rows within a square area. onMeasure makes the group as tall as it is
 * wide. onLayout measures each visible child against the space inside the padding and places the
 * children left to right, wrapping to a new row when one would cross the right edge.
 */
package com.solmetec.dice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SquareViewGroup extends ViewGroup {

    public SquareViewGroup(Context context) {
        super(context);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are measured here rather than in onMeasure, each against the padded area.
        final int count = getChildCount();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getMeasuredWidth() - getPaddingRight();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        int maxHeight = 0;
        int widthLimit = right - left;
        int heightLimit = bottom - top;
        int childLeft = left;
        int childTop = top;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children take no space and do not affect row height.
            if (child.getVisibility() == GONE) {
                continue;
            }
            // AT_MOST lets each child be smaller than the padded area but no larger.
            child.measure(
                    MeasureSpec.makeMeasureSpec(widthLimit, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(heightLimit, MeasureSpec.AT_MOST));

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Starts a new row when a child would go past the right edge. The row moves down by the
            // tallest child in the previous row.
            if (childLeft + childWidth > right) {
                childLeft = left;
                childTop += maxHeight;
                maxHeight = 0;
            }
            // For example, with left 0, right 300 and children 120 wide, they land at 0 and 120;
            // the third would end at 360, so it wraps to left 0 one row-height lower.
            int childRight = childLeft + childWidth;
            int childBottom = childTop + childHeight;
            child.layout(childLeft, childTop, childRight, childBottom);

            if (maxHeight < childHeight) {
                maxHeight = childHeight;
            }
            childLeft += childWidth;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; the width also becomes the height.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, w, oldw, oldh);
    }

    public SquareViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
