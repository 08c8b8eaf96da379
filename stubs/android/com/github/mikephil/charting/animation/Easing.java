// Stand-in for com.github.mikephil.charting.animation.Easing (MPAndroidChart 2.x, not served by a
// registry here). Only the option names; the stand-in chart does not animate.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        Linear,
        EaseInQuad,
        EaseOutQuad,
        EaseInOutQuad
    }
}
