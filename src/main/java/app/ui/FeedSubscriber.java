/*
 * Lets the user undo a poke from the panel's poked-user list, keeping the adapter and the
 * empty-list hint in step with that list.
 */
package app.ui;

import android.view.View;

public class FeedSubscriber implements PokeUserAdapter.PokeUserCallback {
    public final PeoplePanel holder;

    public FeedSubscriber(PeoplePanel inst) {
        holder = inst;
    }

    // A tap on a poked user takes the poke back.
    @Override
    public void onClick(int position) {
        // Positions outside the list are ignored.
        if (position >= 0 && position < holder.pokedUsers.size()) {
            holder.pokedUsers.remove(position);
            holder.pokeAdapter.setUsers(holder.pokedUsers);
            if (holder.pokedUsers.size() == 0) {
                holder.pokeText.setVisibility(View.VISIBLE);
            }
        }
    }
}
