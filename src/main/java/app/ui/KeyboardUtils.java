/*
 * Detects soft-keyboard visibility by watching global layouts of an activity's content view and
 * comparing the root height with the visible window frame. Each listener gets its own instance,
 * held in a static map. Registering a listener replaces any earlier instance for it. unregister
 * and unregisterAll detach the layout listener and clear the callback so old instances stop
 * reporting.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.solmetec.dice.Logger;

import java.util.HashMap;

public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface KeyboardListener {
		void onKeyboardVisibilityChanged(boolean visible, int screenHeight, int heightDiff);
	}

	/**
	 * Static, so entries and the views they hold live until unregister or unregisterAll removes
	 * them.
	 */
	public static HashMap<KeyboardListener, KeyboardUtils> listeners = new HashMap<>();
	public KeyboardListener listener;
	public View contentView;

	public float density = 1.0f;

	public KeyboardUtils(Activity activity, KeyboardListener listener) {
		this.listener = listener;
		this.contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		density = dm.density;
	}

	public static void register(Activity activity, KeyboardListener listener) {
		// Skips null or finishing activities.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		unregister(listener);
		listeners.put(listener, new KeyboardUtils(activity, listener));
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		//r will be populated with the coordinates of the area of the window that is still visible.
		this.contentView.getWindowVisibleDisplayFrame(r);

		int screenHeight = this.contentView.getRootView().getHeight();
		int visibleHeight = (r.bottom - r.top);
		int heightDiff = screenHeight - visibleHeight;

		// Converted to dp so the threshold does not depend on density. For example, 600 px at
		// density 2.0 is 300 dp, which is above 200, so the keyboard is reported visible.
		float diffDp = heightDiff / density;
		Logger.d("keyboard", "screenHeight=" + screenHeight +
				" visibleHeight=" + visibleHeight + " diff=" + heightDiff);
		if (this.listener != null) {
			this.listener.onKeyboardVisibilityChanged(diffDp > 200, screenHeight, heightDiff);
		}
	}

	public static void unregister(KeyboardListener listener) {
		if (listeners.containsKey(listener)) {
			KeyboardUtils kb = listeners.get(listener);
			// Cleared so that any later layout call on this instance does nothing.
			kb.listener = null;
			kb.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(kb);
			listeners.remove(listener);
		}
	}

	public static void unregisterAll() {
		for (KeyboardListener listener : listeners.keySet()) {
			KeyboardUtils kb = listeners.get(listener);
			kb.listener = null;
			kb.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(kb);
		}
		listeners.clear();
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager)view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token to find the window whose keyboard should close.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
