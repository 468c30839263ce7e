/*
 * Turns touches on a poke cell into clicks while the adapter is in its dragging mode, using the
 * adapter's shared gesture detector and click callback.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

public class ItemTouchListener implements View.OnTouchListener
{
    public final PokeUserAdapter adapter;
    public final PokeUserAdapter.PokeViewHolder holder;

    public ItemTouchListener(final PokeUserAdapter adapter, final PokeUserAdapter.PokeViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (adapter.dragging)
        {
            if (adapter.gestureDetector.onTouchEvent(event))
            {
                view.playSoundEffect(SoundEffectConstants.CLICK);
                if (adapter.callback != null)
                {
                    // The position is read at click time, not bind time, so it reflects moves; it
                    // can be RecyclerView.NO_POSITION if the item was removed.
                    final int pos = holder.getAdapterPosition();
                    adapter.callback.onClick(pos);
                }
            }
            return true;
        }
        else
        {
            return true;
        }
    }
}
