/*
 * Handles the profile lookup behind a search. On success the found User is stored as the result
 * view's tag and the search animation starts with the given listener. On failure the search is
 * re-enabled and a profile-data-failed message is posted.
 */
package app.ui;

import android.animation.Animator;

import app.backend.User;
import com.solmetec.dice.App;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.R;

public class SearchProfileCallback implements Callback
{
    public final MainActivity.SearchFragment fragment;
    public final Animator.AnimatorListener listener;

    public SearchProfileCallback(MainActivity.SearchFragment fragment, Animator.AnimatorListener listener)
    {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object result)
    {
        User user = (User) ((Result) result).data;
        MainActivity.SearchFragment.getResultView(fragment).setTag(user);
        MainActivity.SearchFragment.startSearchAnimation(fragment, listener);
    }

    @Override
    public void onError(String msg)
    {
        MainActivity.SearchFragment.getSearchState(fragment).enabled = true;
        App.postMessageResId(R.string.profile_data_failed);
    }
}
