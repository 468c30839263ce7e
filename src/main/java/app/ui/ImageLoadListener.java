package app.ui;

import com.solmetec.dice.MomentActivity;

import java.io.File;

/**
 * Glide-style request listener for an adapter's images; both callbacks return false, so the loader
 * always goes on with its own failure and success handling.
 */
public class ImageLoadListener implements d.b.a.h.e_2 {
    
    public ImageLoadListener(MomentActivity.MomentAdapter parent) {
        
    }

    @Override
    public boolean a(Exception e, Object o, d.b.a.h.b.j_2 target, boolean b) {
        File imagePath = (File)o;
        return false;
    }
    
    @Override
    public boolean a(Object o, Object o2, d.b.a.h.b.j_2 target, boolean b, boolean b2) {
        d.b.a.d.d.b.b_2 arg = (d.b.a.d.d.b.b_2)o;
        File imagePath = (File)o2;
        return false;
    }
}
