/*
 * Keeps a reference to a search fragment as its selection listener and declares no methods of its
 * own.
 */
package app.ui;

import com.solmetec.dice.MainActivity;

public class SearchFragmentCallback implements SearchUserAdapter.SelectionListener {
    public final MainActivity.SearchFragment fragment;

    public SearchFragmentCallback(MainActivity.SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }
}
