package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.MainActivity;
import com.solmetec.dice.NetworkManager;

import e.a.a.d_2;

/**
 * On confirm, posts a call-end request and sets the match state to IDLE right away.
 */
public class CallEndConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity.MainFragment fragment;

    public CallEndConfirmListener(MainActivity.MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        d_2.a().b(new NetworkManager.RequestCallEnd());
        MainActivity.MainFragment.setMatchState(this.fragment, MatchState.IDLE);
    }
}
