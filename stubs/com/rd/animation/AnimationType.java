// Stand-in for PageIndicatorView 0.x's com.rd.animation.AnimationType (library not served by any registry),
// written from its callers: they pass AnimationType.SLIDE to PageIndicatorView.setAnimationType.
package com.rd.animation;

public enum AnimationType {
    NONE, SLIDE
}
