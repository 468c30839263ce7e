/*
 * Disables the tapped view, then forwards the tap to the adapter's image listener when one is set.
 */
package app.ui;

import android.view.View;

public class DisabledOnClickListener extends ThrottledClickListener {
    public final ProfileImagePagerAdapter holder;

    public DisabledOnClickListener(ProfileImagePagerAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onThrottledClick(View v) {
        v.setEnabled(false);
        ProfileImagePagerAdapter.ProfileImageListener listener = this.holder.imageListener;
        // The cast means a set listener must be an AclClickListener.
        if (listener != null) {
            ((AclClickListener) listener).onClick(v);
        }
    }
}
