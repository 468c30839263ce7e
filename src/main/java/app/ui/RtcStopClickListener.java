/*
 * Throttled stop button for a call. In this order, it stops the call through RtcFragment with
 * true, stops the shared face detector, restores the peer filter and hides the fragment's overlay.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MainActivity;

import org.webrtc.RtcInterface;

public class RtcStopClickListener extends ThrottledClickListener {
    public final MainActivity.RtcFragment fragment;

    public RtcStopClickListener(MainActivity.RtcFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onThrottledClick(View view) {
        MainActivity.RtcFragment.stopCall(fragment, true);
        RtcInterface.instance.stopFaceDetector();
        RtcInterface.instance.restorePeerFilter();
        MainActivity.RtcFragment.getOverlayView(fragment).setVisibility(View.INVISIBLE);
    }
}
