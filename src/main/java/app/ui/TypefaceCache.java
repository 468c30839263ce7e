/*
 * Process-wide cache of typefaces loaded from app assets by file name.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {
    public static HashMap<String, Typeface> cache = new HashMap<>();

    /**
     * A miss loads the font from assets and caches it. A failed load returns null and caches
     * nothing, so the next call tries again.
     */
    public static Typeface loadTypeface(String name, Context context) {
        Typeface tf = TypefaceCache.cache.get(name);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception notfound) {
                return null;
            }
            TypefaceCache.cache.put(name, tf);
        }
        return tf;
    }
}
