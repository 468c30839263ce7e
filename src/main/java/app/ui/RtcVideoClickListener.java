/*
 * Throttled click handler that ends an active call in the RTC fragment. It clears the active flag
 * before calling endCall, and does nothing when no call is active.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MainActivity;

public class RtcVideoClickListener extends ThrottledClickListener {
   public final MainActivity.RtcFragment fragment;

   public RtcVideoClickListener(MainActivity.RtcFragment rtcFragment) {
      super();
      this.fragment = rtcFragment;
   }

   @Override
   public void onThrottledClick(View v) {
      if (MainActivity.RtcFragment.isCallActive(fragment)) {
         MainActivity.RtcFragment.setCallActive(fragment, false);
         MainActivity.RtcFragment.endCall(fragment);
      }
   }
}
