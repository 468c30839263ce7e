/*
 * A throttled click handler that toggles the people panel through PeoplePanel.togglePanel.
 */
package app.ui;

import android.view.View;

public class PanelHideClick extends ThrottledClickListener {
    
    public final PeoplePanel panel;
    
    public PanelHideClick(PeoplePanel owner) {
        panel = owner;
    }
    
    @Override
    public void onThrottledClick(View view) {
        panel.togglePanel();
    }
}
