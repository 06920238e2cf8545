/*
 * Builds Android view AnimationSets that fade and scale UI elements. Each getter returns a new set
 * from the eagerly created singleton, so one caller's start or cancel never touches another's.
 * Every scale pivots on the view's centre (0.5 relative to itself), so views grow or shrink in
 * place.
 */
package com.quadavio.platform.hgsdk.utils;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class AnimationManager {
    private static AnimationManager s_Instance = new AnimationManager();

    public static synchronized AnimationManager getInstance() {
        return s_Instance;
    }

    public AnimationSet getLoadInAnimation() {
        // Passing true makes the children share the set's interpolator. setDuration on the set is
        // pushed to both children, so alpha and scale finish together after 280 ms.
        final AnimationSet animationLoadInSet = new AnimationSet(true);
        AlphaAnimation loadinAlphaAnimation = new AlphaAnimation(0.6f, 1.0f);
        ScaleAnimation loadinScaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationLoadInSet.addAnimation(loadinAlphaAnimation);
        animationLoadInSet.addAnimation(loadinScaleAnimation);
        animationLoadInSet.setDuration(280);
        loadinAlphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Fill-after keeps the end state of full opacity at scale 1.0 once the animation stops.
        animationLoadInSet.setFillAfter(true);
        return animationLoadInSet;
    }

    public AnimationSet getOutAnimation() {
        final AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.6f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        // This mirrors the load-in set in reverse (alpha 1.0→0.6, scale 1.0→0.9) but runs for 3000
        // ms. Fill-after then leaves the view at 60% alpha and 90% size.
        animationSet.setDuration(3000);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setFillAfter(true);
        return animationSet;
    }

    public AnimationSet getViewEnterAnimation(long time) {
        final AnimationSet animationLoadInSet = new AnimationSet(true);
        AlphaAnimation loadinAlphaAnimation = new AlphaAnimation(0.60f, 1f);
        animationLoadInSet.addAnimation(loadinAlphaAnimation);
        animationLoadInSet.setDuration(time);
        animationLoadInSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationLoadInSet.setFillAfter(true);
        return animationLoadInSet;
    }

    public AnimationSet getViewOutAnimation(long time) {
        final AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(time);
        // The alpha reaches 0 and fill-after holds it there, so the view looks gone but keeps its
        // place in the layout.
        animationSet.setFillAfter(true);
        return animationSet;
    }

    public AnimationSet getViewScaleEXAnimation() {
        final AnimationSet animationLoadInSet = new AnimationSet(true);
        // Only the vertical factor changes (0.8→1.0) while x stays at 1.0, so the view stretches
        // vertically about its centre over 240 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationLoadInSet.addAnimation(scaleAnimation);
        animationLoadInSet.setDuration(240);
        animationLoadInSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationLoadInSet.setFillAfter(true);
        return animationLoadInSet;
    }

    public AnimationSet getViewScaleAnimation() {
        final AnimationSet animationLoadInSet = new AnimationSet(true);
        // This is the same vertical-only scale as getViewScaleEXAnimation, but from 1.2 down to
        // 1.0.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationLoadInSet.addAnimation(scaleAnimation);
        animationLoadInSet.setDuration(240);
        animationLoadInSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationLoadInSet.setFillAfter(true);
        return animationLoadInSet;
    }

    public AnimationSet getButtonClickAnimation() {
        final AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 0);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(280);
        // Fill-after is off, so after growing to 1.2x and fading from 0.2 to 0 alpha the view
        // returns to its normal look.
        animationSet.setFillAfter(false);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animationSet;
    }
}
