/*
 * Runnable that reruns the search fragment's current query, reaching the fragment through its
 * SearchFragmentAnimatorListener host.
 */
package app.ui;

import com.solmetec.dice.MainActivity.SearchFragment;

public class SearchRefreshTask implements Runnable {

    public final SearchFragmentAnimatorListener host;

    public SearchRefreshTask(SearchFragmentAnimatorListener host) {
        this.host = host;
    }

    @Override
    public void run() {
        SearchFragment.runSearch(host.fragment, SearchFragment.getSearchQuery(host.fragment));
    }
}
