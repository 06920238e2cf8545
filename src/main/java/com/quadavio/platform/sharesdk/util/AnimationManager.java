/*
 * Builds the Android view animations used to slide a view up into place and to fade it in or out.
 * The single instance holds no state, so each call returns a new AnimationSet that the caller
 * starts on a view. Every set uses accelerate-decelerate easing, and every set keeps its final
 * frame when it ends.
 */
package com.quadavio.platform.sharesdk.util;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimationManager {

    /**
     * Created when the class loads, so getInstance has nothing left to set up and only returns
     * this object.
     */
    private static final AnimationManager s_Instance = new AnimationManager();

    public static synchronized AnimationManager getInstance() {
        return s_Instance;
    }

    /**
     * Fades from 0 to 1 while moving from 100 pixels below the view's place up to its place; the
     * true argument makes both children share the set's interpolator.
     */
    public AnimationSet getViewEnterAnimation(long duration) {
        AnimationSet as = new AnimationSet(true);
        // translate animation 移动效果动画.
        TranslateAnimation ta = new TranslateAnimation( 0.0f, 0.0f, 100f, 0f );
        // alpha animation 透明度动画
        AlphaAnimation aa = new AlphaAnimation( 0, 1 );
        // add alpha 增加透明渐变效果
        as.addAnimation( aa );
        // add translate 增加移动效果
        as.addAnimation( ta );
        // The duration set on the parent applies to both children, so the fade and the slide start
        // and end together.
        as.setDuration( duration );
        as.setInterpolator( new AccelerateDecelerateInterpolator() );
        // Keeps the view shown at the last frame instead of snapping back to its pre-animation
        // look.
        as.setFillAfter(true);
        return as;
    }

    /**
     * Only the drawing is faded, with fill-after holding it at alpha 0; the view's own visibility
     * property stays as it was.
     */
    public AnimationSet getViewOutAnimation(long duration) {
        // 实例化 animationSet对象，参数true，表示所有子动画使用同一个动画插补器
        AnimationSet as = new AnimationSet(true);
        // alpha animation 透明度动画
        AlphaAnimation aa = new AlphaAnimation( 1, 0 );
        // add alpha 增加透明渐变效果
        as.addAnimation( aa );
        as.setDuration( duration );
        as.setInterpolator( new AccelerateDecelerateInterpolator() );
        as.setFillAfter(true);
        return as;
    }

    /**
     * Same fade as in the enter animation but with no movement.
     */
    public AnimationSet getAlphaAnimation(long duration) {
        // 实例化 animationSet对象，参数true，表示所有子动画使用同一个动画插补器
        AnimationSet as = new AnimationSet(true);
        // alpha animation 透明度动画
        AlphaAnimation aa = new AlphaAnimation( 0, 1 );
        // add alpha 增加透明渐变效果
        as.addAnimation( aa );
        as.setDuration( duration );
        as.setInterpolator( new AccelerateDecelerateInterpolator() );
        as.setFillAfter(true);
        return as;
    }

    /**
     * Same slide as in the enter animation but with no fade.
     */
    public AnimationSet getTranslateAnimation(long duration) {
        AnimationSet as = new AnimationSet(true);
        // translate animation 移动效果动画.
        TranslateAnimation ta = new TranslateAnimation( 0.0f, 0.0f, 100f, 0f );
        // add translate 增加移动效果
        as.addAnimation( ta );
        as.setDuration( duration );
        // TranslateAnimation 的默认插补器为 AccelerateDecelerateInterpolator
        as.setInterpolator( new AccelerateDecelerateInterpolator() );
        as.setFillAfter(true);
        return as;
    }
}
