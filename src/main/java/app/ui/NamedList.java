/*
 * Holds a key, a display label and a mutable list of GifItem entries that starts empty.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public class NamedList {
    public String label;
    public String key;
    public List<GifItem> entries = new ArrayList();

    public NamedList(String key, String label) {
        this.key = key;
        this.label = label;
    }
}
