package app.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solmetec.dice.WebViewActivity;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

/**
 * WebView client that, when a page finishes loading, makes the web view visible and stops and
 * hides the spinner.
 */
public class WebPageFinishedClient extends WebViewClient {
    public final CircularProgressView progressView;
    public final WebView webView;

    public WebPageFinishedClient(WebViewActivity a, WebView view, CircularProgressView progress) {
        webView = view;
        progressView = progress;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Acts on the view given at construction, not on the callback's view argument.
        webView.setVisibility(View.VISIBLE);
        progressView.stopAnimation();
        progressView.setVisibility(View.INVISIBLE);
    }
}
