/*
 * Orders photos by name in descending order.
 */
package app.ui;

import java.util.Comparator;

public class PhotoNameComparator implements Comparator {
    
    public PhotoNameComparator(GalleryResponseHandler owner) {
        
    }
    
    @Override
    public int compare(Object o1, Object o2) {
        int result = 0;
        Photo p1 = (Photo)o1;
        Photo p2 = (Photo)o2;
        // A pair with a null photo compares as equal. Otherwise p2 is compared to p1, so "b" sorts
        // before "a".
        if (p1 != null && p2 != null) {
            result = p2.getName().compareTo(p1.getName());
        }
        return result;
    }
}
