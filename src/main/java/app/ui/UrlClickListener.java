/*
 * Throttled click handler for a link span. A click passes the stored URL string to
 * App.postLogMessage.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.App;
import com.solmetec.dice.LoginFragment;

public class UrlClickListener extends ThrottledClickListener {

    public final String url;

    /**
     * Only the URL is kept; the fragment argument is not stored.
     */
    public UrlClickListener(LoginFragment fragment, String urlSpan) {
        super();
        this.url = urlSpan;
    }

    @Override
    public void onThrottledClick(View widget) {
        App.postLogMessage(url);
    }
}
