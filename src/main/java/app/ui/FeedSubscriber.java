package app.ui;

/**
 * Poke user callback bound to the people panel.
 */
public class FeedSubscriber implements PokeUserAdapter.PokeUserCallback {
    public final PeoplePanel holder;

    public FeedSubscriber(PeoplePanel inst) {
        holder = inst;
    }
}
