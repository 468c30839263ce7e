/*
 * Adds right-hand spacing after every RecyclerView item except the last.
 */
package app.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LastItemSpacingDecoration extends RecyclerView.ItemDecoration
{
    public final int spacing;

    public LastItemSpacingDecoration(final int spacing)
    {
        super();
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // With 5 items, positions 0 to 3 get the spacing and position 4 gets none; the parent must
        // have an adapter attached.
        if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1)
        {
            outRect.right = spacing;
        }
    }
}
