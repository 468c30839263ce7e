/*
 * A throttled click handler that posts a PeopleLayoutInteraction event with argument 2 on the
 * default EventBus for its subscribers.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.Event;

public class PeopleLayoutClick extends ThrottledClickListener {
    
    public PeopleLayoutClick(PeoplePanel owner) {
        
    }
    
    @Override
    public void onThrottledClick(View view) {
        de.greenrobot.event.EventBus.getDefault().post(new Event.PeopleLayoutInteraction(2));
    }
}
