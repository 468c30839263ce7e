/*
 * A Glide request listener whose two callbacks both return false, so Glide's own handling of
 * failures and of loaded images goes ahead.
 */
package app.ui;

import com.solmetec.dice.MomentActivity;

import java.io.File;

public class ImageLoadListener implements com.bumptech.glide.request.RequestListener {
    
    public ImageLoadListener(MomentActivity.MomentAdapter parent) {
        
    }

    @Override
    public boolean onException(Exception e, Object o, com.bumptech.glide.request.target.Target target, boolean b) {
        File imagePath = (File)o;
        // Returning false tells Glide the failure was not handled here.
        return false;
    }
    
    @Override
    public boolean onResourceReady(Object o, Object o2, com.bumptech.glide.request.target.Target target, boolean b, boolean b2) {
        com.bumptech.glide.load.resource.drawable.GlideDrawable arg = (com.bumptech.glide.load.resource.drawable.GlideDrawable)o;
        File imagePath = (File)o2;
        // Returning false lets Glide place the drawable on the target as usual.
        return false;
    }
}
