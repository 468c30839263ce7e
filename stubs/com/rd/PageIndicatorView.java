// Stand-in for PageIndicatorView 0.x's com.rd.PageIndicatorView (library not served by any registry), written
// from its callers: a View that draws one dot per page and marks the selected one, following a ViewPager.
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.rd.animation.AnimationType;

/**
 * Draws one dot per page, centred in the padded area, with the selected dot drawn over the others;
 * it follows the attached ViewPager's selection and, with dynamic count, its adapter's page count.
 */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int radiusPx;
    private int paddingPx;
    private int count;
    private int selection;
    private float offset;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.parseColor("#33ffffff");
    private AnimationType animationType = AnimationType.NONE;
    private boolean dynamicCount;
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private final DataSetObserver countObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (viewPager != null && viewPager.getAdapter() != null) {
                setCount(viewPager.getAdapter().getCount());
            }
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        radiusPx = Math.round(6 * density);
        paddingPx = Math.round(8 * density);
    }

    /** Dot radius in dp. */
    public void setRadius(int radiusDp) {
        radiusPx = Math.round(radiusDp * density);
        requestLayout();
        invalidate();
    }

    public void setAnimationType(AnimationType type) {
        animationType = type != null ? type : AnimationType.NONE;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    public void setCount(int count) {
        if (count < 0) {
            count = 0;
        }
        if (this.count != count) {
            this.count = count;
            if (selection >= count) {
                selection = Math.max(0, count - 1);
            }
            requestLayout();
        }
        invalidate();
    }

    public void setSelection(int position) {
        selection = Math.max(0, Math.min(position, count - 1));
        offset = 0;
        invalidate();
    }

    /** When set, the count follows the data set of the attached ViewPager's adapter. */
    public void setDynamicCount(boolean dynamicCount) {
        this.dynamicCount = dynamicCount;
        observeAdapter();
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager == null) {
            observeAdapter();
            return;
        }
        pager.addOnPageChangeListener(this);
        if (pager.getAdapter() != null) {
            setCount(pager.getAdapter().getCount());
        }
        setSelection(pager.getCurrentItem());
        observeAdapter();
    }

    private void observeAdapter() {
        PagerAdapter adapter = dynamicCount && viewPager != null ? viewPager.getAdapter() : null;
        if (adapter == observedAdapter) {
            return;
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(countObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(countObserver);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only SLIDE moves the selected dot along with the scroll; with NONE the dot jumps when a
        // page is selected. The library offers more animation types, such as colour, scale and
        // worm.
        if (animationType == AnimationType.SLIDE && position < count) {
            selection = position;
            offset = positionOffset;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        setSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = count > 0 ? count * 2 * radiusPx + (count - 1) * paddingPx : 0;
        int height = 2 * radiusPx;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        int step = 2 * radiusPx + paddingPx;
        int contentWidth = count * 2 * radiusPx + (count - 1) * paddingPx;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setColor(unselectedColor);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + radiusPx + i * step, cy, radiusPx, paint);
        }
        paint.setColor(selectedColor);
        canvas.drawCircle(left + radiusPx + (selection + offset) * step, cy, radiusPx, paint);
    }
}
