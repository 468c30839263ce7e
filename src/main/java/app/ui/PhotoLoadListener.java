/*
 * Glide listener for the avatar in MessageActivity. On a failed load it sets the image view's
 * background to the default profile thumbnail. On success it scales the bitmap by the ratio of
 * screen width to bitmap width and installs it as the avatar. It then rebuilds the options menu.
 * Both callbacks return false, so Glide goes on with its normal handling of the target.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.R;
import util.DateUtils;

public class PhotoLoadListener implements com.bumptech.glide.request.RequestListener {
    public final MessageActivity activity;

    public PhotoLoadListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onException(Exception e, Object o, com.bumptech.glide.request.target.Target imageTarget, boolean b) {
        String url = (String) o;
        MessageActivity.getImageView(activity).setBackgroundResource(R.drawable.profile_thumb);
        return false;
    }

    @Override
    public boolean onResourceReady(Object o, Object o1, com.bumptech.glide.request.target.Target imageTarget, boolean b, boolean b1) {
        Bitmap map = (Bitmap) o;
        String url = (String) o1;
        // Example: a 540 px wide bitmap on a 1080 px wide screen gives a scale of 2, doubling both
        // dimensions.
        float scale = DateUtils.getScreenWidth((Context) activity) / map.getWidth();

        Bitmap scaled = DateUtils.scaleBitmap(map, scale, scale);
        MessageActivity.setAvatar(activity, new BitmapDrawable(activity.getResources(), scaled));
        // invalidateOptionsMenu makes the activity recreate its options menu, so any menu item
        // that depends on the avatar is rebuilt after the change.
        activity.invalidateOptionsMenu();

        return false;
    }

}
