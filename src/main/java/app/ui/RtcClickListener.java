/*
 * Throttled click handler for the RTC fragment: a click while a call is ringing marks the call
 * inactive, and does nothing otherwise.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MainActivity;

public class RtcClickListener extends ThrottledClickListener {

   public final MainActivity.RtcFragment fragment;

   public RtcClickListener(MainActivity.RtcFragment rtcFragment) {
      super();
      this.fragment = rtcFragment;
   }

   @Override
   public void onThrottledClick(View v) {
      if (MainActivity.RtcFragment.isCallRinging(fragment)) {
         MainActivity.RtcFragment.setCallActive(fragment, false);
      }
   }
}
