/*
 * Shows a long custom toast with the poke notice strings, pinned to the top at full width, using
 * App.instance as context.
 */
package app.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetec.dice.App;
import com.solmetec.dice.R;

public final class PokeToastRunnable implements Runnable
{
    public final int resId;
    public final String text;

    public PokeToastRunnable(final int resId, final String text)
    {
        this.resId = resId;
        this.text = text;
    }

    @Override
    public void run()
    {
        View layout = LayoutInflater.from(App.instance).inflate(R.layout.toast_layout, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.toast_image);
        TextView textView = (TextView) layout.findViewById(R.id.toast_text);
        imageView.setImageResource(R.drawable.ic_launcher_trans);
        // resId acts as a count here. Above 1, the plural string is formatted with text and resId;
        // otherwise the single string gets text twice.
        if (resId > 1)
        {
            textView.setText(App.instance.getString(R.string.noti_poked_multiple, text, resId));
        }
        else
        {
            textView.setText(App.instance.getString(R.string.noti_poked, text, text));
        }
        textView.setTypeface(TypefaceCache.loadTypeface("fonts/varela-round.ttf", App.instance));

        Toast toast = new Toast(App.instance);
        // Top plus FILL_HORIZONTAL stretches the toast across the screen, pushed down by the
        // custom_toast_margin_top dimension.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, App.instance.getResources().getDimensionPixelOffset(R.dimen.custom_toast_margin_top));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
