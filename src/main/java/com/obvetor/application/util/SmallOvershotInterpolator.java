package com.obvetor.application.util;

import android.view.animation.Interpolator;

/**
 * An overshooting Interpolator with only a small range.
 */
public class SmallOvershotInterpolator implements Interpolator {
    /**
     * Tension 1.2 keeps the overshoot small: the curve peaks at about 1.05 near t = 0.64, then
     * settles at 1.
     */
    float mTension = 1.2f;

    @Override
    public float getInterpolation(float t) {
        // _b(t) = t * t * ((tension + 1) * t + tension)
        // o(t) = _b(t - 1) + 1 (so it goes from 0 to 1)
        t -= 1.0f;
        return t * t * ((mTension + 1) * t + mTension) + 1.0f;
    }
}
