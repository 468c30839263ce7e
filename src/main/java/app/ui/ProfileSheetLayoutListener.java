/*
 * One-shot layout pass for PeoplePanel. After the first layout it records each view's laid-out
 * position as its open position, computes closed positions from measured heights and dimension
 * resources, and moves the views there. It then marks the layout compact and shows the panel when
 * logged in. SheetLayoutListener later reuses the swipe values stored here.
 */
package app.ui;

import android.content.res.Resources;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import app.backend.Backend;
import com.solmetec.dice.R;

public class ProfileSheetLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final PeoplePanel sheet;
    public final Resources resources;
    public final float bottomBarHeight;
    public final float peekHeight;

    public ProfileSheetLayoutListener(PeoplePanel ye, Resources resources, float peekHeight, float bottomBarHeight) {
        this.sheet = ye;
        this.resources = resources;
        this.peekHeight = peekHeight;
        this.bottomBarHeight = bottomBarHeight;
    }

    @Override
    public void onGlobalLayout() {
        int majorHeight = this.sheet.peopleLayout.getHeight();
        // Removed right away, so these measurements run only once.
        this.sheet.peopleLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int onlinePeek = this.resources.getDimensionPixelSize(R.dimen.people_layout_online_view_peek_height);
        float buttonHeight = this.resources.getDimension(R.dimen.bottombar_height);
        // Each open position is read before the matching setY, which would otherwise overwrite it.
        this.sheet.pokeOpenY = this.sheet.pokeLayout.getY();
        // A negative height puts the poke layout just above its parent's top edge, e.g. height 200
        // gives -200.
        this.sheet.pokeClosedY = ((float) this.sheet.pokeLayout.getHeight()) * -1.0f;
        this.sheet.pokeLayout.setY(this.sheet.pokeClosedY);
        // Leaves only the peek strip visible, e.g. height 1000 and peek 120 give 880.
        this.sheet.onlineClosedY = (float) (majorHeight - onlinePeek);
        this.sheet.onlineOpenY = this.sheet.onlineLayout.getY();
        this.sheet.onlineLayout.setY(this.sheet.onlineClosedY);
        ImageView imageView = this.sheet.showOnlineButton;
        // Centers the button on the online layout's top edge: with 880 and a button height of 60
        // it sits at 850.
        imageView.setY(this.sheet.onlineClosedY - (((float) this.sheet.showOnlineButton.getHeight()) / 2.0f));
        this.sheet.swipeThreshold = this.sheet.swipeImage.getY() - buttonHeight;
        this.sheet.swipeImage.setY(this.sheet.swipeThreshold);
        this.sheet.tabClosedX = this.sheet.swipeHint.getX();
        this.sheet.swipeHint.setY(this.sheet.swipeThreshold - this.peekHeight);
        this.sheet.swipeHint.setX(this.sheet.tabClosedX);
        this.sheet.textOpenY = this.sheet.onlineText.getY();
        // Example: peek 120, text height 40 and bottom bar 56 give (120 + 40) / 2 - 56 = 24.
        this.sheet.textClosedY = ((((float) onlinePeek) + ((float) this.sheet.onlineText.getHeight())) / 2.0f) - buttonHeight;
        this.sheet.onlineText.setY(this.sheet.textClosedY);
        this.sheet.uploadText.setY(this.sheet.textClosedY + ((float) this.sheet.onlineText.getHeight()) + (this.bottomBarHeight / 2.0f));
        this.sheet.tabOpenX = this.sheet.swipeImage.getX();
        this.sheet.compactLayout = true;
        if (Backend.isLoggedIn()) {
            this.sheet.showPanel();
        }
    }
}
