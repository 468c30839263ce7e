/*
 * Handles the stop button on the search screen. It logs the call state and resets the fragment. It
 * then stops the search, unless the call is ending or ended, or no network manager exists. In
 * those cases it clears the search and passes a call state to the parent main fragment.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.Logger;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.NetworkManager;

public class SearchStopClickListener implements View.OnClickListener {
    public final MainActivity.SearchFragment fragment;

    public SearchStopClickListener(MainActivity.SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // This reads NetworkManager.instance and tolerates null, before the check below.
        NetworkManager logNetwork = NetworkManager.instance;
        Logger.d("SearchFragment", new StringBuilder().append("didPressStopButton ").append(logNetwork != null ? logNetwork.getCallState().toString() : "null").toString());
        MainActivity.SearchFragment.resetState(this.fragment);
        NetworkManager network = NetworkManager.instance;
        if (network != null) {
            CallState state = network.getCallState();
            // In ENDING or ENDED the search is cleared rather than stopped, and the parent
            // receives the actual state.
            if (state == CallState.ENDING || state == CallState.ENDED) {
                this.fragment.clearSearch();
                MainActivity.MainFragment fromFrag = (MainActivity.MainFragment) this.fragment.getParentFragment();
                fromFrag.onCallStateChanged(state);
                return;
            }

            this.fragment.stopSearch();
        } else {
            this.fragment.clearSearch();
            MainActivity.MainFragment fromFrag = (MainActivity.MainFragment) this.fragment.getParentFragment();
            // With no network manager the parent is told ENDING, so it is handled like an ending
            // call.
            fromFrag.onCallStateChanged(CallState.ENDING);
        }
    }
}
