/*
 * Completes a PeoplePanel expand by moving the layouts, button and text to their open places and
 * pushing the swipe tab out to the panel's width. If no load is running, it posts a
 * ProfileLoadRunnable to start one. Otherwise it re-enables dragging, pull-to-refresh and the
 * online button at once.
 */
package app.ui;

import android.animation.Animator;

public class ProfileAnimatorListener implements Animator.AnimatorListener {
    public final PeoplePanel owner;

    public ProfileAnimatorListener(PeoplePanel panel) {
        this.owner = panel;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.owner.pokeLayout.setY(this.owner.pokeOpenY);
        this.owner.onlineLayout.setY(this.owner.onlineOpenY);

        // Same centring as on collapse: open y 400 and button height 60 give 370.
        this.owner.showOnlineButton.setY(this.owner.onlineOpenY - this.owner.showOnlineButton.getHeight() / 2.0F);
        this.owner.onlineText.setY(this.owner.textOpenY);
        this.owner.swipeImage.setX(this.owner.peopleLayout.getWidth());

        // Posting defers the load to the refresh layout's message queue, after this callback
        // returns.
        if (!this.owner.loading)
            this.owner.refreshLayout.post(new ProfileLoadRunnable(this));
        else {
            this.owner.pokeAdapter.dragging = true;

            this.owner.refreshLayout.setEnabled(true);
            this.owner.showOnlineButton.setEnabled(true);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
