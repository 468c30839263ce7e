/*
 * Completes a PeoplePanel collapse by snapping each moved view to its closed place: the poke and
 * online layouts, the online button, the text and the swipe tab. It also returns the poke list to
 * its top, takes the online list out of show-all mode, and re-enables the online button and the
 * filter. Only the end callback does anything.
 */
package app.ui;

import android.animation.Animator;
import android.view.View;

import com.solmetec.dice.Logger;

public class PeopleCollapseListener implements Animator.AnimatorListener {
    public final PeoplePanel owner;

    public PeopleCollapseListener(PeoplePanel panel) {
        this.owner = panel;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.owner.pokeLayout.setY(this.owner.pokeClosedY);
        this.owner.onlineLayout.setY(this.owner.onlineClosedY);

        // Subtracting half the button height centres it on the closed online line; for example, y
        // 400 and height 60 give 370.
        this.owner.showOnlineButton.setY(this.owner.onlineClosedY - this.owner.showOnlineButton.getHeight() / 2.0F);
        this.owner.onlineText.setY(this.owner.textClosedY);

        // Skipped for an empty list, where position 0 does not exist.
        if (this.owner.pokeList.getAdapter().getItemCount() > 0)
            this.owner.pokeList.scrollToPosition(0);

        // Notifies only when the mode actually changes, so an unchanged list is not rebound.
        if (this.owner.onlineAdapter.showAll) {
            this.owner.onlineAdapter.showAll = false;
            this.owner.onlineAdapter.notifyDataSetChanged();
        }

        Logger.d("PeopleLayout", "setExpanded false");

        this.owner.swipeImage.setX(this.owner.tabOpenX);

        this.owner.showOnlineButton.setEnabled(true);
        this.owner.filterButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
