package com.obvetor.application.util;

import android.animation.ObjectAnimator;

/**
 * Animators of one view that are driven together by hand: seeking sets each of them to the same
 * fraction of its run.
 */
public class ViewAnimationSet {

    private final ObjectAnimator[] animators;

    public ViewAnimationSet(ObjectAnimator... animators) {
        this.animators = animators;
    }

    public void seekFraction(float fraction) {
        for (ObjectAnimator animator : animators) {
            animator.setCurrentFraction(fraction);
        }
    }
}
