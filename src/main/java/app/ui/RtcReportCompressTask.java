/*
 * Compresses the report activity's photo to JPEG and sends it, with the reported uid and path, to
 * the backend, where RtcReportCallback takes the reply. If compression fails, the activity is
 * released and finished on the UI thread instead.
 */
package app.ui;

import android.graphics.Bitmap;

import app.backend.Backend;
import com.solmetec.dice.RtcReportActivity;

import java.io.ByteArrayOutputStream;

public class RtcReportCompressTask implements Runnable {
    public final ReportSendClick holder;
    public final String path;

    public RtcReportCompressTask(ReportSendClick holder, String s) {
        this.holder = holder;
        this.path = s;
    }

    @Override
    public void run() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap bitmap = RtcReportActivity.getPhotoBitmap(holder.activity);
        // Quality 60 of 100 trades image detail for a smaller upload.
        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream)) {
            Backend.instance.reportUserImage(RtcReportActivity.getReportedUid(holder.activity), this.path, stream.toByteArray(), new RtcReportCallback(this));
        } else {
            holder.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RtcReportActivity.releaseResources(holder.activity);
                    holder.activity.finish();
                }
            });
        }
    }
}
