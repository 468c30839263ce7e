/*
 * Runs the photo upload on the worker thread started by PhotoUploadSubmitListener. It takes the
 * cropped image, scales it, converts it to bytes, and asks the backend for a signed upload URL.
 * The request names the current profile photo to replace when the post method is 1. On success the
 * bytes go to Backend.uploadBytes with a PhotoUploadCallback. Failures along the way end the
 * activity, mostly through finishWithStatus with a status string.
 */
package app.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import app.backend.Backend;
import app.backend.User2;

import com.solmetec.dice.Logger;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.PhotoUploadActivity;

import java.util.HashMap;

import org.json.JSONObject;

import util.DateUtils;

public class PhotoUploadTask implements Runnable {

    public final PhotoUploadSubmitListener host;

    public PhotoUploadTask(PhotoUploadSubmitListener host) {
        this.host = host;
    }

    @Override
    public void run() {

        Bitmap bitmap = PhotoUploadActivity.getCropImageView(host.activity).getCroppedBitmap();
        // A missing crop ends with a plain result code through setResult rather than through
        // finishWithStatus.
        if (bitmap == null) {
            host.activity.setResult(7);
            host.activity.finish();
            return;
        }

        final int postMethod = PhotoUploadActivity.getPostMethod(host.activity);

        // Target size passed to scaleBitmap: 640, or 320 when MainActivity.lowResDevice is set.
        int photoSize = 640;
        if (MainActivity.lowResDevice) {
            photoSize = 320;
        }

        bitmap = DateUtils.scaleBitmap(bitmap, photoSize);
        if (bitmap == null) {
            PhotoUploadActivity.finishWithStatus(host.activity, "unknown");
            return;
        }

        byte[] photoBytes = DateUtils.toByteArray(bitmap);
        if (photoBytes == null) {
            PhotoUploadActivity.finishWithStatus(host.activity, "unknown");
            return;
        }

        final User2 session = User2.instance;
        final Backend backend = Backend.instance;
        // The request below needs both singletons and a logged-in backend, since the bearer token
        // comes from backend.
        if (backend == null || !Backend.isLoggedIn() || session == null) {
            PhotoUploadActivity.finishWithStatus(host.activity, "unknown");
            return;
        }

        String replaceString = null;

        // mode 1 replaces the existing photo, identified by the last path segment of its url
        if (postMethod == 1) {
            final String contentUrl = session.content.profilePhoto;
            if (contentUrl != null) {

                // Example: a url ending in /photos/abc.jpg gives abc.jpg as the name to replace.
                final Uri replaceValue = Uri.parse(contentUrl);
                replaceString = replaceValue.getLastPathSegment();
            }
        }

        // Mode 1 with no current photo url aborts instead of uploading a new photo.
        if (postMethod == 1 && replaceString == null) {
            PhotoUploadActivity.finishWithStatus(host.activity, "unknown");
            return;
        }

        // A replace name is appended as the replace query parameter; the other modes request a
        // plain signed URL.
        String baseUrl = String.format("%s/photo/signed/", "https://api.service.example");
        if (replaceString != null) {
            baseUrl = baseUrl + "?replace=" + replaceString;
        }

        Logger.d("Backend", "getSignedUrl " + baseUrl);


        okhttp3.Request.Builder b = new okhttp3.Request.Builder();

        b.url(baseUrl);
        b.get();

        b.addHeader("authorization", "Bearer " + backend.accessToken);
        b.addHeader("accept", "application/vnd.sampleapp-v8+json");
        b.addHeader("user-agent", Backend.userAgent);
        okhttp3.Request r = b.build();

        okhttp3.Response res = null;
        HashMap<String, String> dict = null;

        try {
            okhttp3.Call call = backend.httpClient.newCall(r);
            okhttp3.Call asyncCall = call;
            // execute() blocks this thread until the response arrives, which is acceptable only
            // because this task runs off the UI thread.
            res = asyncCall.execute();
            String json = res.body().string();

            // try and parse the JSON response
            JSONObject jsonvalue = new JSONObject(json);

            // Only a 200 yields the signed pair. Other codes produce a map only when the body
            // carries emsg; otherwise dict stays null.
            if (res.code() == 200) {
                dict = new HashMap<>();
                dict.put("signed_url", jsonvalue.getString("signed_url"));
                dict.put("signed_file", jsonvalue.getString("signed_file"));
            }
            else {
                if (jsonvalue.has("emsg")) {
                    dict = new HashMap<>();

                    String v = jsonvalue.getString("emsg");
                    dict.put("emsg", v);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The body is closed in finally so the response is released even when parsing threw.
            if (res != null) {
                try {
                    res.body().close();
                }
                catch (Exception e) {
                    Logger.d("Backend", "close failed");
                }
            }
        }

        // A null dict means an exception or a non-200 reply without emsg.
        if (dict == null) {
            PhotoUploadActivity.finishWithStatus(host.activity, "data_exception");
            return;
        }

        if (dict.containsKey("signed_url") && dict.containsKey("signed_file")) {

            // Login is checked again after the network round trip, before any bytes are sent.
            if (!Backend.isLoggedIn()) {
                PhotoUploadActivity.finishWithStatus(host.activity, "unknown");
                return;
            }

            String signedUrl = dict.get("signed_url");
            String signedKey = dict.get("signed_file");

            // The task returns right after; the upload outcome goes to PhotoUploadCallback with
            // the mode, backend, signed key and replace name.
            backend.uploadBytes(signedUrl, photoBytes, new PhotoUploadCallback(
                    this,
                    postMethod,
                    backend,
                    signedKey,
                    replaceString));
            return;
        }

        String status = "data_exception";

        // The server's emsg text becomes the status; a map holding neither pair nor emsg falls
        // back to data_exception.
        if (dict.containsKey("emsg")) {
            status = dict.get("emsg");
        }

        PhotoUploadActivity.finishWithStatus(host.activity, status);
    }
}
