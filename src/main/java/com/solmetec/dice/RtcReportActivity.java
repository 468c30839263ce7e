/*
 * Overlay screen for reporting a user after a call. onCreate reads the "uid" extra, takes a
 * screenshot from RtcInterface and posts an RtcReportTask one second later. openReportPanel
 * inflates the report panel once, fades in the background and slides the panel up; the harassment
 * and nudity buttons share one ReportSendClick that tells them apart by tag. finish slides the
 * panel out before closing, and static helpers upload the screenshot and show or dismiss a single
 * loading dialog.
 */
package com.solmetec.dice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.Glide;
import app.ui.PanelExitListener;
import app.ui.RtcReportDismissListener;
import app.ui.RtcReportTask;
import app.ui.ReportSendClick;
import app.ui.FinishClick;
import app.backend.Backend;
import app.backend.User2;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.webrtc.RtcInterface;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressWarnings("all")
public class RtcReportActivity extends AppCompatActivity {


    public View background;
    public String uid;
    public Bitmap screenShot;
    public View reportPanel;
    /**
     * Set by the first call that passes the checks and never reset, so the panel opens at most
     * once per activity.
     */
    public boolean reportShown;
    public ProgressDialog loadingDialog;

    public static void openReportPanel(RtcReportActivity activity) {
        activity.openReportPanel();
    }

    public static View getReportPanel(RtcReportActivity activity) {
        return activity.reportPanel;
    }

    public static Bitmap getScreenShot(RtcReportActivity activity) {
        return activity.screenShot;
    }

    public static String getUid(RtcReportActivity activity) {
        return activity.uid;
    }

    // Names the app.ui report listeners use for the members above and below.
    public static String getReportedUid(RtcReportActivity activity) { return activity.uid; }
    public static Bitmap getPhotoBitmap(RtcReportActivity activity) { return activity.screenShot; }
    public static void submitReport(RtcReportActivity activity) { activity.openReportPanel(); }
    public static void dismissProgress(RtcReportActivity activity) { dismissLoading(activity); }
    public static void releaseResources(RtcReportActivity activity) { uploadScreenShot(activity); }
    public static ProgressDialog setDialog(RtcReportActivity activity, ProgressDialog dialog) { return setLoadingDialog(activity, dialog); }

    /**
     * Locks the panel while a report is sent and shows the loading dialog.
     */
    public void disableButtons() {
        reportPanel.findViewById(R.id.btnReportHarassment).setEnabled(false);
        reportPanel.findViewById(R.id.btnReportNudity).setEnabled(false);
        reportPanel.findViewById(R.id.btnCancel).setEnabled(false);
        showLoading(this);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void finish() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        // When the panel is visible and not mid-animation, finish only starts the exit animation
        // (the background fades and the panel slides down by the screen height) and hands the end
        // to PanelExitListener. Otherwise it finishes at once with no transition.
        if (!isFinishing()) {
            if (reportPanel!=null&&reportPanel.getVisibility()==View.VISIBLE&&reportPanel.getAnimation()==null) {
                background.animate().withLayer().alpha(0f).setStartDelay(50L).setDuration(150L);
                Resources res = getResources();
                DisplayMetrics metrics = res.getDisplayMetrics();
                int h = metrics.heightPixels;
                reportPanel.animate().withLayer().y(h).setDuration(200L).setListener(new PanelExitListener(this));
            } else {
                super.finish();
                overridePendingTransition(R.anim.none,R.anim.none);
            }
        }
    }

    /**
     * Synchronized and guarded by reportShown so two calls cannot add two panels. It needs owned
     * store items, a login and User2.instance; if any is missing nothing is shown, and a later
     * call can still try.
     */
    public final synchronized void openReportPanel() {
        List<StoreHelper.StoreItem> list = StoreHelper.instance.getOwnedItems();
        User2 user2 = User2.instance;
        if (list == null || list.size() == 0 || !Backend.isLoggedIn() || user2 == null) return;
        if (reportShown) return;
        reportShown = true;
        if (reportPanel == null) {
            // -1 for both sizes is MATCH_PARENT, so the panel covers the whole root.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            reportPanel = getLayoutInflater().inflate(R.layout.layout_rtc_report, null);
            ViewGroup root = findViewById(R.id.root);
            root.addView(reportPanel, params);
            ReportSendClick listener = new ReportSendClick(this);
            View btnReportHarassment = reportPanel.findViewById(R.id.btnReportHarassment);
            // The tags "harassment" and "nudity" let the shared listener know which reason was
            // chosen.
            btnReportHarassment.setTag("harassment");
            btnReportHarassment.setOnClickListener(listener);
            View btnReportNudity = reportPanel.findViewById(R.id.btnReportNudity);
            btnReportNudity.setTag("nudity");
            btnReportNudity.setOnClickListener(listener);
            View cancel = reportPanel.findViewById(R.id.btnCancel);
            cancel.setOnClickListener(new FinishClick(this));
            background.animate().withLayer().alpha(0.85f).setDuration(250L);
            // A failure to load or start the enter animation is only printed; the panel stays
            // added.
            try {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.enter_from_bottom);
                reportPanel.startAnimation(animation);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtc_report);
        Intent i = getIntent();
        uid = i.getStringExtra("uid");
        background = findViewById(R.id.background);

        try {
            screenShot = RtcInterface.instance.getScreenShot();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Posted in finally so the delayed task runs even when taking the screenshot throws
            // and screenShot stays null.
            background.postDelayed(new RtcReportTask(this), 1000L);
        }
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    public static void uploadScreenShot(RtcReportActivity activity) {
        // Without a screenshot nothing is uploaded.
        if (activity.screenShot == null) return;
        BitmapPool storage = Glide.get(App.instance).getBitmapPool();

        try {
            com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(activity.screenShot,storage).recycle();
        } catch (Exception e) {
            // On failure the bitmap is recycled, so screenShot must not be drawn afterwards.
            activity.screenShot.recycle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Event.Logout event) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static void showLoading(RtcReportActivity activity) {
        // Only one loading dialog is created; later calls do nothing while one is held.
        if (activity.loadingDialog == null) {
            try {
                activity.loadingDialog = new ProgressDialog(activity);
                activity.loadingDialog.show();
                activity.loadingDialog.setCancelable(false);
                Window window = activity.loadingDialog.getWindow();
                if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                activity.loadingDialog.setContentView(R.layout.progress_dialog);
                activity.loadingDialog.setOnDismissListener(new RtcReportDismissListener(activity));
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
                activity.loadingDialog = null;
            }
        }
    }

    public static ProgressDialog setLoadingDialog(RtcReportActivity activity, ProgressDialog dialog) {
        activity.loadingDialog = dialog;
        return dialog;
    }

    /**
     * Dismisses and clears the held dialog so a later showLoading can create a new one.
     */
    public static void dismissLoading(RtcReportActivity activity) {
        ProgressDialog dialog = activity.loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
            activity.loadingDialog = null;
        }
    }

}
