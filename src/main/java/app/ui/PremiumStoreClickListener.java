/*
 * Opens the premium store screen from the people panel's activity on a throttled click. Unlike
 * MissingPhotoClickListener, it makes no login or finishing check.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.solmetec.dice.PremiumStoreActivity;

public class PremiumStoreClickListener extends ThrottledClickListener {
    public final PeoplePanel owner;

    public PremiumStoreClickListener(PeoplePanel owner) {
        this.owner = owner;
    }

    @Override
    public void onThrottledClick(View v) {
        Intent intent = new Intent(owner.activity, PremiumStoreActivity.class);
        owner.activity.startActivity(intent);
    }
}
