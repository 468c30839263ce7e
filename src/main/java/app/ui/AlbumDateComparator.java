/*
 * Sorts MessageItem albums newest first by comparing their dates in reverse order; a null item
 * compares equal to anything.
 */
package app.ui;

import java.util.Comparator;

public class AlbumDateComparator implements Comparator {

   public AlbumDateComparator(AlbumPageCallback callback) {}

   @Override
   public int compare(Object lhs, Object rhs) {
      MessageItem a = (MessageItem) lhs;
      MessageItem b = (MessageItem) rhs;
      if(a == null || b == null)return 0;
      return b.getDate().compareTo(a.getDate());
   }
   
}
