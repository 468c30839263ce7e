/*
 * Displays a web page in a WebView, taking the address and the toolbar title from the "url" and
 * "title" intent extras. It styles the support action bar and tints the up arrow, and a circular
 * spinner is handed to WebPageFinishedClient along with the WebView. The activity registers itself
 * on the default EventBus when created, so an Event.Logout posted anywhere closes it. It
 * unregisters in both finish and onDestroy, and plays custom slide and scale transitions on entry
 * and exit.
 */
package com.solmetec.dice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import util.DateUtils;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import app.ui.WebPageFinishedClient;
import com.google.android.gms.common.internal.Preconditions;

import de.greenrobot.event.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends AppCompatActivity {



    @Override
    public void attachBaseContext(Context newBase) {
        // The base context must be wrapped here, before any layout is inflated, so that
        // Calligraphy's wrapper sees every view this activity creates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this animation pair replaces the default close transition.
        overridePendingTransition(R.anim.scale_up, R.anim.exit_to_right);
        // The activity unregisters here so Logout events stop arriving once closing starts; the
        // isRegistered check lets onDestroy run the same code again without a second unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        CircularProgressView circularProgressView = (CircularProgressView) findViewById(R.id.progress_view);
        // Fails fast if the layout has no progress view, because the spinner is passed to the web
        // client below.
        Preconditions.checkNotNull(circularProgressView);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        DateUtils.applyWhiteStatusBar(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }


        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int titleColor = ContextCompat.getColor(this,R.color.action_bar);
            actionBar.setBackgroundDrawable(new ColorDrawable(titleColor));
            actionBar.setStackedBackgroundDrawable(new ColorDrawable(titleColor));
            actionBar.setDisplayShowCustomEnabled(false);
            // The platform title is hidden because the toolbar_title TextView set above shows the
            // title instead.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            Drawable indicator = ContextCompat.getDrawable(this,R.drawable.abc_ic_ab_back_material);
            if (indicator != null) {
                int color = ContextCompat.getColor(this,R.color.action_bar_title);
                // SRC_ATOP recolors the opaque pixels of the back arrow with the title color and
                // keeps its shape.
                indicator.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                actionBar.setHomeAsUpIndicator(indicator);
            }
        }

        WebView webView = (WebView) findViewById(R.id.webView);
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            if (webSettings != null) {
                webSettings.setJavaScriptEnabled(true);
                // The spinner starts only when settings exist, and the client gets both the view
                // and the spinner to stop it later; the page loads either way.
                circularProgressView.startAnimation();
                webView.setWebViewClient(new WebPageFinishedClient(this,webView, circularProgressView));
            }
            webView.loadUrl(url);
        }

        overridePendingTransition(R.anim.enter_from_right, R.anim.scale_down);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus delivers events to onEventMainThread methods on the main thread, so finish can
     * touch the UI directly.
     */
    public void onEventMainThread(Event.Logout event) {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This id is the up arrow enabled by setDisplayHomeAsUpEnabled, so it closes the screen
        // the same way as Back.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
