/*
 * Builds a staggered fade-in for a view group's children, in which each child goes from
 * transparent to opaque over 300 ms, in child order.
 */
package com.jalsano.app.helpers;

import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;

public class AnimationHelper {

    public static void setLayoutAnimation(ViewGroup view) {
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300);
        // The 0.2 delay is a fraction of the 300 ms duration, so each child starts 60 ms after the
        // previous one.
        LayoutAnimationController controller = new LayoutAnimationController(alphaAnimation, 0.2f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        view.setLayoutAnimation(controller);
    }
}
