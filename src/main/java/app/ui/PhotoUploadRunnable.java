/*
 * Deferred step that opens PhotoUploadActivity for the chosen image URI, passing the activity's
 * target index as "post_method"; the result returns to ProfileEditActivity with request code 107.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;

import com.solmetec.dice.PhotoUploadActivity;
import com.solmetec.dice.ProfileEditActivity;

public class PhotoUploadRunnable implements Runnable {
   public final ProfileEditActivity activity;
   public final Uri uri;

   public PhotoUploadRunnable(ProfileEditActivity activity, Uri uri) {
      super();
      this.activity = activity;
      this.uri = uri;
   }

   @Override
   public void run() {
      // This runs later, by which time the activity may be closing; nothing is started from a
      // finishing activity.
      if (!activity.isFinishing()) {
         Intent intent = new Intent(activity, PhotoUploadActivity.class);
         intent.putExtra("post_method", ProfileEditActivity
               .getTargetIndex(activity));
         intent.putExtra("uri", uri.toString());

         activity.startActivityForResult(intent, 107);
      }
   }
}
