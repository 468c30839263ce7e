/*
 * A GLSurfaceView that marks itself focusable, also in touch mode, so it can take focus and key
 * events.
 */
package com.solmetec.dice;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class FocusedGLSurfaceView extends GLSurfaceView {
    public FocusedGLSurfaceView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
}
