/*
 * Logs the text under the caller's simple class name. It then inflates the toast layout, puts the
 * text into its text view, and shows a toast with that view for the given duration.
 */
package com.solmetec.dice;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast in the app's toast layout. caller only names the log tag.
 */
public class CustomToast {

    public static void show(Class<?> caller, Activity activity, String text, int duration) {
        Logger.d(caller.getSimpleName(), "toast: " + text);
        View layout = LayoutInflater.from(activity).inflate(R.layout.toast_layout, null);
        TextView textView = (TextView) layout.findViewById(R.id.toast_text);
        textView.setText(text);
        Toast toast = new Toast(activity);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
}
