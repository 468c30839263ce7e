/*
 * Gives every RecyclerView item, the last included, the same right-hand offset in pixels, leaving
 * the other three sides as the framework passed them.
 */
package app.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RightSpacingDecoration extends RecyclerView.ItemDecoration
{
    public final int spacing;

    public RightSpacingDecoration(final int spacing)
    {
        super();
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.right = spacing;
    }
}
