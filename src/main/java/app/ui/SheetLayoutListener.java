/*
 * One-shot layout pass that puts PeoplePanel's swipe hint and swipe image back at positions
 * already stored by ProfileSheetLayoutListener, using a new hint offset. It then marks the layout
 * compact and shows the panel when logged in.
 */
package app.ui;

import android.view.ViewTreeObserver;

import app.backend.Backend;

public class SheetLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final PeoplePanel sheet;
    public final float offset;

    public SheetLayoutListener(PeoplePanel ye, float f) {
        this.sheet = ye;
        this.offset = f;
    }

    @Override
    public void onGlobalLayout() {
        this.sheet.peopleLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.sheet.swipeHint.setX(this.sheet.tabClosedX);
        this.sheet.swipeHint.setY(this.sheet.swipeThreshold - this.offset);
        this.sheet.swipeImage.setX(this.sheet.tabOpenX);
        this.sheet.swipeImage.setY(this.sheet.swipeThreshold);
        this.sheet.compactLayout = true;
        if (Backend.isLoggedIn()) {
            this.sheet.showPanel();
        }
    }
}
