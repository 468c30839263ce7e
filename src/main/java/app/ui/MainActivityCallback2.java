/*
 * Rating dialog listener that holds the main activity and declares no methods of its own.
 */
package app.ui;

import com.solmetec.dice.MainActivity;

public class MainActivityCallback2 implements RatingDialog.RatingListener {
	public final MainActivity activity;

	public MainActivityCallback2(MainActivity activity) {
		this.activity = activity;
	}
}
