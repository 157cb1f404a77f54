// Stand-in for CircularReveal's SupportAnimator (not served by a registry): wraps a platform Animator.
package io.codetail.animation;

import android.animation.Animator;
import android.view.animation.Interpolator;

public class SupportAnimator {

    private final Animator animator;

    SupportAnimator(Animator animator) {
        this.animator = animator;
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    public void start() {
        animator.start();
    }
}
