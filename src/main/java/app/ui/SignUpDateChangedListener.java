/*
 * Stores each date picked in the sign-up date picker as the session's birthday and shows it in the
 * activity's birthday view, in the default locale's medium date format.
 */
package app.ui;

import android.widget.DatePicker;

import app.backend.User2;

import com.solmetec.dice.SignUpActivity;

import java.text.DateFormat;
import java.util.Calendar;

public class SignUpDateChangedListener implements DatePicker.OnDateChangedListener {

    public final SignUpActivity activity;
    public final User2 session;

    public SignUpDateChangedListener(SignUpActivity activity, User2 session) {
        this.activity = activity;
        this.session = session;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        Calendar c = Calendar.getInstance();
        // monthOfYear is zero-based like Calendar's month field, so it passes through unchanged:
        // 1990, 0, 15 gives January 15, 1990. The time of day keeps the current time from
        // getInstance.
        c.set(year, monthOfYear, dayOfMonth);
        session.birthday = c.getTime();

        java.text.DateFormat defaultDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String dateString = defaultDateFormat.format(c.getTime());

        SignUpActivity.getBirthdayView(activity).setText(dateString);
    }
}
