/*
 * Comparator that orders chat groups from newest to oldest updatedAt by comparing the second
 * group's time to the first's. A null group compares as equal to anything.
 */
package app.ui;

import app.backend.ChatGroup;

import com.solmetec.dice.MessageListFragment;

import java.util.Comparator;

public class ReverseDateComparator implements Comparator {

    public ReverseDateComparator(MessageListFragment fragment) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        ChatGroup group1 = (ChatGroup) o1;
        ChatGroup group2 = (ChatGroup) o2;
        return group1 == null || group2 == null
                ? 0
                : group2.updatedAt.compareTo(group1.updatedAt);
    }
}
