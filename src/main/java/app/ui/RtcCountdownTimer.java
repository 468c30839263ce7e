/*
 * Drives the call countdown in the call fragment: each tick writes the remaining seconds to the
 * timer text, and finishing clears the fragment's timer reference. If the call is still TALKING at
 * the end, the parent fragment is told that talk time is over, the timer text becomes "GIF", the
 * session media goes into history, and the add-friend view appears when the user has no group for
 * that media's name.
 */
package app.ui;

import android.os.CountDownTimer;
import android.view.View;

import app.backend.User2;

import com.solmetec.dice.Event;
import com.solmetec.dice.Logger;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.NetworkManager;

public class RtcCountdownTimer extends CountDownTimer {
    public final MainActivity.RtcFragment fragment;

    public RtcCountdownTimer(MainActivity.RtcFragment inst, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        fragment = inst;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Logger.d("RtcFragment", "onTick " + millisUntilFinished);
        // Integer division after adding 1000 ms, so 4300 ms shows 5, 4000 ms shows 5 and 900 ms
        // shows 1.
        String callTimeRemaining = String.valueOf((millisUntilFinished + 1000) / 1000);
        MainActivity.RtcFragment.getTimerText(fragment).setText(callTimeRemaining);
    }

    @Override
    public void onFinish() {
        Logger.d("RtcFragment", "onFinish");

        // The reference is cleared first, so the fragment holds no timer while the finish steps
        // below run.
        MainActivity.RtcFragment.setCountDownTimer(fragment, (CountDownTimer) null);

        if (MainActivity.RtcFragment.getCallState(fragment) == MatchState.TALKING) {
            ((MainActivity.MainFragment) fragment.getParentFragment()).onTalkTimeFinished();
            MainActivity.RtcFragment.getTimerText(fragment).setText("GIF");

            ChatMessage media = NetworkManager.instance.getSessionMedia();
            if (media != null) {
                de.greenrobot.event.EventBus.getDefault().post(new Event.addHistory(media));

                User2 user = User2.instance;
                if (user != null && user.getGroup(media.name) == null) {
                    MainActivity.RtcFragment.getAddFriendView(fragment).setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
