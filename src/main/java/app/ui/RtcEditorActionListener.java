/*
 * Submits the RTC fragment's text input when the keyboard's Done action fires, hiding the keyboard
 * before submitting.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.solmetec.dice.MainActivity;

public class RtcEditorActionListener implements TextView.OnEditorActionListener {
   public final MainActivity.RtcFragment fragment;

   public RtcEditorActionListener(MainActivity.RtcFragment rtcFragment) {
      super();
      this.fragment = rtcFragment;
   }

   @Override
   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      if (actionId == EditorInfo.IME_ACTION_DONE) {
         KeyboardUtils.hideKeyboard(MainActivity.RtcFragment.getInputView(fragment));
         MainActivity.RtcFragment.submitInput(fragment);
      }
      // Returning true for every action, not only Done, marks each one as handled, so default
      // behaviour such as moving focus on Next does not run.
      return true;
   }
}
