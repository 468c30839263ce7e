/*
 * Clickable text span on the login screen. A click opens the privacy policy page in the in-app web
 * view activity, passing the backend's mobile privacy url and a localized title. The span is drawn
 * underlined in the given link color.
 */
package app.ui;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.backend.Backend;

import com.solmetec.dice.LoginFragment;
import com.solmetec.dice.R;
import com.solmetec.dice.WebViewActivity;

public class PrivacySpan extends ClickableSpan {
    public final LoginFragment fragment;
    public final int linkColor;

    public PrivacySpan(LoginFragment fragment, int linkColor) {
        this.fragment = fragment;
        this.linkColor = linkColor;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), WebViewActivity.class);
        intent.putExtra("url", Backend.buildMobileUrl("privacy.html"));
        intent.putExtra("title", fragment.getString(R.string.private_policy));
        fragment.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // The superclass sets the default link look first, so the underline and color set after it
        // take effect.
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(true);
        textPaint.setColor(this.linkColor);
    }
}
