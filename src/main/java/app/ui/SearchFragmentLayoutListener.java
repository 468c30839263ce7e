/*
 * Measures the search fragment once after layout and stores the values its panel animation uses: a
 * maximum offset, the card's top and a bottom offset.
 */
package app.ui;

import android.content.Context;
import android.view.ViewTreeObserver;

import com.solmetec.dice.Logger;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.R;

import util.DateUtils;

public class SearchFragmentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainActivity.SearchFragment fragment;
    public final Context context;

    public SearchFragmentLayoutListener(MainActivity.SearchFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onGlobalLayout()
    {
        // Removed first, since global layout fires on every layout pass and these values are
        // wanted once.
        MainActivity.SearchFragment.getContainer(fragment).getViewTreeObserver().removeOnGlobalLayoutListener(this);

        int r = (int) MainActivity.SearchFragment.getAnchorView(fragment).getY();
        int l = (int) MainActivity.SearchFragment.getContainer(fragment).getY();

        // Max offset is the anchor's y minus the container's y minus the bottom margin, floored at
        // the minimum offset. For example, 900 - 200 - 40 gives 660, which becomes 700 if the
        // minimum is 700.
        MainActivity.SearchFragment.setMaxOffset(fragment, Math.max(r - l - (int) fragment.getResources().getDimension(R.dimen.search_card_view_margin_bottom), MainActivity.SearchFragment.getMinOffset(fragment)));
        MainActivity.SearchFragment.setCardTop(fragment, (int) MainActivity.SearchFragment.getCardView(fragment).getY());
        // Bottom offset is the button's y minus the bottom margin, truncated to int, minus 92 dp
        // converted to pixels.
        MainActivity.SearchFragment.setBottomOffset(fragment, (int) (MainActivity.SearchFragment.getButtonView(fragment).getY() - MainActivity.SearchFragment.getBottomMargin(fragment)) - DateUtils.dpToPx(92.0F, context));

        Logger.d("SearchFragment", "layoutChanged");
    }
}
