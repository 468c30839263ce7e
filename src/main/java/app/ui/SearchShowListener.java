/*
 * Animator listener that expands the detail view for a chosen search result. At the start it hides
 * the photo pager, shows the detail view, and shrinks the thumbnail to a quarter of its size while
 * moving it by the fragment's thumb offset over 300 ms. At the end it fills the photo pager from
 * the User stored in the detail view's tag, provided that user still matches the fragment's
 * selected user and the fragment is attached with a content view. Every return path of
 * onAnimationEnd re-enables the touch handler.
 */
package app.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.backend.PhotoSet;
import app.backend.User;

import com.solmetec.dice.MainActivity;
import com.solmetec.dice.MainActivity.SearchFragment;
import com.solmetec.dice.R;

import java.util.List;

public class SearchShowListener implements Animator.AnimatorListener {

    public final MainActivity.SearchFragment fragment;

    public SearchShowListener(MainActivity.SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        SearchFragment.getPhotoPager(fragment).setVisibility(View.INVISIBLE);
        SearchFragment.getDetailView(fragment).setVisibility(View.VISIBLE);
        SearchFragment.getThumbView(fragment).animate()
                .translationY(SearchFragment.getThumbOffset(fragment))
                .scaleX(0.25f)
                .scaleY(0.25f)
                .setDuration(300L)
                .setInterpolator(new DecelerateInterpolator());
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // update the photos
        SearchFragment.getPhotoAdapter(fragment).notifyDataSetChanged();
        SearchFragment.getPhotoPager(fragment).setVisibility(View.VISIBLE);
        // The animator reference is cleared before any early return below.
        SearchFragment.setAnimator(fragment, (ValueAnimator) null);

        User userInfo = (User)SearchFragment.getDetailView(fragment).getTag();
        // A missing tag, no selection, or a different uid, such as when another result was
        // selected during the animation, skips filling the pager but still restores touch
        // handling.
        if (userInfo == null || SearchFragment.getSelectedUser(fragment) == null || !SearchFragment.getSelectedUser(fragment).uid.equals(userInfo.uid)) {
            SearchFragment.getTouchHandler(fragment).enabled = true;
            return;
        }

        SearchFragment.getNameView(fragment).setText(userInfo.getDisplayName());

        // Checked before getString, which throws when the fragment is not attached to an activity.
        if (fragment.getActivity() == null || SearchFragment.getContentView(fragment) == null) {
            SearchFragment.getTouchHandler(fragment).enabled = true;
            return;
        }

        List<PhotoSet.Photo> photoSet = userInfo.getVisiblePhotos();
        String infoText;

        // Grouped users with an acl get the request-sender caption; everyone else gets the
        // private-photos message formatted with the user's name.
        if (userInfo.grouped && userInfo.acl != null) {
            infoText = fragment.getString(R.string.msg_type_acl_req_sender);
        }
        else {
            infoText = fragment.getString(R.string.message_private_photos, userInfo.name);
        }

        ImagePagerAdapter adapter = SearchFragment.getPhotoAdapter(fragment);
        adapter.items = photoSet;
        adapter.caption = infoText;
        adapter.notifyDataSetChanged();

        int count = photoSet.size();
        // Example: one photo gives limit 0 and leaves the indicator untouched, which
        // SearchHideListener left INVISIBLE. Four photos give limit 3, which keeps every page
        // alive, and an indicator of count 4 selected at the first page.
        if (count < 2) {
            SearchFragment.getPhotoPager(fragment).setOffscreenPageLimit(0);
        }
        else {
            SearchFragment.getPhotoPager(fragment).setOffscreenPageLimit(count - 1);

            SearchFragment.getPageIndicator(fragment).setCount(count);
            SearchFragment.getPageIndicator(fragment).setSelection(0);
            SearchFragment.getPageIndicator(fragment).setViewPager(SearchFragment.getPhotoPager(fragment));

            SearchFragment.getPageIndicator(fragment).setVisibility(View.VISIBLE);
        }

        SearchFragment.getTouchHandler(fragment).enabled = true;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        SearchFragment.setAnimator(fragment, (ValueAnimator) null);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {  }
}
