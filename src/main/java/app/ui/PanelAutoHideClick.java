/*
 * A throttled click handler that, unless the panel's pokeCollapsed flag is set, asks the panel
 * listener to show the preview.
 */
package app.ui;

import android.view.View;

import app.ui.PeoplePanel.PanelListener;

public class PanelAutoHideClick extends ThrottledClickListener {
    
    public final PeoplePanel panel;
    
    public PanelAutoHideClick(PeoplePanel owner) {
        panel = owner;
    }
    
    @Override
    public void onThrottledClick(View view) {
        if (!panel.pokeCollapsed) {
            PanelListener listener = panel.listener;
            // The listener must be an RtcPreviewHandler or the cast throws. The two views are
            // hidden only if showPreview returns true, and a null listener does nothing.
            if (listener != null && ((RtcPreviewHandler)listener).showPreview()) {
                panel.peopleLayout.setVisibility(View.INVISIBLE);
                panel.swipeImage.setVisibility(View.INVISIBLE);
            }
        }
    }
}
