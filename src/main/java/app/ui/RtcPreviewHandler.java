/*
 * Panel listener that opens the camera preview. It returns false and changes nothing unless the
 * user is logged in, the host activity is alive, both bars are found and the match state is IDLE.
 * When all of these hold, it hides the toolbar and bottom bar, binds and shows the preview list,
 * clears the preview-active flag, shows the preview container, posts StartPreview with the user's
 * filter, and returns true.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MainActivity;
import com.solmetec.dice.R;

import de.greenrobot.event.EventBus;
import org.webrtc.RtcInterface;

import app.backend.Backend;
import app.backend.User2;

public class RtcPreviewHandler implements PeoplePanel.PanelListener {
    public final MainActivity.RtcFragment f;

    public RtcPreviewHandler(MainActivity.RtcFragment f) {
        this.f = f;
    }

    @Override
    public boolean showPreview() {
        User2 u = User2.instance;

        if (!Backend.isLoggedIn() || u == null)
            return false;

        // The host may be gone or closing; touching its views then is avoided.
        if (MainActivity.RtcFragment.getHostActivity(f) == null ||
            MainActivity.RtcFragment.getHostActivity(f).isFinishing() ||
            MainActivity.RtcFragment.getHostActivity(f).isDestroyed()) {
            return false;
        }

        View bottombar = MainActivity.RtcFragment.getHostActivity(f).findViewById(R.id.bottomBar);
        View toolbar = MainActivity.RtcFragment.getHostActivity(f).findViewById(R.id.toolbar);
        // All checks run before any view changes, so a false return leaves the screen untouched.
        if (bottombar == null || toolbar == null || MainActivity.RtcFragment.getState(f) != MatchState.IDLE)
            return false;

        toolbar.setVisibility(View.INVISIBLE);
        bottombar.setVisibility(View.INVISIBLE);

        MainActivity.RtcFragment.getPreviewList(f).setAdapter(MainActivity.RtcFragment.getPreviewAdapter(f));
        MainActivity.RtcFragment.getPreviewList(f).setVisibility(View.VISIBLE);
        MainActivity.RtcFragment.setPreviewActive(f, false);
        MainActivity.RtcFragment.getPreviewContainer(f).setVisibility(View.VISIBLE);
        int filter = u.getFilter();
        // Sent on the default EventBus; the filter comes from the logged-in user checked above.
        EventBus.getDefault().post(new RtcInterface.StartPreview(filter));
        return true;
    }
}
